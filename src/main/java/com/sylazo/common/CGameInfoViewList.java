/*
 * Backs the two-column list of CGameInfoView, where each row pairs a label with a value and
 * carries an integer key. init wraps the inherited item list in the adapter and installs two touch
 * listeners that share m_backFrame: a press colors the pressed row's frame and a release restores
 * white. AddList appends rows and re-attaches the adapter, getView fills both text views from the
 * row's ListItem, and GetSelectItemKey maps the inherited selection back to its key.
 */
package com.sylazo.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class CGameInfoViewList extends CList {

	Intent 			m_parent = null;
	MAdapter 	 	m_mAdapter = null;
	LinearLayout 	m_backFrame = null;
	
	public CGameInfoViewList(Context context) {
		super(context);
		init(context);
	}

	public CGameInfoViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		m_mAdapter = new MAdapter(context, _arItem, this);

		// highlight the touched row while the finger is down
		setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Looks up probcategory_backframe inside the pressed view; if the cell has no
					// such view nothing is colored.
					m_backFrame = (LinearLayout) v.findViewById(R.id.probcategory_backframe);
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFF7070FF);
					}
				}
				// Returning false leaves the event unconsumed for further handling.
				return false;
			}
		});

		setListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					}
					// Forgetting the frame keeps a later release from recoloring a stale row.
					m_backFrame = null;
				}
				return false;
			}
		});
	}

	void AddList(int _nkey, String _left, String _right) {
		// While either inherited field is null, rows are dropped with only a printed message;
		// otherwise the adapter is set again so the new row appears.
		if (_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(_nkey, _left, _right) );
			_list.setAdapter(m_mAdapter);
		} else System.out.println("CGameInfoViewList::AddList - No Create Start");
	}

	class ListItem {
		int nKey = 0;
		String left = "";
		String right = "";

		ListItem(int _nkey, String _left, String _right) {
			nKey = _nkey;
			left = _left;
			right = _right;
		}
		public int GetKey() {
			return nKey;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}
	
	public class MAdapter extends CList.MultiAdapter {
		boolean	bShowDelete = false;
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh cell without reusing convertView.
			View view = mInflater.inflate(R.layout.cgameinfoview_cell, parent, false);

			ListItem item = (ListItem) getItem(position);

			TextView left = (TextView)view.findViewById(R.id.cgameinfoview_left);
			left.setText(item.left);
			TextView right = (TextView)view.findViewById(R.id.cgameinfoview_right);
			right.setText(item.right);
			// Values are drawn in opaque blue-grey: alpha 255, RGB 120, 120, 215.
			right.setTextColor(Color.argb(255, 120, 120, 215));
			
			return super.getView(position, view, parent);
		}
	}

	int GetSelectItemKey() 
	{
		// Returns -1 when nothing is selected; the cast expects the selection to be a ListItem.
		if (_selItem == null) {
			return -1;
		}
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
}
