/*
 * Shows betting information as an activity. onCreate inflates the layout and fills a five-section
 * tab bar, a progress gauge with two point labels under it, and a two-cell black/white bet
 * selection tab. It then pushes starting values through the public setters, which overwrite the
 * text given to those views earlier in onCreate. Every setter checks that its views are assigned,
 * so it has effect only after onCreate has found them. The activity finishes itself when the
 * network is disconnected on resume or closed forcibly, and the history button opens
 * CBettingHisView.
 */
package com.sylazo.lobby;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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

public class CBettingView extends CBaseActivity {
	/**
	 * Width and height passed to CTab.addTab: the first pair for each section tab cell, the second
	 * pair for each bet selection cell.
	 */
	final int SIZ_TABSEC_W = 59;
	final int SIZ_TABSEC_H = 45;
	final int SIZ_TABSEL_W = 155;
	final int SIZ_TABSEL_H = 70;
	
	private CTitleBar _titleBar = null; 
	private LinearLayout _lineLayInfo1 = null;
	private LinearLayout _lineLayInfo2 = null;
	private LinearLayout _lineLayInfo3 = null;
	
	private CTab _tabSection = null;
	private CTab _tabSelBet = null;
	
	/**
	 * Black and white selection cells; the name and odds setters keep their text equal to the
	 * matching plain TextViews.
	 */
	CBetSelCell _betSelCell_b = null;
	CBetSelCell _betSelCell_w = null;
	
	private CBetProg _betProg = null;
	
	private TextView _txtMyPoint = null;
	private TextView _txtLeftPoint = null;
	private TextView _txtrightPoint = null;
	
	private TextView _txtDefNameLv_b = null;
	private TextView _txtDefNameLv_w = null;
	private TextView _txtDefBet_b = null;
	private TextView _txtDefBet_w = null;
	private TextView _txtBetPoint = null;
	
	private Button _bt_his = null;
	private Button _bt_retry = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cbettingview);
		
		String lb = CUtils.localString(R.string.BTN_PREV, "이전"); 
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		// The left title button just finishes this activity, returning to whatever started it.
		_titleBar.setLeftButton(lb, 0, new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
		
		_titleBar.setTitle("베팅정보", "");
		
		_lineLayInfo1 = (LinearLayout)findViewById(R.id.info1);
		_lineLayInfo2 = (LinearLayout)findViewById(R.id.info2);
		_lineLayInfo3 = (LinearLayout)findViewById(R.id.info3);
		
		_tabSection = (CTab)findViewById(R.id.ctabsection);
		_tabSection.setBackgroundColor(0xffffff);
		
		_txtMyPoint = (TextView)findViewById(R.id.mypt);
		_txtMyPoint.setBackgroundColor(0xffffff);
		
		_bt_his = (Button)findViewById(R.id.bt_history);
		_bt_his.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				evtHis();
			}
		});
		
		// Five section cells go in at tab indexes 0 to 4; the fourth and fifth are also given
		// setNonMode, and index 0 is selected before the listener is attached.
		CBetTabSectionCell betTabSc = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		betTabSc.setCellText("1구간\n(32수)");
		_tabSection.addTab(0, betTabSc, SIZ_TABSEC_W, SIZ_TABSEC_H);	
		
		CBetTabSectionCell betTabSc2 = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		betTabSc2.setCellText("2구간");
		_tabSection.addTab(1, betTabSc2, SIZ_TABSEC_W, SIZ_TABSEC_H);	
		
		CBetTabSectionCell betTabSc3 = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		betTabSc3.setCellText("3구간");
		_tabSection.addTab(2, betTabSc3, SIZ_TABSEC_W, SIZ_TABSEC_H);	
		
		CBetTabSectionCell betTabSc4 = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		betTabSc4.setCellText("4구간");
		_tabSection.addTab(3, betTabSc4, SIZ_TABSEC_W, SIZ_TABSEC_H);
		betTabSc4.setNonMode();
		
		CBetTabSectionCell betTabSc5 = new CBetTabSectionCell(_tabSection, _tabSection.getContext());
		betTabSc5.setCellText("5구간");
		_tabSection.addTab(4, betTabSc5, SIZ_TABSEC_W, SIZ_TABSEC_H);
		betTabSc5.setNonMode();
		
		_tabSection.setSelectIdx(0);
		
		// The selection listener has an empty body, so picking a section changes only what CTab
		// itself does.
		_tabSection.setOnSelectEvtListener( new CEvent() {
			public void onEvent(Object obj)
			{
			        
			}
	    });
		
		//default 30%		
		_betProg = new CBetProg(getApplicationContext());
        // The gauge is sized to 279 wide, matching the gauge row width used in CBettingSubInfo2,
        // and its left part starts at 30.
        _betProg.setLayoutDip(279, 30, 0, 9, 0, 0);
        _betProg.setLeftGagePer(30);
        _lineLayInfo1.addView(_betProg);
        
        // Row under the gauge that holds the two point labels side by side.
        LinearLayout line = new LinearLayout(getApplicationContext());
		line.setOrientation(LinearLayout.HORIZONTAL); 
		line.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		line.setBackgroundColor(0x8000ff);
		line.setGravity(Gravity.TOP);
		_lineLayInfo1.addView(line);
        
    	//text
        _txtLeftPoint = new TextView(getApplicationContext());
        // Left label: 17 + 117 = 134 units from the row start; the right label follows after a
        // further 53-unit margin, ending at 134 + 53 + 117 = 304 units.
        LinearLayout.LayoutParams pm_text = new LinearLayout.LayoutParams(CSetting.getDiptoPx(getApplicationContext(),117), CSetting.getDiptoPx(getApplicationContext(), 27));
        pm_text.topMargin = CSetting.getDiptoPx(getApplicationContext(), 4) ;
        pm_text.leftMargin = CSetting.getDiptoPx(getApplicationContext(), 17) ;
        _txtLeftPoint.setLayoutParams(pm_text);
        _txtLeftPoint.setTextColor(0xff000000);
        _txtLeftPoint.setBackgroundColor( 0xff0000 );
        _txtLeftPoint.setGravity(Gravity.CENTER );
        _txtLeftPoint.setTextSize(12.8f);
        _txtLeftPoint.setTypeface(_txtLeftPoint.getTypeface(), Typeface.BOLD);
        _txtLeftPoint.setText("789,000점");
        
        line.addView(_txtLeftPoint);
        
        _txtrightPoint = new TextView(getApplicationContext());
        LinearLayout.LayoutParams pm_text2 = new LinearLayout.LayoutParams(CSetting.getDiptoPx(getApplicationContext(),117), CSetting.getDiptoPx(getApplicationContext(), 27));
        pm_text2.topMargin = CSetting.getDiptoPx(getApplicationContext(), 4) ;
        pm_text2.leftMargin = CSetting.getDiptoPx(getApplicationContext(), 53) ;
        _txtrightPoint.setLayoutParams(pm_text2);
        _txtrightPoint.setTextColor(0xff000000);
        _txtrightPoint.setBackgroundColor( 0xff0000 );
        _txtrightPoint.setGravity(Gravity.CENTER );
        _txtrightPoint.setTextSize(12.8f);
        _txtrightPoint.setTypeface(_txtrightPoint.getTypeface(), Typeface.BOLD);
        _txtrightPoint.setText("456,789,000점");
        
        line.addView(_txtrightPoint);
		
        _txtDefNameLv_b = (TextView)findViewById(R.id.str_name_def_b);
        _txtDefBet_b = (TextView)findViewById(R.id.str_bet_def_b);
        _txtDefNameLv_w = (TextView)findViewById(R.id.str_name_def_w);
        _txtDefBet_w = (TextView)findViewById(R.id.str_bet_def_w);
        
        
		_tabSelBet = (CTab)findViewById(R.id.ctabselbet);
		_tabSelBet.setBackgroundColor(0x00ffff);
		
		// Cells are added at indexes 0 and 1; the second addTab call passes four extra values,
		// -10, 0, 0, 0, that the first does not.
		_betSelCell_b = new CBetSelCell(_tabSelBet, _tabSelBet.getContext(), CBetSelCell.MODE_BLACK);
		_betSelCell_b.setTextNameLv("젊은언니 7단*");
		_betSelCell_b.setTextBet("2.5배");
		_tabSelBet.addTab(0, _betSelCell_b, SIZ_TABSEL_W, SIZ_TABSEL_H);
		
		_betSelCell_w = new CBetSelCell(_tabSelBet, _tabSelBet.getContext(), CBetSelCell.MODE_WHITE);
        _betSelCell_w.setTextNameLv("sampleuser 7단*");
        _betSelCell_w.setTextBet("1.7배");
        _tabSelBet.addTab(1, _betSelCell_w, SIZ_TABSEL_W, SIZ_TABSEL_H, -10,0,0,0);
        
		_txtBetPoint = (TextView)findViewById(R.id.str_bet_pt);
		_txtBetPoint.setBackgroundColor(0x00ffff);
		
		_bt_retry = (Button)findViewById(R.id.bt_retry);
		_bt_retry.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// These calls run after every field above is assigned, so their null checks pass and the
		// starting text set earlier, for example "789,000점", is replaced, here by
		// "1,234,567,890점".
		setLeftPt(1234567890);
		setRightPt( 100000000 );
		setTxtNameLv_B("젊은남자 7단*");
		setTxtNameLv_W("demouser 7단*");
		setTextBet_B("3.0배");
		setTextBet_W("2.2배");
		setMyPt(1114567890);
		setBetPt(1234567890);
    }
	
	/**
	 * Writes the same text to the plain black name view and to the black selection cell; if either
	 * is still null, neither is updated, so the two never disagree.
	 */
	public void setTxtNameLv_B( String txt )
	{
		if( _txtDefNameLv_b != null && _betSelCell_b != null )
		{
			_txtDefNameLv_b.setText( txt );
			_betSelCell_b.setTextNameLv( txt );
		}
	}
	
	public void setTxtNameLv_W( String txt )
	{
		if( _txtDefNameLv_w != null && _betSelCell_w != null )
		{
			_txtDefNameLv_w.setText( txt );
			_betSelCell_w.setTextNameLv( txt );
		}
	}
	
	public void setTextBet_B( String txt )
	{
		if( _txtDefBet_b != null && _betSelCell_b != null )
		{
			_txtDefBet_b.setText( txt );
			_betSelCell_b.setTextBet( txt );
		}
	}
	
	public void setTextBet_W( String txt )
	{
		if( _txtDefBet_w != null && _betSelCell_w != null )
		{
			_txtDefBet_w.setText( txt );
			_betSelCell_w.setTextBet( txt );
		}
	}
	
	/**
	 * Groups digits in threes from the right: scanning 1234567 backwards, a comma is prepended
	 * after every third digit, giving "1,234,567", then "pt" is appended; fewer than four digits
	 * get no comma.
	 */
	public void setBetPt(long pt)
	{
		if( _txtBetPoint != null )
		{
			String strPt = pt + "";
			String strTmp = "";
			int cntCma = 0;
			
			for( int i=strPt.length()-1; i>=0; i-- )
			{
				if( cntCma >= 3 )
				{
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				
				cntCma++;
				strTmp = strPt.charAt( i ) + strTmp;
			}	
			
			_txtBetPoint.setText( strTmp + "pt" );
		}
	}
	
	/**
	 * Same right-to-left grouping as setBetPt but with no suffix, so 1114567890 shows as
	 * "1,114,567,890".
	 */
	public void setMyPt(long pt)
	{
		if( _txtMyPoint != null )
		{
			String strPt = pt + "";
			String strTmp = "";
			int cntCma = 0;
			
			for( int i=strPt.length()-1; i>=0; i-- )
			{
				if( cntCma >= 3 )
				{
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				
				cntCma++;
				strTmp = strPt.charAt( i ) + strTmp;
			}	
			
			_txtMyPoint.setText( strTmp );
		}
	}
	
	/**
	 * Same digit grouping with "점" appended; 100000000 becomes "100,000,000점".
	 */
	public void setLeftPt(long pt)
	{
		if( _txtLeftPoint != null )
		{
			String strPt = pt + "";
			String strTmp = "";
			int cntCma = 0;
			
			for( int i=strPt.length()-1; i>=0; i-- )
			{
				if( cntCma >= 3 )
				{
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				
				cntCma++;
				strTmp = strPt.charAt( i ) + strTmp;
			}
				
			_txtLeftPoint.setText( strTmp + "점" );
		}
	}
	
	/**
	 * Mirror of setLeftPt for the right label.
	 */
	public void setRightPt(long pt)
	{
		if( _txtrightPoint != null )
		{
			String strPt = pt + "";
			String strTmp = "";
			int cntCma = 0;
			
			for( int i=strPt.length()-1; i>=0; i-- )
			{
				if( cntCma >= 3 )
				{
					strTmp = "," + strTmp;
					cntCma = 0;
				}
				
				cntCma++;
				strTmp = strPt.charAt( i ) + strTmp;
			}
				
			_txtrightPoint.setText( strTmp + "점" );
		}
	}
	
	//for lifecycle
	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity to COroBaduk.__setTopActivity on every resume, then finishes at
		// once if CNetwork reports no connection, so the screen is not kept open without a server
		// link.
		COroBaduk.__setTopActivity(this, true);
		if (!CNetwork.getInstance().isConnected()) {
			finish();
		}
	}

	/**
	 * Subtitle is built as "[ label: count ]" from the CUserMgr user count; with label "Total" and
	 * 12 users it reads "[ Total: 12 ]".
	 */
	void updateTitle() {
		int count = CUserMgr.getInstance().count();
		String tit = CUtils.localString(R.string.TIT_LOBBY, "대기실");
		String sub = "[ " + CUtils.localString(R.string.L_TOTAL, "전체") + ": " + count + " ]";
		_titleBar.setTitle(tit, sub);
		setTitleText(tit);
	}

	/**
	 * Only the index equal to CMyInfo._IUID, or -1, opens CGameInfoView with a callid extra of 0;
	 * every other index does nothing.
	 */
	public void onSelectedItem(int idx) {
		if (idx == CMyInfo._IUID || idx == -1) { // my info
			Intent intent = new Intent(this, CGameInfoView.class);
			intent.putExtra("callid", 0);
			startActivity(intent);
		}
	}

	public void evtHis() {
		Intent intent = new Intent(this, CBettingHisView.class);
		startActivity(intent);
	}
	
	//network events
	public void net_onOpen(int errCode) {
		super.net_onOpen(errCode);
	}

	/**
	 * Unpacks the packet header to read PktKind, but the switch has only a default branch, so
	 * every packet kind returns without further handling.
	 */
	public void net_handleData(byte[] pkt) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(pkt);
		switch(h.PktKind) {
		default:
			return;
		}
	}

	public void net_handleUI(int kind) {
	}

	void loadData() {
	}

	public void net_onClose() {
		super.net_onClose();
	}

	/**
	 * Unlike net_onClose, a forced close also finishes the activity after the base handling.
	 */
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
		finish();
	}
	
}
