/*
 * Provides a list view on top of CList whose rows are ListItem objects with a key, an icon type
 * and three lines of text. AddList appends a row to the inherited _arItem and sets the adapter
 * again, and MAdapter builds each cell from the gibocategory_cell layout before handing it to the
 * base adapter. Two touch listeners share m_backFrame: a press inside a cell tints that cell's
 * frame and the release restores it to white. GetSelectItemKey turns the inherited selection back
 * into the key given to AddList.
 */
package com.sylazo.gibo;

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

public class CGiboList extends CList {
	
	// =================================================================================
	// Inner Class Start
	// =================================================================================
	class ListItem {

		int nKey; 			//Gibo Key
		int type;
		String topTitle;
		String centerTitle;
		String bottomTitle;
		
		ListItem( int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle )
		{
			// These defaults are overwritten at once by the constructor arguments.
			nKey = 0;
			type = -1;
			topTitle = "";
			centerTitle = "";
			bottomTitle = "";
			
			this.nKey = _nkey;
			this.type = _type;
			this.topTitle = _topTitle;
			this.centerTitle = _centerTitle;
			this.bottomTitle = _bottomTitle;
		}
	
		public int GetKey()
		{
			return nKey;
		};
		
	}
	
	public class MAdapter extends CList.MultiAdapter {

		boolean bShowDelete;
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
			bShowDelete = false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused, so each row is
			// built fresh from its ListItem.
			View view = mInflater.inflate(R.layout.gibocategory_cell, parent, false); 
			ListItem item = (ListItem) getItem(position); 

			ImageView typeImg = (ImageView)view.findViewById(R.id.gibocategory_type);
			// Types 0 to 3 select the four icons; any other type leaves the image view as the
			// layout defines it.
			switch (item.type) {
			case 0:
				typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo1));
				break;
			case 1:
				typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo2));
				break;
			case 2:
				typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo3));
				break;
			case 3:
				typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.i_gibo4));
				break;
			}
			TextView topTitle = (TextView)view.findViewById(R.id.gibocategory_toptitle);
			TextView centerTitle = (TextView)view.findViewById(R.id.gibocategory_centertitle);
			TextView bottomTitle = (TextView)view.findViewById(R.id.gibocategory_bottomtitle);
			
			topTitle.setText(item.topTitle);
			centerTitle.setText(item.centerTitle);
			bottomTitle.setText(item.bottomTitle);

			// The filled cell goes through CList.MultiAdapter's getView, which gets the final say
			// on the returned view.
			return super.getView(position, view, parent);    
		}
	}	
	//=======================================================
	// 전역변수 ★
	//=======================================================
	public Intent m_parent = null; 
	MAdapter m_mAdapter = null;
	//==========================================================
	
	//==========================================================
	// 생성자, 초기화, 
	//==========================================================
	public CGiboList(Context context) {
		super(context);
		// Both constructors call init, so the adapter and touch handling exist however the view is
		// created, including from a layout.
		init(context);
	}
	public CGiboList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	LinearLayout m_backFrame = null;
	public void init(Context context) {
		// The adapter wraps the inherited _arItem, so rows appended later to that list show
		// through it.
		m_mAdapter = new MAdapter(context, _arItem, this); 
		setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, remembers the pressed cell's frame and tints it; returning false lets
				// click handling go on.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_backFrame = (LinearLayout)v.findViewById(R.id.gibocategory_backframe);
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xff7070ff);
					}
				}
				return false;
			}
		});
		setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release, restores white and clears the reference so the next press starts
				// fresh.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_backFrame != null) {
						m_backFrame.setBackgroundColor(0xffffffff);
					}
					m_backFrame = null;
				}
				return false;
			}
		});
	}
	//==========================================================	
	//=====================================
	//Add List 
	//=====================================
	public void AddList( int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle ) {
		// Rows are dropped, with a console message, until CList's item list and adapter both
		// exist.
		if( _arItem == null || _adapter ==null ) {
			System.out.println("CGiboList::AddList - No Create Start");
			return;
		};
		_arItem.add(new ListItem(_nkey, _type, _topTitle, _centerTitle, _bottomTitle));
		// The adapter is set again after each add so the list rebuilds with the new row.
		_list.setAdapter(m_mAdapter);
	}
	@Override 
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0,  arg1,  arg2,  arg3);
	}
	public int GetSelectItemKey() {
		// Returns -1 with no selection, otherwise the row's key; tapping the row added with key 3
		// returns 3.
		if (_selItem == null) return -1;
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
}
