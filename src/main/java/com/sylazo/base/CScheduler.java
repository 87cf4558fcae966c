/*
 * Runs periodic network work from one java.util.Timer that fires TTask every 3000 ms on the
 * Timer's own thread. Each job has a start_/stop_ pair that sets its flag; the stop_ side also
 * zeroes the job's counter. Each update job counts ticks and calls its CNetwork load method once
 * the count passes its TIC_ limit. Ping instead adds up milliseconds, sends net.ping when the
 * total reaches _ping_max, and closes the connection if no reset of the send timestamp arrives
 * within _ping_alive. start must run before any job fires, and stop cancels both the timer and the
 * task.
 */
package com.sylazo.base;

import com.sylazo.COroBaduk;
import com.sylazo.billing.CIABMgr;
import com.sylazo.network.CNetwork;

import java.util.Timer;
import java.util.TimerTask;

public class CScheduler
{
	/**
	 * Tick period in ms, used both as the Timer period and as the ping time step.
	 */
	public static final int TIME_ELAPSE = 3000;    //3 sec
	public static final int TIC_PING = 8;
	public static final int TIC_UPDATE_U = 10;      //사용자정보
	public static final int TIC_UPDATE_G = 10;      //대국정보
	public static final int TIC_UPDATE_L = 10;      //동영상정보
	public static final int TIC_UPDATE_S = 10;      //전광판랭킹 접속자수
	/**
	 * The check passes this limit on the third tick (9 s); the task then stops the scheduler and
	 * closes the network.
	 */
	public static final int TIC_CHECK_NET = 2;

	private static CScheduler     _instance = null;

	private Timer _timer = null;
	TTask         _timerTask = null;

	long _total = 0;
	long _t_ping = 0;
	long _t_update_u = 0;
	long _t_update_g = 0;
	long _t_update_l = 0;
	long _t_update_s = 0;
	long _t_check_net = 0;

	boolean _b_ping = false;
	boolean _b_update_u = false;
	boolean _b_update_g = false;
	boolean _b_update_l = false;
	boolean _b_update_s = false;
	boolean _b_check_net = false;

	CScheduler()
	{
	}

	public static CScheduler getInstance()
	{
		if( _instance == null ) _instance = new CScheduler();
		return _instance;
	}

	public void start()
	{
		_b_ping       = false;
		_b_update_u   = false;
		_b_update_g   = false;
		_b_update_l   = false;
		_b_update_s   = false;
		_b_check_net  = false;

		_t_update_u   = 0;
		_t_update_g   = 0;
		_t_update_l   = 0;
		_t_update_s   = 0;
		_t_check_net  = 0;
		
		// Only the update and net check counters and ping timers are reset here; _t_ping keeps
		// its value.
		_ping_elapse_time = 0;
		_ping_time   = 0;
		
		// A cancelled TimerTask cannot be scheduled again; stop nulls both objects so a later
		// start builds fresh ones. If start is called while the timer runs, it keeps the timer and
		// only clears the flags.
		if( _timerTask == null ) _timerTask = new TTask();
		if( _timer == null )
		{
			_timer = new Timer();    
	    	_timer.schedule(_timerTask, TIME_ELAPSE, TIME_ELAPSE);
		}
	}

	public void stop()
	{
		if( _timerTask != null ) { _timerTask.cancel();  _timerTask = null; }
		if( _timer != null ) {  _timer.cancel();   _timer = null;   }
	}

	public void start_p()
	{
		_b_ping = true;
	}

	public void stop_p()
	{
		_b_ping = false;
		_t_ping = 0;
	}

	public void start_u()
	{
		_b_update_u = true;
	}

	public void stop_u()
	{
		_b_update_u = false;
		_t_update_u = 0;
	}

	public void start_g()
	{
		_b_update_g = true;
	}

	public void stop_g()
	{
		_b_update_g = false;
		_t_update_g = 0;
	}

	public void start_l()
	{
		_b_update_l = true;
	}

	public void stop_l()
	{
		_b_update_l = false;
		_t_update_l = 0;
	}

	public void start_s()
	{
		_b_update_s = true;
	}

	public void stop_s()
	{
		_b_update_s = false;
		_t_update_s = 0;
	}

	public void start_chk_net()
	{
		_b_check_net = true;
	}

	public void stop_chk_net()
	{
		_b_check_net = false;
		_t_check_net = 0;
	}
	
	private static final int T_PING = 3000;
	private static   final int T_PING_MIN = 15000;
	private static   final int T_PING_MAX = 46000;

	private static   final int T_PING_ALIVE = 35000;
	private static   final int T_PING_ALIVE_MIN = 12000;    //= 12sec
	   
	/**
	 * Background limit: in the background _ping_time is not reset, so after about 87 ticks (261000
	 * ms) the connection is closed.
	 */
	private static final int T_PING_BACK_ALIVE = 260000;

	private int  _ping_max = T_PING_MAX;
	private int  _ping_alive = T_PING_ALIVE;
	/**
	 * Time of the last ping sent; 0 means no reply is awaited, so the alive check is skipped.
	 */
	private long _ping_elapse_time = 0;
	private int  _ping_time = 0;

	public void resetPingElapsedTime()
	{
		_ping_elapse_time = 0;
	}

	public void resetPingTime()
	{
		_ping_time = 0;
	}

	public void setPingMaxTime(boolean countdown)
	{
		// For one particular package name the limits keep their current values. Otherwise
		// countdown picks the shorter 15000/12000 ms pair.
		if( COroBaduk.__getRootActivity().getPackageName().indexOf( "jp.com.nihonkiin.ugen_hikari" ) == -1 )
		{
			if( countdown )
			{
				_ping_max   = T_PING_MIN;
				_ping_alive = T_PING_ALIVE_MIN;
			}
			else
			{
				_ping_max   = T_PING_MAX;
				_ping_alive = T_PING_ALIVE;
			}
		}	
	}

	class TTask extends TimerTask 
	{ 
		@Override
		public void run() 
		{  
			CNetwork net = CNetwork.getInstance();
			if( _b_ping && net != null)
			{
				long elapse = System.currentTimeMillis() - _ping_elapse_time; //toServer 보낸후   fromServer 까지 걸린시간. 
				// A ping was sent and no reset arrived within _ping_alive (35000 ms, or 12000 in
				// countdown mode), so the connection is treated as dead.
				if( _ping_elapse_time > 0  && elapse > _ping_alive )
				{
					_ping_elapse_time = 0;
					
					net.closeByScheduler();       //ping_alive에 대한       error처리.
	
					return;
				}
	
				_ping_time += TIME_ELAPSE;
	
				if( _ping_time >= _ping_max )
				{
					// While the app is visible or a payment is in progress, the counter restarts,
					// giving a ping every 48 s (16 ticks ≥ 46000) or every 15 s in countdown mode.
					if( COroBaduk.__getTopAct().isVisible() || CIABMgr.getInstance().isPaying() )
					{
						_ping_time = 0;
					}
					else if(_ping_time >= T_PING_BACK_ALIVE)
					{
						// in background too long: give up the connection
						net.closeByScheduler();
						return;
					}
	
					// In the background the counter is not reset, so this runs on every tick until
					// T_PING_BACK_ALIVE is reached. Each send resets the timestamp, so the alive
					// check measures only from the latest ping.
					net.ping();
					
					_ping_elapse_time =     //각각서버에 보낸 ping send   - fromServer 수신 - ping send - fromServer.. loop.
					System.currentTimeMillis();
				}
			}
	
			if( _b_update_u )
			{
				// The counter is incremented before the comparison, so the load runs on the 11th
				// tick, about every 33 s.
				if( (++_t_update_u) > TIC_UPDATE_U )
				{
					_t_update_u = 0;
					
					net.loadUsers();   //members load
				}
			}
	
			if( _b_update_g )
			{
				if( (++_t_update_g) > TIC_UPDATE_G )
				{
					_t_update_g = 0;
					
					net.loadGames();   //boards & games load
				}
			}
	
			if( _b_update_l )
			{
				if( (++_t_update_l) > TIC_UPDATE_L )
				{
					_t_update_l = 0;
					
					net.loadLives();   //live load & update
				}
			}   
	
			if( _b_update_s )
			{
				if( (++_t_update_s) > TIC_UPDATE_S )
				{
					_t_update_s = 0;
					
					net.loadSlotUsers();   //전광판 접속유저.
				}
			}
	
			if( _b_check_net )
			{
				if( (++_t_check_net) > TIC_CHECK_NET )
				{
					// Cancels the whole scheduler, not just this check, before closing the
					// network.
					stop();
					
					net.close();
				}
			}
		}
	}
}
