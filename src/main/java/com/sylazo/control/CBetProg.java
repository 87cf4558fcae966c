/*
 * Draws a two-color horizontal gauge: a red left half and a blue right half share one row by
 * layout weight, each labelled with its percentage, inside a dark frame with a 1-dip border.
 * setLeftGagePer and setRightGagePer set one side's share in percent and give the other side the
 * rest, rewriting both weights and both labels; initGUI starts at 50 each. setLayoutDip resizes
 * the whole control, optionally with margins around the inner frame.
 */
package com.sylazo.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.setting.CSetting;

public class CBetProg extends LinearLayout {
	// 상수정의
	public final int MaxGageVal  = 280-2;
	// 멤버
	public TextView _text1		= null;
	public TextView _text2		= null;
	
	public LinearLayout _mainFrm	= null;
	public FrameLayout _baseFrm		= null;
	public LinearLayout _gageFrame	= null;
	public LinearLayout _gageLeft	= null;
	public LinearLayout _gageRight	= null;
	
	public TextView _gageLeftText		= null;
	public TextView _gageRightText		= null;
	
	// 메소드
	public CBetProg(Context context) {
		super(context);
		initGUI(context);
	}

	public CBetProg(Context context, AttributeSet attrs) {
		super(context,attrs);
		initGUI(context);
	}

	public void initGUI(Context context){

		setBackgroundColor(0x00ffff00);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		_mainFrm = new LinearLayout(context);
		_mainFrm.setBackgroundColor(0x00ff00ff);
		_mainFrm .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(_mainFrm );
		
		
		
		_baseFrm = new FrameLayout(context);
		_baseFrm .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		_mainFrm.addView(_baseFrm);
		
		LinearLayout linFrame = new LinearLayout(context);
		linFrame.setOrientation(linFrame.VERTICAL);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		linFrame.setLayoutParams(p1);
		linFrame.setBackgroundColor(0xff3a525b);
		linFrame.setGravity(Gravity.CENTER);
		_baseFrm.addView(linFrame);

		LinearLayout linFrame2 = new LinearLayout(context);
		linFrame2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The 1-dip margins on every side leave a strip of linFrame's dark background showing
		// around the gauge as a border.
		p2.topMargin = CSetting.getDiptoPx(getContext(), 1);
		p2.leftMargin = CSetting.getDiptoPx(getContext(), 1);
		p2.rightMargin = CSetting.getDiptoPx(getContext(), 1);
		p2.bottomMargin = CSetting.getDiptoPx(getContext(), 1);
		linFrame2.setLayoutParams(p2);
		// This green is covered once the two halves, whose weights sum to 1, fill the row.
		linFrame2.setBackgroundColor(0xff00ff00);
		linFrame.addView(linFrame2);


		
		_gageLeft = new LinearLayout(context);
		_gageLeft.setOrientation(_gageLeft.HORIZONTAL);
		// Width 0 with a weight lets the row split its width by weight alone; 0.5 on each side
		// gives an even split before setLeftGagePer runs.
		LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		p6.weight=.5f;
		_gageLeft.setLayoutParams(p6);
		_gageLeft.setBackgroundColor(0xffe32726);
		linFrame2.addView(_gageLeft);

		_gageRight = new LinearLayout(context);
		_gageRight.setOrientation(_gageRight.HORIZONTAL);
		LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		p7.weight=.5f;
		_gageRight.setLayoutParams(p7);
		_gageRight.setBackgroundColor(0xff4586e2);
		linFrame2.addView(_gageRight);
	
		
		_gageLeftText = new TextView(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		_gageLeftText.setLayoutParams(p4);
		_gageLeftText.setText("50%");
		_gageLeftText.setTextColor(Color.WHITE);
		_gageLeftText.setGravity(Gravity.CENTER);
		_gageLeftText.setTextSize(14);
		_gageLeft.addView(_gageLeftText);

		_gageRightText = new TextView(context);
		LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		_gageRightText.setLayoutParams(p5);
		_gageRightText.setText("50%");
		_gageRightText.setTextColor(Color.WHITE);
		_gageRightText.setGravity(Gravity.CENTER);
		_gageRightText.setTextSize(14);
		_gageRight.addView(_gageRightText);
		
		// Sets the weights and labels through the same path that later updates use.
		setLeftGagePer(50);
	}
	
	public void setLayoutDip(int w,int h){
		// The cast relies on the view still holding the LinearLayout params set in initGUI or by
		// its parent.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
		lp.width = CSetting.getDiptoPx(getContext(), w);
		lp.height = CSetting.getDiptoPx(getContext(), h);
	}
	
	public void setLayoutDip(int w,int h,int margin_Left,int margin_Top,int margin_Right,int margin_Bottom){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
		// The outer size includes the margins: w=100 with left 5 and right 5 gives 110 dip outside
		// and 100 dip for the inner frame.
		lp.width = CSetting.getDiptoPx(getContext(), w+margin_Left+margin_Right);
		lp.height = CSetting.getDiptoPx(getContext(), h+margin_Top+margin_Bottom);
		
		
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)_mainFrm.getLayoutParams();
		lp2.width = CSetting.getDiptoPx(getContext(), w);
		lp2.height = CSetting.getDiptoPx(getContext(), h);
		
		// Margins are stored as given, without the dip conversion applied to width and height.
		lp2.leftMargin = margin_Left;
		lp2.topMargin = margin_Top;
		lp2.rightMargin = margin_Right;
		lp2.bottomMargin = margin_Bottom;
	}
	
	public void setFontSiz(float siz){
		if(_gageLeftText!=null&&_gageRight!=null){
			_gageRightText.setTextSize(siz);
			_gageLeftText.setTextSize(siz);
		}
	}
	
	public void setLeftGagePer(float per){
		
		// The argument is a percent: 30 gives weight 0.3 on the left and 0.7 on the right, with
		// labels "30%" and "70%".
		float perWei = per / 100.f;
		
		LinearLayout.LayoutParams layL=(LinearLayout.LayoutParams)_gageLeft.getLayoutParams();
		LinearLayout.LayoutParams layR=(LinearLayout.LayoutParams)_gageRight.getLayoutParams();
		layL.weight = perWei;
		layR.weight = 1.f - layL.weight;
		// requestLayout on one child also schedules layout of its parents, so the new weights of
		// both halves take effect.
		_gageLeft.requestLayout();
		
		// Labels drop the fraction while the weights keep it: 33.7 shows "33%" and "67%" although
		// the left weight is 0.337.
		_gageLeftText.setText(""+(int)per+"%");
		_gageRightText.setText(""+(100-(int)per)+"%");
		
	}
	
	/**
	 * Mirror of setLeftGagePer with the given share on the right: 20 gives weights 0.8 left and
	 * 0.2 right and labels "80%" and "20%".
	 */
	public void setRightGagePer(float per){
		
		float perWei = per / 100.f;
		
		LinearLayout.LayoutParams layL=(LinearLayout.LayoutParams)_gageLeft.getLayoutParams();
		LinearLayout.LayoutParams layR=(LinearLayout.LayoutParams)_gageRight.getLayoutParams();
		layR.weight = perWei;
		layL.weight = 1.f - layR.weight;
		_gageLeft.requestLayout();
		
		_gageLeftText.setText(""+(100-(int)per)+"%");
		_gageRightText.setText(""+(int)per+"%");
		
	}

	public void onClick(View v) {}
}
