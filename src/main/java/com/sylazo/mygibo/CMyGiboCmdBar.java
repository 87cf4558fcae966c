/*
 * Builds, in code, a horizontal command bar: an inner layout with the titlebar drawable holds a
 * single-line text field, a search button, a fixed spacer, and first and next buttons. The bar
 * acts on no click itself, since its own onClick is empty. Owners attach listeners through the
 * setters and read or replace the field's text. Sizes mix dp values, converted with
 * CSetting.getDiptoPx, and raw pixel values: RC_BOX padding, m_passW margins and the height set in
 * OnLayOut.
 */
package com.sylazo.mygibo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.setting.CSetting;

import java.util.HashMap;
import java.util.Map;

public class CMyGiboCmdBar extends LinearLayout implements View.OnClickListener
{
	/**
	 * RC_BOX is used only as button padding (left 9, top 10, right 9, bottom 12), in raw pixels.
	 */
	public final Rect RC_BOX = new Rect(9, 10, 9, 12);

	/**
	 * This left margin of 13 pixels goes before each button and is not converted from dp.
	 */
	int m_passW = 13;
	Context m_parent = null;
	LinearLayout _mainLayout = null;

	EditText _edit = null;
	Button _searchBtn = null;
	Button _firstBtn = null;
	Button _nextBtn = null;

	public final float BTN_FONT_SIZS = 12;

	Map<String, Button> _mKeyBtn = new HashMap<String, Button>();

	public CMyGiboCmdBar(Context context)
	{
		super(context);
		
		initGUI(context);
	}

	public CMyGiboCmdBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initGUI(context);
	}

	void initGUI(Context context)
	{
		m_parent = context;
		
		// set default settings
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x0050ffff);
		// Both the outer bar and the inner layout start at fill-parent; OnLayOut can later replace
		// the outer params with a fixed height.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// create the inner layout holding the controls
		_mainLayout = new LinearLayout(context);
		_mainLayout.setOrientation(HORIZONTAL);
		_mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_mainLayout.setBackgroundColor(Color.BLACK);
		_mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		_mainLayout.setGravity(Gravity.CENTER);
		addView(_mainLayout);

		_edit = new EditText(context);
		// The field is 112 by 38 dp, with a 3 dp top margin.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(CSetting.getDiptoPx(getContext(), 112),
				CSetting.getDiptoPx(getContext(), 38));
		par.topMargin = CSetting.getDiptoPx(getContext(), 3);
		_edit.setLayoutParams(par);
		// The keyboard shows a send action, but nothing here reacts to it; key handling comes only
		// from the listener given to setSearchKeyListener.
		_edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		_edit.setSingleLine(true);
		_mainLayout.addView(_edit);
		_edit.setText(CMyInfo.getMyName());

		_searchBtn = new Button(getContext());
		_searchBtn.setTextSize(BTN_FONT_SIZS);
		_searchBtn.setTextColor(Color.argb(255, 255, 255, 255));
		_searchBtn.setText(CUtils.localString(R.string.H_SEARCH2, "검색"));
		LinearLayout.LayoutParams searchLayoutBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		_searchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		_searchBtn.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
		// The field is already added, so the count is at least 1 here. The count is 1 for search,
		// 3 for first (field, search, spacer) and 4 for next, so all three buttons get the margin.
		if (_mainLayout.getChildCount() >= 1)
		{
			searchLayoutBtn.leftMargin = m_passW;
		}
		_searchBtn.setLayoutParams(searchLayoutBtn);
		_mainLayout.addView(_searchBtn);

		// A 12 dp wide, full-height empty layout separates the search button from the first and
		// next buttons.
		LinearLayout pas = new LinearLayout(context);
		pas.setLayoutParams(new LayoutParams(CSetting.getDiptoPx(getContext(), 12), LayoutParams.FILL_PARENT));
		_mainLayout.addView(pas);
		
		_firstBtn = new Button(getContext());
		_firstBtn.setTextSize(BTN_FONT_SIZS);
		_firstBtn.setTextColor(Color.argb(255, 255, 255, 255));
		_firstBtn.setText(CUtils.localString(R.string.BTN_FIRST,"처음"));
		LinearLayout.LayoutParams firstLayoutBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		_firstBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		_firstBtn.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
		if (_mainLayout.getChildCount() >= 1)
		{
			firstLayoutBtn.leftMargin = m_passW;
		}
		_firstBtn.setLayoutParams(firstLayoutBtn);
		_mainLayout.addView(_firstBtn);

		_nextBtn = new Button(getContext());
		_nextBtn.setTextSize(BTN_FONT_SIZS);
		_nextBtn.setTextColor(Color.argb(255, 255, 255, 255));
		_nextBtn.setText(CUtils.localString(R.string.BTN_NEXT,"다음"));
		LinearLayout.LayoutParams nextLayoutBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		_nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		_nextBtn.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
		if (_mainLayout.getChildCount() >= 1)
		{
			nextLayoutBtn.leftMargin = m_passW;
		}
		_nextBtn.setLayoutParams(nextLayoutBtn);
		_mainLayout.addView(_nextBtn);
	}
	
	public void onClick(View v)
	{
	}

	/**
	 * Returns an empty string only if _edit is null; both constructors run initGUI, which creates
	 * it.
	 */
	public String getSearchText()
	{
		if (_edit == null)
			return "";
		return _edit.getText().toString();
	}

	public void setSearchText(String txt)
	{
		if (_edit != null)
			_edit.setText(txt);
	}

	/**
	 * Each setter replaces any listener set before on that button.
	 */
	public void setFirstBtnClickListener(View.OnClickListener cl)
	{
		if (_firstBtn != null)
			_firstBtn.setOnClickListener(cl);
	}

	public void setNextBtnClickListener(View.OnClickListener cl)
	{
		if (_nextBtn != null)
			_nextBtn.setOnClickListener(cl);
	}

	public void setSearchBtnClickListener(View.OnClickListener cl)
	{
		if (_searchBtn != null)
			_searchBtn.setOnClickListener(cl);
	}

	public void setSearchKeyListener(View.OnKeyListener kl)
	{
		if (_edit != null)
			_edit.setOnKeyListener(kl);
	}

	public void OnLayOut()
	{		
		// Width matches the parent and height is fixed at 90 pixels, replacing the params set in
		// initGUI.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90);
		setLayoutParams(params);
		
		return;
	}

	public void Hide()
	{
		setVisibility(View.GONE);
	}

	public void Show()
	{
		setVisibility(View.VISIBLE);
	}

	/**
	 * Converts dp to pixels with the display metrics of the context saved in initGUI, and returns
	 * 0 before that. For example, at density 2.0, 12 dp becomes 24; fractions are truncated by the
	 * int cast.
	 */
	int GetDiptoPx(int dip)
	{
		if (m_parent == null)
			return 0;
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources()
				.getDisplayMetrics());
	}

}
