package com.sylazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CScheduler;
import com.sylazo.base.CSoundMgr;
import com.sylazo.base.CUtils;
import com.sylazo.control.CAcIndicator;
import com.sylazo.control.CTitleBar;
import com.sylazo.games.CGamesView;
import com.sylazo.gibo.CGiboCategory;
import com.sylazo.live.CLiveBoard;
import com.sylazo.lobby.CBettingView;
import com.sylazo.lobby.CLobbyView;
import com.sylazo.lobby.CRoomMaker;
import com.sylazo.login.CLogin;
import com.sylazo.mygibo.CGiboStorage;
import com.sylazo.network.CNetwork;
import com.sylazo.network.CNetworkDB;
import com.sylazo.news.CNewsView;
import com.sylazo.problems.CProbCategory;
import com.sylazo.servers.CServerSelector;
import com.sylazo.setting.CSetting;

/**
 * Launcher and home menu, at the bottom of the task for the whole run. Also the app-wide hub: the
 * root activity every preference goes through, the current top screen and the one below it, the
 * main-thread handler and the busy indicator.
 */
public class COroBaduk extends CBaseActivity {
	private static COroBaduk _root = null;
	/** Read from the scheduler thread. */
	private static volatile CBaseActivity _top = null;
	private static volatile CBaseActivity _parent = null;
	private static volatile CBaseActivity _netAct = null;
	
	/** Handler on the main looper; exists before any screen, so timers can post at any time. */
	public static Handler __gHandler = new Handler(Looper.getMainLooper());
	
	private CTitleBar _titleBar = null;
	
	public static COroBaduk __getRootActivity() {
		return _root;
	}
	
	/**
	 * Registers act as the current top. When act differs from the current top, the old top
	 * becomes the parent; registering the same act again keeps the parent.
	 * @param receivesNet
	 * true: act also receives the network callbacks (__getNetAct). false keeps the screen below
	 * as the receiver, for pickers over a network screen.
	 */
	public static void __setTopActivity(CBaseActivity act, boolean receivesNet) {
		if(act != _top) {
			_parent = _top;
			_top = act;
		}
		if(receivesNet)
			_netAct = act;
	}
	
	public static CBaseActivity __getTopAct() {
		return _top;
	}
	
	public static Activity __getTopActivity() {
		return _top;
	}
	
	/**
	 * Screen that was top before the current one.
	 */
	public static CBaseActivity __getParentAct() {
		return _parent;
	}
	
	/**
	 * Last screen registered with __setTopActivity(act, true): the one that gets net_* events.
	 */
	public static CBaseActivity __getNetAct() {
		return _netAct;
	}
	
	public static void __start_nipp(Activity owner, String msg) {
		CAcIndicator.getInstance().start(owner, msg);
	}
	
	/**
	 * Harmless when nothing shows.
	 */
	public static void __stop_nipp() {
		CAcIndicator.getInstance().stop();
	}
	
	/**
	 * State reported by CLogin: SYS_FOREGROUND when the user left it with Back.
	 */
	public void setSysState(int s) {
		CMyInfo._state = s;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The root must be set before any preference, sound or metric is touched.
		_root = this;
		CSetting.setRootAct(this);
		// This build carries the Korean texts.
		CSetting.setLang(CSetting.eLang.LANG_KR);
		CSetting.loadSetting();
		CSetting.loadLocalSavSettings();
		CSoundMgr.getInstance().loadSoundRes();
		CDBHandler.getInstance().openDB();
		
		setContentView(R.layout.corobaduk);
		
		String title = CUtils.localString(R.string.H_HOME, "샘플바둑");
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setTitle(title, "");
		setTitleText(title);
		
		setLabel(R.id.home_games, CUtils.localString(R.string.H_GAMES, "대국실"));
		setLabel(R.id.home_lobby, CUtils.localString(R.string.TIT_LOBBY, "대기실"));
		setLabel(R.id.home_roommaker, CUtils.localString(R.string.H_ROOM_MAKE, "방 만들기"));
		setLabel(R.id.home_live, CUtils.localString(R.string.H_LIVE, "생중계"));
		setLabel(R.id.home_betting, CUtils.localString(R.string.H_BETTING, "베팅정보"));
		setLabel(R.id.home_gibo, CUtils.localString(R.string.TIT_GIBO, "기보감상"));
		setLabel(R.id.home_mygibo, CUtils.localString(R.string.TIT_MY_STORAGE, "내기보함"));
		setLabel(R.id.home_problems, CUtils.localString(R.string.H_PROBLEMS, "사활문제"));
		setLabel(R.id.home_news, CUtils.localString(R.string.H_NEWS, "바둑뉴스"));
		setLabel(R.id.home_servers, CUtils.localString(R.string.H_SERVERS, "서버이동"));
		setLabel(R.id.home_setting, CUtils.localString(R.string.H_SETTING, "환경설정"));
		
		new CSetting.CVerChkAsyncTask().start(this);
	}
	
	void setLabel(int id, String s) {
		((Button)findViewById(id)).setText(s);
	}
	
	/**
	 * Opens CLogin while the user has not logged in. Coming back from it with Back (state
	 * SYS_FOREGROUND) keeps the home once instead of opening it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		__setTopActivity(this, true);
		
		if(!CMyInfo.didIdentified()) {
			if(CMyInfo._state == CMyInfo.SYS_FOREGROUND) {
				CMyInfo._state = CMyInfo.SYS_NORMAL;
			} else {
				startActivity(new Intent(this, CLogin.class));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A destroy for a configuration change keeps the session.
		if(isFinishing()) {
			CScheduler.getInstance().stop();
			CNetwork.getInstance().close();
			CNetworkDB.getInstance().close();
			CSoundMgr.getInstance().close();
		}
		super.onDestroy();
	}
	
	//--------------------------------------------------------------------------------------------
	// Home menu; entries that need the game server are refused in single mode.
	//--------------------------------------------------------------------------------------------
	void open(Class<?> c) {
		startActivity(new Intent(this, c));
	}
	
	public void onClickGames(View v) {
		if(CMyInfo.canAccess3()) open(CGamesView.class);
	}
	
	public void onClickLobby(View v) {
		if(CMyInfo.canAccess3()) open(CLobbyView.class);
	}
	
	public void onClickRoomMaker(View v) {
		if(CMyInfo.canAccess3()) open(CRoomMaker.class);
	}
	
	/**
	 * Joins the commentary broadcast (slot 0); the home knows no player names, so they are empty.
	 */
	public void onClickLive(View v) {
		if(CMyInfo.canAccess3()) {
			Intent in = new Intent(this, CLiveBoard.class);
			in.putExtra("slot", 0);
			in.putExtra("bname", "");
			in.putExtra("wname", "");
			startActivity(in);
		}
	}
	
	public void onClickBetting(View v) {
		if(CMyInfo.canAccess3()) open(CBettingView.class);
	}
	
	public void onClickGibo(View v) {
		open(CGiboCategory.class);
	}
	
	public void onClickMyGibo(View v) {
		open(CGiboStorage.class);
	}
	
	public void onClickProblems(View v) {
		open(CProbCategory.class);
	}
	
	public void onClickNews(View v) {
		open(CNewsView.class);
	}
	
	public void onClickServers(View v) {
		if(CMyInfo.canAccess3()) open(CServerSelector.class);
	}
	
	public void onClickSetting(View v) {
		open(CSetting.class);
	}
}
