/*
 * List view for CProblemsView whose rows carry a key, a state and two texts. getView sets a state
 * icon and both texts, reusing a recycled cell when one is given. AddList appends each item and
 * also indexes it by key string in mapListKey, so UpdateItem can find the row, change its state
 * and redraw. The press and release listeners share m_backFrame to highlight the touched row.
 * RemoveAll clears the map together with the base list.
 */
package com.sylazo.problems;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;
import java.util.HashMap;

public class CProblemsViewList extends CList {
	public Intent		m_parent = null;
	MAdapter			m_mAdapter = null;
	LinearLayout		m_backFrame = null;
	/**
	 * Maps a key's decimal string to its ListItem. A repeated key replaces the map entry, but both
	 * items stay in the list, and only the newer one can be updated.
	 */
	HashMap<String, Object> mapListKey = new HashMap<String, Object>();
	
	class ListItem {
		ListItem(int _nkey, int _nState, String _left, String _right) {
			nKey = _nkey;
			nState = _nState;
			leftTitle = _left;
			rightTitle = _right;
		}
		public int				GetKey() { return nKey; }
		
		int						nKey = 0;
		int						nState = 0;
		String					leftTitle = "";
		String					rightTitle = "";
	}
	
	public class MAdapter extends CList.MultiAdapter {
		boolean				bShowDelete = false;
		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cproblemsview_cell;
			
			if (convertView == null) {
				convertView = mInflater.inflate(res, parent, false);
			}
			
			ListItem	item = (ListItem)getItem(position);
			ImageView	stateImg = (ImageView)convertView.findViewById(R.id.cproblemsview_img);
			
			// Only states 1 to 3 set an icon; any other state leaves the image background as it
			// was, which in a reused cell is the earlier row's icon.
			switch( item.nState ) {
			case 1: stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_unsolved)); break;
			case 2: stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_solving)); break;
			case 3: stateImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_solved)); break;
			}
			
			TextView	textTitle;
			textTitle = (TextView)convertView.findViewById(R.id.cproblemsview_lefttitle);
			textTitle.setText(item.leftTitle);
			
			textTitle = (TextView)convertView.findViewById(R.id.cproblemsview_righttitle);
			textTitle.setText(item.rightTitle);
			
			// The filled cell goes on to MultiAdapter.getView, whose result is the view shown.
			return super.getView(position, convertView, parent);
		}
	}
	
	public CProblemsViewList(Context context) {
		super(context);
		init(context);
	}

	public CProblemsViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);
		setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// This highlights the touched row's frame if it has one; the ACTION_UP
					// listener below turns it white again and clears the field.
					m_backFrame = (LinearLayout)v.findViewById(R.id.cproblemsview_backframe);
					if( m_backFrame != null )
						m_backFrame.setBackgroundColor(0xFF7070FF);
				}
				// Returning false leaves the event unconsumed, so item clicks still reach the
				// list.
				return false;
			}
		});
		setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP ) {
					if( m_backFrame != null )
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					m_backFrame = null;
				}
				return false;
			}
		});
	}
	
	public void AddList(int _nkey, int _nState, String _left, String _right) {
		if( _arItem != null && _adapter != null ) {
			ListItem	itm = new ListItem(_nkey, _nState, _left, _right);
			_arItem.add(itm);
			_list.setAdapter(m_mAdapter);

			// The key is stored as a string so that UpdateItem can look it up with the same
			// String.valueOf form.
			mapListKey.put(String.valueOf(_nkey), itm);
		} else {
			System.out.println("CProblemPack1List::AddList - No Create Start");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
	}
	
	public int GetSelectItemKey() {
		if( _selItem == null ) return -1;
		ListItem	itm = (ListItem)_selItem;
		return itm.GetKey();
	}
	void UpdateItem(int key, int state) {
		// An unknown key changes no item, but the list is still redrawn.
		if( mapListKey.containsKey(String.valueOf(key))) {
			ListItem	itm = (ListItem)mapListKey.get(String.valueOf(key));
			itm.nState = state;
		}
		// invalidateViews redraws the visible rows, so getView reads the new nState.
		_list.invalidateViews();
	}

	public void RemoveAll() {
		// The map is cleared together with the rows so that UpdateItem cannot reach items that
		// were removed.
		mapListKey.clear();
		super.removeAll();
	}

}
