package com.sylazo.billing;

/**
 * In-app billing state. No billing service is reachable from this build, so no purchase flow ever
 * runs and no purchase is ever found.
 */
public class CIABMgr {
	static CIABMgr _inst = null;
	
	/** True while a purchase flow runs; nothing starts one here. */
	boolean _paying = false;
	
	public static synchronized CIABMgr getInstance() {
		if(_inst == null)
			_inst = new CIABMgr();
		return _inst;
	}
	
	/**
	 * Read from the scheduler thread: while paying, the background ping keeps the connection.
	 */
	public boolean isPaying() {
		return _paying;
	}
	
	/**
	 * True when a completed purchase by userName still has to be reported to the game server.
	 * The billing service that would know is not available, so the answer is always unpaid.
	 */
	public static boolean checkPayment(String userName) {
		return false;
	}
}
