/*
 * Builds a tab cell showing one centered, bold line of text and switches its background among
 * three drawables for the default, selected and non states; the non state also disables the owning
 * tab item's button.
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

public class CBetTabSectionCell extends CTab.CTabCell {
	
	public TextView _text = null;
	
	public CBetTabSectionCell(CTab tab, Context context) {
		// CTabCell is an inner class of CTab, so the tab must be given as the enclosing instance.
		tab.super(context);
		initGUI(context);
	}
	public void initGUI(Context context)
	{
		super.initGUI(context);	
		setBackgroundColor(0xffffff);
		_text = new TextView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		_text.setLayoutParams(param);
		_text.setTextSize(12.5F);
		_text.setTypeface(_text.getTypeface(), Typeface.BOLD);
		_text.setTextColor(0xff324f85);
		_text.setGravity( Gravity.CENTER );
		// setDefaultMode runs before the text view is added, so the cell shows the default
		// background from the start.
		setDefaultMode();
		getMainLayout().addView(_text); 
		
	}
	public void setCellText(String txt)
	{
		if( _text != null )
			_text.setText(txt);
	}
	@Override public void onClick(final View v)
	{
		
	}
	@Override public void setDefaultMode()
	{
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_tab_type2_2x ));
	}
	@Override public void setSelectMode()
	{
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_tab_type1_2x ));
	}
	@Override public void setNonMode()
	{
	
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable( R.drawable.bet_tab_type3_2x ));
	
		// The tag must be this cell's CTab.CTabItem; any other type makes the cast throw, and a
		// null tag fails on item._btn.
		CTab.CTabItem item = (CTab.CTabItem)getTag();
		item._btn.setEnabled(false);
		
	}
}
