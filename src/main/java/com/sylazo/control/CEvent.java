package com.sylazo.control;

/**
 * Callback a control calls when something happens on it, e.g. CTab on a tab selection.
 */
public interface CEvent {
	/**
	 * @param obj
	 * what the control reports (CTab passes the selected index)
	 */
	public void onEvent(Object obj);
}
