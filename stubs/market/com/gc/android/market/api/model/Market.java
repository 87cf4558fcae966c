// Stand-in for the market client library (com.gc.android.market.api), which no package registry serves; answers as an app store that finds nothing.
package com.gc.android.market.api.model;

import java.util.ArrayList;

/**
 * Request and response types of the app store, holding only what the app reads or sets.
 */
public final class Market {
	private Market() {
	}
	
	public static final class RequestContext {
		public static final class Builder {
			String _androidId = null;
			
			public Builder setAndroidId(String v) {
				_androidId = v;
				return this;
			}
		}
	}
	
	public static final class ResponseContext {
	}
	
	public static final class AppsRequest {
		public enum OrderType {
			NEWEST,
		}
		
		String _query;
		int _startIndex;
		int _entriesCount;
		OrderType _orderType;
		boolean _withExtendedInfo;
		
		public static Builder newBuilder() {
			return new Builder();
		}
		
		public static final class Builder {
			AppsRequest _req = new AppsRequest();
			
			public Builder setQuery(String v) {
				_req._query = v;
				return this;
			}
			
			public Builder setStartIndex(int v) {
				_req._startIndex = v;
				return this;
			}
			
			public Builder setEntriesCount(int v) {
				_req._entriesCount = v;
				return this;
			}
			
			public Builder setOrderType(OrderType v) {
				_req._orderType = v;
				return this;
			}
			
			public Builder setWithExtendedInfo(boolean v) {
				_req._withExtendedInfo = v;
				return this;
			}
			
			public AppsRequest build() {
				return _req;
			}
		}
	}
	
	/**
	 * List of apps found; always empty here.
	 */
	public static final class AppsResponse {
		ArrayList<App> _apps = new ArrayList<App>();
		
		public int getAppCount() {
			return _apps.size();
		}
		
		public App getApp(int i) {
			return _apps.get(i);
		}
	}
	
	public static final class App {
		String _title = "", _creator = "", _id = "", _packageName = "", _version = "";
		int _versionCode = 0;
		
		public String getTitle() { return _title; }
		public String getCreator() { return _creator; }
		public String getId() { return _id; }
		public String getPackageName() { return _packageName; }
		public String getVersion() { return _version; }
		public int getVersionCode() { return _versionCode; }
	}
}
