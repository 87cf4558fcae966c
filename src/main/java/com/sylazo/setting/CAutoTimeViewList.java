/*
 * Check-box list of timed rows. AddList stores each ListItem in the inherited _arItem and
 * re-attaches MAdapter. MAdapter inflates a fresh cell for each row, shows the row's text, ticks
 * the box from _bSel and tags the cell with its ListItem. Selection is held in _selItem and the
 * _bSel flags: onItemClick or SetOnCheckBox move the tick, and GetSelectItemKey reads it back.
 * Touch listeners tint the pressed row's backdrop on press and restore white on release.
 */
package com.sylazo.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CAutoTimeViewList extends CList {

	public Intent _parent = null;
	MAdapter _mAdapter = null;
	LinearLayout _backFrame = null;
	View.OnClickListener _btnlis = null;
	/**
	 * The item-click listener installed in init forwards every row tap here; while this is null, a
	 * tap does nothing beyond the list's own handling.
	 */
	AdapterView.OnItemClickListener m_listlis = null;
	
	public CAutoTimeViewList(Context context) {
		super(context);
		init(context);
	}
	
	public CAutoTimeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void SetFixBtnListener(View.OnClickListener lis)
	{
		_btnlis = lis;
	}
	
	public void SetListListener(AdapterView.OnItemClickListener lis)
	{
		m_listlis = lis;
	}
	
    public void init(Context context)
    {
    	// Built once here; AddList and UpdateItem re-attach this same adapter.
    	_mAdapter = new MAdapter(context, _arItem, this);
    	_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN, looks up the backdrop view by id inside the touched view and
				// tints it; if the id is not found, _backFrame stays null and nothing is tinted.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					_backFrame = (LinearLayout)v.findViewById(R.id.cchatnewword_backframe);
					if(_backFrame != null)
						_backFrame.setBackgroundColor(0xff7070ff);
				}
				// Returning false leaves the event to normal list handling, so taps still reach
				// the item-click listener.
				return false;
			}
		});
	
		setListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// On ACTION_UP, turns the view tinted at press white again and forgets it.
					if(_backFrame != null)
						_backFrame.setBackgroundColor(0xffffffff);
					_backFrame = null;
				}
				return false;
			}
		});   	
    	
    	_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(m_listlis != null)
					m_listlis.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
    }
    
    public int AddList(int nkey, String left, boolean bSel)
    {
    	// Needs _list and the inherited _adapter; if either is null, prints a message and returns
    	// -1 without adding anything.
    	if(_list == null || _adapter == null)
    	{
    		System.out.println("CAutoTimeViewList::AddList - No Create Start");
    		return -1;
    	}
    	_arItem.add(new ListItem(nkey, left, bSel));
    	// The adapter is re-attached after every add so the rows are rebuilt, and invalidateViews
    	// then redraws them.
    	_list.setAdapter(_mAdapter);
    	int nIdx = _arItem.size();
    	_list.invalidateViews();
    	// Returns the new row's zero-based index: after the third add the size is 3, so this
    	// returns 2.
    	return nIdx-1;
    }
    
    /**
     * Overwrites the key and text of the row at _nIdx and keeps its tick; _nIdx must be a valid
     * index into _arItem, or get throws.
     */
    public void UpdateItem(int _nIdx, int _nkey, String _left)
    {
    	if(_list == null || _adapter == null)
    	{
    		System.out.println("CAutoTimeViewList::AddList - No Create Start");
    		return;
    	}
    	
    	ListItem itm = (ListItem)_arItem.get(_nIdx);
    	itm._nKey = _nkey;
    	itm._leftTitle = _left;
    	_list.setAdapter(_mAdapter);
    	_list.invalidateViews();
    }
    
    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Unticks the previous selection, if there is one, before the row at position arg2 becomes
		// _selItem and is ticked.
		if(_selItem != null)
		{
			ListItem itm = (ListItem)_selItem;
			itm._bSel = false;
		}
		_selItem = _list.getItemAtPosition(arg2);
		((ListItem)_selItem)._bSel = true;
		_list.invalidateViews();
	}
    
	public int GetSelectItemKey()
	{
		// Returns -1 while nothing has been selected through onItemClick or SetOnCheckBox.
		if(_selItem == null)return -1;
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
	
	/**
	 * Ticks every row whose key equals key and unticks the rest. With duplicate keys, _selItem
	 * ends on the last match; with no match, _selItem keeps its old value.
	 */
	public void SetOnCheckBox(int key)
	{
		int count = _list.getCount();
		for(int i=0;i<count;i++)
		{
			ListItem itm = (ListItem)_list.getItemAtPosition(i);
			if(itm._nKey == key)
			{
				_selItem = itm;
				itm._bSel = true;
			}
			else
			{
				itm._bSel = false;
			}
		}
		_list.invalidateViews();
	}
    
	public class MAdapter extends CList.MultiAdapter {

		boolean bShowDelete = false;
    	public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			int res = R.layout.cautotimeviewlist_cell;
			
			// A new cell is inflated on each call instead of reusing convertView, so every cell is
			// built fresh from its ListItem.
			view = mInflater.inflate(res, parent, false);
						
			ListItem item = (ListItem)getItem(position);
			TextView leftTitle = (TextView)
		            view.findViewById(R.id.cautotimeviewlist_left);
			leftTitle.setText(item._leftTitle);
						
			CheckBox chk = (CheckBox)view.findViewById(R.id.cautotimeviewlist_chk);
			// The box neither takes focus nor accepts clicks, so a tap falls through to the row
			// and reaches the list's item-click listener.
			chk.setFocusable(false);
			chk.setClickable(false);
			if(item._bSel)
				chk.setChecked(true);
			else
				chk.setChecked(false);
			
			// CAutoTimeView reads this tag in its click handler to learn the tapped row's key.
			view.setTag(item);	
			
			// The filled cell is passed to the base adapter as convertView, and whatever the base
			// returns is what the list shows.
			return super.getView(position, view, parent);
		}
		
	}

	/**
	 * Row model: _nKey is the value reported back, _leftTitle is the text shown, and _bSel says
	 * whether the box is ticked.
	 */
	class ListItem {
		int _nKey = 0;
		String _leftTitle = "";
		boolean _bSel = false;
		ListItem(int nkey, String left, boolean bSel)
		{
			_nKey = nkey;
			_leftTitle = left;
			_bSel = bSel;
		}
		public int GetKey(){return _nKey;}
	}

}
