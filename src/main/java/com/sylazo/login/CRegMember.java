/*
 * Shows the member-registration web page inside a WebView, under a title bar whose left button
 * closes the activity. onCreate starts loading the page and then calls COroBaduk.__start_nipp with
 * a message; the chrome client calls __stop_nipp once load progress reaches 100. Page JavaScript
 * confirm and alert calls become native dialogs. Links open inside the same WebView, and the back
 * key walks the page history before the activity closes.
 */
package com.sylazo.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

public class CRegMember extends CBaseActivity
{
	public CTitleBar _titleBar = null;
	public WebView _web = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnewsview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// The caption comes from whatever activity COroBaduk reports as top at this point; this
		// activity only registers itself as top later, in onResume.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		String subTitle = "";
		String title = CUtils.localString(R.string.BTN_REGISTER,"회원가입");
		_titleBar.setTitle(title, subTitle);
		
		_web = (WebView) findViewById(R.id.web);
		_web.setWebViewClient(new MyWebClient());

		_web.setFocusableInTouchMode(true);
		_web.requestFocus(View.FOCUS_DOWN);

		WebSettings set = _web.getSettings();
		// JavaScript must be enabled, or onJsConfirm and onJsAlert below never fire.
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		_web.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// Progress is reported many times per load and again for each new page, so
				// __stop_nipp runs at the end of every load, not just the first.
				if (progress == 100)
				{
					COroBaduk.__stop_nipp();
				}
			}

			// Returning true means the WebView waits for result; the page script stays blocked
			// until one of the two buttons calls confirm or cancel.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				new AlertDialog.Builder(CRegMember.this).setTitle(
						CUtils.localString(R.string.app_name, ""))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								result.confirm();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								result.cancel();
							}
						}).create().show();

				return true;
			}

			// Handle JavaScript Alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				new AlertDialog.Builder(CRegMember.this).setTitle(
						CUtils.localString(R.string.app_name, ""))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
				// The alert is confirmed as soon as it is shown, so the page script resumes
				// without waiting for the OK tap.
				result.confirm();
				return true; // I handled it
			}

		});
		_web.loadUrl(CUtils.localString(R.string.URL_REG_MEMBER,"http://"));
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_REGISTERPAGE,"회원가입 페이지로 이동 중.."));
	}

	class MyWebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every URL is loaded into this same WebView and true is returned, so links never
			// leave the app.
			view.loadUrl(url);
			return true;
		}
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
		// This runs on every resume, so the activity is registered as top again after returning
		// from another screen.
		COroBaduk.__setTopActivity(this, true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed by returning true; other keys fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (_web.canGoBack())
				_web.goBack();
			else
				finish();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

}
