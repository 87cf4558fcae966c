/*
 * Shows a list of game rule rows, each either a title with a right-hand value and an arrow, or a
 * title with a checkbox. The rows come from the inherited _arItem list through the MAdapter
 * defined here. addList appends a ListItem and sets the adapter again; setRightVal and
 * SetListItemEnable change an item in place and force a redraw. Two touch listeners share
 * m_backFrame: a press tints the touched row's back frame and the release turns it white again. A
 * listener given to setChkListener is attached to the checkbox of each row drawn after it is set,
 * with the row's ListItem as the button's tag.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CGameRuleList extends CList{	
	public Intent m_parent = null;	
	MAdapter m_mAdapter= null;
	LinearLayout m_backFrame = null;
	/**
	 * Checkbox listener for all rows, or null for none; getView reads it only when a row is built,
	 * so rows drawn before it is set have no listener.
	 */
	CompoundButton.OnCheckedChangeListener _chkLis = null;
	static final int COLOR_NOR 		= 	0xff000000;
	static final int COLOR_ENABLE   = 	0xff2020ff;
	static final int COLOR_INENABLE =	0xff7f7f7f;
	public CGameRuleList(Context context)
	{
		super(context);		
		this.init(context);
	}

	public CGameRuleList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public void init(Context context)
	{		
		// The adapter shares the inherited _arItem list, so whatever is added to _arItem is what
		// it shows.
		m_mAdapter = new MAdapter(context, _arItem, this);	
		// On a press, the view this listener receives is searched for its back frame, which is
		// kept in m_backFrame so the release handler can undo the tint; a view without that id
		// gets no tint.
		super.setListInViewTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						m_backFrame = (LinearLayout)v.findViewById(R.id.cgamerule_backframe);
						if ( m_backFrame!=null ) m_backFrame.setBackgroundColor(0xff7070ff);
						break;
				}
				// Returning false leaves the event unconsumed, so the list can still treat the tap
				// as a click.
				return false;
			}
		});
		super.setListTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() )
				{
					case MotionEvent.ACTION_UP:
						// Clearing m_backFrame means a later release does not repaint a row that
						// was not pressed.
						if ( m_backFrame!=null ) m_backFrame.setBackgroundColor(0xffffffff);
						m_backFrame = null;
						break;
				}
				return false;
			}
		});
	}
	
	public void setChkListener(CompoundButton.OnCheckedChangeListener lis)
	{
		_chkLis =lis;
	}
	
	/**
	 * Adds a text row with a right-hand value and an arrow. If the backing list or the base
	 * adapter is missing, the item is dropped and only a message is printed.
	 */
	public void addList(int _nkey, String _left, String _right)
	{		
		if ( _arItem!=null && _adapter != null)
		{			
			_arItem.add(new ListItem(_nkey, _left, _right));
			// Setting the adapter again after each add makes the list rebuild its rows from
			// _arItem.
			_list.setAdapter(m_mAdapter);
		}
		else
		{
			System.out.println("CProblemPack1List::AddList - No Create Start");	
		}	
	}
	
	public void addList(int nkey, String left, boolean bon)
	{		
		if ( _arItem!=null && _adapter != null)
		{			
			_arItem.add(new ListItem(nkey, left, bon));
			_list.setAdapter(m_mAdapter);
		}
		else
		{
			System.out.println("CProblemPack1List::AddList - No Create Start");	
		}	
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}
	/**
	 * Matches by substring: any value containing "true" checks the box, otherwise one containing
	 * "false" clears it, and other text only changes the right-hand value. For example,
	 * "true/false" checks it. A null val is stored and then throws NullPointerException.
	 */
	public void setRightVal(int pos, String val)
	{
		ListItem itm = (ListItem) _list.getItemAtPosition(pos);
		itm._rightTitle = val;
		if ( val.indexOf("true")!=-1) itm._chk = true;
		else if ( val.indexOf("false")!=-1) itm._chk = false;
		// The item was changed in place, so the views must be redrawn and laid out again to show
		// the new text and state.
		_list.invalidate();
		_list.invalidateViews();
		updateViewLayout(_list, _list.getLayoutParams() );
	}
	/**
	 * A disabled row is greyed, made unclickable and gets a disabled checkbox the next time it is
	 * drawn.
	 */
	public void SetListItemEnable(int pos, Boolean b )
	{
		ListItem itm = (ListItem) _list.getItemAtPosition(pos);
		itm._enable = b;
		_list.invalidate();
		_list.invalidateViews();
	}
	public class MAdapter extends MultiAdapter {
		boolean  bShowDelete = false;		
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated on each call, so nothing set on an earlier row can carry over.
			int res = R.layout.cgamerule_cell;	
			View view =  mInflater.inflate(res, parent, false);				
			
			ListItem item = (ListItem)getItem(position);
			TextView leftTitle = (TextView) view.findViewById(R.id.cgamerule_left);
			TextView rightTitle = (TextView) view.findViewById(R.id.cgamerule_right);
			TextView arrow = (TextView) view.findViewById(R.id.cgamerule_arrow);
			CheckBox chkBox = (CheckBox)view.findViewById(R.id.cgamerule_chk);
			
			leftTitle.setText(item._leftTitle);
			rightTitle.setText(item._rightTitle);
			
			// The grey set here is replaced by the enable block below, which sets the left text
			// color of every row.
			if ( item._mode_chk )
			{
				leftTitle.setTextColor(0xff808080);
				rightTitle.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				chkBox.setVisibility(View.VISIBLE);
				chkBox.setChecked(item._chk);
			}
			else
			{
				chkBox.setVisibility(View.GONE);
				chkBox.setEnabled(false);
			}
			
			if ( item._enable )
			{
				leftTitle.setTextColor(COLOR_NOR);
				rightTitle.setTextColor(COLOR_ENABLE);
				arrow.setTextColor(COLOR_ENABLE);
			}
			else
			{
				view.setClickable(false);
				view.setEnabled(false);
				view.setSelected(false);
				rightTitle.setTextColor(COLOR_INENABLE);
				leftTitle.setTextColor(COLOR_INENABLE);
				arrow.setTextColor(COLOR_INENABLE);
				chkBox.setEnabled(false);
			}		
			
			if ( _chkLis!=null)
			{
				// The tag lets the shared listener find which ListItem its button belongs to.
				chkBox.setTag(item);
				chkBox.setOnCheckedChangeListener(_chkLis);
			}
			view.setTag( item);
			return super.getView(position, view, parent);
		}
	}
	
	/**
	 * Data for one row; the constructor used decides _mode_chk, which picks text mode or checkbox
	 * mode.
	 */
	class ListItem
	{
		int _nKey = 0;
		String _leftTitle = "";
		String _rightTitle = "";
		boolean _mode_chk = false;
		boolean _chk = true;
		boolean _enable = true;
		
		ListItem(int nkey, String left, String right)
		{
			_nKey = nkey;
			_leftTitle = left;
			_rightTitle = right;
			_mode_chk = false;
		}
		ListItem(int nkey, String left, boolean bChk)
		{
			_nKey = nkey;
			_leftTitle = left;
			_chk = bChk;
			_mode_chk = true;
		}
		
		public int getKey() { return _nKey; }
	}
	/**
	 * Returns -1 when nothing is selected, otherwise the selected item's key as passed to addList.
	 */
	public int getSelectItemKey()
	{
		int i=0;
		if ( _selItem == null ) i= -1;
		else
		{
			ListItem itm = (ListItem)_selItem;
			i=itm.getKey();
		}
		return i;
	}
}
