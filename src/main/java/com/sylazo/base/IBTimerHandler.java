/*
 * Callbacks for game clock events: per-side countdown seconds, time over, and time and count text
 * updates.
 */
package com.sylazo.base;

public interface IBTimerHandler
{
	public void   time_onCountdown(int side, int seconds);
	public void   time_onTimeover();
	public void   time_onUpdate(int side, String time, String count);
}
