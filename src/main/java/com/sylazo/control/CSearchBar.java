/*
 * Builds a bar with a single-line text field and a search button, both inside a title-bar styled
 * inner layout that fills the bar. The owner attaches a click listener with SetSearchBtnListener
 * and reads or edits the field through getEditText. Both are usable as soon as either constructor
 * returns, because initGUI builds every view there.
 */
package com.sylazo.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.setting.CSetting;

/**
 * Search bar: an input field and a search button. The owner reads the field when the button is
 * pressed.
 */
public class CSearchBar extends LinearLayout
{
	/**
	 * Holds the search button's inner padding in px as left, top, right and bottom, not a position
	 * on screen. As a field initializer it runs after super(context) has set the context and
	 * before initGUI reads it.
	 */
	public final Rect RC_BOX = new Rect(CSetting.getDiptoPx(getContext(), 10), CSetting.getDiptoPx(getContext(), 8),
			CSetting.getDiptoPx(getContext(), 10), CSetting.getDiptoPx(getContext(), 9));
	public final float BTN_FONT_SIZS = 12.8f;

	LinearLayout _mainLayout = null;
	EditText _edit = null;
	Button _searchBtn = null;

	public CSearchBar(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CSearchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		_mainLayout = new LinearLayout(context);
		_mainLayout.setOrientation(HORIZONTAL);
		_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		_mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		int dp = CSetting.getDiptoPx(context, 7);
		_mainLayout.setPadding(dp, 0, dp, 0);
		addView(_mainLayout);

		_edit = new EditText(context);
		// Width 0 with weight 1 lets the field take all the width that the wrap-content button
		// leaves over.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		par.weight = 1;
		_edit.setLayoutParams(par);
		_edit.setSingleLine(true);
		// This only sets the keyboard's action key to search; nothing in this class reacts to that
		// key, so a reaction has to be added through getEditText.
		_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		_mainLayout.addView(_edit);

		_searchBtn = new Button(context);
		_searchBtn.setTextSize(BTN_FONT_SIZS);
		_searchBtn.setTextColor(Color.WHITE);
		_searchBtn.setText(CUtils.localString(R.string.H_SEARCH2, "검색"));
		_searchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		_searchBtn.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
		LinearLayout.LayoutParams btnPar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnPar.leftMargin = dp;
		_searchBtn.setLayoutParams(btnPar);
		_mainLayout.addView(_searchBtn);
	}

	public void SetSearchBtnListener(View.OnClickListener l)
	{
		_searchBtn.setOnClickListener(l);
	}

	public EditText getEditText()
	{
		return _edit;
	}
}
