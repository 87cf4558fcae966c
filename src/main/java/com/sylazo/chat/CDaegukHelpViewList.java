/*
 * Backs a single-column list whose rows each show one text and carry an integer key. init builds
 * the adapter over the inherited item list and installs two touch listeners that share _backFrame:
 * a press colors the touched row's back frame and a release restores it to white. AddList appends
 * a row and re-attaches the adapter, getView fills each cell from its ListItem, and
 * GetSelectItemKey reads the key back from the inherited selection.
 */
package com.sylazo.chat;

import android.content.Context;
import android.content.Intent;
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

public class CDaegukHelpViewList extends CList {

	public Intent _parent = null;
	MAdapter 	 _mAdapter = null;
	LinearLayout _backFrame = null;
	
	public CDaegukHelpViewList(Context context) {
		super(context);
		init(context);
	}

	public CDaegukHelpViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		// The adapter wraps the same _arItem that AddList appends to, so it sees new rows without
		// being rebuilt.
		_mAdapter = new MAdapter(context, _arItem, this);

		// highlight the touched row while the finger is down
		setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_backFrame = (LinearLayout) v.findViewById(R.id.cdaegukhelpview_backframe);
					if (_backFrame != null) {
						_backFrame.setBackgroundColor(0xFF7070FF);
					}
				}
				// Returning false leaves the event unconsumed, so other touch handling still runs.
				return false;
			}
		});

		setListTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (_backFrame != null) {
						_backFrame.setBackgroundColor(0xFFFFFFFF);
					}
					// Clearing the reference means a later release without a fresh press recolors
					// nothing.
					_backFrame = null;
				}
				return false;
			}
		});
	}

	public void AddList(int nkey, String left) {
		// When either inherited field is null the row is dropped and only a message is printed.
		// Setting the adapter again after each add makes the list show the new row.
		if (_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(nkey, left) );
			_list.setAdapter(_mAdapter);
		} else System.out.println("CProblemPack1List::AddList - No Create Start");
	}

	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		String rightTitle = "";
		String bottomTitle = "";

		ListItem(int _nkey, String 	_left) {
			nKey = _nkey;
			leftTitle = _left;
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
			int res = R.layout.cdaegukhelpview_cell;
			// A new cell is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(res, parent, false);

			ListItem item = (ListItem) getItem(position);

			TextView tname = (TextView)view.findViewById(R.id.cdaegukhelpview_left);
			tname.setText(item.leftTitle);
			
			// The item is stored as the view tag before the inherited getView handles the view.
			view.setTag(item);
			return super.getView(position, view, parent);
		}
	}

	public int GetSelectItemKey() 
	{
		// -1 means nothing is selected; the cast below expects the selection to be a ListItem.
		if (_selItem == null) {
			return -1;
		}
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}
}
