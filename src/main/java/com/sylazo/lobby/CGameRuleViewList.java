/*
 * Single-choice list of rule options, where each ListItem holds a key, a label and a bSel flag.
 * MAdapter draws a checked box on each row whose bSel is set. onItemClick moves the selection to
 * the tapped row and SetOnCheckBox selects by key; both leave _selItem on the chosen item for
 * GetSelectItemKey. Press and release touch listeners share m_backFrame to tint the pressed row.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CGameRuleViewList extends CList {
	public Intent m_parent = null;	
	MAdapter m_mAdapter= null;
	LinearLayout m_backFrame = null;
	
	public CGameRuleViewList(Context context)
	{
		super(context);
		this.init(context);
	}

	public CGameRuleViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public void init(Context context)
	{		
		m_mAdapter = new MAdapter(context, _arItem, this);	
		// A press stores the row's back frame in m_backFrame and tints it; the release listener
		// below turns it white and clears it. Both return false so the tap still reaches the click
		// handling.
		super.setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						m_backFrame = (LinearLayout)v.findViewById(R.id.cgameruleview_backframe);
						if ( m_backFrame!=null ) m_backFrame.setBackgroundColor(0xff7070ff);
						break;
				}
				return false;
			}
		});
		
		super.setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() )
				{
					case MotionEvent.ACTION_UP:
						if ( m_backFrame!=null ) m_backFrame.setBackgroundColor(0xffffffff);
						m_backFrame = null;
						break;
				}
				return false;
			}
		});	
		// Registers this list's own onItemClick; CGameRuleView sets its own listener, which calls
		// onItemClick before reading the key.
		super.setListClickListener(this);
	}
	/**
	 * Appends one option and sets the adapter again so the list rebuilds; if the backing list or
	 * the base adapter is missing, the item is dropped and a message is printed.
	 */
	public void AddList(int _nkey, String _left)
	{
		if ( _arItem!=null && _adapter != null)
		{			
			_arItem.add(new ListItem(_nkey, _left));
			_list.setAdapter(m_mAdapter);
		}
		else
		{
			System.out.println("CProblemPack1List::AddList - No Create Start");	
		}	
	}	
	/**
	 * The previous item's bSel is cleared first, so after a tap only the tapped row shows as
	 * checked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		ListItem itm = (ListItem)_selItem;
		if ( _selItem!=null ) itm.bSel = false;
		_selItem  = (ListItem) _list.getItemAtPosition(position);
		itm = (ListItem)_selItem;
		itm.bSel = true;
		_list.invalidateViews();
	}
	

	public int GetSelectItemKey()
	{
		int i=0;
		if ( _selItem == null ) i= -1;
		else
		{
			ListItem itm = (ListItem)_selItem;
			i=itm.GetKey();
		}
		return i;
	}
	
	/**
	 * Checks each item whose key equals key and clears the rest. If no key matches, every box is
	 * cleared but _selItem keeps its old item. With duplicate keys, every match is checked and the
	 * last one becomes _selItem.
	 */
	public void SetOnCheckBox(int key )
	{			
		int groupCount = _list.getCount();
		for (int i=0; i<groupCount;i++)
		{
			ListItem itm = (ListItem)_list.getItemAtPosition(i);
			if  (itm.nKey==key ) 
			{ 
				_selItem = itm;
				itm.bSel = true; 
			}
			else 
			{ 
				itm.bSel = false;
			}			
		}
		_list.invalidateViews();
	}
	public class MAdapter extends MultiAdapter {
		boolean  bShowDelete = false;		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			int res = R.layout.cgameruleview_cell;	
			// reuse the recycled row view when one is given
			if ( convertView == null)
			{
				convertView =  mInflater.inflate(res, parent, false);				
			}
			
			ListItem item = (ListItem)getItem(position);
			TextView leftTitle = (TextView) convertView.findViewById(R.id.cgameruleview_left);
			CheckBox chk = (CheckBox) convertView.findViewById(R.id.cgameruleview_chk);
			// The checkbox neither takes focus nor clicks, so taps reach the row and the box only
			// mirrors bSel.
			chk.setFocusable(false);
			chk.setClickable(false);
			leftTitle.setText(item.leftTitle);
			// The checked state is set on every call, so a recycled row never shows another item's
			// state.
			if ( item.bSel) chk.setChecked(true);
			else chk.setChecked(false);
			convertView.setTag( item);
			return super.getView(position, convertView, parent);
		}
	}
	
	class ListItem
	{
		int nKey = 0;
		String leftTitle = "";
		boolean bSel = false;
		
		ListItem(int _nkey, String _left )
		{
			nKey = _nkey;
			leftTitle = _left;
		}
		public int GetKey() { return nKey; }
	}
}
