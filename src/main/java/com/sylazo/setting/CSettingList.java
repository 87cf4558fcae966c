/*
 * Grouped settings list whose rows are either check-box toggles or arrow rows. init adds the rows
 * in an order chosen by CMyInfo._lang. AddList keeps each ListItem twice: in the inherited
 * _itemPak under its group name, and in _items under its key as a string, so SetListChk and SetVer
 * can find a row by key and redraw it. GMAdapter builds each child cell from its ListItem, wires
 * in the outside check listeners and shows the stored auto time on the auto-time row. A tap on a
 * child sets _selItem, which GetSelectItemKey reports.
 */
package com.sylazo.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CGroupList;

import java.util.HashMap;

public class CSettingList extends CGroupList {

	public Intent m_parent = null;
	GMAdapter m_gmAdapter = null;
	/**
	 * Backdrop of the row under the finger, held from ACTION_DOWN until ACTION_UP so that the same
	 * view gets its colour back.
	 */
	LinearLayout m_backFrame = null;

	/**
	 * GMAdapter attaches this and m_chkCLis to each box only while this one is non-null.
	 */
	CompoundButton.OnCheckedChangeListener m_chkLis = null;
	View.OnClickListener m_chkCLis = null;
	/**
	 * Keyed by String.valueOf of the row key; adding a row with a key already present replaces the
	 * earlier entry.
	 */
	HashMap<String, ListItem> _items = new HashMap<String, ListItem>();
	
	public CSettingList(Context context) {
		super(context);
		init(context);
	}
	
	public CSettingList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void checkedChangeListener(CompoundButton.OnCheckedChangeListener lis)
	{
		m_chkLis = lis;
	}

	public void checkedClickListener(View.OnClickListener lis)
	{
		m_chkCLis = lis;
	}
	
    public void init(Context context)
    {
    	// Created before any AddList call, because AddList adds nothing while m_gmAdapter is null.
    	m_gmAdapter = new GMAdapter(context, _itemPak, this);
    	setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_backFrame = (LinearLayout)v.findViewById(R.id.csetting__backframe);
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xff7070ff);
				}
				return false;
			}
		});
	
		setListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xffffffff);
					m_backFrame = null;
				}
				return false;
			}
		});   	
		
		// Child taps are handled by this list's own onChildClick.
		setChildClickListListener(this);
		
		String group1 = CUtils.localString(R.string.MSG_SETTING, "설정");
		String sound = CUtils.localString(R.string.LAB_ISSOUND, "사운드");
		String invite = CUtils.localString(R.string.LAB_ISINVITE, "대국초대");
		String save1 = CUtils.localString(R.string.LAB_ISSAVE1, "대국기보 보관함에 자동저장");
		String save2 = CUtils.localString(R.string.LAB_ISSAVE2, "관전기보 보관함에 자동저장");
		String appName = CUtils.localString(R.string.H_HOME, "샘플바둑");
		String rsvStone = CUtils.localString(R.string.LAB_ISRSVSTONE, "착점 미리보기");
		String chatMsg = CUtils.localString(R.string.LAB_ISSHOW_CHATMSG, "대국 중 대화표시");
		String zoomIn = CUtils.localString(R.string.LAB_ISZOOM, "착수시 화면 확대");
		
		// group2 is also the first word of the help row's text, which starts as "About " + appName
		// + " (ver 0.0.0)".
		String group2 = "About";
		String search = CUtils.localString(R.string.H_SEARCH, "찾기");
		String userinfo = CUtils.localString(R.string.MSG_MEMBER_PAYMENT, "회원정보");
		String autotime = CUtils.localString(R.string.LAB_AUTO_TIME, "회원정보");
		
		String group3 = CUtils.localString(R.string.MSG_SETTING_TOOL, "도구");
		
		
		// Row order and groups depend on CMyInfo._lang. LANG_JAPAN puts the search row under About
		// and adds no key 10 row, so _items has no entry for 10 there.
		if( CMyInfo._lang == CMyInfo.LANG_KOREAN )
		{
			AddList(CSetting.STATE_SEARCH, group3, search, false, false);
			AddList(CSetting.STATE_USERINFO, group2, userinfo, false, false);
			AddList(CSetting.STATE_HELP, group2, group2 + " " + appName + " (ver " + "0.0.0" + ")", false, false);
			
			AddList(CSetting.STATE_SOUND, group1, sound, true, false);
			AddList(CSetting.STATE_INVITE, group1, invite, true, false);
			AddList(CSetting.STATE_DEAGUKSAV, group1, save1, true, false);
			AddList(CSetting.STATE_WATCHSAV, group1, save2, true, false);
			AddList(CSetting.STATE_RSVSTONE, group1, rsvStone, true, false);
			AddList(CSetting.STATE_ISSHOWCHATMSG, group1, chatMsg, true, false);
			AddList(CSetting.STATE_ISZOOM, group1, zoomIn, true, false);
			AddList(CSetting.STATE_AUTOTIME, group1, autotime, false, false);
		}
		else if( CMyInfo._lang == CMyInfo.LANG_JAPAN )
		{
			AddList(CSetting.STATE_SOUND, group1, sound, true, false);
			AddList(CSetting.STATE_INVITE, group1, invite, true, false);
			AddList(CSetting.STATE_DEAGUKSAV, group1, save1, true, false);
			AddList(CSetting.STATE_WATCHSAV, group1, save2, true, false);
			AddList(CSetting.STATE_RSVSTONE, group1, rsvStone, true, false);
			AddList(CSetting.STATE_ISSHOWCHATMSG, group1, chatMsg, true, false);
			AddList(CSetting.STATE_ISZOOM, group1, zoomIn, true, false);
			AddList(CSetting.STATE_AUTOTIME, group1, autotime, false, false);
			AddList(CSetting.STATE_SEARCH, group2, search, false, false);
			AddList(CSetting.STATE_HELP, group2, group2 + " " + appName + " (ver " + "0.0.0" + ")", false, false);
		}
		else
		{
			AddList(CSetting.STATE_SOUND, group1, sound, true, false);
			AddList(CSetting.STATE_INVITE, group1, invite, true, false);
			AddList(CSetting.STATE_DEAGUKSAV, group1, save1, true, false);
			AddList(CSetting.STATE_WATCHSAV, group1, save2, true, false);
			AddList(CSetting.STATE_RSVSTONE, group1, rsvStone, true, false);
			AddList(CSetting.STATE_ISSHOWCHATMSG, group1, chatMsg, true, false);
			AddList(CSetting.STATE_ISZOOM, group1, zoomIn, true, false);
			AddList(CSetting.STATE_AUTOTIME, group1, autotime, false, false);
			AddList(CSetting.STATE_SEARCH, group3, search, false, false);
			AddList(CSetting.STATE_USERINFO, group2, userinfo, false, false);
			AddList(CSetting.STATE_HELP, group2, group2 + " " + appName + " (ver " + "0.0.0" + ")", false, false);
		}
    }
    
    public void AddList(
    					  int _nkey
    					, String _group
    					, String _leftTitle
    					, boolean _enableChk
    					, boolean _chk
    		)
    {
    	// Prints a message and adds nothing if the base pack or the adapter is missing.
    	if(_itemPak == null || m_gmAdapter == null)
    	{
    		System.out.println("CList::SetGameViewList - No Create Start");
    		return;
    	}
    	ListItem itm = new ListItem(_nkey, _leftTitle, _enableChk, _chk);
    	_items.put(String.valueOf(_nkey), itm);
    	
    	_itemPak.addList(_group, itm);
    	// The adapter is re-attached so the new row appears, then each position up to the list's
    	// getCount is collapsed and expanded again so the groups show open.
    	_glist.setAdapter(m_gmAdapter);
    	int groupcount = _glist.getCount();
        for (int position = 0; position < groupcount; position++)
        {
        	_glist.collapseGroup(position);
        	_glist.expandGroup(position);
        }
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// _groupAdapter comes from the base class; while it is null, a tap changes nothing.
		if(_groupAdapter != null)
		{
			_selItem = (ListItem)_groupAdapter.getChild(groupPosition, childPosition);
			_glist.invalidateViews();
		}
		// Returning false leaves the click marked as not handled here.
		return false;
	}
	
	public void SetListChk(int pos, Boolean bchk)
	{
		// Keys outside STATE_SOUND..STATE_ISZOOM return without any change; a key inside that
		// range needs an entry in _items, or the lookup yields null.
		if(pos < CSetting.STATE_SOUND || pos > CSetting.STATE_ISZOOM)
			return;
		ListItem itm = _items.get(String.valueOf(pos));
		// Only the model changes here; the box catches up when the redraw below rebuilds the cell.
		itm.bchk = bchk;
        _glist.invalidate();
        _glist.invalidateViews();
	}
	/**
	 * Each setter below maps one toggle row to its key; SetSoundChk(true), for example, is
	 * SetListChk(STATE_SOUND, true).
	 */
	public void SetSoundChk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_SOUND, bchk);
	}
	public void SetInviteChk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_INVITE, bchk);
	}
	public void SetSave1Chk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_DEAGUKSAV, bchk);
	}
	public void SetSave2Chk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_WATCHSAV, bchk);
	}
	public void SetRsvStoneChk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_RSVSTONE, bchk);
	}
	public void SetChatMsgChk(Boolean bchk)
	{
		SetListChk(CSetting.STATE_ISSHOWCHATMSG, bchk);
	}
	public void SetZoomIn(Boolean bchk)
	{
		SetListChk(CSetting.STATE_ISZOOM, bchk);
	}
	
	/**
	 * Replaces the help row's whole text with "About " + the app_name string + " (ver " + ver +
	 * ")". It needs a STATE_HELP row, and each language branch of init adds one.
	 */
	public void SetVer(String ver)
	{
		ListItem itm = _items.get(String.valueOf(CSetting.STATE_HELP));
		itm.leftTitle = "About " + CUtils.localString(R.string.app_name, "회사") + " (ver " + ver + ")";
        _glist.invalidate();
        _glist.invalidateViews();
	}
	
	class GMAdapter extends CGroupList.GroupMultiAdapter {

		public GMAdapter(Context context, CGroupList.ListItemPack arItem, CGroupList list) {
			super(context, arItem, list);
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return super.getGroupView(groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			int res = R.layout.csetting_cell;
			
			// A new cell is inflated on every call, so each listener and state below is set
			// afresh.
			view = _mInflater.inflate(res, parent, false);
			
			ListItem item = (ListItem)this.getChild(groupPosition, childPosition);
            TextView leftTitle = (TextView)
		            view.findViewById(R.id.csetting_left);
            leftTitle.setText(item.leftTitle);
            TextView rightTitle = (TextView)
		            view.findViewById(R.id.csetting_right);
            
            CheckBox chkbox = (CheckBox)view.findViewById(R.id.csetting_chk);
            ImageView arrow = (ImageView)view.findViewById(R.id.csetting_arrow);
            // While m_chkLis is null, no listener or tag is set, so m_chkCLis is never attached on
            // its own.
            if(m_chkLis != null)
            {
            	chkbox.setOnCheckedChangeListener(m_chkLis);
            	chkbox.setOnClickListener(m_chkCLis);
            	// The tag lets the outside listeners tell whose box changed.
            	chkbox.setTag(item);
            }
            // Check-box rows hide the arrow; other rows show the arrow and keep the box INVISIBLE,
            // so it still takes up its space.
            if(item.enable_chk)
            {
            	chkbox.setVisibility(View.VISIBLE);
            	arrow.setVisibility(View.INVISIBLE);
            }
            else
            {
            	chkbox.setVisibility(View.INVISIBLE);
            	arrow.setVisibility(View.VISIBLE);
            }
            // m_chkLis is taken off while the box is set, so drawing does not fire it.
            chkbox.setOnCheckedChangeListener(null);
            if(item.bchk)
            {
            	chkbox.setChecked(true);
            }
            else
            {
            	chkbox.setChecked(false);
            }
            // Restored once the state is set; when m_chkLis is null, the box is left with no
            // listener.
            chkbox.setOnCheckedChangeListener(m_chkLis);
            
            // Only the auto-time row fills the right-hand text, in blue: CSetting.getAutoTime()
            // followed by the seconds suffix, so 3 shows "3" plus the suffix.
            if(item.nKey == CSetting.STATE_AUTOTIME) //자동기다리기 시간
            {
            	rightTitle.setText(CSetting.getAutoTime() + CUtils.localString(R.string.RUL_TICKT_0, "초"));
            	rightTitle.setTextColor(Color.BLUE);
            }

            return super.getChildView(groupPosition, childPosition, isLastChild, view, parent);
		}
	}
	
	/**
	 * nKey ties the row to a CSetting state, enable_chk chooses box or arrow, and bchk is the tick
	 * shown.
	 */
	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		boolean bchk = false;
		boolean enable_chk = false;
		ListItem(int _nkey, String _leftTitle, boolean _enableChk, boolean _bChk)
		{
			nKey = _nkey;
			leftTitle = _leftTitle;
			enable_chk = _enableChk;
			bchk = _bChk;
		}
		public int GetKey(){return nKey;}
	}
	
	/**
	 * Returns -1 until a child row has been tapped.
	 */
	public int GetSelectItemKey()
	{
		ListItem itm = (ListItem)_selItem;
		return itm == null ? -1 : itm.GetKey();
	}

}
