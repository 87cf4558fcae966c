/*
 * A list view of servers built on CList, with one ListItem per row holding key, country flag,
 * title and selected, checked and enabled flags. MAdapter draws each row from those flags: icon by
 * flag, highlight by selection, check by selection or current server, and colors by enabled state.
 * Two touch listeners share m_backFrame to tint the pressed row from touch-down until touch-up.
 * onItemClick keeps a single selected item in the inherited _selItem, and setOnCheckBox marks the
 * row whose key equals a given server key.
 */
package com.sylazo.servers;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CList;
import com.sylazo.network.CNetwork;

import java.util.ArrayList;

public class CServerSelectorList extends CList {
	public Intent				m_parent = null;
	
	/**
	 * These flag codes are compared with record flags and pick the row icon in getView.
	 */
	final static int	SERVER_OLY = 99;
	final static int	SERVER_KOR = 1;
	final static int	SERVER_CHI = 2;
	final static int	SERVER_JAP = 3;
	final static int	SERVER_WOR = 6;
	
	MAdapter			m_mAdapter = null;
	/**
	 * Set on touch-down by the in-row listener, then reset to white and cleared on touch-up by the
	 * list listener.
	 */
	LinearLayout		m_backFrame = null;
	CheckBox			m_chkBox = null;
		
	public CServerSelectorList(Context context) {
		super(context);
		init(context);
	}

	public CServerSelectorList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		// The adapter wraps the inherited _arItem, so rows appended in addList are what it draws.
		m_mAdapter = new MAdapter( context, _arItem, this );	
		_list.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
		
		setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout)v.findViewById(R.id.cserverselector_backframe);
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFF7070FF);
					}
					
				}
				
				// Returning false lets the touch continue on to the normal click handling.
				return false;
			}
		});
		
		setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xFFFFFFFF);
					}
					m_backFrame = null;					
				}
				
				return false;
			}
		});
		// This is the default click handler; CServerSelector replaces it with a listener that
		// forwards here.
		setListClickListener(this);
	}	
	
	public void addList(int nkey, int nContry, String left, boolean bChk, boolean bEnable){
		// Both inherited collections must already exist; otherwise the row is dropped and only a
		// console line is printed. The adapter is set again after each append.
		if (_arItem != null && _adapter != null ) {
			_arItem.add(new ListItem(nkey, nContry, left, bChk, bEnable));
			_list.setAdapter(m_mAdapter);
		}
		else
			System.out.println("CServerSelectorList::AddList - No Create Start");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem selItm = (ListItem)_list.getItemAtPosition(position);
		// For an enabled item, the previous highlight is cleared and the new row is marked. A
		// disabled item is still stored as _selItem, and only the previous highlight is cleared.
		if( selItm != null && selItm._bEnable == true ) {
			ListItem itm = (ListItem)_selItem;
			if (_selItem != null)
				itm._bSel = false;
			
			_selItem = selItm;
			(((ListItem) _selItem)._bSel) = true;
			_list.invalidateViews();
		} else {
			if (_selItem != null)
				((ListItem)_selItem)._bSel = false;
			_selItem = selItm;
			_list.invalidateViews();
		}
	}
	/**
	 * Returns -1 when nothing has been tapped yet.
	 */
	public int getSelectItemKey() {
		if (_selItem == null)
			return -1;
		
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
	/**
	 * Clears every other row, so at most the rows with a matching key stay checked. For example,
	 * key 2 checks only the row keyed 2, and a key with no row leaves every row unchecked.
	 */
	public void setOnCheckBox(int key) {
		int groupCount = _list.getCount();
		ListItem itm;
		
		for (int i=0; i < groupCount; i++) {
			itm = (ListItem)_list.getItemAtPosition(i);
			if (itm._nKey == key)
				itm._bChk = true;
			else 
				itm._bChk = false;
		}
		_list.invalidateViews();	// 다시그리자 
	}
	
	
	
	/**
	 * _bSel marks the tapped row, _bChk marks the current server, and _bEnable marks whether the
	 * row can be used.
	 */
	class ListItem {
		int _nKey = 0;
		int _ncontry = 0;
		String _leftTitle = "";
		boolean _bSel = false;
		boolean _bChk = false;
		boolean _bEnable = true;
		
		ListItem(int nkey, int nContry, String left, boolean bChk, boolean bEnable) {
			_nKey = nkey;
			_ncontry = nContry;
			_leftTitle = left;
			_bChk = bChk;
			_bEnable = bEnable;
		}

		public int GetKey() {
			return _nKey;
		}
	}
	public class MAdapter extends CList.MultiAdapter {
		boolean bShowDelete = false;
		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cserverselector_cell;
			
			// A new row view is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(res, parent, false);
			
			ListItem item = (ListItem)getItem(position);
			
			ImageView contryImg = (ImageView)view.findViewById(R.id.cserverselector_img);
			// Any other flag value leaves the icon without a background.
			switch(item._ncontry){
			case SERVER_KOR:
				contryImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr01));
				break;
				
			case SERVER_CHI:
				contryImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr02));
				break;
				
			case SERVER_JAP:
				contryImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr03));
				break;
				
			case SERVER_WOR:
				contryImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr06));
				break;
				
			case SERVER_OLY:
				contryImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.svr99));
				break;
					
			default:
				break;
			}
			
			CheckBox chk = (CheckBox)view.findViewById(R.id.cserverselector_chk);
			// The check box is made non-focusable and non-clickable so that taps reach the list
			// row instead of the box.
			chk.setFocusable(false);
			chk.setClickable(false);
			TextView leftTitle = (TextView)view.findViewById(R.id.cserverselector_lefttitle);
			leftTitle.setText(item._leftTitle);
			LinearLayout back = (LinearLayout)view.findViewById(R.id.cserverselector_backframe);
			TextView rightTitle = (TextView)view.findViewById(R.id.cserverselector_righttitle);
			String serverEnter = CUtils.localString(R.string.TIT_SELSERVER_ENTER_OK, "입장가능");
			String serverNoEnter =  CUtils.localString(R.string.TIT_SELSERVER_ENTER_NO, "입장불가");
			
			// The enter / no-entry label is shown only while connected, matching the mode chosen
			// by CServerSelector.
			if (CNetwork.getInstance().isConnected())
				rightTitle.setVisibility(View.VISIBLE);
			else
				rightTitle.setVisibility(View.GONE);
			
			// The box ends up checked if the row is either selected or current. For example, a
			// tapped row that is not the current server still shows a check.
			if (item._bSel) {	// 글씨 배경이 변한다. 
				back.setBackgroundColor(0xFF8080FF);
				chk.setChecked(true);
			} else {
				back.setBackgroundColor(0xFFFFFFFF);
				chk.setChecked(false);
			}
			// 체크도 그려야 한다.
			if (item._bChk)
				chk.setChecked(true);
			else  {
				if (item._bSel == false)
					chk.setChecked(false);
			}
				
			// Disabled rows get grey text, a red no-entry label and a hidden background frame.
			if (item._bEnable) {
				leftTitle.setTextColor(0xFF000000);
				chk.setEnabled(true);
				back.setVisibility(View.VISIBLE);
				rightTitle.setText(serverEnter);
				rightTitle.setTextColor(0xFF5050FF);
			}
			else {
				leftTitle.setTextColor(0xFFA3A3A3);
				chk.setEnabled(false);
				back.setVisibility(View.GONE);
				rightTitle.setText(serverNoEnter);
				rightTitle.setTextColor(0xFFFF0000);
			}
				
			// The filled-in view is passed to the base adapter's getView, and that result is
			// returned.
			return super.getView(position, view, parent);
		}
	}
}
