package com.sylazo.control;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.setting.CSetting;

import java.util.ArrayList;

/**
 * Notice balloon over the board. CNotiMgr splits a long notice with getDivTextArry and shows the
 * pieces one at a time with setComment.
 */
public class CPungsun extends LinearLayout
{
	/**
	 * Most characters in one piece.
	 */
	public static final int MAX_TEXTNUM = 25;

	TextView _text = null;

	public CPungsun(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CPungsun(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		GradientDrawable back = new GradientDrawable();
		back.setColor(0xf0ffffe8);
		back.setStroke(CSetting.getDiptoPx(context, 1), 0xff808080);
		back.setCornerRadius(CSetting.getDiptoPx(context, 8));
		setBackgroundDrawable(back);
		int dp = CSetting.getDiptoPx(context, 6);
		setPadding(dp, dp, dp, dp);

		_text = new TextView(context);
		_text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_text.setTextSize(14);
		_text.setTextColor(0xff000000);
		_text.setGravity(Gravity.CENTER);
		addView(_text);
	}

	/**
	 * Appends the pieces of text to out: each line is cut into pieces of at most MAX_TEXTNUM
	 * characters. A non-empty text gives at least one piece.
	 */
	public void getDivTextArry(String text, ArrayList<String> out)
	{
		int cnt = out.size();
		for (String line : text.split("\n"))
		{
			line = line.trim();
			for (int i = 0; i < line.length(); i += MAX_TEXTNUM)
				out.add(line.substring(i, Math.min(line.length(), i + MAX_TEXTNUM)));
		}
		if (out.size() == cnt)
			out.add(text);
	}

	public void setComment(String text)
	{
		_text.setTextColor(0xff000000);
		_text.setText(text);
	}

	/**
	 * color is taken as RGB; its alpha byte is ignored.
	 */
	public void setComment(String text, int color)
	{
		_text.setTextColor(0xff000000 | color);
		_text.setText(text);
	}
}
