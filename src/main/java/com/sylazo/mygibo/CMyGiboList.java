/*
 * Displays stored gibo rows (date, time, a data text and a result) in a CList, each row with a
 * delete button that can be shown or hidden. Rows are appended with addList and drawn by MAdapter
 * from the inherited _arItem list. Two touch listeners share m_backFrame: pressing a row tints its
 * back frame, and releasing restores white. showDeleteBtn and hideDeleteBtn flip an adapter flag
 * and redraw the visible rows. getSelectItemKey reads the key of the inherited selected item.
 */
package com.sylazo.mygibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CList;

import java.util.ArrayList;

public class CMyGiboList extends CList
{

	public Intent m_parent = null;
	
    public CMyGiboList(Context context)
    {
        super(context);
        init(context);
    }

    public CMyGiboList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    

    public void init(Context context)
    {
    	// The adapter wraps the inherited _arItem list, so rows added to that list show up through
    	// it; it must exist before addList or the delete toggles run.
    	m_mAdapter   = new MAdapter(context, _arItem, this);
    	
    	setListInViewTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				
				// On press, the touched row's back frame is stored in m_backFrame so the
				// list-level listener can reset it on release. Both listeners return false so
				// normal click and scroll handling still runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_backFrame = (LinearLayout) v.findViewById(R.id.gibostorage_backframe);
					if (m_backFrame != null)
					{
						m_backFrame.setBackgroundColor(0xff7070ff);
					}
				}
				return false;
			}
		});
    	
    	setListTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (m_backFrame != null)
					{
						m_backFrame.setBackgroundColor(0xffffffff);
					}
					m_backFrame = null;
				}
				return false;
			}
		});
    }

	public void addList(int key, String ymd, String time, String data, String result, Object obj)
	{
		// Rows are dropped, with a console message, if the inherited item list or adapter is not
		// created yet.
		if (_arItem == null || _adapter == null)
		{
			System.out.println("CList::SetGameViewList - No Create Start");
			return;
		}
		_arItem.add(new ListItem(key, ymd, time, data, result, obj));
		// The adapter is set again after every add, which makes the list redraw with the new row.
		_list.setAdapter(m_mAdapter);
	}

	public void setDeleteBtnListener(View.OnClickListener lis)
	{
		// The listener is attached in getView, so rows already on screen get it the next time they
		// are drawn.
		_delClick = lis;
	}
	
	public void showDeleteBtn()
	{
		// invalidateViews makes every visible row run getView again, which reads the new flag.
		m_mAdapter.ShowDeleteBtn();
		_list.invalidateViews();
	}

	public void hideDeleteBtn()
	{
		m_mAdapter.HideDeleteBtn();
		_list.invalidateViews();
	}
	
	public class MAdapter extends CList.MultiAdapter
	{
		boolean bShowDelete = false;

		public MAdapter(Context context, ArrayList<Object> arItem, CList list)
		{
			super(context, arItem, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int res = R.layout.gibostorage_cell;
			ListItem item;

			// Recycled rows are reused, so every field, the listener and the delete visibility are
			// set again on each call.
			if (convertView == null)
			{
				convertView = mInflater.inflate(res, parent, false);
			}

			item = (ListItem) getItem(position);
			item._listPos = position;
			
			@SuppressWarnings("unused")
			TextView ymd = null, time = null, user = null, result = null;

			ymd = (TextView) convertView.findViewById(R.id.gibostorage_ymd);
			time= (TextView) convertView.findViewById(R.id.gibostorage_time);
			user= (TextView) convertView.findViewById(R.id.gibostorage_user);
			result= (TextView) convertView.findViewById(R.id.gibostorage_result);
			Button del = (Button) convertView.findViewById(R.id.gibostorage_del);
			del.getBackground().setColorFilter(new LightingColorFilter(0xffff5050, 0x0));
			// The button's tag holds the row's ListItem, so the shared delete listener can tell
			// which row was tapped.
			del.setTag(item);
			if (_delClick != null)
			{
				del.setOnClickListener(_delClick);
			}

			if (ymd != null)
			{
				ymd.setText(item._ymd);
			}

			if (time != null)
			{
				time.setText(item._time);
			}

			if (user != null)
			{
				user.setText(item._data);
			}

			if (result != null)
			{
				result.setText(item._result);
			}

			if (bShowDelete)
			{
				del.setVisibility(View.VISIBLE);
				del.setText(CUtils.localString(R.string.MSG_DELETE,"삭제"));
			}
			else
			{
				// INVISIBLE keeps the button's space, so the row layout does not shift when delete
				// mode is turned on or off.
				del.setVisibility(View.INVISIBLE);
			}
			
			// The row view is tagged with the same ListItem before CList's getView runs on it.
			convertView.setTag(item);
			
			return super.getView(position, convertView, parent);
		}

		public void ShowDeleteBtn()
		{
			bShowDelete = true;
		}

		public void HideDeleteBtn()
		{
			bShowDelete = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		super.onItemClick(arg0, arg1, arg2, arg3);
	}

	public int getSelectItemKey()
	{
		// Returns -1 when nothing is selected. Otherwise the selected item must be a ListItem,
		// which holds for rows added through addList.
		if (_selItem == null)
			return -1;
		ListItem itm = (ListItem)_selItem;
		return itm.GetKey();
	}

	/**
	 * _listPos holds the position at which the row was last drawn, and is set in getView; _nMode
	 * and _bSelect keep their start values here.
	 */
	class ListItem
	{
		int _nKey = 0;
		int _nMode = 0;
		String _data = "", _result="", _ymd="", _time="";

		boolean _bSelect = false;
		Object _item = null;
		int _listPos = -1;
		
		ListItem(int nkey, String ymd, String time, String data, String result, Object itm)
		{
			_nKey = nkey;
			_ymd = ymd;
			_time = time;
			_data = data;

			_result = result;
			_item = itm;
			_nMode = 0;
		}

		public int GetKey()
		{
			return _nKey;
		}
	}

	MAdapter m_mAdapter = null;
	LinearLayout m_backFrame = null;
	View.OnClickListener _delClick = null;
}
