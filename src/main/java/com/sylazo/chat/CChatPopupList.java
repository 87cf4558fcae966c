/*
 * Implements the popup's phrase list: each row shows one phrase title, and a pressed row is
 * highlighted between touch down and touch up. The inner touch listener records the pressed row's
 * frame in m_backFrame, and the outer list listener resets it on release. Rows come from _arItem
 * through MAdapter, and AddList appends to that list.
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

public class CChatPopupList extends CList {

	public CChatPopupList(Context context) {
		super(context);
		init(context);
	}

	public CChatPopupList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	public void init(Context context) {
		// The adapter wraps _arItem, so items added to _arItem later are shown through it.
		_adapter = new MAdapter( context, _arItem, this );
		setBackgroundColor( 0xFF22272D ) ;
		setDividerColor(  0xFFE0E0E0 );
		getListView().setCacheColorHint(0xFFFFFFFF);

		setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					// The pressed row's frame is kept so the list-level ACTION_UP handler can
					// restore it; returning false leaves the click to normal handling.
					m_backFrame = (LinearLayout) v.findViewById(R.id.backframe);
					if ( m_backFrame != null )
						m_backFrame.setBackgroundColor( 0xFF7070FF );	// row pressed color
				}
				return false;
			}
		});
		setListTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					// On release the row goes back to white and the reference is dropped, so a
					// later release recolors nothing.
					if ( m_backFrame != null )
						m_backFrame.setBackgroundColor( 0xFFFFFFFF );
					m_backFrame = null;
				}
				return false;
			}
		});    	
	}
	
	
	public Intent m_parent = null;
    LinearLayout m_backFrame = null;

	public void AddList(int _nkey, String _left) {
		if ( _arItem == null || _adapter == null )
		{
			System.out.println("CMenuList::AddList - No Create Start");
		}
		else {
			_arItem.add( new ListItem( _nkey, _left ) );
			// The adapter is set again after every add to refresh the rows, so n adds cause n
			// setAdapter calls.
			_list.setAdapter( _adapter );
		}
	}

	public class MAdapter extends CList.MultiAdapter
	{
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = R.layout.cchatpopup_cell;

			View view;
			// Reuses a recycled row when one is offered, inflating only when none is given.
			if (convertView == null) {
				view = mInflater.inflate(res, parent, false);
			} else {
				view = convertView;
			}

			ListItem item = (ListItem) this.getItem(position);

			TextView leftTitle = (TextView) view.findViewById(R.id.title);
			leftTitle.setText( item._title );

			return super.getView(position, view, parent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick( parent, view, position, id );
	}

	public int GetSelectItemKey() {
		// Returns -1 when nothing is selected; otherwise it returns the selected item's key.
		if ( _selItem == null)
			return -1;
		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}


	public class ListItem {
		public int _nKey = 0;
		public String _title = "";
		ListItem(int nkey, String title) {
			_nKey = nkey;
			_title = title;
		}
		public int GetKey() {
			return _nKey;
		}
	}	
}
