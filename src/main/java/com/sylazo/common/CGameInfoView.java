/*
 * Shows game or player details as label and value rows in a CGameInfoViewList under a title bar
 * whose left button closes the screen. onCreate reads the "callid" and "type" extras and picks one
 * filler: call id 0 shows the player's own record from CMyInfo, 1 shows a saved game from Intent
 * extras, and 2 shows a live game from extras. Each filler sets the title, empties the list and
 * then adds rows in display order, with labels from CUtils.localString. setGameInfo fills the same
 * kind of rows from its arguments instead of the Intent.
 */
package com.sylazo.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylazo.CBaseActivity;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

public class CGameInfoView extends CBaseActivity {
	
	public CTitleBar				_titleBar = null;
	public CGameInfoViewList		_list = null;		    				
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.cgameinfoview);
        String lb = CUtils.localString(R.string.BTN_PREV, "이전");
        _titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
        // The left button ends the activity.
        _titleBar.setLeftButton(lb,0, new View.OnClickListener(){
        		@Override
        		public void onClick(View arg0) {
        			finish();
        		}
        });
        _list = (CGameInfoViewList)findViewById(R.id.cgameinfoviewlist);

        
	    // Both extras default to 0, so an Intent without them shows the player's own info.
	    int type   = getIntent().getIntExtra("type", 0);
	    int call_id= getIntent().getIntExtra("callid", 0);
	    
	    switch (call_id) {
	    	case 0: setMyInfo(); 		break;
	    	// Call id 1 with type 0 uses setGiboInfo; any other type uses setMyGiboInfo. Call ids
	    	// other than 0, 1 and 2 leave the list empty.
	    	case 1: if (type == 0)
	    				setGiboInfo();
	    			else
	    				setMyGiboInfo();
	    			break;
	    	case 2:
	    		setLiveInfo(); 		break;
	    	default: break;
	    }
	}
	
	@Override protected void onResume() {
		super.onResume();
    }
	
	public void SetTitle(String msg) {
		// The title is set only when the title bar was found; the second argument to setTitle is
		// an empty string.
		if (_titleBar != null) {
			_titleBar.setTitle(msg, "");
			setTitleText(msg);
		}
	}
	
	public void AddList(int _nkey, String _left, String _right) {
		// Ignored when the list view is missing.
		if (_list != null) {
			_list.AddList(_nkey, _left, _right);
		}
	}
	
	public void setMyInfo() {
		String title = CUtils.localString(R.string.TIT_MYINFO, "나의 정보");
		SetTitle(title);

		String id   = CMyInfo._dbi.Name;
		String nick = CMyInfo._dbi.Nick;
		String rank, state;
		String wstr, lstr;
		String wc, lc;
		
		// Masking with 0xFF keeps the value in 0 to 255 before it is turned into rank text; for
		// example 300 becomes 44.
		int lvl = (int)CMyInfo._Glvl & 0xFF;
		rank = CUtils.glvl2str(lvl);
		
		//유저 레벨 표시
		state = CMyInfo.getMyState2();
		
		wstr = CUtils.localString(R.string.MSG_WIN, "승");
		lstr = CUtils.localString(R.string.MSG_LOSE, "패");
		wc = String.valueOf((int)CMyInfo._Twgm);
		lc = String.valueOf((int)CMyInfo._Tlgm);
		// Win and loss counts are joined with their localized suffixes, e.g. 12 wins and 5 losses
		// give "12" + win text + " 5" + loss text.
		String Tot = wc + wstr +" "+ lc + lstr;

		
		//Rank Point
		String rpoint = String.valueOf(CMyInfo._RPnt);

		// Emptying first keeps repeated calls from stacking rows; keys run 1 to 6 in display
		// order.
		_list.removeAll();
		_list.AddList(1, CUtils.localString(R.string.LAB_GID, "아이디"), id);
		_list.AddList(2, CUtils.localString(R.string.LAB_GNICK, "대화명"), nick);
		_list.AddList(3, CUtils.localString(R.string.LAB_GLVL, "기력"), rank);
		_list.AddList(4, CUtils.localString(R.string.LAB_GUSER_LEVEL, "회원등급"), state);
		
		_list.AddList(5, CUtils.localString(R.string.LAB_GTOTAL_SCORE, "총전적"), Tot);
		_list.AddList(6, "RP", rpoint);
	}
	
	public void setGameInfo(String _title, String _hand5, String _time, String _black, String _white, String _win) {
		String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보");
		SetTitle(title);

		// removeAll comes before the rows so the six new rows replace whatever was shown.
		_list.removeAll();
		String black = CUtils.localString(R.string.MSG_BLACK, "흑");
		String white = CUtils.localString(R.string.MSG_WHITE, "백");
		_list.AddList(1, CUtils.localString(R.string.INF_TITLE_0, "대국실"), _title);
		_list.AddList(2, black, _black);
		_list.AddList(3, white, _white);
		_list.AddList(4, CUtils.localString(R.string.LAB_GRULE, "대국조건"), _hand5);
		_list.AddList(5, CUtils.localString(R.string.INF_TITLE_2, "초읽기"), _time);
		_list.AddList(6, CUtils.localString(R.string.LAB_GRESULT, "대국결과"), _win);
	}
	public void setLiveInfo() {
		String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보");
		SetTitle(title);

		// getStringExtra returns null for a missing key; those values are handed to the list as
		// they are.
		Intent intent = getIntent();
		String tit    = intent.getStringExtra("TIT");
		String han    = intent.getStringExtra("HAN");
		String tim    = intent.getStringExtra("TIM");
		String bna    = intent.getStringExtra("BNA");
		String wna    = intent.getStringExtra("WNA");
		String res    = intent.getStringExtra("RES");
		String baset  = intent.getStringExtra("BASET");
		
		// Seven rows keyed 1 to 7, with the base time placed before the countdown row.
		_list.removeAll();
		_list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"), tit);
		_list.AddList(2, CUtils.localString(R.string.MSG_BLACK, "흑"), bna);
		_list.AddList(3, CUtils.localString(R.string.MSG_WHITE, "백"), wna);
		_list.AddList(4, CUtils.localString(R.string.LAB_GRULE, "대국조건"), han);
		_list.AddList(5, CUtils.localString(R.string.RUL_TITLE_6, "기본시간"), baset);
		_list.AddList(6, CUtils.localString(R.string.INF_TITLE_2, "초읽기"), tim);
		_list.AddList(7, CUtils.localString(R.string.LAB_GRESULT, "대국결과"), res);
	}

	public void setGiboInfo() {
		Intent intent = getIntent();
	    // type is read again here because it controls whether the title row appears.
	    int type      = intent.getIntExtra("type", 0);
		
		String _TE = intent.getStringExtra("_TE");
		String _RD = intent.getStringExtra("_RD");
		String _PC = intent.getStringExtra("_PC");
		String _TM = intent.getStringExtra("_TM");
		String _LT = intent.getStringExtra("_LT");
		String _LC = intent.getStringExtra("_LC");
		String _KO = intent.getStringExtra("_KO");
		String _RE = intent.getStringExtra("_RE");
		String _PB = intent.getStringExtra("_PB");	
		String _BR = intent.getStringExtra("_BR");
		String _PW = intent.getStringExtra("_PW");
		String _WR = intent.getStringExtra("_WR");
		String _GK = intent.getStringExtra("_GK");
		String _TC = intent.getStringExtra("_TC");

		int    handi = intent.getIntExtra("handi", 0);
		String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보");
		SetTitle(title);

		_list.removeAll();
	
		String tit = "";
		// Player text is the name followed by the bracketed rank, e.g. _PB "P1" and _BR "2k" give
		// "P1 [2k]"; string concatenation turns a missing extra into the text null.
		String black = _PB +" ["+_BR+"]";
		String white = _PW +" ["+_WR+"]";
		
		// The game title row is added only for type 0; every row in this method uses key 1.
		if (type == 0)
			_list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"), _TE);
		_list.AddList(1, CUtils.localString(R.string.INF_TITLE_DATE, "날짜"), _RD);
		_list.AddList(1, CUtils.localString(R.string.MSG_BLACK, "흑"), black);
		_list.AddList(1, CUtils.localString(R.string.MSG_WHITE, "백"), white);
		// When _lang is 2 the raw _KO text is used as the condition; otherwise the handicap number
		// picks the label.
		if (CMyInfo._lang == 2)
			tit = _KO;
		else {
			// handi 0 appends _KO with the MSG_JEOM unit in parentheses, e.g. _KO "6.5" gives the
			// RUL_HANDI_0 text + " (6.5" + unit + ")"; handi 1 appends the no-handicap text; 2 to
			// 8 use their own labels, and any other value, negatives included, falls to the
			// RUL_HANDI_9 label.
			if (handi == 0) {
				tit = CUtils.localString(R.string.RUL_HANDI_0, "호선");
				tit = tit +" ("+ _KO +CUtils.localString(R.string.MSG_JEOM, "점") +")";
			} else if (handi == 1) {
				tit = CUtils.localString(R.string.RUL_HANDI_1, "정선");
				tit = tit +" ("+ CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음") +")";
			} else if (handi == 2)
				tit = CUtils.localString(R.string.RUL_HANDI_2, "2점 접");
			else if (handi == 3)
				tit = CUtils.localString(R.string.RUL_HANDI_3, "3점 접");
			else if (handi == 4)
				tit = CUtils.localString(R.string.RUL_HANDI_4, "4점 접");
			else if (handi == 5)
				tit = CUtils.localString(R.string.RUL_HANDI_5, "5점 접");
			else if (handi == 6)
				tit = CUtils.localString(R.string.RUL_HANDI_6, "6점 접");
			else if (handi == 7)
				tit = CUtils.localString(R.string.RUL_HANDI_7, "7점 접");
			else if (handi == 8)
				tit = CUtils.localString(R.string.RUL_HANDI_8, "8점 접");
			else
				tit = CUtils.localString(R.string.RUL_HANDI_9, "9점 접");
		}
		_list.AddList(1, CUtils.localString(R.string.LAB_GRULE, "대국조건"), tit);
		_list.AddList(1, CUtils.localString(R.string.RUL_TITLE_6, "기본시간"), _TM);
		
		// Countdown row: with _lang 2 the values are only joined by a space; otherwise each gets
		// its unit, e.g. _LT "30" and _LC "3" give "30" + RUL_TICKT_0 text + " 3" + RUL_TICKC_0
		// text.
		if (CMyInfo._lang == 2) {
			tit = _LT +" "+ _LC;
		}
		else {
			String t0 = CUtils.localString(R.string.RUL_TICKT_0, "초");
			String t1 = CUtils.localString(R.string.RUL_TICKC_0, "회");
			tit = _LT + t0 +" "+ _LC + t1;
		}
		_list.AddList(1, CUtils.localString(R.string.RUL_TITLE_7, "초읽기시간"), tit);
		_list.AddList(1, CUtils.localString(R.string.LAB_GRESULT, "대국결과"), _RE);
	}
	/**
	 * Builds the same rows as setGiboInfo, but the condition and countdown always use localized
	 * labels with no _lang branch, and the base time gets a unit suffix.
	 */
	public void setMyGiboInfo() {
		Intent intent = getIntent();
	    int type      = intent.getIntExtra("type", 0);
	    
		String _TE = intent.getStringExtra("_TE");
		String _RD = intent.getStringExtra("_RD");
		String _PC = intent.getStringExtra("_PC");
		String _TM = intent.getStringExtra("_TM");
		String _LT = intent.getStringExtra("_LT");
		String _LC = intent.getStringExtra("_LC");
		String _KO = intent.getStringExtra("_KO");
		String _RE = intent.getStringExtra("_RE");
		String _PB = intent.getStringExtra("_PB");	
		String _BR = intent.getStringExtra("_BR");
		String _PW = intent.getStringExtra("_PW");
		String _WR = intent.getStringExtra("_WR");
		String _GK = intent.getStringExtra("_GK");
		String _TC = intent.getStringExtra("_TC");

		int    handi = intent.getIntExtra("handi", 0);

		String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보");
		SetTitle(title);

		_list.removeAll();
	
		String tit = "";
		String black = _PB +" ["+_BR+"]";
		String white = _PW +" ["+_WR+"]";
		
		if (type == 0)
			_list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"), _TE);
		_list.AddList(1, CUtils.localString(R.string.INF_TITLE_DATE, "날짜"), _RD);
		_list.AddList(1, CUtils.localString(R.string.MSG_BLACK, "흑"), black);
		_list.AddList(1, CUtils.localString(R.string.MSG_WHITE, "백"), white);
		// The handicap mapping matches setGiboInfo: 0 and 1 add details in parentheses, 2 to 8 map
		// directly, and anything else gives the RUL_HANDI_9 label.
		if (handi == 0) {
			tit = CUtils.localString(R.string.RUL_HANDI_0, "호선");
			tit = tit +" ("+ _KO +CUtils.localString(R.string.MSG_JEOM, "점") +")";
		} else if (handi == 1) {
			tit = CUtils.localString(R.string.RUL_HANDI_1, "정선");
			tit = tit +" ("+ CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음") +")";
		} else if (handi == 2)
			tit = CUtils.localString(R.string.RUL_HANDI_2, "2점 접");
		else if (handi == 3)
			tit = CUtils.localString(R.string.RUL_HANDI_3, "3점 접");
		else if (handi == 4)
			tit = CUtils.localString(R.string.RUL_HANDI_4, "4점 접");
		else if (handi == 5)
			tit = CUtils.localString(R.string.RUL_HANDI_5, "5점 접");
		else if (handi == 6)
			tit = CUtils.localString(R.string.RUL_HANDI_6, "6점 접");
		else if (handi == 7)
			tit = CUtils.localString(R.string.RUL_HANDI_7, "7점 접");
		else if (handi == 8)
			tit = CUtils.localString(R.string.RUL_HANDI_8, "8점 접");
		else
			tit = CUtils.localString(R.string.RUL_HANDI_9, "9점 접");
		
		_list.AddList(1, CUtils.localString(R.string.LAB_GRULE, "대국조건"), tit);

		// _TM "10" becomes "10 " followed by the RUL_BASET_0 unit.
		tit = _TM + " " + CUtils.localString(R.string.RUL_BASET_0, "분");
		_list.AddList(1, CUtils.localString(R.string.RUL_TITLE_6, "제한시간"), tit);
		String t0 = CUtils.localString(R.string.RUL_TICKT_0, "초");
		String t1 = CUtils.localString(R.string.RUL_TICKC_0, "회");
		tit = _LT + t0 +" "+ _LC + t1;
		_list.AddList(1, CUtils.localString(R.string.RUL_TITLE_7, "초읽기시간"), tit);

		_list.AddList(1, CUtils.localString(R.string.LAB_GRESULT, "대국결과"), _RE);
	}
}
