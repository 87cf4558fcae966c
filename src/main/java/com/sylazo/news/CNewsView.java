/*
 * Shows the news page in a WebView. The title bar's left button finishes the activity and its
 * right button reloads the start URL. A loading indicator started by COroBaduk.__start_nipp runs
 * until page progress reaches 100. Links ending in mp4 open CVideoView instead of loading, and the
 * back key walks the WebView history before finishing.
 */
package com.sylazo.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.common.CVideoView;
import com.sylazo.control.CTitleBar;

public class CNewsView extends CBaseActivity {
	public CTitleBar _titleBar = null;
	public WebView _web = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnewsview);
		
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		// The left label comes from the activity that is still registered as top; this one
		// registers itself only in onResume.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), Color.TRANSPARENT, new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		
		String str = CUtils.localString(R.string.H_NEWS, "바둑뉴스");
		_titleBar.setTitle(str, "");

		str = CUtils.localString(R.string.BTN_LISTVIEW, "◀ 목 록");
		_titleBar.setRightButton(str, Color.TRANSPARENT,	new View.OnClickListener() {
			public void onClick(View v) { onHome(); }
		});
		
		_web = (WebView)findViewById(R.id.web);
		_web.setWebViewClient(new MyWebClient());
		WebSettings settings = _web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		_web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 stops the indicator started at the end of onCreate, and each later
				// page load that completes stops it again.
				if(newProgress == 100) {
					COroBaduk.__stop_nipp();
				}
			}
		});
		
		_web.loadUrl(CUtils.localString(R.string.URL_NEWS, "http://"));
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_NEWSLODING, "바둑뉴스 로딩 중..."));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from CVideoView makes this the top activity again.
		COroBaduk.__setTopActivity(this, true);
	}

	void onHome() {
		_web.loadUrl(CUtils.localString(R.string.URL_NEWS, "http://"));
	}	

	/**
	 * The back key is always consumed here; other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_web.canGoBack())
				_web.goBack();
			else
				finish();
		} else
			ret = super.onKeyDown(keyCode, event); 

		return ret;
	}
	
	class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			int l = url.length();
			// Compares the last three characters case-insensitively, so a URL such as "x/clip.Mp4"
			// goes to CVideoView under the "V_URL" extra. Returning false lets the WebView load
			// every other URL itself.
			if (url.substring(l-3).toLowerCase().equals("mp4")) {
				// mp4 links are played in the video view
				Intent in = new Intent(CNewsView.this, CVideoView.class);
				in.putExtra("V_URL", url);
				startActivity(in);
				return true;
			}
			else
				return false;
		}
	}
}
