/*
 * Shows a dialog listing the stored chat phrases of one type and sends the tapped phrase over the
 * network before closing. show() builds the dialog, whose constructor inflates the layout, wires
 * the list and close button, and fills the list from the database through initGUI and loadData.
 * Once the dialog is on screen, show() overrides its window position and size. _type must be set
 * before initGUI runs, because loadData reads it.
 */
package com.sylazo.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sylazo.CBaseActivity;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;

import java.util.ArrayList;

public class CChatPopup extends AlertDialog {
	
	protected CTitleBar _titlebar = null;
	protected CChatPopupList _list = null;

	/**
	 * Phrase type passed to the database query; the one-argument constructor leaves it at 0.
	 */
	int _type = 0;
	
	protected CChatPopup(Context context) {
		super(context);
		initGUI();
	}
	
	protected CChatPopup(Context context, int type ) {
		super(context);
		// Assigned before initGUI, since initGUI ends in loadData, which queries by _type.
		_type = type;
		initGUI();
	}

	static public void show(CBaseActivity act, View view , int type  ) {
		Resources res = act.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380 , dm);
		// The value given for conversion is already scaled: 500 × density × 1.3, so a density of
		// 2.0 passes 1300 dip, which applyDimension then converts to pixels.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  500 * (CUtils.getDensity()*1.3f) , dm);

		int dlgX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 410, dm);
		int dlgY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 * CUtils.getDensity() , dm);

		CChatPopup pop = new CChatPopup(act, type);
		// Window attributes are changed only after show(), replacing the offset and size the
		// dialog was shown with.
		pop.show();

		WindowManager.LayoutParams params = pop.getWindow().getAttributes();
		params.x = dlgX;
		params.y = dlgY;
		params.width = width;
		params.height = height;
		pop.getWindow().setAttributes(params);
	}

	void initGUI()
	{
		View popupView = View.inflate(getContext(), R.layout.cchatpopup, null);
		setView(popupView, 0, 0, 0, 0);

		_list = (CChatPopupList) popupView.findViewById(R.id.cchatpopuplist);
		_list.setDrawSelectorOnTopDrawable(true, popupView.getResources().getDrawable( R.drawable.draw_focus ));
		_list.setListClickListener(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getIndexItem may return null; in that case nothing is sent, but the dialog still
				// closes.
				CChatPopupList.ListItem item = (CChatPopupList.ListItem)_list.getIndexItem(position);
				if ( item != null)
					selectItem( item._title );
				CChatPopup.this.dismiss();
			}
		});


		String closeStr = CUtils.localString( R.string.BTN_CLOSE, "대화지원" ); 
		Button btn = (Button) popupView.findViewById(R.id.close);
		btn.setText(closeStr);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CChatPopup.this.dismiss();
			}
		});

		TextView title = (TextView)popupView.findViewById(R.id.title);
		String titleStr = CUtils.localString( R.string.TIT_CHAT_SUPPORT, "대화지원" ); 
		title.setText( titleStr ) ;

		// Runs last, because it fills _list, which is looked up above.
		loadData();
	}

	public void selectItem( String str )
	{
		CNetwork.getInstance().sendChat( str );
	}

	void loadData()
	{
		ArrayList<CChatSentence> _lstChats = new ArrayList<CChatSentence>();
		// The query fills _lstChats in place; each phrase's position i becomes its list key.
		CDBHandler.getInstance().queryChatwords( _lstChats, _type, 0 );
		for (int i = 0; i < _lstChats.size(); i++) {
			CChatSentence cs = _lstChats.get(i);
			_list.AddList(i, cs._text );
		}
	}
}
