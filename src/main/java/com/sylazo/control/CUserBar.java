/*
 * Builds a bar split into two equal halves, black on the left and white on the right, each made of
 * the same views by makeSide and kept in a CSide. The public setters either go straight to _b or
 * _w, or take a side number and pick the half through getSide. The flag and the countdown start
 * hidden: setFlag shows the flag only when a drawable is found, and showClock and hideClock switch
 * the countdowns. runClock writes both countdowns, so the visible one always shows the latest
 * count. setTurn marks the side to move by changing its half's background.
 */
package com.sylazo.control;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.base.CUtils;
import com.sylazo.setting.CSetting;

/**
 * Player bar of the boards: black on the left, white on the right. Each side shows its stone,
 * flag, "name level", clock, byo-yomi periods, captured stones and a countdown. Side 1 is black,
 * side 2 white.
 */
public class CUserBar extends LinearLayout
{
	/**
	 * Background of the bar and of an unmarked half; setTurn switches a half between this and
	 * COLOR_TURN.
	 */
	static final int COLOR_BACK = 0xff2b2f36;
	static final int COLOR_TURN = 0xff4a5a7a;
	/**
	 * Captured stones: black's count is shown with a white stone, white's with a black one.
	 */
	static final String SASUK_B = "\u25cb ";
	static final String SASUK_W = "\u25cf ";

	/**
	 * The views of one side.
	 */
	class CSide
	{
		LinearLayout _layout = null;
		ImageView _flag = null;
		TextView _info = null;
		TextView _time = null;
		TextView _tick = null;
		TextView _sasuk = null;
		TextView _clock = null;
	}

	CSide _b = null, _w = null;

	public CUserBar(Context context)
	{
		super(context);
		initGUI(context);
	}

	public CUserBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(HORIZONTAL);
		setBackgroundColor(COLOR_BACK);

		// Creation order sets the screen order: black is added to this layout first, so it sits on
		// the left.
		_b = makeSide(context, true);
		_w = makeSide(context, false);
	}

	CSide makeSide(Context context, boolean black)
	{
		CSide side = new CSide();
		int dp2 = CSetting.getDiptoPx(context, 2);
		int dp4 = CSetting.getDiptoPx(context, 4);

		side._layout = new LinearLayout(context);
		side._layout.setOrientation(HORIZONTAL);
		side._layout.setGravity(Gravity.CENTER_VERTICAL);
		side._layout.setPadding(dp4, 0, dp4, 0);
		// Width 0 with weight 1 on both halves splits the bar evenly between them.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		par.weight = 1;
		if (!black)
			par.leftMargin = dp2;
		side._layout.setLayoutParams(par);
		addView(side._layout);

		// stone of the side
		View stone = new View(context);
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(black ? 0xff000000 : 0xffffffff);
		// The stroke width here is 1 px, not 1 dp.
		oval.setStroke(1, 0xff808080);
		stone.setBackgroundDrawable(oval);
		int siz = CSetting.getDiptoPx(context, 16);
		stone.setLayoutParams(new LinearLayout.LayoutParams(siz, siz));
		side._layout.addView(stone);

		side._flag = new ImageView(context);
		LinearLayout.LayoutParams flagPar = new LinearLayout.LayoutParams(CSetting.getDiptoPx(context, 20),
				CSetting.getDiptoPx(context, 14));
		flagPar.leftMargin = dp4;
		side._flag.setLayoutParams(flagPar);
		// Stays hidden until setFlag finds a matching drawable.
		side._flag.setVisibility(View.GONE);
		side._layout.addView(side._flag);

		LinearLayout col = new LinearLayout(context);
		col.setOrientation(VERTICAL);
		col.setGravity(Gravity.CENTER_VERTICAL);
		// The text column takes the width left between the flag and the countdown, so a long info
		// text is cut off with an ellipsis instead of pushing the countdown out.
		LinearLayout.LayoutParams colPar = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		colPar.weight = 1;
		colPar.leftMargin = dp4;
		col.setLayoutParams(colPar);
		side._layout.addView(col);

		side._info = makeText(context, 13, 0xffffffff);
		side._info.setTypeface(side._info.getTypeface(), Typeface.BOLD);
		side._info.setSingleLine(true);
		side._info.setEllipsize(TextUtils.TruncateAt.END);
		col.addView(side._info);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		col.addView(row);

		side._time = makeText(context, 12, 0xffd0d0d0);
		row.addView(side._time);

		side._tick = makeText(context, 12, 0xffd0d0d0);
		((LinearLayout.LayoutParams)side._tick.getLayoutParams()).leftMargin = dp4;
		row.addView(side._tick);

		side._sasuk = makeText(context, 12, 0xffd0d0d0);
		((LinearLayout.LayoutParams)side._sasuk.getLayoutParams()).leftMargin = dp4;
		row.addView(side._sasuk);

		side._clock = makeText(context, 20, 0xffff5050);
		side._clock.setTypeface(side._clock.getTypeface(), Typeface.BOLD);
		((LinearLayout.LayoutParams)side._clock.getLayoutParams()).leftMargin = dp4;
		// Hidden until showClock picks this side.
		side._clock.setVisibility(View.GONE);
		side._layout.addView(side._clock);

		return side;
	}

	TextView makeText(Context context, float siz, int color)
	{
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text.setTextSize(siz);
		text.setTextColor(color);
		return text;
	}

	/**
	 * Side 1 is black; any other value is white.
	 */
	CSide getSide(int side)
	{
		return (side == 1) ? _b : _w;
	}

	/**
	 * Flag drawable "nflag" + CUtils.nationFlag(flagIdx); without one the flag is hidden.
	 */
	void setFlag(CSide side, int flagIdx)
	{
		// The drawable is looked up by name at runtime, and 0 means no drawable has that name; the
		// flag is then hidden so it does not keep an earlier flag.
		int id = getResources().getIdentifier("nflag" + CUtils.nationFlag(flagIdx), "drawable",
				getContext().getPackageName());
		if (id != 0)
		{
			side._flag.setBackgroundDrawable(getResources().getDrawable(id));
			side._flag.setVisibility(View.VISIBLE);
		}
		else
		{
			side._flag.setVisibility(View.GONE);
		}
	}

	public void setBflag(int flagIdx)
	{
		setFlag(_b, flagIdx);
	}

	public void setWflag(int flagIdx)
	{
		setFlag(_w, flagIdx);
	}

	public void setBUserInfo(String info)
	{
		_b._info.setText(info);
	}

	public void setWUserInfo(String info)
	{
		_w._info.setText(info);
	}

	public String getBUserInfo()
	{
		return _b._info.getText().toString();
	}

	public String getWUserInfo()
	{
		return _w._info.getText().toString();
	}

	/**
	 * Highlights the side to move (1 black, 2 white).
	 */
	public void setTurn(int turn)
	{
		// A turn other than 1 or 2, such as 0, leaves both halves unmarked.
		_b._layout.setBackgroundColor(turn == 1 ? COLOR_TURN : COLOR_BACK);
		_w._layout.setBackgroundColor(turn == 2 ? COLOR_TURN : COLOR_BACK);
	}

	public void setBSasuk(int cnt)
	{
		// With cnt 3 the text is SASUK_B followed by 3.
		_b._sasuk.setText(SASUK_B + cnt);
	}

	public void setWSasuk(int cnt)
	{
		_w._sasuk.setText(SASUK_W + cnt);
	}

	/**
	 * Byo-yomi periods left for the side.
	 */
	public void setTickC(int side, int ticko)
	{
		// With ticko 2 the text is "(2)"; any side value other than 1 goes to white.
		getSide(side)._tick.setText("(" + ticko + ")");
	}

	public void setTimeInfo(int side, String text)
	{
		getSide(side)._time.setText(text);
	}

	/**
	 * Shows the countdown on the side's half and hides the other one.
	 */
	public void showClock(int side)
	{
		CSide on = getSide(side);
		// Since getSide treats every value except 1 as white, side 2 or any other value shows
		// white's countdown and hides black's.
		CSide off = (on == _b) ? _w : _b;
		off._clock.setVisibility(View.GONE);
		on._clock.setVisibility(View.VISIBLE);
	}

	public void hideClock()
	{
		_b._clock.setVisibility(View.GONE);
		_w._clock.setVisibility(View.GONE);
	}

	/**
	 * Countdown tick: the visible countdown shows count.
	 */
	public void runClock(int count)
	{
		// Writing both texts keeps the hidden countdown up to date, so a later showClock on the
		// other side shows the current count at once.
		_b._clock.setText(String.valueOf(count));
		_w._clock.setText(String.valueOf(count));
	}

	public void stopTimer()
	{
		// Only the countdowns are hidden; the time and period texts stay as they are.
		hideClock();
	}

	/**
	 * No clocks at all (gibo review).
	 */
	public void disableTimer()
	{
		hideClock();
		// No method in this class makes the time and period texts visible again once they are
		// hidden here.
		_b._time.setVisibility(View.GONE);
		_b._tick.setVisibility(View.GONE);
		_w._time.setVisibility(View.GONE);
		_w._tick.setVisibility(View.GONE);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}
}
