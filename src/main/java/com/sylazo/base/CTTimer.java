/*
 * Repeating timer that posts its callback to COroBaduk.__gHandler at each period, so the callback
 * runs on that Handler's thread, not on the Timer thread. start waits one period before the first
 * run, while start2 runs it at once. A new start cancels the previous task first. stop cancels the
 * underlying java.util.Timer, which cannot schedule again, so a stopped CTTimer must be replaced.
 */
package com.sylazo.base;

import com.sylazo.COroBaduk;

import java.util.Timer;
import java.util.TimerTask;

public class CTTimer 
{
    Timer _timer = new Timer();
    TTask _timerTask = null;
    long  _delay = 30*1000;    //1000=1sec
    Runnable onTimer;
    
    public void start(int delay, Runnable cb)
    {
    	_delay = delay;
    	onTimer = cb;
    	
	 	if( _timerTask != null ) _timerTask.cancel();
	 	_timerTask = new TTask();
	 	_timer.schedule( _timerTask, _delay, _delay );
	    
    }
    
    public void start2(int delay, Runnable cb)
    {
    	_delay = delay;
    	onTimer = cb;
    	
	 	if( _timerTask != null ) _timerTask.cancel();
	 	_timerTask = new TTask();
	 	_timer.schedule( _timerTask, 0, _delay );
	    
    }
    
    public void stop()
    {
    	_timer.cancel();
    	_timerTask = null;
    }
    
    public boolean isRunning()
    {
    	// _timer is never nulled, so this reflects only whether stop has nulled the task.
    	if(_timerTask != null && _timer != null )
    		return true;
    	else 
    		return false;
    }

	class TTask extends TimerTask 
	{ 
		@Override
		public void run() 
		{  
			COroBaduk.__gHandler.post( onTimer );
		}
	}
}
