package com.sylazo;

import android.app.Activity;

import com.sylazo.base.CUtils;
import com.sylazo.common.CMessageBox;
import com.sylazo.network.INetHandler;

/**
 * Base of every screen: keeps the title the next screen shows on its back button, tracks whether
 * the screen is in the foreground, and gives empty defaults for the network callbacks. It does not
 * register itself as the top activity; each screen does that in its own onResume.
 */
public class CBaseActivity extends Activity implements INetHandler {
	private String _titleText = "";
	/** Read from the scheduler thread. */
	private volatile boolean _visible = false;
	
	public void setTitleText(String t) {
		_titleText = t;
	}
	
	public String getTitleText() {
		return _titleText;
	}
	
	/**
	 * True between onResume and onPause.
	 */
	public boolean isVisible() {
		return _visible;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_visible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		_visible = false;
	}
	
	//--------------------------------------------------------------------------------------------
	// Game server callbacks
	//--------------------------------------------------------------------------------------------
	@Override
	public void net_onOpen(int err) {
	}
	
	@Override
	public void net_handleData(byte[] buff) {
	}
	
	@Override
	public void net_handleUI(int kind) {
	}
	
	@Override
	public void net_onClose() {
	}
	
	/**
	 * The connection was ended on purpose. Tells the user; the notice is posted so that it opens
	 * after a screen that finishes right after this call, on the screen below it.
	 */
	@Override
	public void net_onCloseForcibly() {
		COroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				String s = CUtils.localString(R.string.MSG_CLOSE_FORCIBLY, "서버와의 연결이 끊어졌습니다.");
				CMessageBox mb = new CMessageBox(CMessageBox.TYPE_OK, 0, s);
				mb.setTimeHide(false);
				mb.show();
			}
		});
	}
	
	//--------------------------------------------------------------------------------------------
	// DB server callbacks
	//--------------------------------------------------------------------------------------------
	/**
	 * @param err
	 * 0 when the connection failed, otherwise the mode given to CNetworkDB.open
	 */
	public void netdb_onOpen(int err) {
	}
	
	public void netdb_handleData(byte[] buff) {
	}
	
	public void netdb_handleUI(int kind) {
	}
	
	public void netdb_onClose() {
	}
	
	public void netdb_onCloseForcibly() {
	}
	
	/**
	 * Text fetched by CHttpConnection.open(this, url).
	 */
	public void url_handleData(String data) {
	}
}
