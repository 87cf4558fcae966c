/*
 * Shows a list of rows, each with a left and a right text, on top of CList. Both constructors call
 * init, which builds the adapter and must run before AddList. AddList appends an item and
 * reattaches the adapter. Two touch listeners share m_backFrame: the one on the touched row
 * colours that row's frame blue on press, and the one on the list turns it white again on release.
 * GetSelectItemKey turns the base class's selected item back into the key given to AddList.
 */
package com.sylazo.problems;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CProblemPack1List extends CList {
	public Intent		m_parent = null;
	MAdapter			m_mAdapter = null;
	/**
	 * The row frame coloured on the last ACTION_DOWN, kept so the ACTION_UP listener on the list
	 * can restore it; it is null when no row is highlighted.
	 */
	LinearLayout		m_backFrame = null;
	
	class ListItem {
		ListItem(int _nkey, String _left, String _right) {
			nKey = _nkey;
			leftTitle = _left;
			rightTitle = _right;
		}
		public int				GetKey() { return nKey; }
		
		int						nKey = 0;
		String					leftTitle = "";
		String					rightTitle = "";
		String					bottomTitle = "";
	}
	
	public class MAdapter extends CList.MultiAdapter {
		boolean				bShowDelete = false;
		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cproblempack1_cell;
			
			// a fresh cell is inflated every time
			convertView = mInflater.inflate(res, parent, false);
			
			ListItem	item = (ListItem)getItem(position);
			TextView	textTitle;
			
			textTitle = (TextView)convertView.findViewById(R.id.cproblempack1_left);
			textTitle.setText(item.leftTitle);
			
			textTitle = (TextView)convertView.findViewById(R.id.cproblempack1_right);
			textTitle.setText(item.rightTitle);
			
			// The filled cell goes on to MultiAdapter.getView, and the view that call returns is
			// what the list shows.
			return super.getView(position, convertView, parent);
		}
	}
	
	public CProblemPack1List(Context context) {
		super(context);
		init(context);
	}

	public CProblemPack1List(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);
		setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// The frame is looked up inside the touched view, so a view without that id
					// gets no highlight and leaves the field null.
					m_backFrame = (LinearLayout)v.findViewById(R.id.cproblempack1_backframe);
					if( m_backFrame != null )
						m_backFrame.setBackgroundColor(0xFF7070FF);
				}
				// Returning false leaves the event unconsumed, so the list's own click handling
				// still runs.
				return false;
			}
		});
		setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP ) {
					if( m_backFrame != null )
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					// Cleared so that a later ACTION_UP without a matching press does not recolour
					// a row that is no longer pressed.
					m_backFrame = null;
				}
				return false;
			}
		});
	}
	
	public void AddList(int _nkey, String _left, String _right) {
		// Adding needs the base class's item array and adapter to exist; otherwise the row is
		// dropped and only a console line is printed.
		if( _arItem != null && _adapter != null ) {
			_arItem.add(new ListItem(_nkey, _left, _right));
			// The adapter is set again after every add, so loading n rows rebinds the list n
			// times.
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CProblemPack1List::AddList - No Create Start");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
	}
	
	public int GetSelectItemKey() {
		// The result is -1 when nothing is selected, and otherwise the key passed to AddList for
		// that row.
		if( _selItem == null ) return -1;
		ListItem	itm = (ListItem)_selItem;
		return itm.GetKey();
	}

}
