/*
 * Activity that shows the guide page in a WebView below a title bar whose left button closes it.
 * onCreate sets the title, enables JavaScript and built-in zoom, and loads the URL from the
 * URL_GUIDE string resource. onResume registers the activity as the top one.
 */
package com.sylazo.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

public class CHelpView extends CBaseActivity {

	CTitleBar _titleBar = null;
	WebView _web = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnewsview);
        
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String tit = CUtils.localString(R.string.TIT_HELP, "도움말");		
		_titleBar.setTitle(tit, "");
		
		_web = (WebView)findViewById(R.id.web);
		// The client is set before loadUrl, so links on the first page already stay in this view.
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		// The address comes from a string resource, so each locale's resources can point at its
		// own guide.
		_web.loadUrl(getResources().getString(R.string.URL_GUIDE));
    }
	
    // Keeps every navigation inside this WebView
    class MyWebClient extends WebViewClient 
    {   
        /**
         * Returning true after loading the URL here tells the WebView that this navigation has
         * been handled.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }   
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
	}
}
