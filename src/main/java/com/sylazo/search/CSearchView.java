/*
 * Searches the connected users and the black and white player names of current games for the typed
 * text, and lists the matches. onClick hides the keyboard and calls search, which empties the list
 * and then fills it from searchInUsers and searchInGames, tagging each row with a type and a key.
 * A repeated tap on the selected row, or a click on the list, sends that row to onSelectedItem,
 * which sends an invite packet for type 1 or opens CWatchBoard for type 2. Both searches read the
 * shared CUserMgr and CGamesMgr instances, so the results show their contents at the moment of the
 * search.
 */
package com.sylazo.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CGamesMgr;
import com.sylazo.common.CMessageBox;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CSearchBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.games.CWatchBoard;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

public class CSearchView extends CBaseActivity implements View.OnKeyListener, View.OnTouchListener, View.OnClickListener
{
  static final int SCROLL_MAX = 100000;
  public Intent         m_parent = null;
  public CTitleBar      _titleBar = null;
  public CSearchBar     _searchBar = null;
  public CSearchViewList _list = null;
  InputMethodManager _immKeyboard = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.csearchview);

    _titleBar  = (CTitleBar) findViewById(R.id.ctitlebar);
    String title = CUtils.localString(R.string.TIT_SEARCH_TARGET, "대국상대자 찾기");
    _titleBar.setTitle(title, "");
    // onCreate runs before onResume registers this activity as top, so the button text comes from
    // whichever activity was registered before this one. Tapping the button just finishes this
    // screen.
    _titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener()
    {
      @Override public void onClick(View v) {
        finish();
      }
    });

    _searchBar = (CSearchBar)findViewById(R.id.searchbar);
    _searchBar.SetSearchBtnListener(this);

    _list = (CSearchViewList) findViewById(R.id.csearchviewlist);
    _list.setListTouchListener(this);
    _list.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CSearchViewList.ListItem itm = _list.GetSelItem();
        onSelectedItem(itm.nKey, itm.type);
      }
    });

    // 선택된 아이템이 다시 눌렸을때 처리
    _list.SetListClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // This is only reached from CSearchViewList.onItemClick before it replaces the selection,
        // so GetSelItem still returns the earlier selected row, which has the same key and type as
        // the tapped one.
        CSearchViewList.ListItem itm = _list.GetSelItem();
        onSelectedItem(itm.nKey, itm.type);
      }
    });
    _immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * 키보드 내린다..
   */
  public void HidekeyBoard()
  {
    // The window token is taken from the search field, the view that brings the keyboard up.
    _immKeyboard.hideSoftInputFromWindow(_searchBar.getEditText().getWindowToken(), 0);
  }
  //-----------------------------------------------------------------
  @Override protected void onStart() { super.onStart(); }
  @Override protected void onResume() {
    super.onResume();
    // Registering again on every resume makes this screen the top activity again when the user
    // returns from CWatchBoard.
    COroBaduk.__setTopActivity(this, true);
  }
  @Override protected void onPause() { super.onPause(); }
  @Override protected void onDestroy() { super.onDestroy(); }

  //-----------------------------------------------------------------
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Returning false leaves every key event to the default handling.
    return false;
  }
  @Override public boolean onTouch(View v, MotionEvent event) {
    // Only a single-pointer ACTION_DOWN does anything, which is to hide the keyboard. Returning
    // false leaves the touch unconsumed, so the list can still scroll and select rows.
    int act  = event.getAction();
    switch (event.getPointerCount()) {
      case 1:
        switch (act) {
          case MotionEvent.ACTION_DOWN:
            HidekeyBoard();
            break;
          case MotionEvent.ACTION_MOVE:
            break;
          case MotionEvent.ACTION_UP:
            break;
          case MotionEvent.ACTION_CANCEL:
            break;
      }
      case 2:
          break;
      default:
          break;
    }
    return false;
  }

  /**
   * 사용자나 대국 선택했을때 처리
   * @param _key
   * @param _type 0:user(not invitable), 1:user, 2:game
   */
  public void onSelectedItem(int _key, int _type)
  {
    // Type 1 invites, with the key as a user IUID. Type 2 is a game, with the key as its slot
    // number. Type 0 does nothing.
    if (_type == 1) { // user
      onInvite(_key);
    }
    else if (_type == 2) { // game
      watchGame(_key);
    }
  }

  //-----------------------------------------------------------------
  /**
   * 검색단추 눌렸을때
   */
  @Override
  public void onClick(View v) {
    HidekeyBoard();
    // The field text is passed as typed, with no trimming.
    search(_searchBar.getEditText().getText().toString());
  }

  //-----------------------------------------------------------------
  /**
   * invite
   * @param key
   */
  void onInvite(int key)
  {
    // When CMyInfo.canAccess(5) is false, this returns before the lookup, so nothing is sent or
    // shown.
    if (!CMyInfo.canAccess(5))
      return;

    // The key is the IUID stored by searchInUsers. If lookup returns null, for example for a user
    // no longer held by CUserMgr, no packet is sent.
    Protocol.TMODURec rec = CUserMgr.getInstance().lookup(key);
    if (rec != null) {
      Protocol.TCallPacket cp = new Protocol.TCallPacket();
      cp.PktKind = 0x7922;
      // The same size sizes the packed buffer and the send length.
      cp.PktSize = Protocol.TCallPacket.SIZE;

      cp.CUID = CMyInfo._IUID;
      // Each char id keeps only the low 8 bits of its CUID, so 0x1A2 becomes 0xA2.
      cp.CCID = (char)(CMyInfo._CUID & 0xff);
      cp.TUID = rec.IUID;
      cp.TCID = (char)(rec.CUID & 0xff);
      cp.Slot = 0;
      cp.ChkC = 0;
      cp.ChkS = 0;

      // setpack writes the packet into PktSize bytes, and exactly that many bytes are sent.
      byte[] b = cp.setpack(cp.PktSize);
      CNetwork.getInstance().send(b, cp.PktSize);

      // invite 메시지 box보여주기
      String name = rec.Name;
      String lvl  = CUtils.glvl2str(rec.Glvl & 0xff);
      String to   = CUtils.localString(R.string.MSG_TO, "님에게");
      String invite  = CUtils.localString(R.string.MSG_INVITE, "대국신청을 하였습니다.");
      // If glvl2str gives "5d" for a user named A, the default strings make "A님에게(5d) 대국신청을
      // 하였습니다.".
      String msg = name + to +  "(" + lvl + ") " + invite;

      // The notice is shown straight after the send and does not wait for any reply.
      CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, msg);
      mbox.show();
    }
  }

  /**
   * watch game
   * @param key
   */
  void watchGame(int key)
  {
    // When CMyInfo.canAccess(1) is false, nothing is looked up or opened.
    if (!CMyInfo.canAccess(1)){
      return;
    }

    // The key here is the SlotN stored by searchInGames. A game that has ended since the search
    // is no longer found, and then nothing is opened.
    Protocol.TMODSRec rc   = CGamesMgr.getInstance().lookup(key);
    if (rc == null)
      return;
    Intent    in  = new Intent(this, CWatchBoard.class);
    in.putExtra("SlotN", (int)rc.SlotN);
    in.putExtra("GameN", (int)rc.GameN);
    in.putExtra("nUser", (int)rc.nUser);
    in.putExtra("MoveS", (int)rc.MoveS);
    in.putExtra("Handi", (int)rc.Handi);
    in.putExtra("BLang", (int)rc.BLang);
    in.putExtra("WLang", (int)rc.WLang);
    // Masking with 0xff passes only the low 8 bits of each level, as 0 to 255.
    in.putExtra("BGlvl", rc.BGlvl & 0xff);
    in.putExtra("WGlvl", rc.WGlvl & 0xff);
    in.putExtra("BName", rc.BName);
    in.putExtra("WName", rc.WName);
    in.putExtra("BNick", rc.BNick);
    in.putExtra("WNick", rc.WNick);
    // No list names here: CWatchBoard then shows the names chosen by language.
    in.putExtra("BViewName", "");
    in.putExtra("WViewName", "");
    startActivity(in);
  }

  //-----------------------------------------------------------------
  public  void net_onOpen(int err) {}
  public  void net_handleData(byte[] buff) {}
  public  void net_handleUI(int kind)  {}
  public  void net_onClose() {}
  public  void net_onCloseForcibly() {}

  //-----------------------------------------------------------------
  /**
   * 검색한다. 사용자 이름과 대국자 이름에 대해서만 검색을 진행한다.
   * @param skey
   */
  void search(String skey)
  {
    // Clearing first keeps rows from earlier searches out. Users are added before games, so user
    // rows come first.
    _list.removeAll();
    searchInUsers(skey);
    searchInGames(skey);

    // 찾은 user가 없기때문에 메세지를 띄워준다.
    if (_list.getCount() == 0) {
      String lstr = CUtils.localString(R.string.MSG_NOTFOUND_USER, "접속자 중에 일치하는 사용자가 없습니다.");
      CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr);
      mbox.show();
    }
  }
  //---------------------------------------------------------------------------------------------
  /**
   * 사용자이름으로 검색
   * @param skey
   */
  void searchInUsers(String skey)
  {
    // The count comes from CUserMgr and the records from its _users list by index. When the count
    // is zero, this returns at once.
    int count = CUserMgr.getInstance().count();
    if (count == 0)
      return;

    int mylvl = (CMyInfo._Golvl & 0xff);
    for (int i = 0; i < count; i++) {
      Protocol.TMODURec rec = CUserMgr.getInstance()._users.get(i);
      // The current user's own record is skipped by IUID.
      if (rec.IUID == CMyInfo._IUID)
        continue;

      String sname = rec.Name;
      // String.contains is case-sensitive, and an empty key matches every name, so an empty field
      // lists every other user.
      if (sname.contains(skey)) {
        int level = (rec.Glvl & 0xff);
        // Both levels are masked to 0 to 255 before isInviteState decides between type 1
        // (invitable) and type 0.
        boolean isopen =  CUtils.isInviteState(rec.Open, mylvl, level);
        String user = sname + " " + CUtils.glvl2str(rec.Glvl & 0xff);
        // The row flag is Lang minus one, and CSearchViewList turns it into a flag drawable name.
        int  flag = rec.Lang;
        String state = CUtils.localString(R.string.MSG_READY, "대기");

        if (isopen)
          _list.AddList(rec.IUID, flag-1, user, state, 1);
        else
          _list.AddList(rec.IUID, flag-1, user, state, 0);
      }
    }
  }
  //---------------------------------------------------------------------------------------------
  /**
   * 대국자 이름으로 검색
   * @param skey
   */
  void searchInGames(String skey) {
    int count = CGamesMgr.getInstance().count();
    if (count == 0)
      return;

    // The three labels are looked up once, outside the loop.
    String s_daeguk = CUtils.localString(R.string.LAB_DAEGUK, "대국");
    String s_bun    = CUtils.localString(R.string.MSG_NO, "번");
    String s_into   = CUtils.localString(R.string.LAB_INTO_ROOM, "입실");

    for(int i = 0; i < count; i++) {

      Protocol.TMODSRec rec = CGamesMgr.getInstance()._games.get(i);
      // This test reads only the current user's values and not the game record, so within one
      // search it skips either every game or none.
      if (CMyInfo._dbi.Lang != CMyInfo.getMyFlag())
        continue;

      String sname = rec.BName;
      // Each matching player adds a row, so a game where both names match gives two rows with the
      // same SlotN key.
      if (sname.contains(skey)) {
        int blvl = (rec.BGlvl & 0xff);
        String user = sname + " " + CUtils.glvl2str(blvl);
        int  flag   = rec.BLang;
        // With slot 12 and the default strings, this reads "대국 (12번 입실)".
        String state = s_daeguk + " ("+ (int) rec.SlotN + s_bun + " " + s_into + ")";

        _list.AddList(rec.SlotN, flag-1, user, state, 2);
      }

      sname = rec.WName;
      if (sname.contains(skey)) {
        int wlvl = (rec.WGlvl & 0xff);
        String user = sname + " " + CUtils.glvl2str(wlvl);
        int  flag = rec.WLang;
        String state = s_daeguk + " ("+ (int) rec.SlotN + s_bun +" " + s_into + ")";
        _list.AddList(rec.SlotN, flag-1, user, state, 2);
      }
    }
  }
}
