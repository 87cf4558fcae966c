/*
 * Builds a betting summary panel entirely in code, with no layout file. A FrameLayout stacks two
 * layers. The lower layer holds a horizontal gauge strip split into a left segment, a thin divider
 * and a right segment, each segment showing a percentage label. The upper layer holds two bold
 * point labels placed just below that strip. Both constructors build every child view once through
 * initGUI, and the segments and labels are kept in public fields so other code can change their
 * text or size afterwards.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.setting.CSetting;

public class CBettingSubInfo2 extends LinearLayout 
{	
	public TextView _text1 = null; 
	public TextView _text2 = null; 
	public ImageView _gageBar = null;
	
	public FrameLayout _mainFrm = null;
	public LinearLayout _gageFrame = null;
	public LinearLayout _gageLeft = null;
	public LinearLayout _gageRight = null;
	 /**
	  * Percentage labels centred inside the left and right gauge segments; both start as "50%" and
	  * nothing in this class changes them afterwards.
	  */
	 public TextView _gageLeftText = null;
	 public TextView _gageRightText = null;
	
	 /**
	  * Point labels in the upper layer; the left one sits under the left gauge segment and the
	  * right one is pushed right by a margin.
	  */
	 public TextView _leftPoint = null;
	 public TextView _rightPoint = null;
	 
	public CBettingSubInfo2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}
	
	public CBettingSubInfo2(Context context)
	{
		super(context);
		initGUI(context);
	}
	
	/**
	 * Only ever adds views and never removes them, so calling it a second time on the same
	 * instance would stack a second copy of the whole panel on top of the first.
	 */
	public void initGUI(Context context)
	{
		// Android colour ints are ARGB, so a value with no alpha byte, such as this one or
		// 0x800000 and 0xff0000 below, draws a fully transparent background.
		this.setBackgroundColor(0xffff00);
		
		// A FrameLayout draws its children in the order they are added, so the gauge column added
		// first lies underneath the point-label row added later.
		_mainFrm = new FrameLayout(context);
		_mainFrm.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		this.addView(_mainFrm);
		
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.VERTICAL); 
		line.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		line.setBackgroundColor(0x800000);
		line.setGravity(Gravity.TOP);
		
		_mainFrm.addView(line);
		
		
		// Gauge strip: 28 units tall after an 11-unit top margin, so it covers 11 to 39 units from
		// the top of the panel; CENTER gravity centres the fixed-width row inside it.
		LinearLayout subLine = new LinearLayout(context);
		subLine.setOrientation(LinearLayout.VERTICAL); 
		LinearLayout.LayoutParams pm_subLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CSetting.getDiptoPx( getContext(), 28 ));
		pm_subLine.topMargin = CSetting.getDiptoPx( getContext(), 11 );
		subLine.setLayoutParams( pm_subLine );
		subLine.setBackgroundColor( 0xFF3A525B);
		subLine.setGravity(Gravity.CENTER);
		line.addView(subLine);
	
		LinearLayout subSubLine = new LinearLayout(context);
		subSubLine.setOrientation(LinearLayout.HORIZONTAL); 
		// Fixed 279 by 27 row: left segment 139, divider 1, and the right segment takes what
		// remains, 279 - 139 - 1 = 139, so both halves start equal to match the 50% labels.
		LinearLayout.LayoutParams pm_subSubLine = new LinearLayout.LayoutParams(CSetting.getDiptoPx( getContext(), 279 ), CSetting.getDiptoPx( getContext(), 27 ));
		subSubLine.setLayoutParams( pm_subSubLine );
		subSubLine.setBackgroundColor(0xFF00FF00 );
		subLine.addView(subSubLine);
		
		//left 
		_gageLeft = new LinearLayout(context);
		_gageLeft.setOrientation(LinearLayout.HORIZONTAL); 
		LinearLayout.LayoutParams pm_gageLeft = new LinearLayout.LayoutParams(CSetting.getDiptoPx( getContext(), 139 ), LinearLayout.LayoutParams.MATCH_PARENT);
		_gageLeft.setLayoutParams(pm_gageLeft);
		_gageLeft.setBackgroundColor( 0xFFE32726 );
		subSubLine.addView(_gageLeft);
		
		//line
		LinearLayout cutLine = new LinearLayout(context);
		cutLine.setOrientation(LinearLayout.HORIZONTAL); 
		LinearLayout.LayoutParams pm_cutLine = new LinearLayout.LayoutParams(CSetting.getDiptoPx( getContext(),1), LinearLayout.LayoutParams.MATCH_PARENT);
		cutLine.setLayoutParams(pm_cutLine);
		cutLine.setBackgroundColor( 0xFF3A525B );
		subSubLine.addView(cutLine);
		
		//right 
		_gageRight = new LinearLayout(context);
		_gageRight.setOrientation(LinearLayout.HORIZONTAL);
		// MATCH_PARENT inside a horizontal LinearLayout only gets the width left after the earlier
		// children, so any change to the left segment's width is absorbed by this segment.
		LinearLayout.LayoutParams pm_gageRight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_gageRight.setLayoutParams(pm_gageRight);
		_gageRight.setBackgroundColor( 0xFF4586E2 );
		subSubLine.addView(_gageRight);
		
		//per text
		_gageLeftText = new TextView(context);
		LinearLayout.LayoutParams pm_gageLeftText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_gageLeftText.setLayoutParams(pm_gageLeftText);
		_gageLeftText.setText("50%");
		_gageLeftText.setTextColor(0xffffffff);
		_gageLeftText.setGravity(Gravity.CENTER);
		_gageLeftText.setTextSize(14);
		_gageLeft.addView(_gageLeftText);
		
		_gageRightText = new TextView(context);
		LinearLayout.LayoutParams pm_gageRightText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_gageRightText.setLayoutParams(pm_gageRightText);
		_gageRightText.setText("50%");
		_gageRightText.setTextColor(0xffffffff);
		_gageRightText.setGravity(Gravity.CENTER);
		_gageRightText.setTextSize(14);
		_gageRight.addView(_gageRightText);
		
		
		// Second frame layer, laid over the same area as the gauge column.
		LinearLayout subSubLine2 = new LinearLayout(context);
		subSubLine2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams pm_subSubLine2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		subSubLine2.setLayoutParams( pm_subSubLine2 );
		subSubLine2.setBackgroundColor(0x800000);
		subSubLine2.setGravity(Gravity.TOP);
		
		_mainFrm.addView(subSubLine2);
		
		_leftPoint = new TextView(context);
		LinearLayout.LayoutParams pm_leftPoint = new LinearLayout.LayoutParams(CSetting.getDiptoPx(getContext(),117), CSetting.getDiptoPx(getContext(), 27));
		// A top margin of 42 places the labels 3 units below the gauge strip, which ends at 11 +
		// 28 = 39.
		pm_leftPoint.topMargin = CSetting.getDiptoPx(getContext(), 42) ;
		_leftPoint.setLayoutParams(pm_leftPoint);
		_leftPoint.setTextColor(0xff000000);
		_leftPoint.setBackgroundColor( 0xff0000 );
		_leftPoint.setGravity(Gravity.CENTER );
		_leftPoint.setTextSize(12.8f);
		_leftPoint.setTypeface(_leftPoint.getTypeface(), Typeface.BOLD);
		_leftPoint.setText("123,456,789,000점");
		subSubLine2.addView(_leftPoint);
		
		_rightPoint = new TextView(context);
		LinearLayout.LayoutParams pm_rightPoint = new LinearLayout.LayoutParams(CSetting.getDiptoPx(getContext(),117), CSetting.getDiptoPx( getContext(), 27) );
		pm_rightPoint.topMargin = CSetting.getDiptoPx(getContext(), 42) ;
		// Row width is 117 + 47 + 117 = 281 units, two more than the 279-unit gauge row above it.
		pm_rightPoint.leftMargin = CSetting.getDiptoPx(getContext(), 47) ;
		_rightPoint.setLayoutParams(pm_rightPoint);
		_rightPoint.setTextColor(0xff000000 );
		_rightPoint.setBackgroundColor(0xff0000);
		_rightPoint.setGravity(Gravity.CENTER);
		_rightPoint.setTextSize(12.8f);
		_rightPoint.setTypeface(_rightPoint.getTypeface(), Typeface.BOLD);
		_rightPoint.setText("123,456,789,000점");
		subSubLine2.addView(_rightPoint);
	}
	
	public void setRightGagePer(float per)
	{
		
	}

	public void onClick(View v) 
	{
		
	}
}
