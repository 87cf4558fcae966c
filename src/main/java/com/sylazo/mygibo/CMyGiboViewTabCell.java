/*
 * A two-state tab cell that shows a centred bold label and swaps its background and text between
 * the normal and selected states. setMode chooses left-edge or right-edge drawables,
 * setDefaultMode and setSelectMode apply _norText or _selText and hide or show an optional linked
 * layout, and setNonMode draws a disabled background and disables the tab item's button taken from
 * the view tag.
 */
package com.sylazo.mygibo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.control.CTab;

public class CMyGiboViewTabCell extends CTab.CTabCell {

	public String _norText = "";
	public String _selText = "";
	public LinearLayout _li = null;
	public static int MODE_LEFT = 0;
	public static int MODE_RIGHT = 1;
	private int _mode = MODE_LEFT;
	public TextView _text = null;
	
	public CMyGiboViewTabCell(CTab tab, Context context)  {
		// CTabCell is an inner class of CTab, so it is built on the given tab instance.
		tab.super(context);
		initGUI(context);
	}

	@Override
	public void initGUI(Context context){
		super.initGUI(context);
		
		setBackgroundColor(0x00ffffff);
		
		//TEXT
		_text = new TextView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		_text.setLayoutParams(param);
		_text.setTextSize(12.5f);
		_text.setTypeface(_text.getTypeface(), Typeface.BOLD);
		_text.setTextColor(0xffffffff);
		_text.setGravity(android.view.Gravity.CENTER);
		
		// Runs after _text exists, which it needs; at this point _norText is empty and the mode is
		// left.
		setDefaultMode(); //init UI
		
		getMainLayout().addView(_text);
	}
	
	public void setTextColor(int color){
		if(_text != null){
			_text.setTextColor(color); 
		}
	}
	public void setTextSize(float siz){
		if(_text != null){
			_text.setTextSize(siz);
		}
	}
	
	public void setSubInfo(LinearLayout li){
		_li = li;
	}
	
	/**
	 * Shown at once, while setSelText only stores its text until the next setSelectMode.
	 */
	public void setNorText(String txt){
		if(_text != null){
			_norText = txt;
			_text.setText(_norText);
		}
	}
	public void setSelText(String txt){
		if(_text != null){
			_selText = txt;
		}
	}
	/**
	 * Does not redraw; the new edge drawable appears on the next setDefaultMode or setSelectMode.
	 */
	public void setMode(int mode){
		_mode=mode;
	}
	

	@Override
	public void setDefaultMode() {
		Resources res = getResources();
		if(_mode == MODE_LEFT)
			getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.btn_blu_left_nor));
		else 
			getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.btn_blu_right_nor));
		
		_text.setText(_norText);
		
		//
		if(_li != null)
			_li.setVisibility(View.GONE);
	}

	@Override
	public void setSelectMode() {
		Resources res = getResources();
		if(_mode == MODE_LEFT)
			getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.btn_blu_left_sel));
		else 
			getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.btn_blu_right_sel));
		
		_text.setText(_selText);

		//
		if(_li != null)
			_li.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNonMode() {
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.bet_tab_type3_2x));
		
		// The view tag must be a CTab.CTabItem, or the cast fails.
		CTab.CTabItem item = (CTab.CTabItem)getTag();
		item._btn.setEnabled(false);
		
	}
	@Override
	public void onClick(View v) {
	}
}
