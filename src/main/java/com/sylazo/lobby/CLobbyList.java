/*
 * Expandable list of users grouped by rank. The comma-separated lv string gives the group names,
 * which SetGroup creates empty at start-up and again after RemoveAll. AddList puts each user in
 * its rank group and expands all groups again, and GMAdapter draws each child row from its
 * ListItem. onChildClick keeps one selected item in _selItem and passes the tap to the listener
 * set through SetChildClickListListener: at once in one-click mode, otherwise on a second tap on
 * the same user. The one-click flag also changes how rows are drawn.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CGroupList;
import com.sylazo.setting.CSetting;

import java.util.StringTokenizer;

public class CLobbyList extends CGroupList {
	/**
	 * Group names in display order; changing this string changes which ranks AddList accepts as
	 * groups.
	 */
	public String lv = "ME,P,8D,7D,6D,5D,4D,3D,2D,1D,1K,2K,3K,4K,5K,6K,7K,8K,9K,10K,11K,12K,13K,14K,15K,16K,17K,18K,19K,20K,21K,22K,23K,24K,25K";
	public Intent _parent = null;

	
	GMAdapter _gmAdapter= null;
	public ExpandableListView.OnChildClickListener _childClickListener = null;
	public CLobbyList(Context context)
	{
		super(context);
		this.init(context);
	}

	public CLobbyList(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.init(context);
	}
	
	public void init(Context context)
	{
		_gmAdapter = new GMAdapter(context, _itemPak, this);
		SetGroup();
	}

	public void SetGroup()
	{
		// Each token becomes one group with no item, so the groups exist before any user is added.
		StringTokenizer st = new StringTokenizer( lv, ",");
		while(st.hasMoreElements()) 
		{
			String token = st.nextToken();
			_itemPak.addList(token, null);
		}
	}
	
	private boolean _oneClikMode = false;
	private boolean isOneClikMode() { return _oneClikMode; }
	public void setOneClikMode(boolean bon) { _oneClikMode = bon; }
	
	public void AddList(int _key, String _group, int _country, String _info, boolean _bInvite)
	{		
		if ( _itemPak!=null && _gmAdapter != null)
		{			
			// A rank that is not a group, such as "30K", is filed under 25K.
			if ( !this.isGroup(_group) ) _group ="25K";
			// Key -1 marks a special entry: it is added through the overload with an extra 0, it
			// is drawn in blue without an invite button, and a single tap on it is passed on.
			if ( _key==-1 ) _itemPak.addList(_group, new ListItem(_group, _key, _country, _info, _bInvite),0);
			else _itemPak.addList(_group, new ListItem(_group, _key, _country, _info, _bInvite));
			// Setting the adapter again and collapsing then expanding every group keeps all groups
			// open after each add.
			_glist.setAdapter(_gmAdapter);
			int groupCount = _glist.getCount();
			for (int i=0; i<groupCount;i++)
			{
				_glist.collapseGroup(i); 
				_glist.expandGroup(i); 
			}
		}
		else
		{
			System.out.println("CLobbyList::AddList - No Create Start");	
		}	
	}	
	
	public void SetChildClickListListener(ExpandableListView.OnChildClickListener _lis)
	{
		_parentChildClickListener = _lis;
	}
	
	/**
	 * Rows with bInvite false ignore taps; for any other row the old selection is cleared and the
	 * tapped item is selected. Outside one-click mode, a first tap on key 7 only selects it, a
	 * second tap on key 7 is passed on, and a tap on key -1 is passed on at once. The method
	 * returns false in every case.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, 
		long id)
	{
		ListItem itm = (ListItem)_groupAdapter.getChild(groupPosition, childPosition);
		if ( itm.bInvite )
		{
			if ( _selItem!=null)
			{
				((ListItem)_selItem).bSelect = false;
			}
			if ( _groupAdapter!= null )
			{		
				// The previous selection is read before _selItem is replaced, so the check below
				// compares it with the new tap.
				ListItem selitm = (ListItem)_selItem;
				itm.bSelect = true;
				_selItem = itm;
				_glist.invalidateViews();
				
				if ( this.isOneClikMode() )
				{
					if ( _parentChildClickListener!=null) 
						_parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
				}
				else if ( ( selitm != null && selitm.nKey == itm.nKey ) || itm.nKey ==-1  )
				{
					if ( _parentChildClickListener!=null) 
						_parentChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
				}
			}
		}

	return false;
	}
	
	/**
	 * Returns -1 both when nothing is selected and when the key -1 entry is selected.
	 */
	public int GetSelectItemKey()
	{
		ListItem itm = (ListItem)_selItem;
		return _selItem == null ? -1 :
			itm.GetKey();
	}
	
	class GMAdapter extends GroupMultiAdapter {
		public GMAdapter(Context context,ListItemPack arItem, CGroupList list) {
			super(context, arItem, list);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			ListItem item = (ListItem)getChild(groupPosition, childPosition);
			int res = R.layout.lobbyview_cell;	
			// reuse the recycled row view when one is given
			if (convertView == null)
			{
				convertView =  _mInflater.inflate(res, parent, false);				
			}			
			
			ImageView imageFlag = (ImageView)convertView.findViewById(R.id.lobbyview_flag);
			// The flag drawable is looked up by a name built from "nflag" and CUtils.nationFlag of
			// the country code.
			int resID = getFlagResID(item.Country);
			// resID 0 means no drawable has that name, and the image is cleared.
			if ( resID!=0) imageFlag.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
			else imageFlag.setBackgroundDrawable(null);
			CSetting.log(CSetting.eLog.LOG_D, "clobbylist", "add:"+imageFlag +",f:"+resID);
			
			TextView info = (TextView) convertView.findViewById(R.id.lobbyview_info);
			info.setText(item.Info);		
			

			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			Button btn = (Button) convertView.findViewById(R.id.rbtn);
			// The text color, arrow, button visibility and background are each set on every path
			// below, so a recycled row keeps nothing from its previous item.
			if ( item.bInvite ) 
			{
				info.setTextColor(0xff000000);
				arrow.setVisibility(View.VISIBLE);
			}
			else
			{
				info.setTextColor(0xff888888);
				arrow.setVisibility(View.INVISIBLE);
			}	
			
			// Rows in the ME group and the key -1 row are blue and never show the invite button.
			if ( item.group.equals("ME") ||item.nKey ==-1 ) 
			{ 
				info.setTextColor(0xff0000ff);
				btn.setVisibility(View.INVISIBLE);
			}
	
			LinearLayout back = (LinearLayout) convertView.findViewById(R.id.lobbyview_backframe);
			back.setBackgroundColor(0xffffffff);
			// Only a selected, invitable row shows the invite button, and its click goes to
			// _parentList; ME and key -1 rows show the arrow instead.
			if ( item.bSelect && item.bInvite ) 
			{
				arrow.setVisibility(View.INVISIBLE);
				
				btn.setGravity(Gravity.CENTER);
				btn.setText(CUtils.localString(R.string.MSG_INVITE2,"초대"));
				btn.getBackground().setColorFilter(new LightingColorFilter(0xff8080ff, 0x000000));
				btn.setTextColor(0xffffffff);
				btn.setVisibility(View.VISIBLE);
				back.setBackgroundColor(0x808080ff);
				
				if ( item.group.equals("ME") || item.nKey ==-1 ) 
				{
					btn.setVisibility(View.INVISIBLE);
					arrow.setVisibility(View.VISIBLE);
				}
				if ( _parentList!=null) btn.setOnClickListener(_parentList);
			}
			else
			{
				btn.setVisibility(View.INVISIBLE);
			}
			
			// A button that cannot take focus lets the row itself still receive the list's click.
			btn.setFocusable(false);
			
			// In one-click mode the tap is passed on at once, so the button stays hidden.
			if ( isOneClikMode() )
			{
				btn.setVisibility(View.INVISIBLE);
				arrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		public int getFlagResID(int num)
		{
			return getResources().getIdentifier("nflag"+CUtils.nationFlag(num), 
				"drawable", COroBaduk.__getRootActivity().getPackageName() );
		}
	}

	class ListItem
	{
		int nKey = 0;
		int Country = 0;
		String Info = "";
		String group = "";
		boolean bSelect = false;
		boolean bInvite = true;
		
		ListItem(String _group, int _nkey, int _country,String _info, boolean _bInvite)
		{
			group = _group;
			nKey = _nkey;
			Country = _country;
			Info = _info;
			bInvite = _bInvite;
		}
		public int GetKey() { return nKey; }
	}
	
	/**
	 * SetGroup creates the empty rank groups again after the base removal, so later AddList calls
	 * have their groups.
	 */
	public void RemoveAll()
	{
		super.removeAll();
		SetGroup();
	}
}
