/*
 * Builds an info panel in code: a FrameLayout filling the panel holds a CBetProg gauge and, on top
 * of it, a horizontal row with two bold point labels. A FrameLayout draws its children over each
 * other, so the labels are moved down with a top margin of 42 instead of being placed after the
 * gauge. Both constructors run the same initGUI, so the panel is built the same way whether
 * created in code or inflated from XML with an AttributeSet.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.control.CBetProg;
import com.sylazo.setting.CSetting;

public class CBettingSubInfo1 extends LinearLayout { 
	
	public TextView 	_text1 = null;
	public TextView 	_text2 = null;
	public FrameLayout _mainFrm = null;
	public TextView 	_leftPoint = null;
	public TextView 	_rightPoint = null;
	
	public CBettingSubInfo1(Context context) {
		super(context);
		initGUI(context);
	}
	public CBettingSubInfo1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}
	public void initGUI(Context context)
	{
		
		
		CBetProg betProg;
		setBackgroundColor(0xffff00);
		_mainFrm = new FrameLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_mainFrm.setLayoutParams(param);
		addView(_mainFrm);
		
		// The gauge is laid out with the same setLayoutDip arguments and left value of 30 that
		// CBettingHisView uses.
		betProg = new CBetProg(context);
		betProg.setLayoutDip(279, 30, 0, 9, 0, 0);
		betProg.setLeftGagePer(30);
		_mainFrm.addView(betProg);
		
		LinearLayout lineBetPt = new LinearLayout(context);
		lineBetPt.setOrientation(HORIZONTAL );
		lineBetPt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		lineBetPt.setBackgroundColor(0x800000);	
		lineBetPt.setGravity(Gravity.TOP);
		// Added after the gauge, so the row is drawn over it.
		_mainFrm.addView(lineBetPt);
		
		
		
		_leftPoint = new TextView(context);
		// Each label is 117 by 27 through CSetting.getDiptoPx; the right one adds a left margin of
		// 47 so it sits apart from the left one in the row.
		LinearLayout.LayoutParams paramText=new LinearLayout.LayoutParams(CSetting.getDiptoPx(getContext(), 117), CSetting.getDiptoPx(getContext(), 27));
		paramText.topMargin = CSetting.getDiptoPx(getContext(), 42);
		_leftPoint.setLayoutParams(paramText);
		_leftPoint.setTextColor(0xff000000);
		_leftPoint.setBackgroundColor(0xff0000);
		_leftPoint.setGravity(Gravity.CENTER);
		_leftPoint.setTextSize(12.8F);
		_leftPoint.setTypeface(_leftPoint.getTypeface(), Typeface.BOLD);
		// _leftPoint and _rightPoint are public, so callers replace this text directly.
		_leftPoint.setText("789,000점");
		lineBetPt.addView(_leftPoint); 
		
		
		_rightPoint = new TextView(context);
		paramText=new LinearLayout.LayoutParams(CSetting.getDiptoPx(getContext(), 117), CSetting.getDiptoPx(getContext(), 27));
		paramText.topMargin = CSetting.getDiptoPx(getContext(), 42);
		
		paramText.leftMargin = CSetting.getDiptoPx(getContext(), 47);
		
		_rightPoint.setLayoutParams(paramText);
		_rightPoint.setTextColor(0xff000000);
		_rightPoint.setBackgroundColor(0xff0000);
		_rightPoint.setGravity(Gravity.CENTER);
		_rightPoint.setTextSize(12.8F);
		_rightPoint.setTypeface(_rightPoint.getTypeface(), Typeface.BOLD);
		_rightPoint.setText("456,789,000점");
		lineBetPt.addView(_rightPoint); 
		
	}
	public void setRightGagePer(float per)
	{
	}
	public void onClick(View v)
	{
		
	}
}
