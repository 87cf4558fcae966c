package com.sylazo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylazo.setting.CSetting;

import java.util.ArrayList;

/**
 * Horizontal row of tab cells. Each cell sits under a transparent button (its CTabItem._btn) that
 * selects it; a cell whose button is disabled keeps its "non" look.
 */
public class CTab extends LinearLayout
{
	/**
	 * Cell content goes into getMainLayout(). Subclasses call initGUI themselves once their own
	 * fields are set, and draw the three states in the mode hooks.
	 */
	public class CTabCell extends LinearLayout implements View.OnClickListener
	{
		LinearLayout _mainLayout = null;

		public CTabCell(Context context)
		{
			super(context);
		}

		public void initGUI(Context context)
		{
			setOrientation(VERTICAL);
			_mainLayout = new LinearLayout(context);
			_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			addView(_mainLayout);
		}

		public LinearLayout getMainLayout()
		{
			return _mainLayout;
		}

		public void setDefaultMode() {}

		public void setSelectMode() {}

		public void setNonMode() {}

		@Override
		public void onClick(View v) {}
	}

	/**
	 * One tab: its index, its cell and the button over it. Set as the cell's tag by addTab.
	 */
	public static class CTabItem
	{
		public int _idx = 0;
		public CTabCell _cell = null;
		public Button _btn = null;
	}

	ArrayList<CTabItem> _items = new ArrayList<CTabItem>();
	CEvent _selEvt = null;

	public CTab(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CTab(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(HORIZONTAL);
	}

	/**
	 * w and h are in dp.
	 */
	public void addTab(int idx, CTabCell cell, int w, int h)
	{
		addTab(idx, cell, w, h, 0, 0, 0, 0);
	}

	/**
	 * Sizes and margins are in dp. A negative left margin lets the cell overlap the one before.
	 */
	public void addTab(int idx, CTabCell cell, int w, int h, int mLeft, int mTop, int mRight, int mBottom)
	{
		Context context = getContext();

		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(CSetting.getDiptoPx(context, w),
				CSetting.getDiptoPx(context, h));
		par.setMargins(CSetting.getDiptoPx(context, mLeft), CSetting.getDiptoPx(context, mTop),
				CSetting.getDiptoPx(context, mRight), CSetting.getDiptoPx(context, mBottom));
		frame.setLayoutParams(par);

		cell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frame.addView(cell);

		final CTabItem item = new CTabItem();
		item._idx = idx;
		item._cell = cell;
		item._btn = new Button(context);
		item._btn.setBackgroundColor(0x00000000);
		item._btn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		item._btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectIdx(item._idx);
				item._cell.onClick(v);
			}
		});
		frame.addView(item._btn);

		cell.setTag(item);
		_items.add(item);
		addView(frame);
	}

	/**
	 * The tab with this index takes the selected look, the others the default one. Tabs whose
	 * button is disabled are left as they are. The select listener gets the index.
	 */
	public void setSelectIdx(int idx)
	{
		for (CTabItem item : _items)
		{
			if (!item._btn.isEnabled())
				continue;
			if (item._idx == idx)
			{
				item._cell.setSelectMode();
			}
			else
			{
				item._cell.setDefaultMode();
			}
		}
		if (_selEvt != null)
			_selEvt.onEvent(Integer.valueOf(idx));
	}

	public void setOnSelectEvtListener(CEvent e)
	{
		_selEvt = e;
	}
}
