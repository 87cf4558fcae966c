/*
 * Shows problem categories as three-line cells on top of CList. Entries are ListItem objects
 * stored in the inherited _arItem and drawn by MAdapter. Two touch listeners work as a pair
 * through m_backFrame: one colours the touched cell's back frame on ACTION_DOWN, the other
 * restores white on ACTION_UP. Both return false, so the taps still reach the click handling.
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

public class CProbCategoryList extends CList {
	public Intent m_parent = null;
	
	MAdapter			m_mAdapter = null;
	
	LinearLayout		m_backFrame = null;

	
	public CProbCategoryList(Context context) {
		super(context);
		init(context);
	}
	public CProbCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {		
		// The adapter is built over _arItem itself, so items added later by AddList are the ones
		// it draws.
		m_mAdapter = new MAdapter(context, _arItem, this);
		
		// highlight the touched cell until the touch is released
		setListInViewTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Kept in a field because the release arrives at the other listener, set on
					// the list, which has to find the same frame.
					m_backFrame = (LinearLayout)v.findViewById(R.id.probcategory_backframe);
					
					if (m_backFrame != null)
						m_backFrame.setBackgroundColor(0xff7070ff);
				}
				
				return false;
			}
		});
		setListTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null)
						m_backFrame.setBackgroundColor(0xffffffff);
					
					// Cleared so a later ACTION_UP without a matching ACTION_DOWN changes nothing.
					m_backFrame = null;
				}
				
				return false;
			}
		});
		
	}
	
	/**
	 * nKey is what GetSelectItemKey returns for dispatch; GetTitle returns the center line, which
	 * is used as the pack title.
	 */
	class ListItem {
		int nKey = 0;
		String topTitle = "";
		String centerTitle = "";
		String bottomTitle = "";
		
		ListItem(int _nkey, String _topTitle, String _centerTitle, String _bottomTitle)
		{
			nKey = _nkey;
			topTitle = _topTitle;
			centerTitle = _centerTitle;
			bottomTitle = _bottomTitle;
		}
		
		public int GetKey() { return nKey; }

		public String GetTitle() { return centerTitle; }
	}
	
	public void AddList(int _nkey, String _topTitle, String _centerTitle, String _bottomTitle)
	{
		// Needs the inherited _arItem and _adapter to exist; otherwise the item is dropped with a
		// console message. The adapter is set again after each add, so the list shows every new
		// entry.
		if (_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(_nkey, _topTitle, _centerTitle, _bottomTitle));
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CProbCategoryList::AddList - No Create Start");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
	}
	
	public int GetSelectItemKey() {
		// -1 means no selection; callers treat it as "do nothing".
		if (_selItem == null) {
			return -1;
		}
		
		ListItem itm = (ListItem)_selItem;
		
		return itm.GetKey();
	}
	
	public ListItem getSelectedItem() {
		// The selected item cast to ListItem, or null when nothing is selected.
		return (ListItem)_selItem;
	}
	
	public class MAdapter extends CList.MultiAdapter
	{
		boolean bShowDelete = false;
		
		public MAdapter(Context _c, ArrayList<Object> _arItem, CList _list) {
			super(_c, _arItem, _list);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			int res = R.layout.cprobcategory_cell;
			// A new cell is inflated on every call, so any recycled view passed in is replaced.
			convertView = mInflater.inflate(res, parent, false);
			final ListItem item = (ListItem) getItem(position);
			
			ImageView typeImg = (ImageView)convertView.findViewById(R.id.probcategory_img);
			// The icon depends on the row position, not the key: in Korean the third row, key 2,
			// gets i_prob2_2, while an English list has a single row at position 0.
			if (position == 2)
				typeImg.setBackgroundDrawable(CProbCategoryList.this.getResources().getDrawable(R.drawable.i_prob2_2));
			else
				typeImg.setBackgroundDrawable(CProbCategoryList.this.getResources().getDrawable(R.drawable.i_prob));
			
			TextView topTitle = (TextView) convertView.findViewById(R.id.probcategory_toptitle);
			TextView centerTitle = (TextView) convertView.findViewById(R.id.probcategory_centertitle);
			TextView bottomTitle = (TextView) convertView.findViewById(R.id.probcategory_bottomtitle);
			topTitle.setText(item.topTitle);
			centerTitle.setText(item.centerTitle);
			bottomTitle.setText(item.bottomTitle);
			
			// The filled cell is handed to the base adapter, which returns the view that is shown.
			return super.getView(position, convertView, parent);
		}
	}
}
