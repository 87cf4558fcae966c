package com.sylazo.billing;

/**
 * In-app billing state. No purchase flow runs in this build; purchases are asked of the billing
 * service.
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
	 * True when a completed purchase by userName still has to be reported to the game server, as
	 * the billing service (here its stand-in, which answers unpaid) knows it.
	 */
	public static boolean checkPayment(String userName) {
		return stubs.Billing.hasUnreportedPurchase(userName);
	}
}
