package com.sylazo.base;

/**
 * Callbacks for countdown, time-over and time-update events.
 */
public interface IBTimerHandler
{
	public void   time_onCountdown(int ibwtime, int obwtime);
	public void   time_onTimeover();
	public void   time_onUpdate(int imae_isec, String sbtime, String swtime);
}
