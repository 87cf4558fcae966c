/*
 * Shows one spinner progress dialog at a time through a lazily created shared instance. Both start
 * overloads and show first call stop, which dismisses any current dialog and cancels its 30-second
 * timer, so a new call replaces the old dialog instead of stacking a second one. isProgress
 * reports the flag that show and start set and stop clears.
 */
package com.sylazo.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;

public class CAcIndicator {
    static CAcIndicator _inst						= null;
    ProgressDialog _pd 								= null;
    CountDownTimer _ctimer 							= null;
    String _msg;
    boolean _isLoading								= false;
    /**
     * Created on the first call and returned on every later call; the null check is not
     * synchronized.
     */
    public static CAcIndicator getInstance(){
    	if(_inst == null)
    		_inst = new CAcIndicator();
    	return _inst;
    }

    public void start(String msg){
        _msg=msg;
        show();
        
    }

    /**
     * stop runs before the top-activity check, so when no activity is available the old dialog is
     * still dismissed, nothing new appears and isProgress returns false.
     */
    public void show(){
        stop();

        CBaseActivity act=COroBaduk.__getTopAct();
        if(act==null)
            return;

        _pd = new ProgressDialog(act);

        _pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _pd.setMessage(_msg);
        _pd.show();

        _ctimer = new CountDownTimer(30000, 30000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
            }
        }.start();
        
        _isLoading = true;
    }

    public void  start(Activity parent, String msg){
        stop();
        _pd = new ProgressDialog(parent);

        _pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _pd.setMessage(msg);
        _pd.show();

        _ctimer = new CountDownTimer(30000, 30000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
            }
        }.start();
        
        _isLoading = true;
    }
    public void stop(){
    	_isLoading	= false;
        if(_pd!=null){
            _pd.dismiss();
            _pd=null;
        }

        if(_ctimer!=null){
            _ctimer.cancel();
            _ctimer=null;
        }
    }
    
    public boolean isProgress() { return _isLoading; }
}
