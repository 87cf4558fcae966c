package com.sylazo.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base of the single-column lists: a ListView over _arItem. Subclasses attach their own
 * MultiAdapter over the same _arItem, and the base keeps the selection and the touch listeners.
 */
public class CList extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Shared base adapter: getView gets an already filled row and only attaches the in-view touch
	 * listener to it.
	 */
	public static class MultiAdapter extends BaseAdapter
	{
		protected LayoutInflater mInflater = null;
		protected CList m_parentList = null;
		private ArrayList<Object> _arData = null;

		public MultiAdapter(Context context, ArrayList<Object> arItem, CList list)
		{
			mInflater = LayoutInflater.from(context);
			_arData = arItem;
			m_parentList = list;
		}

		@Override
		public int getCount()
		{
			return _arData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _arData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Returns the row it is given, with the list's in-view touch listener set on it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView != null && m_parentList != null)
				convertView.setOnTouchListener(m_parentList._inViewTouchListener);
			return convertView;
		}
	}

	protected ListView _list = null;
	protected ArrayList<Object> _arItem = null;
	protected MultiAdapter _adapter = null;
	protected Object _selItem = null;
	protected AdapterView.OnItemClickListener _parentOnItemClickListener = null;

	View.OnTouchListener _inViewTouchListener = null;

	public CList(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(VERTICAL);

		_arItem = new ArrayList<Object>();
		_adapter = new MultiAdapter(context, _arItem, this);

		_list = new ListView(context);
		_list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Row taps reach onItemClick until a caller installs its own listener.
		_list.setOnItemClickListener(this);
		addView(_list);
	}

	/**
	 * Keeps the tapped row as the selection. It does not forward to _parentOnItemClickListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		_selItem = getIndexItem(position);
	}

	/**
	 * Row buttons report here; the click goes on to the listener set with setOnClickListener.
	 */
	@Override
	public void onClick(View v)
	{
		performClick();
	}

	public void setListClickListener(AdapterView.OnItemClickListener l)
	{
		_list.setOnItemClickListener(l);
	}

	public void setListTouchListener(View.OnTouchListener l)
	{
		_list.setOnTouchListener(l);
	}

	/**
	 * The listener is set on every row as MultiAdapter.getView binds it.
	 */
	public void setListInViewTouchListener(View.OnTouchListener l)
	{
		_inViewTouchListener = l;
	}

	public void removeAll()
	{
		_arItem.clear();
		_selItem = null;
		refresh();
	}

	public void remove(int position)
	{
		Object itm = _arItem.remove(position);
		if (itm == _selItem)
			_selItem = null;
		refresh();
	}

	public int getCount()
	{
		return _arItem.size();
	}

	public Object getSelectItem()
	{
		return _selItem;
	}

	/**
	 * Returns null when there is no row at position.
	 */
	public Object getIndexItem(int position)
	{
		if (position < 0 || position >= _arItem.size())
			return null;
		return _arItem.get(position);
	}

	/**
	 * The first visible row; setScrollPosToItemPos takes it back.
	 */
	public int getCurScrollSiz()
	{
		return _list.getFirstVisiblePosition();
	}

	public void setScrollPosToItemPos(int pos)
	{
		_list.setSelection(pos);
	}

	public void setDividerColor(int argb)
	{
		_list.setDivider(new ColorDrawable(argb));
		_list.setDividerHeight(1);
	}

	public ListView getListView()
	{
		return _list;
	}

	public void setDrawSelectorOnTopDrawable(boolean onTop, Drawable selector)
	{
		_list.setDrawSelectorOnTop(onTop);
		_list.setSelector(selector);
	}

	/**
	 * Subclasses attach their own adapter over _arItem, so the one on the ListView is refreshed.
	 */
	void refresh()
	{
		ListAdapter a = _list.getAdapter();
		if (a instanceof BaseAdapter)
			((BaseAdapter)a).notifyDataSetChanged();
	}
}
