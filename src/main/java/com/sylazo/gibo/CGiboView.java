/*
 * Shows a web page of game records for one category and opens a chosen record on a board screen.
 * onCreate builds the page address from a resource string followed by the div extra and loads it,
 * with a loading indicator shown from page start until finish or error. When CMyInfo.canAccess(14)
 * holds, links ending in sgf or c2f are handed to CHttpConnection instead of being loaded, and ctf
 * links are swallowed. url_handleData starts CGiboBoard with the record text, guarded by
 * _selectLock, which onResume clears.
 */
package com.sylazo.gibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CHttpConnection;

public class CGiboView extends CBaseActivity implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
	final int _max_lines = 12;
	String _url;
	public CTitleBar _titleBar;
	public String _webdata;
	public WebView _web;
	/**
	 * Set by onTouch: true after a single-finger press, false once that finger moves.
	 */
	public boolean _oneTouch;
	InputMethodManager _immKeyboard;
	CHttpConnection _http;
	static final int SCROLL_MAX= 100000;
	/**
	 * True from a board launch until the next onResume, so data arriving again in between opens no
	 * second board.
	 */
	boolean _selectLock;

	public CGiboView()
	{
		_url = "";
		_webdata = "";
		_titleBar = null;
		_web = null;
		_oneTouch = false;
		_immKeyboard = null;
		_http = new CHttpConnection();    	
		_selectLock = false;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cgiboview);
        
        Intent in = getIntent();
        // div falls back to 0 when the extra is missing; name comes back null if absent.
        int div = in.getIntExtra("div", 0);
        String name = in.getStringExtra("name");
        
        _titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
    	_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
   		 	@Override
			public void onClick(View v) {
   		 		CGiboView.this.finish();
   		 	}
   	 	});
        
        SetTitle(name, "");
                
        _web = (WebView) findViewById(R.id.web);
        _web.setOnTouchListener(this);
        _web.setWebViewClient(new MyWebClient());
        
        WebSettings set = _web.getSettings();
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(true);
        
        _web.setOnClickListener(this);

        // The div number is appended to the resource string as text, so div 4 adds "4" to the end.
        _web.loadUrl(getResources().getString(R.string.URL_GIBOVIEW) + div);
        _immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }
      
    @Override
    protected void onResume() {
    	super.onResume();
    	COroBaduk.__setTopActivity(this, true);
    	_selectLock = false;
    }
      
	/**
	 * Stores url only once _web exists; the page actually shown is chosen in onCreate.
	 */
	public void SetUrl(String url) {
		if (_web == null) 
		{
			System.out.println("CGiboView:LoadUrl no Create");
			return;
		};
		_url = url;
	}
	public void SetTitle(String Title, String subTitle)
	{
		// The title is ignored until _titleBar is found, which is why onCreate sets the title bar
		// first.
		if(_titleBar != null)
		{
			_titleBar.setTitle(Title, subTitle);
			setTitleText(Title);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int act = event.getAction();
		// Only single-pointer events change _oneTouch; returning false leaves the WebView's own
		// scrolling and zooming untouched.
		if (event.getPointerCount() == 1)
		{
			switch(act)
			{
			case MotionEvent.ACTION_DOWN:
				_oneTouch = true;
				break;
			case MotionEvent.ACTION_MOVE:
				_oneTouch = false;
				break;
			}
		}
		return false;
	}
	
	public void ScrollEnd() {
		// Aims at a y offset past the content height plus the view height plus 500, so the page
		// ends up as far down as it can scroll.
		int h = _web.getContentHeight()+_web.getHeight();
		_web.scrollTo(0, h+500);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.chatedit:
			ScrollEnd();
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ScrollEnd();
	}
	
	class MyWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The indicator is stopped in both onPageFinished and onReceivedError, so a failed
			// load does not leave it showing.
			COroBaduk.__start_nipp(CGiboView.this, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			COroBaduk.__stop_nipp();
		}   

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			COroBaduk.__stop_nipp();
		} 
	 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean consume = false;
			// Without this access the method returns false and the WebView follows every link
			// itself.
			if (CMyInfo.canAccess(14)) {
				int len = url.length(); 
				// The last three characters, lowercased, decide the case; "game.SGF" gives "sgf".
				String extend = url.substring(len-3).toLowerCase();
				if ( extend.equals("sgf") ) {
					_http.open(CGiboView.this, url);
					consume = true;
				} else if ( extend.equals("c2f") ) {
					_http.open(CGiboView.this, url);
					consume = true;
				} else if ( extend.equals("ctf") ) {
					// A ctf link is consumed without any fetch, so the WebView stays on the
					// current page.
					consume = true;
				}
			}
			return consume;
		}


	}

	@Override
	public void url_handleData(String msg) {
		// Only the first call after a resume starts CGiboBoard, passing TYPE_GIBO as "gtype" and
		// the received text as "gibo".
		if (!_selectLock) {
			_selectLock = true;
			Intent intent = new Intent(this, CGiboBoard.class);
			intent.putExtra("gtype", CGiboBoard.TYPE_GIBO);
			intent.putExtra("gibo", msg);
			startActivity(intent);
			COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		}
	}
}
