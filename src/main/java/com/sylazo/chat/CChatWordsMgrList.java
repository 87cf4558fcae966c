/*
 * Implements the editable phrase list in the words manager. Each row shows a phrase and an arrow
 * button whose click goes to the listener set by SetFixBtnListener. Row clicks go to the listener
 * set by SetListListener. Both the row and its button carry the row's ListItem as a tag, so
 * handlers can recover the key. AddList and UpdateItem return or take row positions, and the
 * activity stores these in CChatSentence._item_idx.
 */
package com.sylazo.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CChatWordsMgrList extends CList {

	public CChatWordsMgrList(Context context) {
		super(context);
		init(context);
	}

	public CChatWordsMgrList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Applied to each row's button in getView, so it must be set before rows are drawn.
	 */
	View.OnClickListener m_btnlis = null;
	
	public void SetFixBtnListener( View.OnClickListener lis ) {
		m_btnlis = lis;
	}
	
	AdapterView.OnItemClickListener m_listlis = null;
	public void SetListListener( AdapterView.OnItemClickListener lis ) {
		m_listlis = lis;
	}
	
	public void init(Context context) {
		// m_mAdapter is the adapter installed on _list; AddList and UpdateItem check the inherited
		// _adapter for null but set m_mAdapter.
		m_mAdapter = new MAdapter( context, _arItem, this );
		_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		setListInViewTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					// The pressed row's frame is kept so ACTION_UP on the list can restore its
					// white background.
					m_backFrame = (LinearLayout) v.findViewById(R.id.cchatnewword_backframe);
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
					if ( m_backFrame != null )
						m_backFrame.setBackgroundColor( 0xFFFFFFFF );
					m_backFrame = null;
				}
				return false;
			}
		});    	
		
		// Item clicks are forwarded to m_listlis only if one has been set.
		_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if( m_listlis != null )
					m_listlis.onItemClick(parent, view, position, id);
			}
		});
	}

	
	public Intent m_parent = null;
    MAdapter m_mAdapter = null;
    LinearLayout m_backFrame = null;

	public int AddList(int _nkey, String _left) {
		int nIdx = -1;
		if ( _list == null || _adapter == null )
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
		else {
			_arItem.add( new ListItem( _nkey, _left ) );
			_list.setAdapter( m_mAdapter );

			// Returns the new row's position, so the third successful add returns 2; -1 is
			// returned if the list is not ready.
			nIdx = _arItem.size() - 1;
			_list.invalidateViews();
		}
		
		return nIdx;
	}

	
	/**
	 * _nIdx is the row position, as returned by AddList, and _nkey is the key stored into that
	 * row.
	 */
	public void UpdateItem( int _nIdx, int _nkey, String _left) {
		if ( _list == null || _adapter == null )
			System.out.println("CChatWordsMgrList::AddList - No Create Start");
		else {
			ListItem itm = (ListItem)_arItem.get( _nIdx );
			itm.nKey = _nkey;
			itm.leftTitle = _left;

			_list.setAdapter( m_mAdapter );
			_list.invalidateViews();
		}				
	}

	public class MAdapter extends CList.MultiAdapter
	{
		boolean bShowDelete = false;
		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int res = R.layout.cchatwordsmgr_cell;

			// A fresh row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(res, parent, false);

			
			ListItem item = (ListItem) this.getItem(position);

								
			TextView leftTitle = (TextView) view.findViewById(R.id.cchatnewword_left);
			leftTitle.setText( item.leftTitle );

			ImageButton btn = (ImageButton) view.findViewById(R.id.selarrow);
			// Keeps the button from taking focus, so taps on the rest of the row still reach the
			// list's item click.
			btn.setFocusable(false);
			if ( m_btnlis != null )
				btn.setOnClickListener( m_btnlis );

			// Both tags hold the same ListItem: the button's is read by the fix handler, and the
			// row's by click handlers.
			btn.setTag( item );
			view.setTag( item );
			
			return super.getView(position, view, parent);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick( parent, view, position, id );
	}

	public int GetSelectItemKey() {
		if ( _selItem == null)
			return -1;
		ListItem itm = (ListItem) _selItem;
		return itm.GetKey();
	}

	class ListItem {
		int nKey = 0;
		String leftTitle = "";
		ListItem(int _nkey, String _left) {
			nKey = _nkey;
			leftTitle = _left;
		}
		public int GetKey() {
			return nKey;
		}
	}	

}
