/*
 * Shows a betting history screen: a title bar with a back button, five section tabs, a progress
 * gauge with two point totals under it, the user's own point total, and a WebView listing text
 * messages. onCreate builds the views, then fills them through setLeftPt, setRightPt, setMyPt and
 * setMessage. The point setters format a long with thousands separators; setMessage keeps at most
 * 50 HTML lines and schedules LoadHTML, which rebuilds and reloads the whole page. The screen
 * closes itself when onResume finds no network connection and on a forced close.
 */
package com.sylazo.lobby;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CBetProg;
import com.sylazo.control.CEvent;
import com.sylazo.control.CTab;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;

public class CBettingHisView extends CBaseActivity
{
	/**
	 * Width and height passed to addTab for each section tab.
	 */
	final int SIZ_TABSEC_W = 59;
	final int SIZ_TABSEC_H = 45;
	final int SIZ_TABSEL_W = 155;
	final int SIZ_TABSEL_H = 70;
	
	/**
	 * Page pieces; LoadHTML puts the collected message lines between HT_HEAD_S and HT_HEAD_E.
	 */
	final String HT_HEAD_S="<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <html><head><style type='text/css:word-break:break-all'></style></head><body bgcolor='#EBEEF3' leftmargin='7' topmargin='7' marginwidth='7' marginheight='7'><div class='talk_list'>";
	final String HT_HEAD_SCREND = "<SCRIPT language=\"JavaScript\"> window.scroll(0, document.body.offsetHeight); </SCRIPT>"; 
	final String HT_HEAD_E="<br></div></body></html>";		
	final String HT_HREF_S="<a href=''>";
	final String HT_HREF_E="</a>";
	/**
	 * Last HTML document built by LoadHTML; rebuilt from scratch on each call.
	 */
	public String _webdata = "";
	/**
	 * Message lines in display order, oldest first; setMessage trims it to _max_lines.
	 */
	ArrayList<String> _arrWebData = new ArrayList<String>();
	final int _max_lines = 50;
	
	private CTitleBar _titleBar = null;
	private LinearLayout _lineLayInfo1 = null;
	private LinearLayout _lineLayInfo2 = null;
	private LinearLayout _lineLayInfo3 = null;
	private CTab 		 _tabSection = null;
	private CBetProg		_betProg = null;
	private TextView	_txtMyPoint = null;
	private TextView	_txtLeftPoint = null;
	private TextView	_txtrightPoint = null;
	
	WebView _web = null;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cbettinghisview);
		 
		//취소버튼 구성
		String lb = CUtils.localString(R.string.BTN_PREV, "이전");
		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// The left title button closes this activity.
		_titleBar.setLeftButton(lb, 0, new View.OnClickListener() 
		{
			public void onClick(View v) {
				CBettingHisView.this.finish();
			}
		});
		
		_titleBar.setTitle("배팅내역", "");
		
		_lineLayInfo1 = (LinearLayout)findViewById(R.id.info1);
		_lineLayInfo2 = (LinearLayout)findViewById(R.id.info2);
		_lineLayInfo3 = (LinearLayout)findViewById(R.id.info3);
		
		_tabSection = (CTab)findViewById(R.id.ctabsection);
		_tabSection.setBackgroundColor(0xffffff);
		
		_web = (WebView)findViewById(R.id.web);
		_web.setBackgroundColor(0x00FF00); // set webview background color to transparent
		_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_web.getSettings().setJavaScriptEnabled(true);
		_txtMyPoint = (TextView) findViewById(R.id.mypt);
		_txtMyPoint.setBackgroundColor(0xffffff);
		
		// Five section cells are added at indexes 0 to 4, each sized by SIZ_TABSEC_W and
		// SIZ_TABSEC_H; setSelectIdx(0) then selects the first.
		CBetTabSectionCell cell = null;
		cell = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		cell.setCellText("1구간\n(32수)");
		_tabSection.addTab( 0, cell,  SIZ_TABSEC_W, SIZ_TABSEC_H);
		
		cell = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		cell.setCellText("2구간");
		_tabSection.addTab( 1, cell,  SIZ_TABSEC_W, SIZ_TABSEC_H);
		
		cell = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		cell.setCellText("3구간");
		_tabSection.addTab( 2, cell,  SIZ_TABSEC_W, SIZ_TABSEC_H);		

		cell = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		cell.setCellText("4구간");
		_tabSection.addTab( 3, cell,  SIZ_TABSEC_W, SIZ_TABSEC_H);		

		cell = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		cell.setCellText("5구간");
		_tabSection.addTab( 4, cell,  SIZ_TABSEC_W, SIZ_TABSEC_H);
		
		
		_tabSection.setSelectIdx(0);
		// The listener body is empty, so this screen takes no action of its own on a tab change.
		_tabSection.setOnSelectEvtListener( new CEvent(){

			@Override
			public void onEvent(Object obj) {
				
			}});
		
		// The gauge goes into info1 first and the point row is added after it.
		_betProg = new CBetProg(getApplicationContext());
		_betProg.setLayoutDip(279, 30, 0, 9, 0, 0);
		_betProg.setLeftGagePer(30);
		_lineLayInfo1.addView(_betProg);
		
		LinearLayout lineBetPt = new LinearLayout(getApplicationContext());
		lineBetPt.setOrientation(LinearLayout.HORIZONTAL );
		lineBetPt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		lineBetPt.setBackgroundColor(0x8000FF);	
		lineBetPt.setGravity(Gravity.TOP);
		_lineLayInfo1.addView(lineBetPt);
		
		
		_txtLeftPoint = new TextView(getApplicationContext());
		// Both point labels are 117 by 27 with top margin 4 through CSetting.getDiptoPx; only
		// their left margins differ, 17 and 53.
		LinearLayout.LayoutParams paramText=new LinearLayout.LayoutParams(CSetting.getDiptoPx(getApplicationContext(), 117), CSetting.getDiptoPx(getApplicationContext(), 27));
		paramText.topMargin = CSetting.getDiptoPx(getApplicationContext(), 4);
		paramText.leftMargin = CSetting.getDiptoPx(getApplicationContext(), 17);
		_txtLeftPoint.setLayoutParams(paramText);
		_txtLeftPoint.setTextColor(0xff000000);
		_txtLeftPoint.setBackgroundColor(0xff0000);
		_txtLeftPoint.setGravity(Gravity.CENTER);
		_txtLeftPoint.setTextSize(12.8F);
		_txtLeftPoint.setTypeface(_txtLeftPoint.getTypeface(), Typeface.BOLD);
		// This text is replaced when setLeftPt runs at the end of onCreate.
		_txtLeftPoint.setText("789,000점");
		lineBetPt.addView(_txtLeftPoint); 
		
		
		_txtrightPoint = new TextView(getApplicationContext());
		paramText=new LinearLayout.LayoutParams(CSetting.getDiptoPx(getApplicationContext(), 117), CSetting.getDiptoPx(getApplicationContext(), 27));
		paramText.topMargin = CSetting.getDiptoPx(getApplicationContext(), 4);
		paramText.leftMargin = CSetting.getDiptoPx(getApplicationContext(), 53);
		_txtrightPoint.setLayoutParams(paramText);
		_txtrightPoint.setTextColor(0xff000000);
		_txtrightPoint.setBackgroundColor(0xff0000);
		_txtrightPoint.setGravity(Gravity.CENTER);
		_txtrightPoint.setTextSize(12.8F);
		_txtrightPoint.setTypeface(_txtrightPoint.getTypeface(), Typeface.BOLD);
		_txtrightPoint.setText("456,789,000점");
		lineBetPt.addView(_txtrightPoint); 
		
		// The labels are filled only after all views exist, since each setter does nothing while
		// its TextView is still null.
		setLeftPt(1234567890);
		setRightPt(100000000);
		setMyPt(1114567890);
		
		// Each setMessage call schedules its own LoadHTML, so these four lines cause four page
		// reloads about 100 ms later.
		setMessage("백에 베팅 : 123,016,000점");
		setMessage("-------------------------------");
		setMessage("흑이 이길 경우 : -123,016,000점");		
		setMessage("백이 이길 경우 : 223,016,000점");		
	}
	/**
	 * Formats pt with thousands separators and no suffix, doing nothing if the label was not
	 * found. Example: 1114567890 is read right to left; each time cntCma reaches 3 a comma goes in
	 * before the next digit, giving 1,114,567,890 with no leading comma.
	 */
	public void setMyPt(long pt)
	{
		if( _txtMyPoint != null ){
			String strPt = ""+pt;
			String strTmp="";
			int cntCma = 0;
			// insert a comma every three digits, from the right
			for( int i = strPt.length()-1 ; i >=0 ; i-- ){
				if( cntCma >= 3 ){
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				++cntCma;
				strTmp = strPt.charAt(i) + strTmp;	
			}
			_txtMyPoint.setText(strTmp);
		}
	}
	/**
	 * Same separator loop as setMyPt, then appends the 점 suffix: 1234567890 becomes
	 * 1,234,567,890점.
	 */
	public void setLeftPt(long pt)
	{
		if( _txtLeftPoint != null ){
			String strPt = ""+pt;
			String strTmp="";
			int cntCma = 0;
			for( int i = strPt.length()-1 ; i >=0 ; i-- ){
				if( cntCma >= 3 ){
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				++cntCma;
				strTmp = strPt.charAt(i) + strTmp;	
			}
			_txtLeftPoint.setText(strTmp+"점");
		}
	}
	/**
	 * Same as setLeftPt for the right label: 100000000 becomes 100,000,000점.
	 */
	public void setRightPt(long pt)
	{
		if( _txtrightPoint != null ){
			String strPt = ""+pt;
			String strTmp="";
			int cntCma = 0;
			for( int i = strPt.length()-1 ; i >=0 ; i-- ){
				if( cntCma >= 3 ){
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				++cntCma;
				strTmp = strPt.charAt(i) + strTmp;	
			}
			_txtrightPoint.setText(strTmp+"점");
		}
		
		
	}
	public void setMessage(String msg)
	{
		// Each message becomes its own div, so every message starts on a new line in the page.
		String s="<div style=\"word-break:break-all;\"><font color='#000000'>"+ msg + "</font></div>";

		_arrWebData.add(s);
		// When the 51st line arrives, the oldest at index 0 is dropped, keeping at most
		// _max_lines.
		if( _arrWebData.size() > _max_lines ) {
       		_arrWebData.remove(0);
       	}
		// The reload runs 100 ms later on COroBaduk.__gHandler, and the page then shows whatever
		// lines the list holds at that moment.
		COroBaduk.__gHandler.postDelayed(new Runnable()
		{
			@Override 
			public void run() { 
				LoadHTML();
			}
		}, 100);
		
	
	}
	public void LoadHTML() {
		
		// Nothing is loaded while the list is empty or the WebView is missing.
		if( _arrWebData.size() == 0 || _web == null ) return;
		_webdata = "";
		_webdata += HT_HEAD_S;
		
		String temData = "";
		for( int j =  0 ; j < _arrWebData.size() ; j++ )
			temData +=_arrWebData.get(j);
		
		_webdata += temData;
		_webdata += HT_HEAD_E;
		// The assets emoticons folder is the base URL, so relative paths in the page resolve
		// against it.
		_web.loadDataWithBaseURL("file:///android_asset/emoticons/",_webdata,"text/html","utf-8","file:///android_asset/emoticons/");   
		
		_web.invalidate();
	}

	@Override protected void onResume()
	{
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
		// Each time the screen comes to the front without a network connection it closes.
		if( CNetwork.getInstance().isConnected() == false ){
			finish();
			return;
		}
	}
	void updateTitle()
	{
		// The subtitle shows the current user count from CUserMgr; a count of 12 gives the form [
		// label: 12 ].
		int count = CUserMgr.getInstance().count();
		
		String tit = CUtils.localString(R.string.TIT_LOBBY,"대기실");
		String sub = "[ " + CUtils.localString(R.string.L_TOTAL,"전체") + ": " + count + " ]";
		
		_titleBar.setTitle(tit, sub);
		setTitleText(tit);
	}
	
	public void onSelectedItem(int index)
	{
		// Opens CGameInfoView with callid 0 only for an index equal to CMyInfo._IUID or -1; other
		// indexes do nothing.
		if( index == CMyInfo._IUID || index == -1 )
		{
			Intent intent = new Intent(this, CGameInfoView.class);
			intent.putExtra("callid", 0);
			startActivity(intent);
		}
	}

	void loadData()
	{
		
	}
	@Override public void net_onOpen(int err)
	{
		super.net_onOpen(err);
	}	
	@Override public void net_onClose()
	{
		super.net_onClose();
	}
	@Override public void net_onCloseForcibly()
	{
		// After the base handling the screen closes.
		super.net_onCloseForcibly();
		finish();
	}
	@Override public void net_handleData(byte[] buff)
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		switch(h.PktKind)
		{
		}
	}
	@Override public void net_handleUI(int kind)
	{
	}
}
