package com.sylazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;

/**
 * Message box shown over the current top activity. The type picks the buttons: 0 none (a notice),
 * 4 and 32 one OK button, 8 Yes(1)/No(2), 16 Accept(1)/Refuse(2). Boxes without a choice (0, 4)
 * hide themselves after a while unless setTimeHide(false). Subclasses override onSelect for the
 * answer and onClose for a box that goes away without one.
 */
public class CMessageBox {
	public static final int TYPE_NOTICE = 0;
	public static final int TYPE_OK = 4;
	public static final int TYPE_YESNO = 8;
	public static final int TYPE_ACCEPT = 16;
	public static final int TYPE_CLOSE = 32;
	
	static final int DEF_DISMISS_TIME = 3000;
	
	private int _type;
	private int _opt;
	private String _msg;
	private Object _obj = null;
	
	private boolean _timeHide = true;
	private int _dismissTime = DEF_DISMISS_TIME;
	private float _bgAlpha = -1;
	private boolean _posBottom = false;
	private boolean _backkeyDismiss = true;
	private boolean _cancelable = true;
	
	private AlertDialog _dlg = null;
	/** Set once a button was pressed, so the dismiss that follows is not reported as onClose. */
	private boolean _answered = false;
	private Runnable _hideTask = null;
	
	/**
	 * @param opt
	 * style option, 1 at one notice; not used for the look here
	 */
	public CMessageBox(int type, int opt, String msg) {
		_type = type;
		_opt = opt;
		_msg = msg;
	}
	
	/**
	 * Opens on the top activity, or on the root when the top is finishing. Nothing opens when
	 * neither can hold a window.
	 */
	public void show() {
		Activity owner = COroBaduk.__getTopAct();
		if(owner == null || owner.isFinishing())
			owner = COroBaduk.__getRootActivity();
		if(owner == null || owner.isFinishing())
			return;
		
		AlertDialog.Builder ab = new AlertDialog.Builder(owner);
		ab.setMessage(_msg);
		
		if(_type == TYPE_YESNO) {
			ab.setPositiveButton(CUtils.localString(R.string.MB_YES, "예"), new Answer(1));
			ab.setNegativeButton(CUtils.localString(R.string.MB_NO, "아니오"), new Answer(2));
		} else if(_type == TYPE_ACCEPT) {
			ab.setPositiveButton(CUtils.localString(R.string.BTN_ACCEPT, "수락"), new Answer(1));
			ab.setNegativeButton(CUtils.localString(R.string.MB_REFUSE, "거절"), new Answer(2));
		} else if(_type == TYPE_OK || _type == TYPE_CLOSE) {
			ab.setPositiveButton(CUtils.localString(R.string.MB_OK, "확인"), new Answer(1));
		}
		
		final AlertDialog dlg = ab.create();
		dlg.setCancelable(_cancelable);
		if(!_backkeyDismiss) {
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// A box closed through onClose/onDestroy was already let go; anything else
				// (back key, outside touch, timer) without an answer reports onClose.
				if(_dlg != dlg)
					return;
				_dlg = null;
				cancelHide();
				if(!_answered)
					onClose();
			}
		});
		
		Window win = dlg.getWindow();
		if(win != null) {
			if(_posBottom)
				win.setGravity(Gravity.BOTTOM);
			if(_bgAlpha >= 0)
				win.setDimAmount(_bgAlpha);
		}
		
		_answered = false;
		_dlg = dlg;
		dlg.show();
		
		if(_timeHide && (_type == TYPE_NOTICE || _type == TYPE_OK)) {
			_hideTask = new Runnable() {
				public void run() {
					_hideTask = null;
					if(_dlg == dlg)
						dlg.dismiss();
				}
			};
			COroBaduk.__gHandler.postDelayed(_hideTask, _dismissTime);
		}
	}
	
	class Answer implements DialogInterface.OnClickListener {
		int _b;
		
		Answer(int b) {
			_b = b;
		}
		
		public void onClick(DialogInterface d, int which) {
			_answered = true;
			onSelect(_b);
		}
	}
	
	/**
	 * Button callback, b is 1-based. The box still counts as shown during the call and closes
	 * after it.
	 */
	public void onSelect(int b) {
		dismiss();
	}
	
	/**
	 * Called when the box goes away without an answer; also closes it when called directly.
	 */
	public void onClose() {
		dismiss();
	}
	
	/**
	 * Closes the box at once, without onClose, so isShow() is false right after.
	 */
	public void onDestroy() {
		dismiss();
	}
	
	public boolean isShow() {
		return _dlg != null;
	}
	
	private void dismiss() {
		cancelHide();
		AlertDialog dlg = _dlg;
		_dlg = null;
		if(dlg != null)
			dlg.dismiss();
	}
	
	private void cancelHide() {
		if(_hideTask != null) {
			COroBaduk.__gHandler.removeCallbacks(_hideTask);
			_hideTask = null;
		}
	}
	
	public void setObject(Object obj) {
		_obj = obj;
	}
	
	public Object getObject() {
		return _obj;
	}
	
	/**
	 * false keeps the box until it is answered or closed.
	 */
	public void setTimeHide(boolean on) {
		_timeHide = on;
	}
	
	public void setDismissTime(int ms) {
		_dismissTime = ms;
	}
	
	/**
	 * How dark the screen behind gets, 0 to 1; a low value keeps the board visible.
	 */
	public void setBgColorAlpha(float a) {
		_bgAlpha = a;
	}
	
	public void setPosBottom(boolean on) {
		_posBottom = on;
	}
	
	/**
	 * false makes the back key leave the box open.
	 */
	public void setBackkeyDismiss(boolean on) {
		_backkeyDismiss = on;
	}
	
	public void setCancelable(boolean on) {
		_cancelable = on;
	}
}
