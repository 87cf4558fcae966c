package com.sylazo.control;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.setting.CSetting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the grouped lists: an ExpandableListView over _itemPak. Groups keep their first-use
 * order; a group without children is kept but not shown.
 */
public class CGroupList extends LinearLayout implements ExpandableListView.OnChildClickListener, View.OnClickListener
{
	/**
	 * Groups in first-use order, each with its children.
	 */
	public static class ListItemPack
	{
		private ArrayList<String> _groupNames = new ArrayList<String>();
		private HashMap<String, ArrayList<Object>> _groupItems = new HashMap<String, ArrayList<Object>>();

		/**
		 * Creates the group when it is new. A null item only creates the group.
		 */
		public void addList(String group, Object item)
		{
			ArrayList<Object> items = getGroup(group);
			if (item != null)
				items.add(item);
		}

		public void addList(String group, Object item, int index)
		{
			ArrayList<Object> items = getGroup(group);
			if (item != null)
				items.add(index, item);
		}

		public boolean isGroup(String group)
		{
			return _groupItems.containsKey(group);
		}

		public void clear()
		{
			_groupNames.clear();
			_groupItems.clear();
		}

		/**
		 * Names of the groups that have children, in order. These are the groups the list shows.
		 */
		ArrayList<String> shownGroups()
		{
			ArrayList<String> ret = new ArrayList<String>();
			for (String name : _groupNames)
			{
				if (_groupItems.get(name).size() > 0)
					ret.add(name);
			}
			return ret;
		}

		ArrayList<Object> getChildren(int groupPos)
		{
			return _groupItems.get(shownGroups().get(groupPos));
		}

		private ArrayList<Object> getGroup(String group)
		{
			ArrayList<Object> items = _groupItems.get(group);
			if (items == null)
			{
				items = new ArrayList<Object>();
				_groupItems.put(group, items);
				_groupNames.add(group);
			}
			return items;
		}
	}

	/**
	 * Base adapter over a ListItemPack. It builds the group headers; subclasses build the child rows
	 * and hand them to getChildView, which attaches the in-view touch listener.
	 */
	public static class GroupMultiAdapter extends BaseExpandableListAdapter
	{
		protected LayoutInflater _mInflater = null;
		protected CGroupList _parentList = null;
		private ListItemPack _pack = null;
		private Context _ctx = null;

		public GroupMultiAdapter(Context context, ListItemPack arItem, CGroupList list)
		{
			_ctx = context;
			_mInflater = LayoutInflater.from(context);
			_pack = arItem;
			_parentList = list;
		}

		@Override
		public int getGroupCount()
		{
			return _pack.shownGroups().size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return _pack.getChildren(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return _pack.shownGroups().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return _pack.getChildren(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		/**
		 * Header row with the group name, built in code.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			TextView text;
			if (convertView instanceof TextView)
			{
				text = (TextView)convertView;
			}
			else
			{
				text = new TextView(_ctx);
				text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						CSetting.getDiptoPx(_ctx, 30)));
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Room on the left for the group indicator.
				text.setPadding(CSetting.getDiptoPx(_ctx, 36), 0, 0, 0);
				text.setTextSize(14);
				text.setTypeface(text.getTypeface(), Typeface.BOLD);
				text.setTextColor(0xffffffff);
				text.setBackgroundColor(0xff5a6a84);
			}
			text.setText((String)getGroup(groupPosition));
			return text;
		}

		/**
		 * Returns the row it is given, with the list's in-view touch listener set on it.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView != null && _parentList != null)
				convertView.setOnTouchListener(_parentList._inViewTouchListener);
			return convertView;
		}
	}

	protected ExpandableListView _glist = null;
	protected ListItemPack _itemPak = null;
	protected GroupMultiAdapter _groupAdapter = null;
	protected Object _selItem = null;
	protected ExpandableListView.OnChildClickListener _parentChildClickListener = null;

	View.OnTouchListener _inViewTouchListener = null;
	View.OnClickListener _btnListener = null;

	public CGroupList(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CGroupList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(VERTICAL);

		_itemPak = new ListItemPack();
		_groupAdapter = new GroupMultiAdapter(context, _itemPak, this);

		_glist = new ExpandableListView(context);
		_glist.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Child taps reach onChildClick until a caller installs its own listener.
		_glist.setOnChildClickListener(this);
		addView(_glist);
	}

	/**
	 * Keeps the tapped child as the selection and leaves the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		_selItem = _groupAdapter.getChild(groupPosition, childPosition);
		return false;
	}

	/**
	 * Row buttons (R.id.rbtn) report here; the click goes on to the setListBtnListener listener.
	 */
	@Override
	public void onClick(View v)
	{
		if (_btnListener != null)
			_btnListener.onClick(v);
	}

	public void setChildClickListListener(ExpandableListView.OnChildClickListener l)
	{
		_glist.setOnChildClickListener(l);
	}

	public void setListBtnListener(View.OnClickListener l)
	{
		_btnListener = l;
	}

	/**
	 * The listener is set on every child row as GroupMultiAdapter.getChildView binds it.
	 */
	public void setListInViewTouchListener(View.OnTouchListener l)
	{
		_inViewTouchListener = l;
	}

	public void setListTouchListener(View.OnTouchListener l)
	{
		_glist.setOnTouchListener(l);
	}

	public boolean isGroup(String group)
	{
		return _itemPak.isGroup(group);
	}

	/**
	 * Drops all groups and children; subclasses add their groups again afterwards.
	 */
	public void removeAll()
	{
		_itemPak.clear();
		_selItem = null;
		ExpandableListAdapter a = _glist.getExpandableListAdapter();
		if (a instanceof BaseExpandableListAdapter)
			((BaseExpandableListAdapter)a).notifyDataSetChanged();
	}

	/**
	 * Flat list position of the group's header, or -1 when the group is not shown.
	 */
	public int getIndexByLvl(String groupName)
	{
		int groupPos = _itemPak.shownGroups().indexOf(groupName);
		if (groupPos < 0 || _glist.getExpandableListAdapter() == null)
			return -1;
		return _glist.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPos));
	}

	public void setMovePos(int flatPos)
	{
		_glist.setSelection(flatPos);
	}

	/**
	 * The first visible row; setScrollPosToItemPos takes it back.
	 */
	public int getCurScrollSiz()
	{
		return _glist.getFirstVisiblePosition();
	}

	public void setScrollPosToItemPos(int pos)
	{
		_glist.setSelection(pos);
	}

	public Object getSelectItem()
	{
		return _selItem;
	}
}
