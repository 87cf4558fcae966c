/*
 * A horizontal LinearLayout that shows a chat log as HTML in a WebView inside a ScrollView.
 * Entries are kept as HTML fragments in _arrWebData. SetComment appends one, trims the list to
 * _max_lines and calls LoadHTML. LoadHTML joins every fragment between fixed head and tail markup
 * and loads the page against the emoticons asset folder. Clear empties the list and loads a page
 * with no entries. Links are opened inside the same WebView through MyWebClient.
 */
package com.sylazo.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class CWebWindow extends LinearLayout 
implements View.OnClickListener, 
   View.OnTouchListener, 
   View.OnFocusChangeListener{
	
	
   /**
    * Opening markup: the page style and the talk_list div that holds every fragment; HT_HEAD_E
    * closes that div and the page.
    */
   final String HT_HEAD_S = "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <html><head><style type='text/css:word-break:break-all'><!--.talk_list {width:300; font-size:18px;color:#000000;font-family:AppleGothic;margin:0px;text-align:justify; line-height:1.6em;padding:10px 10px 10px 10px;} .talk_list a {font-size:14px;text-decoration:underline; color:#0000c8;}.talk_list span {padding:10px 10px 10px 10px;}.ico {vertical-align:text-bottom;}--></style></head><body leftmargin='10' topmargin='10' marginwidth='10' marginheight='10' bgcolor='#ebeef2'><div class='talk_list'>";
   final String HT_HEAD_SCREND = "<SCRIPT language=\"JavaScript\"> window.scroll(0, document.body.offsetHeight); </SCRIPT>";
   final String HT_HEAD_E = "<br></div></body></html>";
	
   Context m_parent = null;
   LinearLayout m_mainLayout = null;
   WebView _webView = null;
   ScrollView _scroll = null;
   
   final String HT_HREF_S  = "<a href=''>";
   final String HT_HREF_E = "</a>";
	
   public String _webdata = "";
   /**
    * SetComment removes the oldest entry once the count goes above this.
    */
   final int _max_lines = 50;
   
   /**
    * setChatArry replaces this with the caller's own list object, so both then see the same
    * entries.
    */
   ArrayList<String> _arrWebData = new ArrayList<String>();
   
   
   public CWebWindow(Context context)
   {
       super(context); 
       initGUI(context); 
   }

   public CWebWindow(Context context, AttributeSet attrs)
   {
       super(context, attrs);
       initGUI(context);
   }

   void initGUI(Context context){
    
       m_parent = context;
       setOrientation(HORIZONTAL);
       setGravity(Gravity.CENTER);
       setBackgroundColor(Color.BLACK);
       // Fills the parent's width at a fixed height of 90 pixels; GetDiptoPx does not convert this
       // value.
       LayoutParams param_main = new LayoutParams
		(LayoutParams.FILL_PARENT,90);
       setLayoutParams(param_main);
       
       
       m_mainLayout = new LinearLayout(context);
       m_mainLayout.setOrientation(HORIZONTAL);
       LinearLayout.LayoutParams paramsMainLayout = new LinearLayout.LayoutParams(
		   LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		   paramsMainLayout.leftMargin = 0; 
		   paramsMainLayout.topMargin = 0;
		   paramsMainLayout.rightMargin = 0;
		   paramsMainLayout.bottomMargin = 0;
       m_mainLayout.setLayoutParams(paramsMainLayout);
       m_mainLayout.setBackgroundColor(Color.WHITE);
       this.addView(m_mainLayout);
       
       _scroll = new ScrollView(context);
       _scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
    		      LayoutParams.FILL_PARENT));
       _scroll.setBackgroundColor(0xffebeef2);
       m_mainLayout.addView( _scroll);

       _webView = new WebView(context);
       _webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
    		      LayoutParams.FILL_PARENT));
       // MyWebClient makes tapped links load in this WebView.
       _webView.setWebViewClient(new MyWebClient());
       _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
       _webView.getSettings().setJavaScriptEnabled(true);
       _webView.setOnClickListener(this);
       _webView.setOnTouchListener(this);
       _webView.setBackgroundColor(0xffebeef2);
       _scroll.addView( _webView);
       
       
       
       // The list is still empty here, so this returns at once; nothing shows until entries arrive
       // and LoadHTML runs again.
       LoadHTML();
       
   } 
   
   /**
    * Does not reload; call LoadHTML afterwards to show the new entries.
    */
   public void setChatArry(ArrayList<String> arr){
	   _arrWebData = arr;
   }
   
   public void SetClickListener(final View.OnClickListener _lis){
	   
   }

   public void Hide(){
	   setVisibility(View.GONE);
   }
   public void Show(){
	   setVisibility(View.VISIBLE);
   }
  @Override
   public void onFocusChange(View v,boolean hasFocus) {

   }
  
  @Override
      public boolean onTouch(View v, MotionEvent event) { 
       
      return false;
   }
  
  @Override
  public void onClick(View v) {   }
  
  public void SetComment(String comment){
     
	  // Text of five characters or fewer, such as "hello", is not stored, but the trim and reload
	  // below still run.
	  if(comment.length() > 5)
	    _arrWebData.add(comment);
	 
	   // Removes only one entry per call, which keeps the cap when entries come in one at a time;
	   // 51 entries drop back to 50.
	   if(_arrWebData.size() > _max_lines) {
		   _arrWebData.remove(0);
	   }
       LoadHTML();
  }
    
   public void LoadHTML() { 
          // With nothing to show, the page already loaded stays on screen.
          if(_arrWebData.size() == 0 || _webView == null)
        	  return;
          _webdata = "";
          _webdata = HT_HEAD_S;
          String temData = "";
          for(int i=0;i<_arrWebData.size(); i++){
        	  String txt = _arrWebData.get(i).toString();
        	  temData += txt;
          }
          _webdata += temData;
          
          _webdata += HT_HEAD_E;
          // The base URL lets relative references in the fragments, such as emoticon images,
          // resolve against the emoticons asset folder.
          _webView.loadDataWithBaseURL("file:///android_asset/emoticons/", _webdata, "text/html","utf-8" , 
       		                    "file:///android_asset/emoticons/");
          _webView.invalidate();
          // Scrolls to the bottom so the newest entry is in view.
          _scroll.fullScroll(ScrollView.FOCUS_DOWN);
  }

  
   public void Clear(){
	    // Returns early when there is nothing to clear.
	    if(_arrWebData.size() == 0 || _webView == null)
	  	  return;
	    
	    _arrWebData.clear();
	    _webdata = "";
	    _webdata += HT_HEAD_S;
	    _webdata += HT_HEAD_E;

		// The empty page has no relative references, so no base URL is given.
		_webView.loadData(_webdata, "text/html", "UTF-8");
		
   }
   /**
    * Converts dip to pixels with the context's display metrics, so 10 dip at density 2.0 gives 20;
    * returns 0 before initGUI sets m_parent.
    */
   int GetDiptoPx(int dip)
   {
	   if(m_parent==null) return (0);
	   return (int) TypedValue.applyDimension( 
	    TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources().getDisplayMetrics());
   }
  
   /**
    * Loading the URL itself and returning true keeps every followed link inside this WebView.
    */
   class MyWebClient extends WebViewClient{
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        view.loadUrl(url);
	        return true;
	    }
	}
	  
}
