package com.sylazo.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sylazo.R;
import com.sylazo.setting.CSetting;

/**
 * Move navigation bar of the boards: back, auto/stop and forward buttons and a slider over the
 * moves. Button clicks report the ids below; the slider value runs from 0 to 1.
 */
public class CNaviBar extends LinearLayout
{
	public static final int ID_BACK = 2;
	public static final int ID_AUTO = 3;
	public static final int ID_STOP = 4;
	public static final int ID_FORE = 5;

	static final int SEEK_MAX = 1000;
	static final String TXT_AUTO = "\u25b6\u25b6";
	static final String TXT_STOP = "\u25a0";

	public final float BTN_FONT_SIZS = 13.2f;

	LinearLayout _mainLayout = null;
	Button _btnBack = null, _btnAuto = null, _btnFore = null;
	SeekBar _seek = null;

	SeekBar.OnSeekBarChangeListener _seekLis = null;
	/**
	 * Last value, kept as given so that SetSeekValue and GetSeekValue agree exactly.
	 */
	float _value = 0;
	/**
	 * True while SetSeekValue moves the slider, so the seek listener does not hear it.
	 */
	boolean _bSetting = false;

	public CNaviBar(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CNaviBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		_mainLayout = new LinearLayout(context);
		_mainLayout.setOrientation(HORIZONTAL);
		_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		_mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		int dp = CSetting.getDiptoPx(context, 6);
		_mainLayout.setPadding(dp, 0, dp, 0);
		addView(_mainLayout);

		_btnBack = addButton(context, ID_BACK, "\u25c0");
		_btnAuto = addButton(context, ID_AUTO, TXT_AUTO);
		_btnFore = addButton(context, ID_FORE, "\u25b6");

		_seek = new SeekBar(context);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		par.weight = 1;
		par.leftMargin = dp;
		_seek.setLayoutParams(par);
		_seek.setMax(SEEK_MAX);
		_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (_bSetting)
					return;
				_value = (float)progress / SEEK_MAX;
				if (_seekLis != null)
					_seekLis.onProgressChanged(seekBar, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (_seekLis != null)
					_seekLis.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (_seekLis != null)
					_seekLis.onStopTrackingTouch(seekBar);
			}
		});
		_mainLayout.addView(_seek);
	}

	Button addButton(Context context, int id, String title)
	{
		Button btn = new Button(context);
		btn.setId(id);
		btn.setTextSize(BTN_FONT_SIZS);
		btn.setTextColor(Color.WHITE);
		btn.setText(title);
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(CSetting.getDiptoPx(context, 44),
				CSetting.getDiptoPx(context, 34));
		if (_mainLayout.getChildCount() >= 1)
			par.leftMargin = CSetting.getDiptoPx(context, 4);
		btn.setLayoutParams(par);
		_mainLayout.addView(btn);
		return btn;
	}

	/**
	 * The listener tells the buttons apart by id: 2 back, 3 auto, 4 stop, 5 forward.
	 */
	public void SetOnBtnsListener(View.OnClickListener l)
	{
		_btnBack.setOnClickListener(l);
		_btnAuto.setOnClickListener(l);
		_btnFore.setOnClickListener(l);
	}

	public void SetOnSeekListener(SeekBar.OnSeekBarChangeListener l)
	{
		_seekLis = l;
	}

	/**
	 * Moves the slider to v (0 to 1) without calling the seek listener.
	 */
	public void SetSeekValue(float v)
	{
		_value = v;
		_bSetting = true;
		_seek.setProgress(Math.round(v * SEEK_MAX));
		_bSetting = false;
	}

	public float GetSeekValue()
	{
		return _value;
	}

	/**
	 * Auto-play runs: the auto button turns into the stop button (id 4).
	 */
	public void SetStop()
	{
		_btnAuto.setId(ID_STOP);
		_btnAuto.setText(TXT_STOP);
	}

	/**
	 * Auto-play stopped: the button is the auto button again (id 3).
	 */
	public void SetAuto()
	{
		_btnAuto.setId(ID_AUTO);
		_btnAuto.setText(TXT_AUTO);
	}

	/**
	 * 3 while the button starts auto-play, 4 while it stops it.
	 */
	public int GetAutoBtnState()
	{
		return _btnAuto.getId();
	}

	public void Show()
	{
		setVisibility(View.VISIBLE);
	}

	public void Hide()
	{
		setVisibility(View.GONE);
	}
}
