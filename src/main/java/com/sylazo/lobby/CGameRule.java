/*
 * Lets two players settle the rules of a Go game before it starts, either building an outgoing
 * invitation or reviewing a received one, chosen by the "state" intent extra. open() fills
 * _default_rules with one slot per ST_* row, taken from the level difference or from the network
 * game header _gh. It then fills the rule and time lists from the DATA_VIEWTITLE/DATA_VIEWLIST
 * tables and decides which rows are editable. Tapping an editable row opens CGameRuleView; its
 * result comes back through onActivityResult into setValue, which stores the rule, updates
 * dependent rows and recomputes the enable states. The command-bar buttons write the rules into
 * _gh, serialize it and send it through the CNetwork singleton, so every field written here is
 * shared with the network layer.
 */
package com.sylazo.lobby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CMessageBox;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.util.HashMap;
import java.util.Map;

public class CGameRule extends CBaseActivity
{

   // ----------------------------------------------------------------------------
   // Declarations
   // ----------------------------------------------------------------------------
   static final int  STATE_INVITE_SEND  = 0;
   /**
    * Values of the "state" extra. Any value other than STATE_INVITE_SEND gets the accept/modify
    * toolbar, and the checks _state > 0 are how the code detects the received case.
    */
   static final int  STATE_INVITE_RECV  = 1;

   // Section 0-1 : 대국조건
   static final int  ST_GKIND           = 0;
   /**
    * Each ST_* constant, ST_GKIND included, is the index into DATA_VIEWTITLE, DATA_VIEWLIST,
    * _default_rules and _sav_rules, and the key given to the lists; keys 0–5 belong to the rule
    * list and 6–8 to the time list.
    */
   static final int  ST_HANDI           = 1;
   static final int  ST_NTURN           = 2;
   static final int  ST_STATE           = 3;
   static final int  ST_ANALYZE         = 4;
   static final int  ST_ESTIMATE        = 5;
   // Section 1-1 : 대국시간
   static final int  ST_BASET           = 6;
   static final int  ST_TICKT           = 7;
   static final int  ST_TICKC           = 8;

   /**
    * Number of ST_* rows, which sizes both rule arrays so that every key from 0 to 8 has a slot.
    */
   static final int ST_MAX_SIZ    = 9;

   /**
    * Unit suffixes appended to numbers to build table entries such as 3 followed by HANDI; they
    * are looked up once, when the class is loaded.
    */
   static final String HANDI = CUtils.localString(R.string.RUL_HANDI, "");
   static final String STATE = CUtils.localString(R.string.RUL_STATE, "");
   static final String BASET = CUtils.localString(R.string.RUL_BASET_0, "");
   static final String SEC = CUtils.localString(R.string.INF_TIME_SEC, "");
   static final String CNT = CUtils.localString(R.string.INF_TIME_CNT, "");

   /**
    * Row titles indexed by ST_* key, read through GetViewTitleString.
    */
   static final String[] DATA_VIEWTITLE = {

      CUtils.localString(R.string.RUL_TITLE_0, ""), // "대국조건",
      CUtils.localString(R.string.RUL_TITLE_1, ""), // "두기수준",
      CUtils.localString(R.string.RUL_TITLE_2, ""), // "선 택",
      CUtils.localString(R.string.RUL_TITLE_3, ""), // "돌 수",
      CUtils.localString(R.string.RUL_TITLE_4, ""), // "도 움 말",
      CUtils.localString(R.string.RUL_TITLE_5, ""), // "판세추정",
      CUtils.localString(R.string.RUL_TITLE_6, ""), // "기본시간",
      CUtils.localString(R.string.RUL_TITLE_7, ""), // "초읽기당\n시간",
      CUtils.localString(R.string.RUL_TITLE_8, ""), // "초읽기\n횟수",
   };

   /**
    * Choices for each ST_* row, in the order the picker shows them. For rows 0–5 the chosen
    * position is itself the stored rule value, so handicap position 3 means 3 stones and board
    * position 3 means 7 lines. For rows 6–8, setValue converts the position into minutes, seconds
    * or a count; for example, base-time position 2 becomes 30.
    */
   static final String[][] DATA_VIEWLIST = {
           
         { CUtils.localString(R.string.RUL_GKIND_0, ""), // "일 반 전",
           CUtils.localString(R.string.RUL_GKIND_1, "") }, // "가중치전",
           
         { CUtils.localString(R.string.RUL_HANDI_0, ""), // "호    선",
           CUtils.localString(R.string.RUL_HANDI_1, ""), // "바둑돌 맞추기",
           ( 2 ) + HANDI, ( 3 ) + HANDI, ( 4 ) + HANDI, ( 5 ) + HANDI,
           ( 6 ) + HANDI, ( 7 ) + HANDI, ( 8 ) + HANDI, ( 9 ) + HANDI },
           
         { CUtils.localString(R.string.RUL_NTURN_2, ""), // "무  작위",
           CUtils.localString(R.string.MSG_BLACK, ""), // "흑",
           CUtils.localString(R.string.MSG_WHITE, "") }, // "백" },
           
         { ( 19 ) + STATE, ( 13 ) + STATE, ( 9 ) + STATE,
           ( 7 ) + STATE, ( 5 ) + STATE },
           
         { "false",             "true" },  // 도움말
         { "false",             "true" },  // 판세추정
           
         { ( 60 ) + BASET, ( 40 ) + BASET, ( 30 ) + BASET, ( 20 ) + BASET, ( 10 ) + BASET, ( 5 ) + BASET },

         { ( 60 ) + SEC, ( 50 ) + SEC, ( 40 ) + SEC, ( 30 ) + SEC, ( 20 ) + SEC, ( 10 ) + SEC },

         { ( 10 ) + CNT, ( 5 ) + CNT, ( 3 ) + CNT, ( 1 ) + CNT } };
   
   /**
    * Last picker position per row, keyed by the row number as a string. All nine keys start at
    * "0", and only keys already present are ever updated.
    */
   Map<String,String> _ruleData = new HashMap<String, String>();
   
   TextView    _titleRule           = null;
   TextView    _titleTime           = null;
   CTitleBar  _titleBar            = null;
   CGameRuleList _listRule          = null;
   CGameRuleList _listTime          = null;
   CCmdBar    _cmdBar              = null;
   CGameRuleView _ruleView          = null;

   /**
    * Command-bar id of the modify button, set to 1 by setToolbar in the received state; the button
    * is enabled only while isModify() reports a change.
    */
   int         _modified_invite;


   // ----------------------------------------------------------------------------
   // Variables
   // ----------------------------------------------------------------------------
   int         _state               = 0;
   /**
    * The CNetwork singleton's game header. In the received state it carries the incoming rules,
    * and outgoing packets are built by overwriting it in place.
    */
   Protocol.TGameHPacket _gh                  = null;
   /**
    * Opponent looked up by the "iuid" extra; null makes onCreate close the screen.
    */
   Protocol.TMODURec    _target;

   /**
    * Current rules per ST_* row: list positions for rows 0–5, minutes for BASET, seconds per
    * period for TICKT and the period count for TICKC.
    */
   int[]       _default_rules       = new int[ST_MAX_SIZ];
   /**
    * Snapshot that setValue restores when the kind is set back to normal; open() fills it only
    * when it ends with GKind 0, otherwise it stays all zero.
    */
   int[]       _sav_rules           = new int[ST_MAX_SIZ];
   /**
    * Absolute level distance; open() caps it at 9 only in the weighted-game branch.
    */
   int         _diff                = 0;
   int         _my_lvl;
   int         _ta_lvl;

   boolean     _bCanPut             = true;     //바둑돌 놓기를 할수 있는가?
   boolean     _bEstimate           = true;     //판세추측을 할수 있는가?
   // ----------------------------------------------------------------------------
   // Operations
   // ----------------------------------------------------------------------------
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.cgamerule);

      // Must be read before open(), which takes the received rules from _gh.
      _gh = CNetwork.getInstance()._gh;

      _titleRule     = (TextView) findViewById (R.id.cgamerule_titlerule);
      _titleTime     = (TextView) findViewById (R.id.cgamerule_titletime);
      _titleBar      = (CTitleBar) findViewById(R.id.ctitlebar);
      _listRule      = (CGameRuleList) findViewById(R.id.cgamerulelist_rule);
      _listTime      = (CGameRuleList) findViewById(R.id.cgamerulelist_time);
      _cmdBar        = (CCmdBar) findViewById (R.id.ccmdbar);
      
      // Seeds "0" for every row, because SetRuleDataValue ignores keys that are not already
      // present.
      _ruleData.put(String.valueOf(0), String.valueOf(0));
      _ruleData.put(String.valueOf(1), String.valueOf(0));
      _ruleData.put(String.valueOf(2), String.valueOf(0));
      _ruleData.put(String.valueOf(3), String.valueOf(0));
      _ruleData.put(String.valueOf(4), String.valueOf(0));
      _ruleData.put(String.valueOf(5), String.valueOf(0));
      _ruleData.put(String.valueOf(6), String.valueOf(0));
      _ruleData.put(String.valueOf(7), String.valueOf(0));
      _ruleData.put(String.valueOf(8), String.valueOf(0));
      
      _titleRule.setText(CUtils.localString(R.string.LAB_GRULE, "")); //대국조건
      _titleTime.setText(CUtils.localString(R.string.RUL_SECTION_1, ""));//대국시간
      
      
      // On a row tap the list first updates its own selection; the picker then opens with the
      // row's current text, but only if isEnable marked the row enabled.
      _listRule.setListClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick( AdapterView<?> parent, View view, int position, long id )
         {
            _listRule.onItemClick(parent, view, position, id);
            
            CGameRuleList.ListItem itm = (CGameRuleList.ListItem)view.getTag();
            if( itm._enable ){
               CGameRule.this.onSelectedItem(_listRule.getSelectItemKey(), itm._rightTitle);
            }
         }
         
      });
      
      // Checkbox rows bypass the picker and write the flag straight into _default_rules. In the
      // received state the modify button then follows isModify(), because these two flags make up
      // _RKind, which isModify compares with _gh.RKind.
      _listRule.setChkListener(new CompoundButton.OnCheckedChangeListener(){
         @Override
         public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
         {
            CGameRuleList.ListItem itm = (CGameRuleList.ListItem)buttonView.getTag();
            if( itm != null ) {
               switch( itm._nKey ) {
               case ST_ANALYZE:
                  itm._chk = buttonView.isChecked();
                  if( itm._chk )
                     _Anal_((byte)1);
                  else
                     _Anal_((byte)0);
                  if( _state > 0 ) {
                     if( isModify() )
                        _cmdBar.SetEnable(_modified_invite, true);
                     else
                        _cmdBar.SetEnable(_modified_invite, false);
                  }
                  break;
               case ST_ESTIMATE:
                  itm._chk = buttonView.isChecked();
                  if( itm._chk )
                     _Esti_((byte)1);
                  else 
                     _Esti_((byte)0);
                  if( _state > 0 ) {
                     if( isModify() )
                        _cmdBar.SetEnable(_modified_invite, true);
                     else
                        _cmdBar.SetEnable(_modified_invite, false);
                  }
                  break;
               }
            }
         }
         
      });
      
      // Time rows open the picker the same way as rule rows.
      _listTime.setListClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick( AdapterView<?> parent, View view, int position, long id )
         {
            _listTime.onItemClick(parent, view, position, id);
            
            CGameRuleList.ListItem itm = (CGameRuleList.ListItem)view.getTag();
            if( itm._enable ){
               CGameRule.this.onSelectedItem(_listTime.getSelectItemKey(), itm._rightTitle);
            }
         }
         
      });

      // open() must run after the lists are found because it adds rows to them; a null _target
      // means the opponent was not found, so the screen closes before any title or toolbar is
      // built.
      open();
      if( _target == null ) {
         finish();
         return;
      }
      
      String user_nm = _target.Name;
      // The level byte is masked to read it as 0–255 before formatting.
      String user_lv = CUtils.glvl2str(_target.Glvl&0xFF);
      String user_rp = (int)_target.RPnt+"";

      String user_info = ( CUtils.localString(R.string.MSG_OTHERPLAYER, "") ) + " : " + user_nm + " " + user_lv + " " + user_rp;
      String title   = CUtils.localString(R.string.TIT_NEGO_GAMERULE, "");  //"대 국 조 건"
      _titleBar.setTitle( title, user_info ); 
      this.setTitleText( title ); 

      String b_close = CUtils.localString(R.string.BTN_CLOSE, "");//"닫 기"
      _titleBar.setLeftButton( b_close , 0, new View.OnClickListener() {
         @Override public void onClick( View v ) { CGameRule.this.onCancel(); }
      });
      
      // Button set depends on _state, which open() has just read.
      setToolbar( _state );

      COroBaduk.__setTopActivity(this, true);
   }

   public void showRatingMsg()
   {
      // Notice shown by setValue when the game kind is switched back to normal.
      String msg = CUtils.localString(R.string.MSG_RATE_EX, "레이팅 대국에서는 대국조건을 변경할 수 없습니다.");//레이팅 대국에서는 대국조건을 변경할 수 없습니다.
      CMessageBox mb = new CMessageBox(CMessageBox.TYPE_NOTICE, 1, msg) {};
      mb.show();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      
      COroBaduk.__setTopActivity(this, true);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {

      // Back behaves like the close button: onCancel sends the cancel packet and finishes, and the
      // key is reported as handled. Other keys go to the base class.
      boolean bStop = true;

      if( keyCode == KeyEvent.KEYCODE_BACK ){
         CGameRule.this.onCancel();
         bStop = true;
      } else {
         bStop = super.onKeyDown(keyCode, event);
      }
      
      return bStop;
      
   }
   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      // Picker result: POS is the row and IDX the chosen position. The position is recorded, its
      // text shown, and then setValue turns it into a rule; any other result code changes nothing.
      if( resultCode == Activity.RESULT_OK ) {
         int pos = data.getIntExtra("POS", 0);
         int idx = data.getIntExtra("IDX", 0);
         
         SetRuleDataValue(pos, idx);
         SetListItemRightVal(pos, GetViewListString(pos, idx));
         
         setValue(pos, idx);
      }
   }
   
   /**
    * Adds a text row to the rule list; does nothing if the list view was not found.
    */
   public void AddListRule( int key, String left, String right )
   {
      if( _listRule != null ) {
         _listRule.addList(key, left, right);
      }
   }
   
   /**
    * Adds a checkbox row to the rule list, used for the help and estimate flags.
    */
   public void AddListRule( int key, String left, boolean bChk )
   {
      if( _listRule != null ) {
         _listRule.addList(key, left, bChk);
      }
   }
   
   /**
    * Adds a row to the time list.
    */
   public void AddListTime( int key, String left, String right )
   {
      if( _listTime != null ) {
         _listTime.addList(key, left, right);
      }
   }
   
   /**
    * Loads the opponent and the initial rules. Defaults are set first. In the send state the level
    * difference chooses kind, handicap and turn, and in the received state the values come from
    * _gh; a state that is neither keeps the defaults. The lists are then filled and the enable
    * states set.
    */
   void open()
   {
      Intent it = getIntent();
      // A missing extra gives -1, which matches neither state.
      _state = it.getIntExtra( "state", -1 );

      int iuid = it.getIntExtra( "iuid", -1 );
      // If the lookup fails, the method returns before any list row is added.
      _target = CUserMgr.getInstance().lookup( iuid );

      if( _target == null ) {
         return;
      }

      // Defaults as list positions: normal game, handicap position 0, turn position 2, first board
      // size, both flags on. The times come from saved settings as minutes, seconds and count.
      _default_rules[ST_GKIND]    = 0;     // 일반전
      _default_rules[ST_HANDI]    = 0;
      _default_rules[ST_NTURN]    = 2;  // 백
      _default_rules[ST_STATE]    = 0;
      _default_rules[ST_ANALYZE]  = 1;     // 도움말
      _default_rules[ST_ESTIMATE] = 1;     // 판세추정
      _default_rules[ST_BASET]    = CSetting.getBTime();
      _default_rules[ST_TICKT]    = CSetting.getTickT();
      _default_rules[ST_TICKC]    = CSetting.getTickC();

      // Both levels are converted with the same lvlValue scale, so their difference is comparable.
      _my_lvl = CUtils.lvlValue( CMyInfo._Glvl&0xFF );
      _ta_lvl = CUtils.lvlValue( _target.Glvl&0xFF );
      _diff = Math.abs( _my_lvl - _ta_lvl );
      
      // Example: my level value 10 and the opponent's 12 give _diff 2, so a normal game with
      // handicap position 2 (2 stones) and, since 10 < 12, turn position 1. A difference of 6
      // gives a weighted game with 6 stones, and 12 is capped to 9.
      if( _state == STATE_INVITE_SEND ) {
         // Equal levels: even game with turn position 0, the random choice.
         if( _diff == 0 ) {                  // 일반전
            _GKind_((byte)0);
            _Handi_((byte)0);
            _Nturn_((byte)0);
         } else if( _diff == 1 ) {           // 일반전
            _GKind_( (byte)0 );
            _Handi_( (byte)1 );
            if( _my_lvl < _ta_lvl )
               _Nturn_((byte)1);                  // 본인이 건다.
            else
               _Nturn_((byte)2);                  // 상대가 건다.
         } else if( ((_diff>=2) && (_diff<=3))  ) {     // 일반전
            _GKind_( (byte)0 );
            _Handi_( (byte)_diff );
            if( _my_lvl < _ta_lvl )
               _Nturn_((byte)1);                  // 본인이 건다.
            else
               _Nturn_((byte)2);                  // 상대가 건다.
         } else {                      // 가중치전
            _GKind_( (byte)1 );
            if( _diff > 9 ) _diff = 9;
            _Handi_( (byte)_diff );
            if( _my_lvl < _ta_lvl )
               _Nturn_((byte)1);                  // 본인이 건다.
            else
               _Nturn_((byte)2);                  // 상대가 건다.
         }

         
      } else if( _state == STATE_INVITE_RECV ) {
         // GKind and Handi are copied as list positions. A normal game picks the turn as random
         // with no handicap and by level otherwise, while a weighted game reads who sits first in
         // _gh.Pairs.
         _GKind_( _gh.GKind );
         _Handi_( _gh.Handi );
         if( _gh.GKind == 0 ) {        // 일반전
            if( _gh.Handi == 0 )
               _Nturn_((byte)0);                  // 무  작위
            else if( _my_lvl < _ta_lvl )
               _Nturn_((byte)1);                  // 본인
            else
               _Nturn_((byte)2);                  // 상대방
         } else {                  // 가중치전
            int turn = curMyTurn();
            if( turn == 0 )
               _Nturn_((byte)1);              // 본인이 건다.
            else
               _Nturn_((byte)2);              // 상대가 건다.
         }
         // Bit 0x20 carries the help flag and 0x10 the estimate flag, the same bits _RKind sets.
         int helpOK = ( ( _gh.RKind & 0x20 ) > 0 )  ? 1 : 0;
         int esti   = ( ( _gh.RKind & 0x10 ) > 0 ) ? 1 : 0;
         _Anal_( (byte)helpOK );
         _Esti_( (byte)esti   );

         _State_( _gh.State   );
         // The packet's BaseT is in seconds; _BaseT_ divides it by 60, so 1800 is stored as 30.
         _BaseT_( _gh.BaseT  );
         _TickT_( _gh.TickT  );
         _TickC_( _gh.TickC  );
      }
      
      // Rows are added in ST_* order so that list positions line up with the keys.
      AddListRule(ST_GKIND, GetViewTitleString(ST_GKIND), GetViewListString(ST_GKIND, _GKind()));
      AddListRule(ST_HANDI, GetViewTitleString(ST_HANDI), GetViewListString(ST_HANDI, _Handi()));
      AddListRule(ST_NTURN, GetViewTitleString(ST_NTURN), GetViewListString(ST_NTURN, _Nturn()));
      AddListRule(ST_STATE, GetViewTitleString(ST_STATE), GetViewListString(ST_STATE, _State()));
      if (_Anal() == 0) {
         AddListRule(ST_ANALYZE, GetViewTitleString(ST_ANALYZE), false);
      }else{
         AddListRule(ST_ANALYZE, GetViewTitleString(ST_ANALYZE), true);
      }
      
      if (_Esti() == 0) {
         AddListRule(ST_ESTIMATE, GetViewTitleString(ST_ESTIMATE), false);
      }else{
         AddListRule(ST_ESTIMATE, GetViewTitleString(ST_ESTIMATE), true);
      }
      
      // _BaseT() is in seconds, so dividing by 60 shows minutes; tick time and count are shown as
      // stored.
      AddListTime(ST_BASET, GetViewTitleString(ST_BASET), ((_BaseT()/60) + "") + CUtils.localString(R.string.RUL_BASET_0, ""));
      AddListTime(ST_TICKT, GetViewTitleString(ST_TICKT), (((int)_TickT() + "")) + CUtils.localString(R.string.RUL_TICKT_0, ""));
      AddListTime(ST_TICKC, GetViewTitleString(ST_TICKC), ((_TickC() + "")) + CUtils.localString(R.string.RUL_TICKC_0, ""));

      // sec 0 addresses the rule list and sec 1 the time list.
      enableGKind(isEnable(0, ST_GKIND));
      enableHandi(isEnable(0, ST_HANDI));
      enableNturn(isEnable(0, ST_NTURN));
      enableState(isEnable(0, ST_STATE));
      enableAnalyze(isEnable(0, ST_ANALYZE));
      enableEstimate(isEnable(0, ST_ESTIMATE));
      enableBaseT(isEnable(1, ST_BASET));
      enableTickT(isEnable(1, ST_TICKT));
      enableTickC(isEnable(1, ST_TICKC));
      
      // Snapshot only when the resulting kind is normal, so setValue can return to these values
      // later.
      if( _GKind() == 0 ) { // 일반전
         _sav_rules[0] = _default_rules[0];
         _sav_rules[1] = _default_rules[1];
         _sav_rules[2] = _default_rules[2];
         _sav_rules[3] = _default_rules[3];
         _sav_rules[4] = _default_rules[4];
         _sav_rules[5] = _default_rules[5];
         _sav_rules[6] = _default_rules[6];
         _sav_rules[7] = _default_rules[7];
         _sav_rules[8] = _default_rules[8];
      }
   }

   /**
    * True only when sending and the levels differ by at most 3, the same range in which open()
    * picks a normal game.
    */
   public boolean canRatingDaeguk()
   {
      int lv1 = CUtils.lvlValue( CMyInfo._Glvl&0xFF );
      int lv2 = CUtils.lvlValue( _target.Glvl&0xFF );
      
      int diff = Math.abs( lv1-lv2 );
      if( ( _state == STATE_INVITE_SEND ) && ( diff <= 3 ) )
         return true;
      else
         return false;
   }
   
   
   /**
    * The send state gets one invite button with id 0. Any other state gets accept (id 0) and
    * modify (id 1), with modify disabled until a rule differs from the received header.
    */
   void setToolbar( int i_state )
   {
      String b1;
      
      if( i_state == STATE_INVITE_SEND ) { // 대국신청
         b1 = CUtils.localString(R.string.BTN_INVITE1, "");//"대 국 신 청"
         _cmdBar.AddButton(
               0, b1, new View.OnClickListener() {
                  @Override public void onClick( View v ) { CGameRule.this.onInvite(); }
               }
            ); 
      } else { 
         b1 = CUtils.localString(R.string.BTN_ACCEPT, "");//"수     락"
         String b2 = CUtils.localString(R.string.BTN_INVITE2, ""); //"재대국신청"
         _cmdBar.AddButton(0, b1, new View.OnClickListener() {
                  @Override public void onClick( View v ) { CGameRule.this.onAccept(); }
               } 
            );
         _modified_invite = 1;
         _cmdBar.AddButton(
               _modified_invite, b2, new View.OnClickListener() {
                  @Override public void onClick( View v ) { CGameRule.this.onModify(); }
               }
            );
         _cmdBar.SetEnable(_modified_invite, false);
      }
   }

   /**
    * Checkbox rows depend only on CMyInfo.canAccess(20). In the received state, every other rule
    * row is locked. Otherwise the kind row is editable only when _diff < 4; a normal game locks
    * HANDI through STATE; a weighted game locks the handicap on board positions 3 and 4 (7 and 5
    * lines). Time rows come out enabled in every case.
    */
   boolean isEnable(int sec, int row)
   {
      boolean bEnable = false;

      if( (ST_ANALYZE==row) || (ST_ESTIMATE==row) )
         bEnable = CMyInfo.canAccess( 20 );
      else {
         if( ( _state == STATE_INVITE_RECV ) && ( sec == 0 ) ) {
            bEnable = false;

         } else if( (sec==0) && (row==ST_GKIND) ) {
            if( _diff < 4 )
               bEnable = true;
         } else {
            int _gkind = _GKind();
            if( _gkind == 0 )         // 일반전
               bEnable = !((sec==0) && (ST_HANDI<=row) && (row<=ST_STATE));
            else if( _gkind == 1 )    // 가중치전
               bEnable = !((sec==0) && (row==ST_HANDI) && (_State()>=3));
            else
               bEnable = true;
         }
      }

      return bEnable;
   }

   /**
    * Rewrites the whole shared header from the current rules, seats the players, sends it, saves
    * the times as defaults and closes the screen.
    */
   void onInvite()
   {
      // set requirements
      _gh.PktKind = 0xAFC8;
      _gh.PktSize = Protocol.TGameHPacket.SIZE;
      _gh.IUID = CMyInfo._IUID;
      _gh.Game = 0;
      _gh.Lang = 1;
      _gh.Mode = 0;
      _gh.GKind = _GKind();
      _gh.RKind = _RKind();
      _gh.State = _State();
      _gh.Handi = _Handi();
      // NTurn is 1 only for handicap positions above 1, that is, real stone handicaps.
      if( _gh.Handi > 1 ) _gh.NTurn = 1;
      else _gh.NTurn = 0;
      _gh.KomiP = _KomiP();
      _gh.KomiV = _KomiV();
      _gh.BaseT = _BaseT();
      // Both clocks start at the base time, and both colors get the full period count.
      _gh.BTime = _gh.BaseT;
      _gh.WTime = _gh.BaseT;
      _gh.BTick = _TickC();
      _gh.WTick = _gh.BTick;
      _gh.BTicO = 0;
      _gh.WTicO = 0;
      _gh.TickT = _TickT();
      _gh.TickC = _TickC();
      _gh.TKind = 0;
      _gh.nGoer = 2;
      _gh.MoveS = 0;
      _gh.GSlot = (short)CMyInfo._Slot;
      _gh.HSlot = 0;
      _gh.BUPnt = 0;
      _gh.WUPnt = 0;
      _gh.Para2 = 0;
      _gh.DiedP = 0;
      _gh.BPnt = 0;
      _gh.SMode = 31;
      _gh.Para1 = 0;
      _gh.MaxBK = 0;
      _gh.BAdvI = 0;
      _gh.ParaA = 0;
      _gh.ParaB = 0;
      _gh.ParaC = 0;
      _gh.ParaD = 0;
      _gh.BetGP = 0;
      
      // Seating must be written before setpack, so that the pair order is part of the sent bytes.
      setPlayer();

      byte[] sbuff = _gh.setpack( _gh.PktSize );
      CNetwork.getInstance().send( sbuff, _gh.PktSize );
      
      // Saved in minutes, the unit open() reads back into the defaults: BaseT 1800 is saved as 30.
      CSetting.saveBTime(_gh.BaseT/60);
      CSetting.saveTickT(_gh.TickT);
      CSetting.saveTickC(_gh.TickC);
      
      CMessageBox mbox = new CMessageBox( CMessageBox.TYPE_NOTICE, 0, CUtils.localString(R.string.MSG_DAEGUK_WAITING, "대국 신청 중입니다.")); 
      mbox.show();
      finish();

   }

   /**
    * Returns 0 when the local player takes Pairs[0]. For a weighted game, turn position 1 gives 0
    * and 2 gives 1; position 0 gives -1, which setPlayer treats like 1. A normal game with
    * handicap seats the player with the higher level value second.
    */
   int isMyTurn()
   {      
      int result;
      if(_Handi()==0) {
         if( _GKind()==0 )    // 일반전
            result = (int)(Math.random()*2 );
         else
            result = _Nturn()-1;
      } else {
         if( _GKind()==0 ) { // 일반전
            if( _my_lvl > _ta_lvl ) result = 1;
            else                    result = 0;
         } else
            result = _Nturn()-1;
      }
      
      return result;
   }
   
   /**
    * 0 when the received header lists the local player in Pairs[0], else 1.
    */
   int curMyTurn()
   {
      int result;
      if( _gh.Pairs[0].IUID != CMyInfo._IUID )
         result = 1;
      else
         result = 0;

      return result;
   }
   
   /**
    * Writes names and ids into both seats of _gh according to isMyTurn.
    */
   void setPlayer()
   {
      if( isMyTurn() == 0 ) {
         _gh.Pairs[0].Name = CMyInfo.getMyName();
         _gh.Pairs[0].IUID = CMyInfo._IUID;
         _gh.Pairs[1].Name = _target.Name;
         _gh.Pairs[1].IUID = _target.IUID;
      } else {
         _gh.Pairs[0].Name = _target.Name;
         _gh.Pairs[0].IUID = _target.IUID;
         _gh.Pairs[1].Name = CMyInfo.getMyName();
         _gh.Pairs[1].IUID = CMyInfo._IUID;
      }
      
   }
   
   /**
    * Sends the received header back, with the local changes if isModify() finds any, and closes
    * the screen.
    */
   void onModify()
   {
      // set requirements
      if( isModify() ) {
         // Only the rule bits and times are copied, since those are the only rows editable in the
         // received state.
         _gh.PktKind = 0xAFC8;
         _gh.IUID = CMyInfo._IUID;
         _gh.RKind = _RKind();
         _gh.BaseT = _BaseT();
         _gh.BTime = _gh.BaseT;
         _gh.WTime = _gh.BaseT;
         _gh.BTick = _TickC();
         _gh.WTick = _gh.BTick;
         _gh.BTicO = 0;
         _gh.WTicO = 0;
         _gh.TickT = _TickT();
         _gh.TickC = _TickC();

      } else {
         // With no change, this sends the same packet kind that onAccept uses.
         _gh.PktKind = 0xAFCD;
         _gh.IUID = CMyInfo._IUID;
      }
      
      setPlayer();
      
      byte[] sbuff = _gh.setpack(_gh.PktSize);
      CNetwork.getInstance().send( sbuff, _gh.PktSize );
      finish();
   }

   /**
    * Answers with the received header, changed only in sender id and seating; unlike onModify, it
    * does not finish the activity.
    */
   void onAccept()
   {
      // set requirements
      _gh.PktKind = 0xAFCD;
      _gh.IUID = CMyInfo._IUID;

      setPlayer();
      
      byte[] sbuff = _gh.setpack( _gh.PktSize );
      CNetwork.getInstance().send( sbuff, _gh.PktSize );
   }

   void onCancel()
   {
      // The cancel notice is a bare header carrying only the packet kind and the local id,
      // narrowed to short.
      Protocol.THeadPacket h = new Protocol.THeadPacket();

      h.PktKind = 0x7D28;
      h.PktSize = Protocol.THeadPacket.SIZE;
      h.IUID    = (short)CMyInfo._IUID;

      byte[] b = h.setpack( h.PktSize );
      CNetwork.getInstance().send( b, h.PktSize );
      
      // After notifying, the client returns to room 0 and the screen closes.
      CNetwork.getInstance().enterRoom( 0 );
      finish();
   }

   /**
    * Stores a picker result for row pos and applies its side effects on other rows, then refreshes
    * the modify button and every enable state.
    */
   void setValue(int pos, int value)
   {
      // Rows 0–3 store the picker position as is.
      if( pos < 4 ) {
         _default_rules[pos] = value;
         if( pos == ST_GKIND ) {
            // Switching to normal shows the rating notice and restores HANDI through ESTIMATE from
            // _sav_rules, then redraws those rows.
            if( _GKind() == 0 ) {
               // 정해진 값으로 되돌린다.
               showRatingMsg(); //레이팅대국에서는  대국조건을 변경할 수 없습니다.

               _default_rules[ST_HANDI] = _sav_rules[ST_HANDI];
               _default_rules[ST_NTURN] = _sav_rules[ST_NTURN];
               _default_rules[ST_STATE] = _sav_rules[ST_STATE];
               _default_rules[ST_ANALYZE] = _sav_rules[ST_ANALYZE];
               _default_rules[ST_ESTIMATE] = _sav_rules[ST_ESTIMATE];

               SetListItemRightVal(ST_HANDI, GetViewListString(ST_HANDI, _default_rules[ST_HANDI]));
               SetListItemRightVal(ST_NTURN, GetViewListString(ST_NTURN, _default_rules[ST_NTURN]));
               SetListItemRightVal(ST_STATE, GetViewListString(ST_STATE, _default_rules[ST_STATE]));
               SetListItemRightVal(ST_ANALYZE, GetViewListString(ST_ANALYZE, _default_rules[ST_ANALYZE]));
               SetListItemRightVal(ST_ESTIMATE, GetViewListString(ST_ESTIMATE, _default_rules[ST_ESTIMATE]));
               
               
            } else if( _Handi() != 0 ) {
               _Nturn_((byte)1); // 무조건 black
               SetListItemRightVal(ST_NTURN, GetViewListString(ST_NTURN, _Nturn()));
            }
         } else if( pos == ST_HANDI ) {
            if( _Handi() != 0 ) {
               _Nturn_((byte)1); // 무조건 black
               SetListItemRightVal(ST_NTURN, GetViewListString(ST_NTURN, _Nturn()));
            } 
         } else if (pos==ST_STATE) {
             if( value >= 3 ) {
               _Handi_((byte)0);
               SetListItemRightVal(ST_HANDI, GetViewListString(ST_HANDI, _Handi()));
            } 
         }
         
      }else{
         // list index -> minutes / seconds / count, same order as DATA_VIEWLIST
         switch (pos) {
         case ST_BASET:
               // Each array follows its DATA_VIEWLIST row, so the position selects the number
               // shown: BASET position 5 stores 5 minutes.
               char [] minutes ={60,40,30,20,10,5};
               _default_rules[pos] = minutes[value];
            break;
         case ST_TICKT:
               char [] seconds ={60,50,40,30,20,10};
               _default_rules[pos] = seconds[value];
            break;
         case ST_TICKC:
               char [] counts ={10,5,3,1};
               _default_rules[pos] = counts[value];
            break;
         default:
            break;
         }
      }
      
      // In the received state, the modify button is enabled only while a rule differs from the
      // header.
      if( _state > 0 ) {
         if( isModify() )
            _cmdBar.SetEnable(_modified_invite, true);
         else 
            _cmdBar.SetEnable(_modified_invite, false);
      }
      
      // Kind and board changes alter which rows isEnable allows, so every row is recomputed.
      enableGKind(isEnable(0, ST_GKIND));
      enableHandi(isEnable(0, ST_HANDI));
      enableNturn(isEnable(0, ST_NTURN));
      enableState(isEnable(0, ST_STATE));
      enableAnalyze(isEnable(0, ST_ANALYZE));
      enableEstimate(isEnable(0, ST_ESTIMATE));
      enableBaseT(isEnable(1, ST_BASET));
      enableTickT(isEnable(1, ST_TICKT));
      enableTickC(isEnable(1, ST_TICKC));
   }

   /**
    * Builds a refusal packet addressed to tid that carries the local id in Para.
    */
   void reject(char tid)
   {
      Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
      op.PktKind = 0x7D32;
      op.PktSize = Protocol.TOWPaPacket.SIZE;
      op.IUID    = tid;
      op.Para    = CMyInfo._IUID;
      op.ICnt    = 0;
      op.ChkS    = 0;

      byte[] b = op.setpack( op.PktSize );
      CNetwork.getInstance().send( b, op.PktSize );
   }
   
   /**
    * Only the rule bits and the times are compared; kind, handicap, turn and board cannot be
    * edited in the received state.
    */
   boolean isModify()
   {
      
      if( _gh.RKind != _RKind() )
         return true;
      if( _gh.BaseT != _BaseT() )
         return true;
      if( _gh.TickT != _TickT() )
         return true;
      if( _gh.TickC != _TickC() )
         return true;

      return false;
   }
   
   // adapters for game rules
   byte _GKind()
   {
      return (byte)_default_rules[ST_GKIND];
   }

   /**
    * Packs the two flags into bits: both on gives 0x30, help only 0x20, none 0.
    */
   byte _RKind()
   {
      byte res = 0;
      if( _Anal() == 1 )
         res |= 0x20;
      if( _Esti() == 1 )
         res |= 0x10;
           
      return res;
   }
   
   byte _Handi()
   {
      return (byte)_default_rules[ST_HANDI];
   }

   byte _Nturn()
   {
      return (byte)_default_rules[ST_NTURN];
   }

   byte _State()
   {
      return (byte)_default_rules[ST_STATE];
   }

   byte _Anal()
   {
      return (byte)_default_rules[ST_ANALYZE];
   }

   byte _Esti()
   {
      return (byte)_default_rules[ST_ESTIMATE];
   }

   byte _KomiP()
   {
      return 0;
   }

   /**
    * 6 with no handicap, otherwise 0.
    */
   char _KomiV()
   { 
      int res = 0;
      int handi = _Handi();
      if( handi == 0 ) res = 6;
      
      return (char)res;
   }

   /**
    * Minutes converted to seconds: 30 becomes 1800.
    */
   char _BaseT()
   {
      return (char)(_default_rules[ST_BASET]*60);
   }

   char _TickT()
   {
      return (char)_default_rules[ST_TICKT];
   }

   byte _TickC()
   {
      return (byte)_default_rules[ST_TICKC];
   }
   
   void _GKind_(byte v)  {  _default_rules[ST_GKIND] = v; }
   void _Handi_(byte v)  {  _default_rules[ST_HANDI] = v; }
   void _Nturn_(byte v)  {  _default_rules[ST_NTURN] = v; }
   void _State_(byte v)  {  _default_rules[ST_STATE] = v; }
   void _Anal_(byte v)   {  _default_rules[ST_ANALYZE] = v; }
   void _Esti_(byte v)   {  _default_rules[ST_ESTIMATE] = v; }
   /**
    * Seconds to minutes with truncation, so 90 is stored as 1.
    */
   void _BaseT_(char v)  {  _default_rules[ST_BASET] = v/60; }
   void _TickT_(char v)  {  _default_rules[ST_TICKT] = v; }
   void _TickC_(byte v)  {  _default_rules[ST_TICKC] = v; }
   

   public void setGKind(String val)
   {
      SetListItemRightVal(ST_GKIND, val);
   }

   public void setHandi(String val)
   {
      SetListItemRightVal(ST_HANDI, val);
   }

   public void setNturn(String val)
   {
      SetListItemRightVal(ST_NTURN, val);
   }

   public void setState(String val)
   {
      SetListItemRightVal(ST_STATE, val);
   }

   public void setBaseT(String val)
   {
      SetListItemRightVal(ST_BASET, val);
   }

   public void setTickT(String val)
   {
      SetListItemRightVal(ST_TICKT, val);
   }

   public void setTickC(String val)
   {
      SetListItemRightVal(ST_TICKC, val);
   }

   public void enableGKind(boolean val)
   {
      SetListItemEnableVal(ST_GKIND, val);
   }

   public void enableHandi(boolean val)
   {
      SetListItemEnableVal(ST_HANDI, val);
   }

   public void enableNturn(boolean val)
   {
      SetListItemEnableVal(ST_NTURN, val);
   }

   public void enableState(boolean val)
   {
      SetListItemEnableVal(ST_STATE, val);
   }

   public void enableAnalyze(boolean val)
   {
      SetListItemEnableVal(ST_ANALYZE, val);
   }

   public void enableEstimate(boolean val)
   {
      SetListItemEnableVal(ST_ESTIMATE, val);
   }

   public void enableBaseT(boolean val)
   {
      SetListItemEnableVal(ST_BASET, val);
   }

   public void enableTickT(boolean val)
   {
      SetListItemEnableVal(ST_TICKT, val);
   }

   public void enableTickC(boolean val)
   {
      SetListItemEnableVal(ST_TICKC, val);
   }
   
   /**
    * Rule rows are passed to the rule list unchanged; any other key is ignored.
    */
   public void SetListItemRightVal( int pos, String val ){
      switch( pos ){
      case ST_GKIND:
      case ST_HANDI:
      case ST_NTURN:
      case ST_STATE:
      case ST_ANALYZE:
      case ST_ESTIMATE:
         _listRule.setRightVal(pos, val);
         break;
      case ST_BASET:
      case ST_TICKT:
      case ST_TICKC:
         // The time list counts from 0, so BASET, TICKT and TICKC become 0, 1 and 2.
         pos = pos - ST_BASET;
         _listTime.setRightVal(pos, val);
         break;
         
      }
   }
   
   public void SetListItemEnableVal( int pos, boolean val ){
      switch( pos ){
      case ST_GKIND:
      case ST_HANDI:
      case ST_NTURN:
      case ST_STATE:
      case ST_ANALYZE:
      case ST_ESTIMATE:
         _listRule.SetListItemEnable(pos, val);
         break;
      case ST_BASET:
      case ST_TICKT:
      case ST_TICKC:
         pos = pos - ST_BASET;
         _listTime.SetListItemEnable(pos, val);
         break;
      }
   }
   
   /**
    * Returns null when pos or idx lies past the end of the table.
    */
   public static String GetViewListString(int pos, int idx) {
      return (CGameRule.DATA_VIEWLIST.length > pos) && (CGameRule.DATA_VIEWLIST[pos].length > idx) ? CGameRule.DATA_VIEWLIST[pos][idx] : null;
   }
   
   /**
    * Null for a key beyond the last title.
    */
   public static String GetViewTitleString(int pos) {
      return (CGameRule.DATA_VIEWTITLE.length <= pos) ? null : CGameRule.DATA_VIEWTITLE[pos];
   }
   
   public void onTotalLevel()
   {
         
   }
   
   public void onHiLevel()
   {
         
   }
   
   public void onEvLevel()
   {
         
   }
   
   /**
    * Records a position only for the nine keys seeded in onCreate.
    */
   public void SetRuleDataValue(int pos, int idx) {
      if( _ruleData.containsKey(String.valueOf(pos)) ) {
         _ruleData.put(String.valueOf(pos), String.valueOf(idx));
      }
   }
   
   /**
    * Parses the stored string back to an int; -1 for a key that was never seeded.
    */
   public int GetRuleDataValue(int pos)
   {
      return _ruleData.containsKey(String.valueOf(pos)) ? Integer.valueOf(_ruleData.get(String.valueOf(pos))).intValue() : -1;
   }
   
   /**
    * Opens the picker for text rows with the last recorded position; checkbox rows are skipped.
    */
   public void onSelectedItem( int pos ){
      if( pos != ST_ANALYZE && pos != ST_ESTIMATE ) {
         Intent intent = new Intent(this,CGameRuleView.class);
         intent.putExtra("POS", pos);
         intent.putExtra("IDX", GetRuleDataValue(pos));
         startActivityForResult(intent, 0);
      }
   }
   
   /**
    * Finds the position by matching the row's shown text against the table, leaving -1 if nothing
    * matches; the current handicap goes along to the picker as HANDI.
    */
   public void onSelectedItem( int pos, String rightText )
   {
      Intent intent = new Intent(this,CGameRuleView.class);
      intent.putExtra("POS", pos);
      int idx = -1;
      int cnt = CGameRule.DATA_VIEWLIST[pos].length;
      for( int i=0; i < cnt; i++ ){
         String tmp = CGameRule.DATA_VIEWLIST[pos][i];
         if( tmp != null && rightText.equals(tmp) ){
            idx = i;
            break;
         }
      }
      
      intent.putExtra("IDX", idx);
      intent.putExtra("HANDI", _Handi());
      startActivityForResult(intent, 0);
   }

}
