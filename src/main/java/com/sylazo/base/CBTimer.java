package com.sylazo.base;

import com.sylazo.R;
import com.sylazo.common.CBoardActivity;
import com.sylazo.network.Protocol;

/**
 * Game clocks of both sides (1 = black, 2 = white), in seconds. A clock first spends its base
 * time, then byo-yomi periods of _TickT seconds. Per side the state is the server's TTimeInfo:
 * RTime = base time left, or the seconds left of the current period once in byo-yomi; TickC =
 * periods left; TickO = periods entered so far (0 while in base time). The running side ticks once
 * a second on the main thread and the owner gets the time_* callbacks.
 */
public class CBTimer
{
	CBoardActivity _owner;
	CTTimer _timer = null;
	boolean _paused = false;
	boolean _countdown = false;     // time_startCountdown sent

	int _myStone;                   // 0 = 관전
	int _TickC;                     // 초읽기 횟수
	int _TickT;                     // 초읽기 시간(초)
	int _turn = 0;

	int[] _time = new int[3];       // 기본시간 남은 초
	int[] _tick = new int[3];       // 남은 초읽기 횟수
	int[] _ticO = new int[3];       // 들어간 초읽기 횟수
	int[] _sec  = new int[3];       // 현재 초읽기 남은 초

	public int _BaseT;              // 기본시간(초)
	public int _BTime, _WTime;      // 흑/백 남은 기본시간
	public int _BTicO, _WTicO;      // 흑/백 초읽기

	public CBTimer(CBoardActivity owner)
	{
		_owner = owner;
	}

	public void setValue(int myStone, int baseT, int tickC, int tickT)
	{
		_myStone = myStone;
		_BaseT = baseT;
		_TickC = tickC;
		_TickT = tickT;
	}

	/**
	 * Current state of one clock, as TTimeInfo carries it.
	 */
	public void setTimeInfo(int side, int rTime, int tickC, int tickO)
	{
		if( side != 1 && side != 2 ) return;
		_tick[side] = tickC;
		_ticO[side] = tickO;
		if( tickO == 0 ) {
			_time[side] = rTime;
			_sec[side] = _TickT;
		} else {
			_time[side] = 0;
			_sec[side] = (rTime > 0) ? rTime : _TickT;
		}
		syncFields();
	}

	public void getTime(int side, Protocol.TTimeInfo ti)
	{
		ti.RTime = (char) ((_ticO[side] == 0) ? _time[side] : _sec[side]);
		ti.TickC = (byte) _tick[side];
		ti.TickO = (byte) _ticO[side];
	}

	/**
	 * Sends the clock text of side to the owner: time "mm:ss" and the byo-yomi count left.
	 */
	public void update(int side)
	{
		if( side != 1 && side != 2 ) return;
		int t = (_ticO[side] == 0) ? _time[side] : _sec[side];
		String time = String.format("%02d:%02d", t/60, t%60);
		String count = _tick[side] + CUtils.localString(R.string.RUL_TICKC_0, "회");
		_owner.time_onUpdate(side, time, count);
	}

	public boolean isCountDown(int side)
	{
		return _ticO[side] > 0;
	}

	public void start()
	{
		if( _timer != null ) _timer.stop();
		_paused = false;
		_timer = new CTTimer();
		_timer.start(1000, _onTick);
	}

	/**
	 * As start, but the first tick comes at once.
	 */
	public void start2()
	{
		if( _timer != null ) _timer.stop();
		_paused = false;
		_timer = new CTTimer();
		_timer.start2(1000, _onTick);
	}

	public void stop()
	{
		if( _timer != null ) {
			_timer.stop();
			_timer = null;
		}
		setCountdown(false);
	}

	public void pause()
	{
		_paused = true;
	}

	public void resume()
	{
		_paused = false;
	}

	public boolean isRunning()
	{
		return _timer != null;
	}

	/**
	 * Side whose clock runs. The side that just moved gets a full byo-yomi period again.
	 */
	public void setTurn(int side)
	{
		if( _turn != side && (_turn == 1 || _turn == 2) ) {
			_sec[_turn] = _TickT;
			syncFields();
			update(_turn);
		}
		_turn = side;
		setCountdown((side == 1 || side == 2) && isRunning() && _ticO[side] > 0);
	}

	/**
	 * Watchdog from sending my move until its echo comes back (CScheduler closes the network
	 * when it is not stopped in time).
	 */
	public void startNetCheck()
	{
		CScheduler.getInstance().start_chk_net();
	}

	public void stopNetCheck()
	{
		CScheduler.getInstance().stop_chk_net();
	}

	Runnable _onTick = new Runnable() {
		@Override
		public void run()
		{
			onTick();
		}
	};

	void onTick()
	{
		int side = _turn;
		if( _timer == null || _paused || (side != 1 && side != 2) ) return;
		// No base time and no byo-yomi: no time limit.
		if( _BaseT == 0 && _TickT == 0 ) return;

		if( _ticO[side] == 0 ) {
			if( _time[side] > 0 ) _time[side]--;
			if( _time[side] == 0 ) nextPeriod(side);
		} else {
			if( _sec[side] > 0 ) _sec[side]--;
			if( _sec[side] == 0 ) {
				_tick[side]--;
				nextPeriod(side);
			} else if( _sec[side] <= 9 ) {
				_owner.time_onCountdown(side, _sec[side]);
			}
		}
		if( _timer == null ) return;    // timed out
		syncFields();
		update(side);
	}

	/**
	 * Base time or a period ran out: enter the next byo-yomi period or time out.
	 */
	void nextPeriod(int side)
	{
		if( _tick[side] > 0 && _TickT > 0 ) {
			_ticO[side]++;
			_sec[side] = _TickT;
			setCountdown(true);
			if( side == _myStone ) {
				Protocol.TTimeInfo ti = new Protocol.TTimeInfo();
				getTime(side, ti);
				_owner.time_onSendMyTime(side, ti);
			}
		} else {
			_tick[side] = 0;
			_sec[side] = 0;
			syncFields();
			update(side);
			stop();
			if( side == _myStone ) _owner.time_onTimeover();
		}
	}

	void setCountdown(boolean on)
	{
		if( on == _countdown ) return;
		_countdown = on;
		if( on ) _owner.time_startCountdown(_turn);
		else _owner.time_stopCountdown();
	}

	void syncFields()
	{
		_BTime = _time[1];
		_WTime = _time[2];
		_BTicO = _ticO[1];
		_WTicO = _ticO[2];
	}
}
