/*
 * Builds one selectable betting cell for a CTab: a vertical column with a name/level row above a
 * bet row, aligned right in black mode and left with a 14 left margin in white mode. The mode is
 * stored in the constructor before initGUI runs, because initGUI reads it to choose margins and
 * gravity. The three state overrides change the background and text visibility: default hides both
 * rows, select shows them over a mode-specific drawable, and the non state shows another
 * mode-specific drawable and disables the tab item's button.
 */
package com.sylazo.lobby;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CTab;
import com.sylazo.setting.CSetting;

public class CBetSelCell extends CTab.CTabCell {
	/**
	 * Mode values; every check in this class compares against MODE_BLACK only, so any other value
	 * takes the white-style branches.
	 */
	public static final int MODE_BLACK = 1;
	public static final int MODE_WHITE = 2;
	private int _mode=MODE_BLACK;
	public LinearLayout	_layLine = null;
	public TextView 	_textNameLv = null;
	public TextView 	_textbet = null;

	public CBetSelCell(CTab tab, Context context, int mode) {
		// CTabCell is an inner class of CTab, so the owning tab must be given as the enclosing
		// instance; _mode is set next because initGUI reads it.
		tab.super(context);
		_mode = mode;
		initGUI(context);
	}
	public void initGUI(Context context)
	{
		super.initGUI(context);	
		setBackgroundColor(0xffffff);
		
		//line
		_layLine = new LinearLayout(context);
		// _layLine fills the cell's main layout and stacks its rows top to bottom in the order
		// they are added, name row first.
		LinearLayout.LayoutParams	lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		_layLine.setLayoutParams(lineParam);
		_layLine.setOrientation(LinearLayout.VERTICAL);
		_layLine.setGravity(Gravity.LEFT | Gravity.TOP);
		_layLine.setBackgroundColor(0x00ff00);
		getMainLayout().addView(_layLine); 
		
		
		//leveltext
		_textNameLv = new TextView(context); 
		// Both rows are 143 by 24 through CSetting.getDiptoPx; only the name row gets a top margin
		// of 8, so the bet row sits directly under it.
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(CSetting.getDiptoPx(context, 143), CSetting.getDiptoPx(context, 24));
		
		if( _mode == MODE_BLACK ) {
			textParam.leftMargin = CSetting.getDiptoPx(context, 0);
			textParam.topMargin = CSetting.getDiptoPx(context, 8);
			_textNameLv.setGravity(Gravity.RIGHT | Gravity.CENTER);
		}else{
			textParam.leftMargin = CSetting.getDiptoPx(context, 14);
			textParam.topMargin = CSetting.getDiptoPx(context, 8);
			_textNameLv.setGravity( Gravity.LEFT | Gravity.CENTER );
		}
		
		
		_textNameLv.setLayoutParams(textParam);
		_textNameLv.setTextSize(14.0F);
		_textNameLv.setTypeface(_textNameLv.getTypeface(), Typeface.NORMAL);
		_textNameLv.setTextColor(0xff000000);
		_textNameLv.setBackgroundColor(0xff0000);
		// The rows start hidden; only setSelectMode makes them visible.
		_textNameLv.setVisibility(View.INVISIBLE);
		_layLine.addView(_textNameLv);
		
		//textbet
		_textbet = new TextView(context); 
		textParam = new LinearLayout.LayoutParams(CSetting.getDiptoPx(context, 143), CSetting.getDiptoPx(context, 24));
		
		if( _mode == MODE_BLACK ) {
			textParam.leftMargin = CSetting.getDiptoPx(context, 0);
			textParam.topMargin = CSetting.getDiptoPx(context, 0);
			_textbet.setGravity(Gravity.RIGHT | Gravity.CENTER);
		}else{
			textParam.leftMargin = CSetting.getDiptoPx(context, 14);
			textParam.topMargin = CSetting.getDiptoPx(context, 0);
			_textbet.setGravity( Gravity.LEFT | Gravity.CENTER );
		}
		
		_textbet.setLayoutParams(textParam);
		_textbet.setTextSize(14.0F);
		// The bet row takes the name row's typeface so both rows render alike.
		_textbet.setTypeface(_textNameLv.getTypeface(), Typeface.NORMAL);
		_textbet.setTextColor(0xff000000);
		_textbet.setBackgroundColor(0xff00ff);
		
		_textbet.setVisibility(View.INVISIBLE);
		_layLine.addView(_textbet);
	
		
		
		// Runs last so both text views already exist and the cell first appears in its default
		// state.
		setDefaultMode();
	}
	public void setTextNameLv(String txt)
	{
		if( _textNameLv != null )
			_textNameLv.setText(txt);
	}
	public void setTextBet(String txt)
	{
		if( _textbet != null )
			_textbet.setText(txt);
	}
	
	@Override public void onClick(View v)
	{
		
	}
	
	@Override public void setDefaultMode()
	{
		getResources();
		getMainLayout().setBackgroundColor(0xffff);
		// Only _textNameLv is checked; initGUI creates _textbet right after it, so by the end of
		// initGUI both are set.
		if( _textNameLv != null ){
			_textNameLv.setVisibility(View.INVISIBLE);
			_textbet.setVisibility(View.INVISIBLE);
		}
	}
	@Override public void setSelectMode()
	{
		Resources res = getResources();
		// MODE_BLACK uses the _b drawable and any other mode the _w drawable.
		if( _mode == MODE_BLACK )
			getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_sel_2x_b ));
		else	
			getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_sel_2x_w ));
		
		if( _textNameLv != null ){
			_textNameLv.setVisibility(View.VISIBLE);
			_textbet.setVisibility(View.VISIBLE);
		}
	}
	@Override public void setNonMode()
	{
		Resources res = getResources();
		if( _mode == MODE_BLACK )
			getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_sel_none_2x_b ));
		else	
			getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_sel_none_2x_w ));
		
		// getTag() must hold this cell's CTab.CTabItem: another tag type throws ClassCastException
		// and a null tag fails on item._btn.
		CTab.CTabItem item = (CTab.CTabItem)getTag();
		item._btn.setEnabled(false);
	}
}
