/*
 * Shows running games as an expandable list on top of CGroupList, with one group per level label
 * and one row per game. Construction splits the label string into groups. Each AddList call drops
 * the game into its level's group, then re-attaches the adapter and collapses and re-expands every
 * group so all stay open. A tap marks that row as the single selection and is passed to the parent
 * listener either at once (one-click mode) or only when the same game is tapped twice in a row.
 * GMAdapter draws each row from its ListItem, and RemoveAll empties the list and rebuilds the
 * empty groups.
 */
package com.sylazo.games;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CGroupList;

import java.util.StringTokenizer;

public class CGamesList extends CGroupList
{
	/**
	 * Comma-separated group labels, 35 in all, whose order sets the group order from top to
	 * bottom. AddList puts any game whose group is not among these labels under "25K".
	 */
	public String lv = "ME,P,8D,7D,6D,5D,4D,3D,2D,1D,1K,2K,3K,4K,5K,6K,7K,8K,9K,10K,11K,12K,13K,14K,15K,16K,17K,18K,19K,20K,21K,22K,23K,24K,25K";
	public Intent m_parent = null;
	
	GMAdapter m_gmAdapter = null;
	
	public ExpandableListView.OnChildClickListener _childClickListener = null;
	
	public CGamesList(Context context)
	{
		super(context);
		
		init(context);
	}
	
	public CGamesList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	public void init(Context context)
	{			
		// The adapter wraps the inherited _itemPak, so items that later calls add to the pack show
		// up through it.
		m_gmAdapter = new GMAdapter(context, _itemPak, this);
		SetGroup();
	}
	
	public void SetGroup() {
		StringTokenizer st = new StringTokenizer(lv, ",");
		while(st.hasMoreElements()) {
			String token = st.nextToken();
			// Each label is added with a null item, which is how an empty group is made here.
			_itemPak.addList(token, null);
		}
	}
	
	/**
	 * When on, the first tap on a row is forwarded at once, and GMAdapter hides the row's watch
	 * button.
	 */
	private boolean _oneClikMode = false;
	private boolean isOneClikMode() {
		return _oneClikMode;
	}
	public void setOneClikMode(boolean bon) {
		_oneClikMode = bon;
	}
	
	public void AddList(int nkey, String group, int nUserNum, int bCountry, int wCountry,
			String bname, String wname, String blv, String wlv, int nBangNum, int su) {

		if ( _itemPak != null && m_gmAdapter != null )
		{			
			// unknown levels fall into the lowest group
			if ( !isGroup(group) ) group = "25K";
			_itemPak.addList(group, new ListItem(nkey, nUserNum, bCountry, wCountry, bname, wname, blv, wlv, nBangNum, su));

			// Setting the adapter again after every insert makes the list re-read the whole pack,
			// so a refresh of N games resets it N times.
			_glist.setAdapter(m_gmAdapter);

			int groupCount = _glist.getCount();
			for (int i=0; i < groupCount; i++) {
				// Collapsing and then expanding each group forces every group open with its new
				// children.
				_glist.collapseGroup(i);
				_glist.expandGroup(i);
			}
		}
		else
		{
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}
	
	public void SetChildClickListListener(ExpandableListView.OnChildClickListener _lis)
	{
		_parentChildClickListener = _lis;
	}

	/* ChildClickListener */
	@Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition,long id) {
		
		ListItem itm = (ListItem)_groupAdapter.getChild(groupPosition, childPosition);
		if(_selItem != null) ((ListItem)_selItem)._bSelect = false;
		
		if(_groupAdapter != null)
		{
			// The previous selection is kept before _selItem is overwritten so two-tap mode can
			// compare keys: tapping key 5 and then key 5 again forwards the second tap, while
			// tapping 5 and then 7 only moves the selection to 7.
			ListItem selitm = (ListItem)_selItem;

			itm._bSelect = true;
			_selItem  = itm;
			_glist.invalidateViews();
			
			// 최초에 클릭 혹은 같은조 방을 두번째 클릭하면 선택 처리함.
			if(isOneClikMode())
			{
				if(_parentChildClickListener != null)
					_parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
			}

			else if(selitm != null )
				if( selitm != null && selitm._nKey == itm._nKey)
					if(_parentChildClickListener != null)
						_parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);			
					
		}
		
		// Returning false leaves the click unconsumed.
		return false;
	}
		
	public int GetSelectItemKey() {
		
		ListItem itm = (ListItem)_selItem;
		// Returns -1 when nothing is selected, otherwise the key given to AddList.
		return (_selItem == null) ? -1 : itm.GetKey();
	}
	
	
	/**
	 * One game row; _bSelect is the flag GMAdapter reads to tint the row and show its button.
	 */
	class ListItem {
		public int 		_nKey		=0;
		public int 		_nUserNum	=0;
		public int 		_bCountry	=0;
		public int  	_wCountry	=0;
		public String 	_BInfo		="";
		public String 	_WInfo		="";
		public String 	_bname		="";
		public String 	_wname		="";
		public String 	_blv		="";
		public String 	_wlv		="";
		public String 	_subTitle	="";
		public boolean 	_bSelect	=false;
		int _nBangNum = 0;
		int _su = 0;
		
		ListItem(int nkey, int nUserNum, int bCountry, int wCountry, String bname, String wname, String blv, String wlv, int nBangNum, int su) {
			_nKey		= nkey;
			_nUserNum	= nUserNum;
			_bCountry	= bCountry;
			_wCountry	= wCountry;
			_bname		= bname;
			_wname		= wname;
			_blv		= blv; 
			_wlv		= wlv;
			// Row text is the name and level joined by a space, so bname "[B] a" with blv "3D"
			// gives "[B] a 3D".
			_BInfo		= bname + " " + blv;
			_WInfo		= wname + " " + wlv;
			_nBangNum	= nBangNum;
			_su			= su;
		}
		
  		public int GetKey() { return _nKey; }
	}
	
	
	class GMAdapter extends GroupMultiAdapter {
		public GMAdapter(Context context, ListItemPack arItem, CGroupList list) {
			super(context, arItem, list);
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ListItem item = (ListItem)getChild(groupPosition, childPosition);
			int res = R.layout.gamesview_cell;

			if (convertView == null)
				convertView = _mInflater.inflate(res, parent, false);

			// icon by number of users in the room
			ImageView imageCnt = (ImageView)convertView.findViewById(R.id.gameview_cnt);

			// Player count picks the icon: 0–2 gives p_01, 3–6 gives p_02, 7 or more gives p_03.
			if(item._nUserNum < 3)
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_01));
			else if(item._nUserNum < 7)
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_02));
			else
				imageCnt.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.p_03));


			ImageView imageFlagB = (ImageView)convertView.findViewById(R.id.gameview_flagb);
			int fB = item._bCountry;
			int resIDB = getFlagResID(fB);
			// The flag view is hidden when no drawable was found. getIdentifier returns 0 when
			// none exists.
			if(resIDB != 0) {
				imageFlagB.setBackgroundDrawable(convertView.getResources().getDrawable((resIDB)));
				imageFlagB.setVisibility(View.VISIBLE);
			} else { imageFlagB.setVisibility(View.INVISIBLE); }

			ImageView imageFlagW = (ImageView)convertView.findViewById(R.id.gameview_flagw);	
			int fW = item._wCountry;
			int resIDW = getFlagResID(fW);
			if(resIDW != 0) {
				imageFlagW.setBackgroundDrawable(convertView.getResources().getDrawable((resIDW)));
				imageFlagW.setVisibility(View.VISIBLE);
			} else { imageFlagW.setVisibility(View.INVISIBLE); }

			// hide flags when both players share the server's and the user's language
			int nowConnectServerFlag = CMyInfo.getMyFlag() - 1;
			int myLang = CMyInfo.getLang();
			if( nowConnectServerFlag == myLang )
	 			if( myLang == fB && myLang == fW ){
	 				imageFlagB.setVisibility(View.INVISIBLE);
	 				imageFlagW.setVisibility(View.INVISIBLE);
	 			}

			TextView textB = (TextView)convertView.findViewById(R.id.gameview_binfo);
			TextView textW = (TextView)convertView.findViewById(R.id.gameview_winfo);
			textB.setText(item._BInfo);
			textW.setText(item._WInfo);
			
			TextView bang = (TextView)convertView.findViewById(R.id.gameview_bang);
			TextView su = (TextView)convertView.findViewById(R.id.gameview_su);
			int color = Color.argb(255, 132, 171, 252);
			String s = CUtils.localString(R.string.INF_DAEGUK_NUM, "번방");
			bang.setText(item._nBangNum + s);
			bang.setTextColor(color);
			s = CUtils.localString(R.string.MSG_SU, "수");
			su.setText(item._su + s);
			su.setTextColor(color);
			
			LinearLayout back = (LinearLayout)convertView.findViewById(R.id.gameview_backframe);
			// Rows are recycled, so the background is reset to white each time; otherwise a
			// selected row's tint would carry over to a reused view.
			back.setBackgroundColor(Color.WHITE);
			
			Button btn = (Button)convertView.findViewById(R.id.rbtn);
			if(item._bSelect) 
			{
				s = CUtils.localString(R.string.MSG_WATCH, "관전");
				btn.setText(s);
				// The LightingColorFilter multiplies the button's colours by (128,128,255) and
				// adds nothing, which tints it blue.
				btn.getBackground().setColorFilter(new LightingColorFilter(Color.rgb(128, 128, 255), 0));
				btn.setTextColor(Color.WHITE);
				btn.setVisibility(View.VISIBLE);
				back.setBackgroundColor(Color.argb(128, 128, 128, 255));
				// The watch button's click goes to _parentList, the listener CGamesView installs
				// to open the selected game.
				if(_parentList != null) btn.setOnClickListener(_parentList);
			} else { btn.setVisibility(View.INVISIBLE); }

			// Keeping the button unfocusable lets the list row still receive child clicks.
			btn.setFocusable(false);

			if( isOneClikMode() ) {
				btn.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		public int getFlagResID(int num){
			// Looks up a drawable named "nflag" plus CUtils.nationFlag(num) in the app package. It
			// returns 0 when no such drawable exists, which hides the flag.
			return getResources().getIdentifier("nflag"+CUtils.nationFlag(num), "drawable", COroBaduk.__getRootActivity().getPackageName());
		}
	}
	
	public void RemoveAll() {
		// removeAll clears the groups too, so they are added again to keep every level header.
		super.removeAll();
		SetGroup();
	}
}
