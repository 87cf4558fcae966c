/*
 * Holds the signed-in user's session in static fields that the whole app shares: the member and
 * server-list packets unpacked from the server, the level and win/loss counters, the chosen server
 * index and the language. Login handlers pass packet bodies to setDbInfo, setDbInfo2, setMyInfo or
 * setGuestInfo. getMyKind then derives a membership tier from the login type, language, user kind
 * and paid-until date. The access checks, server selection and status labels all branch on that
 * tier. Small values such as the account, data versions, puzzle positions and the last game server
 * with its save time persist in SharedPreferences files opened through the root activity.
 */
package com.sylazo.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.common.CMessageBox;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Almost everything is static. Only getMyInfo and getEncodingByLang need an instance.
 */
public class CMyInfo
{
	/**
	 * _lang is compared against these four codes to choose server caps, access rules, operator
	 * names and membership labels.
	 */
	public static final int LANG_KOREAN = 0;
	public static final int LANG_SIMPIFIED_CHINESE = 1;
	public static final int LANG_JAPAN = 2;
	public static final int LANG_ENGLISH = 3;

	public static final int TYPE_TAB   = 0;
	public static final int TYPE_TV    = 1;

	public static final int MODE_HD_KR_ORO     = -1;
	public static final int MODE_HD_JP_UGEN_TAB     = 0;
	public static final int MODE_HD_JP_NEC_TAB      = 1;
	public static final int MODE_TV_KR_ORO 		= 2;
	public static final int MODE_TV_KR_ORO_LGUPLUS 	= 3;
	public static final int MODE_TV_JP_UGEN_HIKARI	= 4;

	/**
	 * State codes; both _state and _modeDev start at SYS_NORMAL.
	 */
	public static final int SYS_NORMAL     = 0;
	public static final int SYS_STARTUP    = 1;
	public static final int SYS_BACKGROUND = 2;
	public static final int SYS_FOREGROUND = 3;
	public static final int SYS_EXIT       = 4;
	public static final int SYS_SYNC       = 5; // 각종 동기화 처리
	public static final int SYS_RUNNING    = 6; // 앱이 실행중

	/**
	 * Feature ids for canAccess, canAccessNoMsg and canAccess2. The values are not in declaration
	 * order (14, 15 and 16 appear late), so the switches match them by value only.
	 */
	public static final int FUNC_DAEGUK_WATCH = 1;			//대국 시청
	public static final int FUNC_CHAT_VIEW = 2;
	public static final int FUNC_CHATTING = 3;
	public static final int FUNC_INVITE_AUTOMA = 4;
	public static final int FUNC_INVITE_MANUAL = 5;
	public static final int FUNC_SERVER_CHANGE = 6;
	public static final int FUNC_LIVEPS_WATCH = 7;			//생중계 LivePS
	public static final int FUNC_LIVEAS_WATCH = 8;
	public static final int FUNC_LIVEPC_WATCH = 9;
	public static final int FUNC_LIVEPC_COMMENT_WATCH = 15;	//라이브 PC 관전자 답글 보기
	public static final int FUNC_GIBO_SAVING = 10;			//기보 Save
	public static final int FUNC_CHATTING_RSV = 16;
	public static final int FUNC_ROOM_MAKE = 17;
	public static final int FUNC_CALL_OPERATOR = 18;
	public static final int FUNC_VIEW_SERVERGIBO = 19;		// 서버 기보 보기 
	public static final int FUNC_SET_DETAIL_RULE = 20;
	public static final int FUNC_VIEW_PROGIBO = 14;
	
	/**
	 * These two features are limited by count through canAccess2. Below tier 2 a count of 3 passes
	 * and 4 is refused.
	 */
	public static final int FUNC_ANALYSIS = 11;
	public static final int MAX_ANALYSIS_COUNT = 3;
	public static final int FUNC_CANPUT = 12;
	public static final int MAX_CANPUT_COUNT = 3;
	public static final int FUNC_VIEW_PROBLEMS = 13;

	/**
	 * These are computed in int arithmetic and then widened to long. The day value, 86,400,000,
	 * still fits in an int.
	 */
	public static final long _millisecondsPerDay = 1000 * 60 * 60 * 24;
	public static final long _millisecondsPerHour = 1000 * 60 * 60;
	public static final long _millisecondsPerMinute = 1000 * 60;
	/**
	 * Hours a saved game-server index stays valid in getGameServerIdx.
	 */
	public static final long _inithour = 2;

	public static int _stone;
	public static int _Slot;
	public static int _type = TYPE_TAB;
	public static int _gmode;
	public static int _lang = LANG_KOREAN;
	public static int _Grade = 0;
	public static int _GReq = 0;
	public static int _state = SYS_NORMAL;
	public static char _IUID = 0;
	public static byte _CUID = 0;
	/**
	 * A signed byte. Every use masks it with & 0xff so CUtils receives a value from 0 to 255.
	 */
	public static byte _Glvl;       // 물리적인 단위(급수라고 볼 수 있음)
	public static int _Golvl;       // 논리적인 단위(바둑레벨)
	/**
	 * Stays -1 until setMyInfo or setGuestInfo sets it to 1. A value of 0 makes isSingleMode true,
	 * which forces getMyKind to 0 and makes canAccess3 refuse.
	 */
	public static int _identy = -1; // 싱글접속 0, 멀티접속 1, 최초 -1
	/**
	 * These char counters are incremented by updateRecord and, being unsigned 16-bit, wrap from
	 * 65535 back to 0.
	 */
	public static char _Twgm = 0;   // total win
	public static char _Tlgm = 0;   // total lose
	public static char _Tegm = 0;   // total equal
	public static int _modeDev = SYS_NORMAL;

	public static boolean _isevent = false; 

	public static long _RPnt = 0; 
	public static int _groom;

	/**
	 * Unpacked in place by setDbInfo. Guest login also writes Name, Nick and Lang into this same
	 * object.
	 */
	public static Protocol.TDBMOUIPkt _dbi = new Protocol.TDBMOUIPkt();

	// 기존 회원 정보와 별개의 서버 정보 관련 
	public static Protocol.TDBNowIPkt _dbi2 = new Protocol.TDBNowIPkt();

	/**
	 * Index into either _dbi2.Info or _dbi.ServI, depending on the caller. It is set by setServer
	 * and setGameServer and persisted by saveGameServerIdx.
	 */
	public static int _selServer = 0;
	public static int _selServer_loginMode = 0;
	public static String _curAddr = null;
	
	/**
	 * The W list serves chat type 1 and the G list serves types 2 and 3 in the chat helpers below.
	 */
	public static ArrayList<String> _arrayChatMsgW = new ArrayList<String>(); 
	public static ArrayList<String> _arrayChatMsgG = new ArrayList<String>(); 

	/**
	 * LOGIN_GUEST makes the nickname come from Name, the tier 0 and the flag come from _dbi.Lang.
	 */
	public static eLOGIN _loginS = eLOGIN.LOGIN_NONE;

	/**
	 * Wraps a Protocol.TMODURec. _open is not read by this class.
	 */
	public static class CTMODURec
	{
		/** 열기 여부*/
		boolean _open; 

		Protocol.TMODURec _ur; 

		/**
		 * Allocates a new record on each call, so earlier references returned by getTMODURecData
		 * keep their old data.
		 */
		public void setData(byte[] buff)
		{
			_ur = new Protocol.TMODURec();
			_ur.unpack(buff);
		}

		public void setData(Protocol.TMODURec ur)
		{
			// Stores the caller's object itself, so later changes the caller makes to it show
			// here.
			_ur = ur;
		}

		public byte[] getData()
		{
			// Returns a fresh zero-filled 2-byte array that does not depend on _ur.
			return new byte[2]; 
		}

		public Protocol.TMODURec getTMODURecData()
		{
			return _ur; 
		}
	}
	
	/** 사활 위치 저장
	 * @param type 컨트롤 타입, lv 바둑레벨, pos 위치
	 */
	public static void saveSahwalPos(int type, int lv, int pos){
		// The key joins type, "lv" and the level, so type 3 at level 12 is stored under "3lv12".
		// getSahwalPos must build the same key.
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("sahwalpos", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 
		edit.putInt(""+type+"lv"+lv, pos); 
		// commit writes synchronously before returning.
		edit.commit(); 
	}
	
	/** 사활 위치 가져오기
	 * @param type 컨트롤 타입, lv 바둑레벨 
	 */
	public static int getSahwalPos(int type, int lv){
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("sahwalpos", Context.MODE_PRIVATE);
		// Returns 0 when nothing has been saved for that type and level.
		return pref.getInt(""+type+"lv"+lv, 0);
	}
	
	/** 계정 저장 
	 * @param uid ID, pwd 비밀번호 
	 */
	public static void saveMyAccount(String uid, String pwd){
		Activity activity = COroBaduk.__getRootActivity(); 			
		// Both strings go into the "myAccount" file in one commit. getMyId and getMyPwd read them
		// back with "" as the default.
		SharedPreferences pref = activity.getSharedPreferences("myAccount", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 		
		edit.putString("uid", uid); 
		edit.putString("pwd", pwd); 
		edit.commit(); 
	}
	/** Sqlite 버전 저장
	 * @param ver 버전
	 */
	public static void saveSqliteDataVer(int ver){
		Activity activity = COroBaduk.__getRootActivity(); 			
		// "otherdata" holds both "ver_sql" and the "ver" string written by saveDataVer.
		SharedPreferences pref = activity.getSharedPreferences("otherdata", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 
		edit.putInt("ver_sql", ver); 
		edit.commit(); 
	}
	
	/** 바둑 데이터 버전 저장
	 * @param ver 버전
	 */
	public static void saveDataVer(String ver){
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("otherdata", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 
		edit.putString("ver", ver); 
		edit.commit(); 
	}
	
	/** 저장된 계정-아이디 가져오기
	 */
	public static String getMyId(){
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("myAccount", Context.MODE_PRIVATE); 
		// Returns "" when no account has been saved.
		return pref.getString("uid", ""); 
	}
	
	/** 저장된 계정-비밀번호 가져오기
	 */
	public static String getMyPwd(){
		Activity activity = COroBaduk.__getRootActivity(); 	
		SharedPreferences pref = activity.getSharedPreferences("myAccount", Context.MODE_PRIVATE); 
		return pref.getString("pwd", ""); 
	}
	
	/** Sqlite DB 버전 가져오기
	 */
	public static int getSqliteDataVer(){
		Activity activity = COroBaduk.__getRootActivity(); 			
		// Returns 0 when no version has been saved.
		return activity.getSharedPreferences("otherdata", Context.MODE_PRIVATE).getInt("ver_sql", 0);  
	}
	
	/** 바둑 Data 버전 가져오기
	 */
	public static String getDataVer(){
		Activity activity = COroBaduk.__getRootActivity(); 			
		return activity.getSharedPreferences("otherdata", Context.MODE_PRIVATE).getString("ver", "");  
	}
	
	/** 내 정보 셋팅 
	 * @param buff 패킷 바디정보  
	 */
	public static void setDbInfo(byte[] buff)
	{
		// Overwrites _dbi, then caches three of its fields. ParaB becomes _GReq, the counter that
		// updateGReq decrements.
		_dbi.unpack(buff); 
		_RPnt = _dbi.WRPnt; 
		_Grade = _dbi.Grade; 
		_GReq = _dbi.ParaB; 
	}
	
	/* 내 급수 리턴 */
	public static int getGrade()
	{
		return _Grade; 
	}
	
	// 내 정보 리턴
	public static Protocol.TDBMOUIPkt getDbInfo()
	{
		return _dbi; 
	}
	
	/** GameServer 정보 셋팅
	 * @param buff 패킷 바디정보  
	 */
	public static void setDbInfo2(byte[] buff)
	{
		// Must run before setGuestInfo, because that method reads the first entry of this packet.
		_dbi2.unpack(buff); 
	}

	// GameServer 정보 리턴
	public static Protocol.TDBNowIPkt getDbInfo2()
	{
		return _dbi2; 
	}

	public static void setGuestInfo(byte[] buff)
	{
		// Guest login fills the same statics as setMyInfo, but from a user packet.
		Protocol.TUserPacket lo = new Protocol.TUserPacket(); 
		
		lo.unpack(buff); 
		_identy = 1;
		_IUID = lo.IUID; 
		_CUID = lo.CUID; 
		// Guests get a fixed raw level of 25 instead of one taken from the packet. _Golvl is
		// converted from it in the same way as for members.
		_Glvl = 25; 
		_Twgm = lo.Twgm; 
		_Tlgm = lo.Tlgm; 
		_Tegm = lo.Tegm; 
		_Golvl = CUtils.GLvl2GoLv(_Glvl & 0xff); 
	
		// Writing the guest's names into the shared _dbi lets getMyName and getMyNick work
		// unchanged. getMyNick returns Name for guests.
		_dbi.Name = lo.Name; 
		_dbi.Nick = lo.Nick; 

		// The guest's language comes from the Flag of server entry 0 in _dbi2. getMyFlag returns
		// this value for guests.
		_dbi.Lang = _dbi2.Info[0].Flag; 

		_isevent = false; 
	}
	
	/** 내 정보 셋팅 
	 * @param buff 패킷 바디정보  
	 */
	public static void setMyInfo(byte[] buff)
	{
		// Unlike setGuestInfo, this leaves the names in _dbi and _isevent as they are.
		Protocol.TMOLogOKPkt lo = new Protocol.TMOLogOKPkt(); 
		
		lo.unpack(buff); 
		_identy = 1;
		_IUID = lo.IUID; 
		_CUID = lo.CUID; 		
		_Glvl = lo.Glvl;
		_Twgm = lo.Twgm; 
		_Tlgm = lo.Tlgm; 
		_Tegm = lo.Tegm; 
		_Golvl = CUtils.GLvl2GoLv(_Glvl & 0xff);
	}

	/** 사용자 정보 Name 넘겨줌
	 */
	public static String getMyName(){
		return _dbi.Name; 
	}
	
	/** 사용자 정보 Nick 넘겨줌 (게스트는 Name)
	 */
	public static String getMyNick(){
		// Guests have only a Name, so Nick is used only for LOGIN_USER and LOGIN_NONE.
		if(_loginS.is(eLOGIN.LOGIN_GUEST))
			return _dbi.Name;
		else
			return _dbi.Nick;
	}
	
	/** 사용자 정보 레벨 문자열 넘겨줌
	 */
	public static String getMyLevel(){
		return CUtils.glvl2str(_Glvl & 0xff);
	}

	/** 사용자 정보 문자열 리턴
	 */
	String getMyInfo()
	{
		// Builds "nick  level    <wins><win text> <losses><lose text>". Draws are not included.
		String user, sname, lose, win; 
		
		sname = getMyNick(); 
		win = CUtils.localString(R.string.MSG_WIN, ""); 
		lose = CUtils.localString(R.string.MSG_LOSE, ""); 

		user = sname + "  " +  CUtils.glvl2str(_Glvl & 0xff) + "    "+_Twgm+win+" "+_Tlgm+lose; 

		return user; 
	}
	
	/** 승패무에 따른 전적 업데이트
	 * @param w 1승, 2패, 3무
	 */
	public static void updateRecord(int w){
		// 1 adds a win, 2 a loss and 3 a draw. Any other value changes nothing.
		switch(w){
		case 1:
			_Twgm++; 
			break; 
		case 2:
			_Tlgm++; 
			break; 
		case 3:
			_Tegm++; 
			break; 
		default:
			break; 
		}
	}
	
	/* 현재 서버 이름 리턴
	 * boolean log true, false면 front server List 참조 
	 * */
	public static String getCurServerName(boolean log)
	{
		// A negative index returns null. With log true the name comes from the _dbi2 list,
		// otherwise from _dbi.ServI.
		if (_selServer < 0) return null;
		return (log) ? _dbi2.Info[_selServer].Name
					 : _dbi.ServI[_selServer].Name; 
	}
	
	/* 현재 서버 주소 리턴*/
	public static String getCurServerAddr(boolean log)
	{
		// Reads the same lists as getCurServerName, but has no negative check, so _selServer must
		// already be a valid index.
		return (log) ? _dbi2.Info[_selServer].Addr 
					 : _dbi.ServI[_selServer].Addr; 
	}
	
	/* s번째 이후에서 접속 가능한 인덱스 리턴*/
	public static void setServer(int s)
	{
		// Picks the first server from s onward with fewer than 2500 users. For counts [2600, 2400]
		// and s=0 it selects 1. If none qualifies, _selServer keeps its old value.
		for (int i=s; i<_dbi2.nServ; i++)
		{
			if (_dbi2.Info[i].NowU < 0x09c4) // 2500
			{
				_selServer = i; 
				break; 
			}
		}
	}
	
	/* 서버의 현재 접속 유저수 */
	public static int getServerCount(int s)
	{
		// s must be below _dbi2.nServ.
		return _dbi2.Info[s].NowU; 
	}
	
	/* 해당 flag 서버 개수*/
	public static int getServerCountByFlag(int flag){
		
		_dbi2 = getDbInfo2(); 
		int nCheckFlag=0;
		// Counts, among the first nServ entries, those whose Flag equals flag. Returns 0 when the
		// list is empty.
		for (int i=0; i<_dbi2.nServ; i++){
			if (_dbi2.Info[i].Flag == flag) {
				nCheckFlag++;
			}
		}
		return nCheckFlag;
	}
	
	public static int getServerNum(){
		Protocol.TDBNowIPkt dbi = getDbInfo2(); 
		// PktKind > 0 is taken as the sign that a server-list packet has been unpacked. Otherwise
		// the count is 0.
		if(dbi != null && dbi.PktKind > 0){
			return dbi.nServ;
		}
		return 0; 
	}

	/* si번째부터 접속자가 max 미만인 서버 idx 리턴, 없으면 마지막 서버 */
	public static int selectServer(int si, int max){
		// Returns 0 when there is no list. For counts [2100, 1900, 2600] with max 2000, si=0 gives
		// 1, while si=2 finds nothing and falls back to the last index, 2.
		int num = getServerNum(); 
		if(num == 0){
		   return 0; 
		}
		    
		int sel = -1; 
		
		for(int i=si; i<num; i++){
			if(getServerCount(i) < max){
				sel = i; 
				break; 
			}
		}

		if(sel < 0) sel = num-1; 

		return sel; 
	}
	
	public static void setGameServer(){
		// A saved index less than two hours old takes priority. It is cleared once applied, so it
		// is used only once.
		int sel = getGameServerIdx(); 
		if(sel >= 0){
			_selServer = sel; 
			clearGameServerIdx();
		}else{     	
			// sel starts at 0, so Chinese users above tier 1 and any unlisted language end on
			// server 0.
			sel = 0; 
			int k = getMyKind();
			      
			switch(_lang){
				case LANG_KOREAN:	//한국
					// Korean: tier 0 is capped at 2000 users and tier 1 at 2500. Higher tiers keep
					// the current server, except Grade 9 or 10, which use the 2500 cap and skip
					// server 0.
					if(k == 0){ //비회원
						sel = selectServer(_selServer, 0x07d0);    // 2000
					}else if(k == 1){ //무료회원
						sel = selectServer(_selServer, 0x09c4);    // 2500
					}else{
						if(_Grade == 9 || _Grade == 10){
							if (_selServer == 0) sel = selectServer(1, 0x09c4); //0번 서버는 건너뜀
							else sel = selectServer(_selServer, 0x09c4);
						}else{
							sel = _selServer;
						}
					}
					break; 
				case LANG_SIMPIFIED_CHINESE://중국
					if(k == 0 || k == 1){
						sel = selectServer(_selServer, 0x09c4);    // 2500
					}
					break; 
				// Japanese: tier 0 is capped at 2500 users and every other tier at 2900.
				case LANG_JAPAN:	//일본
					if(k == 0){
						sel = selectServer(_selServer, 0x09c4);    //2500
					}
					else{
						sel = selectServer(_selServer, 0x0b54);    //2900
					}
					break; 
				case LANG_ENGLISH:
					// English users keep the current server.
					sel = _selServer; 
					break; 
			}
		    
			// The result is stored directly. With the guard above, the saved-index path and this
			// path are exclusive.
			_selServer = sel; 
		}
	}
	
	/** 권한 없을 시 권한 없음 메시지 & false 반환
	 * @param func 기능 번호
	 */
	public static boolean canAccess(int func)
	{
		// Features without a case are allowed. Members (tier above 0) using English skip every
		// rule, while English guests (tier 0) are still checked.
		boolean res = true; 
		boolean show = true; 
		int access = getMyKind();
		if(access > 0 && _lang == LANG_ENGLISH){ //영어권 회원이면 모두 접근 가능
			res = true; 
		}else{
			switch(func){
			case FUNC_CHAT_VIEW:
				break; 
			// Chatting needs tier 2 or higher in Japanese and tier 1 or higher elsewhere.
			case FUNC_CHATTING:	//채팅 방
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
					}
				}else{
					if(access == 0) res = false; 
					else res = true; 
				}
				break; 
			case FUNC_INVITE_AUTOMA:
				if(access < 2){
					res = false; 
				}
				break; 
			case FUNC_INVITE_MANUAL:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
					}
				}else{
					if(access == 0){
						res = false; 
					}else{
						res = true; 
					}
				}
				break; 
			case FUNC_SERVER_CHANGE:
				if(access < 2){
					res = false; 
				}
				break; 
			case FUNC_LIVEPS_WATCH:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
					}
				}
				break; 
			case FUNC_LIVEAS_WATCH:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
					}
				}				
				break; 
			case FUNC_LIVEPC_WATCH:
				// Live PC watching needs tier 2 or higher except in Japanese and English.
				if(!(_lang == LANG_JAPAN || _lang == LANG_ENGLISH)){
					if(access < 2){
						res = false; 
					}
				}
				break; 
			// Record saving is always allowed outside Japanese. In Japanese, below tier 2 it is
			// refused without a popup.
			case FUNC_GIBO_SAVING:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
						show = false; 
					}
				}else{
					res = true; 
					show = false; 
				}
				break; 
			case FUNC_ROOM_MAKE:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
						show = true; 
					}
				}else{
					if(access == 0 ) res = false; 
					else res = true; 
				}
				break; 
			case FUNC_SET_DETAIL_RULE:
				// Detailed rule setting is refused silently below tier 2 in every language.
				if(access < 2){
					res = false; 
					show = false; 
				}break; 
			case FUNC_DAEGUK_WATCH:
				break; 
			case FUNC_CANPUT:
				break; 
			case FUNC_ANALYSIS:
				break; 
			case FUNC_VIEW_PROBLEMS:
				if(access < 2){
					res = false; 
				}
				break; 
			case FUNC_VIEW_PROGIBO:
				if(access < 2){
					res = false; 
				}
				break; 
			case FUNC_LIVEPC_COMMENT_WATCH:
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
					}
				}
				break; 
			case FUNC_CALL_OPERATOR:
				// Calling an operator is refused silently below tier 2 outside Japanese. In
				// Japanese it is always allowed.
				if(_lang != LANG_JAPAN){
					if(access < 2){
						res = false; 
						show = false; 
					}
				}
				break; 
			case FUNC_VIEW_SERVERGIBO:			// 서버 기보 보기 
				if(_lang == LANG_JAPAN){
					if(access < 2){
						res = false; 
						show = true; 
					}
				}
				break; 
			}

			// The popup appears only when access is refused and show is still true. The text is
			// loaded from the top activity.
			if(!res && show){
				String lstr = COroBaduk.__getTopActivity().getString(R.string.MSG_NO_ACCESS); 
				CMessageBox mb = new CMessageBox(4, 0, lstr); 
				mb.show(); 
			}
		
		}
		
		return res; 
	}
	
	/**팝업 메시지 없이 res만 리턴
	 * @param func 기능 번호
	 */
	public static boolean canAccessNoMsg(int func){
		// Applies the same rules as canAccess without any popup. One difference: manual invite
		// outside Japanese is allowed here even for tier 0.
		boolean res = true; 
		int access = getMyKind();
		if(access > 0 && _lang == LANG_ENGLISH){
			res = true;
		}else{
			switch(func){
				case FUNC_CHATTING:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false; 
						}
					}else{
						if(access == 0) res = false; 
						else res = true; 
					}
					break; 
				case FUNC_INVITE_AUTOMA:
					if(access < 2){
						res = false; 
					}
					break; 
				case FUNC_INVITE_MANUAL:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false; 
						}
					}else{
						res = true; 
					}
					break; 
				case FUNC_SERVER_CHANGE:
					if(access < 2){
						res = false; 
					}
					break; 
				case FUNC_LIVEPS_WATCH:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false; 
						}
					}
					break; 
				case FUNC_LIVEAS_WATCH:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false; 
							}
					}
					break; 
				case FUNC_LIVEPC_WATCH:
					if(!(_lang == LANG_JAPAN || _lang == LANG_ENGLISH)){
						if(access < 2){
							res = false;
						}
					}break; 
				case FUNC_GIBO_SAVING:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false; 
						}
					}else{
						res = true; 
					}
					break; 
				case FUNC_ROOM_MAKE:
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false;
						}
					}else{
						if(access == 0) res = false; 
						else res = true; 
					}
					break; 
					
				case FUNC_DAEGUK_WATCH:
					break; 

				case FUNC_SET_DETAIL_RULE:
					if(access < 2){
						res = false; 
					}
					break; 

				case FUNC_CALL_OPERATOR:
					if(_lang != LANG_JAPAN){
						if(access < 2){
							res = false;
						}
					}
					break; 

				case FUNC_VIEW_SERVERGIBO:			// 서버 기보 보기 
					if(_lang == LANG_JAPAN){
						if(access < 2){
							res = false;
						}
					}
					break; 

				case FUNC_VIEW_PROBLEMS:
				case FUNC_VIEW_PROGIBO:// 유료회원이상 사용 가능
					if(access < 2){
						res = false; 
					}
					break; 
					case FUNC_LIVEPC_COMMENT_WATCH:	//라이브 PC 관전자 답글 보기
						if(_lang == LANG_JAPAN){
							if(access < 2){
								res = false;
							}
						}break;
			}
		}
		return res; 
	}
	
	/** 기능별 사용 횟수 권한 체크
	 * @param func 기능, param 사용 횟수
	 */
	public static boolean canAccess2(int func, int param){
		// Limits count-based features for tiers below 2. The caller passes the use count, and
		// anything above the feature's maximum is refused with a popup.
		boolean res = true; 
		int access = getMyKind();
		if(access > 0 && _lang == LANG_ENGLISH){
			res = true;
		}else{ 
			switch(func){
				case FUNC_ANALYSIS:	//분석창 
					if(access < 2){
						if(param > MAX_ANALYSIS_COUNT){
							res = false; 
						}
					}
					break; 
				case FUNC_CANPUT:
					if(access < 2){
						if(param > MAX_CANPUT_COUNT){
							res = false; 
						}
					}
					break; 
				default: 
					break; 
			}
		}
			
		if(!res){
			String lstr = CUtils.localString(R.string.MSG_NO_ACCESS, ""); 
			CMessageBox mb = new CMessageBox(4, 0, lstr); 
			mb.show(); 
		}
		
		return res; 
	}
	
	/** 단일모드 체크
	 */
	public static boolean canAccess3(){
		// Only _identy 0 refuses. A session not yet identified (-1) passes.
		boolean func = _identy != 0; 
		if(!func){
			String lstr = CUtils.localString(R.string.MSG_SINGLE_MODE2, "현재 싱글모드입니다."); 
			CMessageBox mb = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr); 
			mb.show(); 

		}
		
		return func; 
	}
	
	/**	언어별 인코딩 리턴
	 */
	public String getEncodingByLang(){
		// Delegates entirely to CUtils and ignores _lang.
		return CUtils.getEncoder(); 
	}
	
	public static int getLang(){
		return _lang; 
	}

	/**	관리자, 운영자 이름 얻기 
	 */
	public static String getOpNameByLang(){
		// English and unknown languages return an empty string.
		String to;
		switch(_lang){
		case LANG_KOREAN:
			to = "운영자"; 
			break; 
		case LANG_SIMPIFIED_CHINESE:
			to="网管"; 
			break; 
		case LANG_JAPAN:
			to = "管理者"; 
			break; 
		case LANG_ENGLISH:
			to = ""; 
			break; 
		default:
			to="" ; 
			break; 
		}
		
		return to; 
	}
	
	public static ArrayList<String> getChatArray(int type){
		// Type 1 maps to the W list and types 2 and 3 to the G list. Any other type returns null.
		// The live list is returned, so changes made by the caller affect the stored history.
		ArrayList<String> array = null; 

		switch(type){
		case 1:
		    array = _arrayChatMsgW; 
			break; 
		case 2:
		case 3:
			array = _arrayChatMsgG; 
			break; 
		default:
			break; 
		}
		
		return array; 
	}
	
	public static int getSizeChatMsg(int type){
		ArrayList<String> array = null; 
		// An unknown type counts as 0 instead of failing.
		int count = 0; 
		
		switch(type){
		case 1:
			array = _arrayChatMsgW; 
			break; 
		case 2:
		case 3:
			array = _arrayChatMsgG; 
			break; 
		default:
			break; 
		}
		
		if(array != null){
			count = array.size(); 	
		}
		
		return count; 
	}
	
	/**	채팅 메시지 비우기 
	 * @param type 1 or 2 or 3
	 */
	public static void clearChatArray(int type){
		ArrayList<String> array = null; 
		
		// Uses the same type mapping as getChatArray. An unknown type clears nothing.
		switch(type){
		case 1:
			array = _arrayChatMsgW; 
			break; 
		case 2:
		case 3:
			array = _arrayChatMsgG; 
			break; 
		default:
			break; 
		}
		
		if(array != null){
			array.clear(); 
		}	
	}
	
	public static void clearAllChatArray(){
		if(_arrayChatMsgW != null) _arrayChatMsgW.clear();
		if(_arrayChatMsgG != null) _arrayChatMsgG.clear();
	}

	/**	특정 계급일 시 경고 단계 넘겨줌(다른 계급이면 value 0)
	 */
	public static int isWarningUser() {
		// Reads Grade straight from _dbi, which holds the same value as _Grade after setDbInfo.
		// Japanese: grades 9, 10 and 14 give 2. Other languages: grades 9 and 10 give 1, grades 11
		// to 14 give 2, and every other grade gives 0.
		int grade = _dbi.Grade;
		int value = 0;

		if (CMyInfo.getLang() == CMyInfo.LANG_JAPAN) {
			if (grade == 9 || grade == 10 || grade == 14) {
				value = 2;
			}
		} else {
			switch (grade) {
				case 9:
				case 10:
					value = 1;
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					value = 2;    //경고주의
					break;
				default:
					value = 0;
			}
		}

		return value;
	}

	/**
	 * isSingleMode requires _identy to be exactly 0. didIdentified is false only while it is still
	 * -1.
	 */
	public static boolean isSingleMode() { return (_identy == 0); }
	public static boolean didIdentified() { return !(_identy == -1); }

	public static boolean isGReq(){
		int k = getMyKind();
		// True for any tier other than 0 or 1, including the Japanese tier 10. Tiers 0 and 1 need
		// a remaining _GReq count.
		return (k!=0 && k!=1) || _GReq>0;
	}
	public static boolean updateGReq(){
		boolean res = true;
		int k = getMyKind();
		// Only tier 1 with a positive count uses one up. Every other case returns false and leaves
		// _GReq unchanged.
		if(k==1 && _GReq>0){
			_GReq--;
		} else{
			res = false;
		}
		return res;
	}

	//회원들 상태 처리용
	public static int getMyKind() {
		// Guests and single mode are tier 0 before any date or kind is checked.
		if(_loginS.is(eLOGIN.LOGIN_GUEST) || isSingleMode())	// 게스트이거나 싱글모드에서는 비회원 
			return 0;

		int kind = 0;
		int uk = _dbi.UKind;
		Calendar c = Calendar.getInstance(); 
		int yy = c.get(Calendar.YEAR); 
		// Calendar.MONTH starts at 0, hence the +1 so it can be compared with the stored month.
		int mm = c.get(Calendar.MONTH)+1; 
		int dd = c.get(Calendar.DAY_OF_MONTH); 
		// UDate is read as decimal yyyymmdd. For 123456, y=12, t=3456, m=34 and d=56.
		int date = _dbi.UDate; 
		int y = (int) (date/10000); 
		int t = date-y*10000; 
		int m = t/100; 
		int d = t-m*100;     
        
        if(_lang == LANG_JAPAN){//일본어
        	// Japanese: kind 0 gives tier 1, kind 1 gives tier 10 and kind 5 gives tier 2. Any
        	// other kind gives tier 2 while the paid date is today or later, and tier 1 otherwise.
        	if(uk == 0){
        		kind = 1; //기본계급 설정
        	}else if(uk == 1){
        		kind = 10;
        	} else if(uk == 5){
        		kind = 2;
        	}else{
        		kind = 1; 
        		// Compares year, then month, then day. The paid date itself still counts as active
        		// because of <=.
        		if(yy < y) kind = 2; 
        		else if(yy == y){
        			if(mm < m) kind = 2; 
        			else if(mm == m){
        				if(dd <= d) kind = 2; 
        			}
        		}       
        	}
        }else if(_lang == LANG_KOREAN || _lang == LANG_SIMPIFIED_CHINESE){//한국어, 중국어        
        	// Korean and Chinese: kind 15 gives tier 3, kind 5 gives tier 4, and other kinds use
        	// the paid-date rule.
        	if(uk == 15){
        		kind = 3;
        	}else if(uk == 5){
        		kind = 4;
        	}else{
        		kind = 1; 
        		if(yy < y) kind = 2; 
        		else if(yy == y){
        			if(mm < m) kind = 2; 
        			else if(mm == m){
        				if(dd <= d) kind = 2; 
        			}
        		}
        	} 
        	
        	// Kind 4 with an active paid date is raised to tier 5.
        	if(uk==4 && kind==2) kind = 5;
        		
        }else{     
            // Every other language uses only the paid-date rule, giving tier 1 or 2.
            kind = 1; 
            if(yy < y) kind = 2; 
            else if(yy == y){
                if(mm < m) kind = 2; 
                else if(mm == m){
                    if(dd <= d) kind = 2; 
                }
            }     
        }
        	        
        return kind;
	}
    
	/** 현재 회원정보에서 유효 날짜 문자열 얻어옴 
	 */
	public static String getPayDate() {
		String strDate;
		int date = _dbi.UDate; 
		int y = (int) (date/10000); 
		int t = date-y*10000; 
		int m = t/100; 
		int d = t-m*100;      
            
		// Splits UDate as getMyKind does and joins the parts with dots, without zero padding, so
		// month 3 prints as "3".
		strDate = "" + y + '.' + m + '.' + d; 

		return strDate; 
	}
	
	/** 회원정보 이름
	 */
	public static String getMyName2(){
		// Gives the same result as getMyNick.
		if(_loginS.is(eLOGIN.LOGIN_GUEST))
			return _dbi.Name; 
		else
			return _dbi.Nick; 
	}
	
	
	/**	회원정보 회원상태 얻기 
	 */
	public static String getMyState() {
		String lstr = null;
		// Maps the current tier to a per-language label wrapped in parentheses. Korean labels for
		// tiers 2 to 5 are literal strings, and the rest come from resources with a Korean
		// fallback.
		int kind = CMyInfo.getMyKind();
		if(getLang() == LANG_SIMPIFIED_CHINESE){	//중국어

			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.UK_MEMBER_FREE, "무료회원"); 
					break; 
				case 2: 
					lstr = CUtils.localString(R.string.UK_MEMBER_PAID, "정회원"); 
					break; 
				case 3: 
					lstr = CUtils.localString(R.string.UK_MEMBER_DONA, "평생회원"); 
					break; 
				case 4: 
					lstr = CUtils.localString(R.string.UK_MEMBER_DONA, "평생회원"); 
					break; 
				case 5: 
					lstr = CUtils.localString(R.string.UK_MEMBER_PREM, "프리미엄"); 
					break; 
			}
		}else if(getLang() == LANG_JAPAN){ //日本
			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
				case 2: 
					lstr = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원"); 
					break; 
				case 3: 
					lstr = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원"); 
					break; 
				case 10: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
			}
		}else if(getLang() == LANG_KOREAN){	//한국

			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
				case 2: 
					lstr = "정회원"; 
					break; 
				case 3: 
					lstr = "평생정회원"; 
					break; 
				case 4: 
					lstr = "기증평생정회원"; 
					break; 
				case 5: 
					lstr = "프리미엄회원"; 
					break; 
			}
		} else{
			if(kind == 0){
				lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
			}else{
				lstr = CUtils.localString(R.string.MSG_MEMBERSHIP, "회원"); 
			}
		}

		return "("+lstr+")";     
	}
	
	
	/**	회원정보 회원상태 얻기-괄호 없이 
	 */
	public static String getMyState2() {
		String lstr = null;
		// Same mapping as getMyState but without parentheses. Changes to one must be copied to the
		// other.
		int kind = CMyInfo.getMyKind();
		if(getLang() == LANG_SIMPIFIED_CHINESE){	//중국어

			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.UK_MEMBER_FREE, "무료회원"); 
					break; 
				case 2: 
					lstr = CUtils.localString(R.string.UK_MEMBER_PAID, "정회원"); 
					break; 
				case 3: 
					lstr = CUtils.localString(R.string.UK_MEMBER_DONA, "평생회원"); 
					break; 
				case 4: 
					lstr = CUtils.localString(R.string.UK_MEMBER_DONA, "평생회원"); 
					break; 
				case 5: 
					lstr = CUtils.localString(R.string.UK_MEMBER_PREM, "프리미엄"); 
					break; 
			}
		}else if(getLang() == LANG_JAPAN){ //日本
			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
				case 2: 
					lstr = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원"); 
					break; 
				case 3: 
					lstr = CUtils.localString(R.string.MSG_PAID_MEMBER, "유료회원"); 
					break; 
				case 10: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
			}
		}else if(getLang() == LANG_KOREAN){	//한국

			switch(kind){
				case 0: 
					lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원"); 
					break; 
				case 1: 
					lstr = CUtils.localString(R.string.MSG_FREE_MEMBER, "무료회원"); 
					break; 
				case 2: 
					lstr = "정회원"; 
					break; 
				case 3: 
					lstr = "평생정회원"; 
					break; 
				case 4: 
					lstr = "기증평생정회원"; 
					break; 
				case 5: 
					lstr = "프리미엄회원"; 
					break; 
			}
		} else{
			if(kind == 0){
				lstr = CUtils.localString(R.string.MSG_NOT_MEMBER, "비회원");
			}else{
				lstr = CUtils.localString(R.string.MSG_MEMBERSHIP, "회원"); 
			}
		}

		return lstr;     
	}
	
	/* 현재 서버 flag 리턴 (게스트는 Lang)
	 */
	public static int getMyFlag()
	{
		// Guests use the language set in setGuestInfo. Members use the Flag of the selected entry
		// in _dbi.ServI.
		return _loginS.is(eLOGIN.LOGIN_GUEST)
			  ? _dbi.Lang : _dbi.ServI[_selServer].Flag; 		
	}

	/** 선택된 게임서버 인덱스와 저장 시각 보관
	 */
	public static void saveGameServerIdx(){
		// Saves the index together with the current epoch milliseconds, so getGameServerIdx can
		// expire it later.
		Date time = new Date();
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("serverAccount", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 
		edit.putInt("gserver", _selServer); 
		edit.putLong("gserver_time", time.getTime()); 
		edit.commit(); 
		CSetting.log(CSetting.eLog.LOG_E, "saveGameServerIdx()", String.valueOf(time.getTime()));
	}

	/** 저장된 게임서버 인덱스 가져오기, _inithour 시간이 지났으면 -1
	 */
	public static int getGameServerIdx(){
		Activity activity = COroBaduk.__getRootActivity(); 			
		// Returns -1 when nothing is saved. The age is counted in whole hours with integer
		// division, so 7,199,999 ms counts as 1 hour and is kept, while 7,200,000 ms counts as 2
		// and clears the entry.
		int idx = activity.getSharedPreferences("serverAccount", Context.MODE_PRIVATE).getInt("gserver", -1);
		if(idx != -1){
			Date time = new Date();
			long savTime = COroBaduk.__getRootActivity().getSharedPreferences("serverAccount", Context.MODE_PRIVATE).getLong("gserver_time", 0);
			if((time.getTime() - savTime) / _millisecondsPerHour >= _inithour){
				clearGameServerIdx();
				idx = -1;
			}
		}
		return idx;
	}

	public static void clearGameServerIdx(){
		Activity activity = COroBaduk.__getRootActivity(); 			
		SharedPreferences pref = activity.getSharedPreferences("serverAccount", Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit(); 
		// Clears the whole "serverAccount" file, both the index and its timestamp.
		edit.clear(); 
		edit.commit(); 
	}

	/**
	 * is() compares identity. v(int) changes _value on the shared enum constant, so every holder
	 * of that constant sees the new number.
	 */
	public enum eLOGIN
	{
		LOGIN_NONE(0),
		LOGIN_USER(1),
		LOGIN_GUEST(2);

		private int _value;

		eLOGIN(int value)
		{
			_value = value;
		}

		public boolean is(eLOGIN value)
		{
			return this == value;
		}

		public void v(int v)
		{
			_value = v;
		}

		public int v()
		{
			return _value;
		}
	}

}
