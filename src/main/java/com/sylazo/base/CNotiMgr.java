/*
 * Shows notification text in a CPungsun box one piece at a time. open hands the text to
 * getDivTextArry, which fills _queue; it then shows the first entry and starts a 3-second CTTimer
 * if none is running. On each later tick, onTimer or onTimer2 shows the next entry, or hides the
 * box and calls close once the queue is empty. Text reaches the box through a Handler post delayed
 * by 100 ms, and one shared instance comes from getInstance.
 */
package com.sylazo.base;

import android.widget.LinearLayout;

import com.sylazo.COroBaduk;
import com.sylazo.control.CPungsun;

import java.util.ArrayList;

public class CNotiMgr
{
	/**
	 * Lazily created by getInstance and never reset, so every caller shares one queue and one
	 * timer.
	 */
	static CNotiMgr _instance = null;
	
	final int MAX_TEXTNUM = 25;
	
	CTTimer 		_qtimer = null;
	ArrayList<String> _queue = null;
	CPungsun		_tbox_layout = null;
	
	String			_msg="";
	int				_color=0;
	/**
	 * Set by open so the next tick leaves the current entry up; the first entry thus stays about
	 * two periods (6 s) while later ones stay one (3 s).
	 */
	boolean			_bNowInput = false;
	
	public CNotiMgr()
	{
		_queue = new ArrayList<String>();
	}
	
	public static CNotiMgr getInstance() 
	{
		if( _instance == null )_instance = new CNotiMgr();
		return _instance;
	}
	
	public void open(CPungsun layout, String noti)
	{
		// Null or empty text returns before the layout, queue or timer is touched.
		if( noti == null || noti.length()<1 ) return;
		
		_tbox_layout = layout;
		_tbox_layout.getDivTextArry(noti, _queue);
		
		// Relies on getDivTextArry having added at least one entry, because remove(0) on an empty
		// ArrayList throws.
		String cur_noti = _queue.remove(0);

		showMsg(cur_noti);
		
		_bNowInput = true;
		
		// A timer that is already running is kept, so the callback chosen by the open that created
		// it (onTimer or onTimer2) stays in use until close.
		if( _qtimer== null )
		{
			_qtimer = new CTTimer();
			
			_qtimer.start(3000, new Runnable(){
				public void run() 
				{
					onTimer();
				}
			});
		}
	}
	
	public void open(CPungsun layout, String noti, int color)
	{
		if( noti == null || noti.length()<1 ) return;
		
		_tbox_layout = layout;
		_tbox_layout.getDivTextArry(noti, _queue);
		
		String cur_noti = _queue.remove(0);

		showMsg(cur_noti, color);
		
		_bNowInput = true;
		
		if( _qtimer== null )
		{
			_qtimer = new CTTimer();
			
			_qtimer.start(3000, new Runnable(){
				public void run() 
				{
					onTimer2();
				}
			});
		}
	}
	
	/**
	 * Stops ticking and drops pending entries but does not hide the box; onTimer calls hideMsg
	 * before this.
	 */
	public void close()
	{
		if( _qtimer != null )
		{
			_qtimer.stop();
			_qtimer = null;
		}
		if( _queue.size()>0 )
		{
			_queue.clear();
		}
	}
	
    public void onTimer()
    {
    	// This tick only consumes the flag set by open, so nothing advances.
    	if( _bNowInput ) {
    		
    		_bNowInput = false;
    	}
    	else
    	{
	    	if( _queue.size()==0 ) 
	    	{
	    		hideMsg();
	    		close(); return;
	    	}
	    	
	    	String cur_noti = _queue.remove(0);
	
	    	showMsg(cur_noti);
    	}
    }
    
    public void onTimer2()
    {
    	if( _bNowInput ) {
    		
    		_bNowInput = false;
    	}
    	else
    	{
	    	if( _queue.size()==0 ) 
	    	{
	    		hideMsg();
	    		close(); return;
	    	}
	    	
	    	String cur_noti = _queue.remove(0);
	
	    	// Reuses the colour stored by the last showMsg(msg, color) call.
	    	showMsg(cur_noti, _color);
    	}
    }
	
	public void showMsg(String msg)
	{
		_msg = msg;
		
		// The runnable reads _msg when it runs, not when it is posted, so two calls within 100 ms
		// both display the later text.
		COroBaduk.__gHandler.postDelayed(new Runnable(){
			public void run(){
				if( _tbox_layout != null ) {
					_tbox_layout.setVisibility(LinearLayout.VISIBLE);
					_tbox_layout.setComment(_msg);
				}
			}
		}, 100 );
	}
	
	public void showMsg(String msg, int color)
	{
		_msg = msg;
		_color = color;
		
		COroBaduk.__gHandler.postDelayed(new Runnable(){
			public void run(){
				if( _tbox_layout != null ) {
					_tbox_layout.setVisibility(LinearLayout.VISIBLE);
					_tbox_layout.setComment(_msg, _color);
				}
			}
		}, 100 );
	}
	
	public void hideMsg()
	{
		if( _tbox_layout != null ) {
			_tbox_layout.setVisibility(LinearLayout.GONE);
			// Also clears the text, using the last stored colour.
			_tbox_layout.setComment("", _color);
		}
	}
}
