/*
 * Base activity for board screens that keeps a reference to the Board_Layout view and ties the
 * shared sound flag to the activity's lifecycle. The timer and board callbacks have empty bodies,
 * so they do nothing unless a subclass overrides them.
 */
package com.sylazo.common;

import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.sylazo.CBaseActivity;
import com.sylazo.R;
import com.sylazo.base.IBTimerHandler;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

public class CBoardActivity extends CBaseActivity implements IBTimerHandler {

	LinearLayout	_board_layout	= null;
	@Override
	protected void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_board_layout = (LinearLayout)findViewById(R.id.Board_Layout);
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		
		// Sound is switched off whenever the screen leaves the foreground.
		CSetting.__sound_on = 0;
	}
	@Override
	protected void onResume () {
		super.onResume();
		
		// On return the flag is restored from the saved setting: 1 when isSound2 is true, 0
		// otherwise.
		if (CSetting.isSound2())
			CSetting.__sound_on = 1;
		else
			CSetting.__sound_on = 0;
	}
	
	@Override
	public void time_onUpdate(int side, String time, String count) {}
	
	@Override
	public void time_onTimeover() {}
	
	@Override
	public void time_onCountdown(int ps, int counter) {}
	
	public void time_startCountdown(int who) {}
	
	public void time_stopCountdown() {}
	
	public void time_onSendMyTime(int sw, Protocol.TTimeInfo ti) {}
	
	public void board_onTouch(int sw) {}
	
	public void board_onDraw(Canvas canvas) {}
	
	/**
	 * color is an ARGB value, not a resource id.
	 */
	void setBoardBackground(int color) {
		// No-op when Board_Layout was not found.
		if (_board_layout != null) {
			_board_layout.setBackgroundColor(color);
		}
	}
}
