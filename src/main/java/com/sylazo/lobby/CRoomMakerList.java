/*
 * Shows a list of room entries, each row drawing a national flag chosen by a country number beside
 * a line of text. The rows live in CList's shared _arItem array, and the MAdapter built in init
 * renders them. AddList appends a ListItem and rebinds the adapter, and GetSelectItemKey reads the
 * key of the item CList has marked as selected. The two touch listeners set up in init share
 * _backFrame. A press inside a row tints that row's frame, and a release on the list turns it
 * white again and forgets it.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CList;
import com.sylazo.network.Protocol;

import java.util.ArrayList;

public class CRoomMakerList extends CList    
{
	public Intent m_parent = null;
	public CRoomMakerList(Context context) 
	{
		super(context);
		init(context);
	}
	
	public CRoomMakerList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Data for one row: _nKey is the value GetSelectItemKey hands back, _Country picks the flag
	 * drawable, and _Info is the text shown.
	 */
	class ListItem 
	{
		int _nKey = 0;
		int _Country = 0;
		String _Info = "";
		boolean _bSelect = false;
		Object _obj = null;
		
		ListItem(int nkey, int country, String info, Object obj) 
		{
			_nKey = nkey;
			_Country = country;
			_Info = info;
			_obj = obj;
		}
		
		public int GetKey()
		{
			return _nKey;
		}
	}
	/*
	 * Data Adapter
	 */
	public class MAdapter extends MultiAdapter 
	{
		public MAdapter(Context context, ArrayList<Object> arItem, CList list)
		{
			super(context, arItem, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The cast relies on AddList having put only ListItem objects into _arItem.
			ListItem item = (ListItem)getItem(position);
			int res = R.layout.cmakeroom_cell;

			if (convertView == null) 
				convertView = mInflater.inflate(res, parent, false);
			
            ImageView imageFlag = (ImageView) convertView.findViewById(R.id.flag);
            
            int resID = getFlagResID(item._Country); 
            // getIdentifier returns 0 when no drawable has that name, so in that case no flag is
            // set and the view keeps its current background.
            if( resID != 0 )
            	imageFlag.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
            
            TextView info = (TextView) convertView.findViewById(R.id.info);
            info.setText(item._Info);

            
            LinearLayout frame = (LinearLayout) convertView.findViewById(R.id.backframe);
            // Every bind resets this row frame to white, whatever state a reused convertView was
            // in.
            frame.setBackgroundColor(Color.WHITE);

            // The row's ListItem goes into the view tag before CList's own getView is given the
            // view.
            convertView.setTag(item);
            
			return super.getView(position, convertView, parent);
		}
		
		public int getFlagResID(int num)
		{
			// Looks up a drawable named "nflag" followed by CUtils.nationFlag(num) in the root
			// activity's package; the result is 0 when none exists.
			return getResources().getIdentifier("nflag" + CUtils.nationFlag(num), "drawable", COroBaduk.__getRootActivity().getPackageName());
		}
	}
		
	public void init(final Context context)
	{
		// The adapter is built on the same _arItem list that AddList appends to, so new entries
		// appear once the adapter is set again.
		_adapter = new MAdapter(context, _arItem, this);
		
		setListInViewTouchListener(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN ) 
				{
					// Kept in the shared field so the list-level ACTION_UP listener below can undo
					// the tint.
					_backFrame = (LinearLayout)v.findViewById(R.id.gibostorage_backframe);
					if( _backFrame != null )
						_backFrame.setBackgroundColor(0xFF7070FF);
				}
				// Returning false leaves the touch unconsumed, so normal item clicks and selection
				// still happen.
				return false;
			}
		});
		
		setListTouchListener(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				if( action == MotionEvent.ACTION_UP ) 
				{
					if( _backFrame != null )
						_backFrame.setBackgroundColor(Color.WHITE);		
					_backFrame = null;
				}
				return false;
			}
		});
	}
	

	LinearLayout 		_backFrame = null;
	
	/**
	 * The protocol record is stored as the row's _obj alongside its key, country and text.
	 */
	public void AddList(int _key, int _country, String _info, Protocol.TMODURec obj) 
	{
		// Skips the add when init has not yet created the adapter or CList has no item array.
		if( _arItem == null || _adapter == null )
		{
			System.out.println("CList::SetGameViewList - No Create Start");
			return;
		}
	
		_arItem.add(new ListItem(_key, _country, _info, obj));

		// Setting the adapter again after each add makes the list rebuild with the new row.
		_list.setAdapter(_adapter);
	}
	
	/*
	 * event listener
	 */
	View.OnClickListener	_delClick = null;
	public void SetDeleteBtnListener(View.OnClickListener lis)
	{
		_delClick = lis;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		super.onItemClick(parent, view, position, id);
	}
	

	public int GetSelectItemKey()
	{
		// Returns -1 when nothing is selected, otherwise the selected row's _nKey.
		int nkey = -1;
		
		if( _selItem == null )
			return nkey;
		
		ListItem itm = (ListItem) _selItem;
		nkey = itm.GetKey();
		
		return nkey;
	}
}
