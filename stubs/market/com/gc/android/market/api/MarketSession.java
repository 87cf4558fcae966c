// Stand-in for the market client library (com.gc.android.market.api), which no package registry serves; answers as an app store that finds nothing.
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;

/**
 * Session with the app store. It contacts no network: login does nothing, and flush answers every
 * queued request with an empty result.
 */
public class MarketSession {
	public static interface Callback<T> {
		public void onResult(Market.ResponseContext context, T response);
	}
	
	private Market.RequestContext.Builder _context = new Market.RequestContext.Builder();
	private ArrayList<Callback<Market.AppsResponse>> _pending = new ArrayList<Callback<Market.AppsResponse>>();
	
	public MarketSession() {
	}
	
	public void login(String email, String password) {
	}
	
	public Market.RequestContext.Builder getContext() {
		return _context;
	}
	
	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		_pending.add(callback);
	}
	
	/**
	 * Answers the queued requests in order; each finds no app.
	 */
	public void flush() {
		ArrayList<Callback<Market.AppsResponse>> list = _pending;
		_pending = new ArrayList<Callback<Market.AppsResponse>>();
		for(Callback<Market.AppsResponse> cb : list) {
			cb.onResult(new Market.ResponseContext(), new Market.AppsResponse());
		}
	}
}
