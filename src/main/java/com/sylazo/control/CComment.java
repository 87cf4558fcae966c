/*
 * Builds a vertical box with one ScrollView that holds a padded black TextView on a light
 * background; SetComment swaps the text and scrolls back to the top.
 */
package com.sylazo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylazo.setting.CSetting;

/**
 * Box with the problem text under the board. A long text scrolls.
 */
public class CComment extends LinearLayout
{
	ScrollView _scroll = null;
	TextView _text = null;

	public CComment(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CComment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(VERTICAL);
		setBackgroundColor(0xfff4f1e4);

		_scroll = new ScrollView(context);
		_scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(_scroll);

		_text = new TextView(context);
		// WRAP_CONTENT height lets the text grow taller than the scroll view, which is what makes
		// it scroll.
		_text.setLayoutParams(new ScrollView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// CSetting.getDiptoPx turns 8 dp into pixels, so the padding scales with screen density.
		int dp = CSetting.getDiptoPx(context, 8);
		_text.setPadding(dp, dp, dp, dp);
		_text.setTextSize(15);
		_text.setTextColor(0xff000000);
		_text.setGravity(Gravity.LEFT | Gravity.TOP);
		_scroll.addView(_text);
	}

	public void SetComment(String text)
	{
		_text.setText(text);
		// Without this, a new text would open at the previous text's scroll offset.
		_scroll.scrollTo(0, 0);
	}
}
