/*
 * Holds the app's settings as static state and also shows the settings screen.
 * loadLocalSavSettings reads the toggles from the private "mySetting" preferences, onCreate copies
 * them into CSettingList checkboxes, and the on* handlers write each change back through
 * saveLcSetting. setRootAct must run before the screen-size and dip helpers, which give zero until
 * then; most other helpers go through COroBaduk.__getRootActivity(). CVerChkAsyncTask runs
 * chkMktUpdateApp, which asks the market service or scrapes the store page and saves any newer
 * version with a timestamp. A later check at least five hours after that save sets the flag that
 * updateAppMsg turns into an install prompt.
 */
package com.sylazo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.search.CSearchView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class CSetting extends CBaseActivity
{
	/**
	 * Five hours in milliseconds: 1000*60*60*5 = 18,000,000, which fits in an int before it widens
	 * to long. chkMktUpdateApp waits this long after saving a newer market version before it
	 * raises the update flag.
	 */
	static final long UPDATE_TIME_5H 					= 1000*60*60*5;
	/**
	 * Keys for the update check: the saved market version string, the millisecond time it was
	 * saved, and the year_month_day string of the last daily market query.
	 */
	static final String LCKEY_MARKET_APP_VER_SAV 		= "LCKEY_MARKET_APP_VER_SAV";
	static final String LCKEY_MARKET_CHK_TIME_SAV 		= "LCKEY_MARKET_CHK_TIME_SAV";		
	static final String LCKEY_UPDATE_APP_ONEDAY_DATE_SAV = "LCKEY_UPDATE_APP_ONEDAY_DATE_SAV";
    /**
     * Preference keys for the toggles in "mySetting". Stored values are found only by these exact
     * strings, so changing a key means its old value is no longer read.
     */
    private static final String LCKEY_SOUND             = "sound";
    private static final String LCKEY_INVITE            = "invite";
    private static final String LCKEY_SAV1              = "autu_save1";
    private static final String LCKEY_SAV2              = "autu_save2";
    private static final String LCKEY_RSV_STONE         = "rsv_stone";
    private static final String LCKEY_CHAT_MSG          = "chat_msg";
    private static final String LCKEY_AUTO_TIME         = "auto_time";
    private static final String LCKEY_AUTU_UPDATE       = "autu_update";
    private static final String LCKEY_ZOOMIN            = "zoomin";
    
    /**
     * Keys for the three game time values that saveBTime/getBTime, saveTickT/getTickT and
     * saveTickC/getTickC write and read.
     */
    private static final String LCKEY_GBTIME            = "g_btime";    
    private static final String LCKEY_GTICKT            = "g_tickt";
    private static final String LCKEY_GTICKC            = "g_tickc";
    
    public static final int MIN_SIZE_INCH               = 7;
    
    /**
     * Item keys that CSettingList items carry in nKey and that GetSelectItemKey returns. SelectChk
     * handles keys 1 to 7 as checkbox toggles, and onSelectedItem handles 8 to 11 by opening
     * another screen.
     */
    public static final int STATE_SOUND 		        = 1;
    public static final int STATE_INVITE 		        = 2;
    public static final int STATE_DEAGUKSAV 	        = 3;
    public static final int STATE_WATCHSAV              = 4;
    public static final int STATE_RSVSTONE              = 5;
    public static final int STATE_ISSHOWCHATMSG         = 6;    
    public static final int STATE_ISZOOM                = 7;    
    public static final int STATE_AUTOTIME              = 8;
    public static final int STATE_SEARCH                = 9;
    public static final int STATE_USERINFO              = 10;
    public static final int STATE_HELP                  = 11;
    
    /**
     * Used only by getAndroidId, which queries this content URI with ID_KEY as the selection
     * argument.
     */
    private static final String ID_KEY = "android_id";
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    
    /**
     * Reference density that pixelFromDP_Scale multiplies by after dividing out the device
     * density.
     */
    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
    
    /**
     * Set by setRootAct. getDipToPx and getSpToPx return 0 while this is null.
     */
    public static CBaseActivity _actRoot = null;
    
    /**
     * Filled only by setRootAct and zero before it. With _screen_inch at 0, isSmallInch reports
     * true until the first call.
     */
    public static int _screen_width   = 0;
    public static int _screen_height  = 0;
    public static float _screen_density = 0;
    public static double _screen_inch = 0;
    
    public enum eLang
    {
        LANG_KR,  
        LANG_CN,
        LANG_JP,
        LANG_EN,
    }
    
    public enum eMode
    {
        MODE_NONE,        
        MODE_NORMAL,
        MODE_TV,  
    }
    
    private static eMode _mode = eMode.MODE_NONE;
    private static eLang _lang = eLang.LANG_KR;
    
    private static boolean _isTest = false;
    private static boolean _isTestBtn = false;
        
    public enum eLog
    {
        LOG_D,  
        LOG_E,
        LOG_W,        
    }
    /**
     * log prints nothing until setLogMsg(true) turns this on.
     */
    private static boolean _bLogMsg = false;
    
    //------------------------------------------Auto Time Start
    static int ST_AUTOTIME_DEFAULT      = 2;
    //-------------------------------------------------------
    
    static boolean _st_sound = true;
    /**
     * Every toggle starts true. loadLocalSavSettings replaces the values with stored ones, and
     * onCreate copies them into the list, so a screen opened before loading shows all boxes
     * checked.
     */
    static boolean _st_invite = true;
    static boolean _st_save1 = true;
    static boolean _st_save2 = true;
    static boolean _st_rsv_stone = true;
    static boolean _st_show_chatmsg = true;
    static boolean _st_autoupdate = true;
    static boolean _st_zoomin = true;
    
    /**
     * Auto time in seconds, default 2. getAutoTimeMilliSecond multiplies by 1000, so 2 becomes
     * 2000.
     */
    static int _st_autoTime = ST_AUTOTIME_DEFAULT;
    
    /**
     * Second gate for isSound. It starts at -1, so isSound stays false until something sets it to
     * exactly 1, even when the user setting is on.
     */
    public static int __sound_on = -1;
    
    /**
     * Lazy caches for the package lookups. "" and -1 mean "not read yet". A failed lookup leaves
     * them that way, so the next call tries again.
     */
    private static String _versionName = "";
    private static int _versioncode = -1;
    private static String _packageName = "";
    /**
     * Set only by chkMktUpdateApp and read only by updateAppMsg.
     */
    private static boolean _bUpdateVersion = false;
    
	/**
	 * Values that getBTime, getTickT and getTickC return when nothing has been saved under their
	 * keys.
	 */
	static int DEF_BTIME = 10;
	static int DEF_TICKT = 30;
	static int DEF_TICKC = 3;
	
	private static String _savVer = "";
	private static String _savChkUpdateDate = "";
	
    /**
     * _gre_calendar is created once when the class loads, and since it is private and assigned
     * nowhere else, getY/getM/getD and the five-hour comparison all use that moment, not a fresh
     * reading of the clock.
     */
    private static long _savChkMarketTime = 0;
    private static GregorianCalendar _gre_calendar = new GregorianCalendar();
	
    /**
     * Mirrors the language enum into CMyInfo._lang as 0 to 3 in declaration order. onSelectedItem
     * skips the help screen for LANG_ENGLISH.
     */
    public static void loadSetting()
    {
    	switch(getLang())
    	{
    		case LANG_KR:    CMyInfo._lang = CMyInfo.LANG_KOREAN; break;
    		case LANG_CN:    CMyInfo._lang = CMyInfo.LANG_SIMPIFIED_CHINESE; break;
    		case LANG_JP:    CMyInfo._lang = CMyInfo.LANG_JAPAN; break;
    		case LANG_EN:    CMyInfo._lang = CMyInfo.LANG_ENGLISH; break;			
    	}
    }
    
    /**
     * Caches the root activity and its display size, density and diagonal. Passing null clears the
     * activity but leaves the old metrics in place.
     */
    public static void setRootAct(CBaseActivity act) 
    { 
        _actRoot = act; 
        
        if(_actRoot != null)
        {
            DisplayMetrics dm = _actRoot.getResources().getDisplayMetrics();            
            _screen_width  = dm.widthPixels; 
            _screen_height = dm.heightPixels;
            _screen_density = dm.density;
            
            setScreenInch(dm);
        }
    }
    
    /**
     * Diagonal in inches from pixels over dpi on each axis; the int-by-float division is done in
     * float. Example: 1080x1920 at 420 dpi gives 2.571 and 4.571 inches, whose squares 6.61 and
     * 20.90 sum to 27.51, so the diagonal is about 5.24.
     */
    private static void setScreenInch(DisplayMetrics dm)
    {
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        
        _screen_inch = Math.sqrt(x+y);
    }
    
    public static int getScreenWidth()
    { 
        return _screen_width; 
    }
    
    public static int getScreenHeight()
    { 
        return _screen_height; 
    }
    
    public static float getScreenDensity()
    { 
        return _screen_density; 
    }
    
    public static double getScreenInch()
    {
        return _screen_inch;
    }
    
    /**
     * True for diagonals under 7 inches, such as 5.24. A diagonal of exactly 7.0 is not small.
     */
    public static boolean isSmallInch()
    {
        return (getScreenInch() < MIN_SIZE_INCH);
    }
    
    /**
     * Converts dip to whole pixels using the root activity's metrics, truncating the fraction: 10
     * dip at density 2.625 is 26.25, which becomes 26. Returns 0 for zero input or when no root
     * activity is set.
     */
    public static int getDipToPx(float dip)
    {
        int px = 0;
        
        if(_actRoot != null)
        {
            if(dip != 0)
            {
                px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dip,
                        _actRoot.getResources().getDisplayMetrics());
            }
        }
        
        return px;
    }
    
    /**
     * Same as getDipToPx but in sp units, so Android's user font scale also affects the result.
     */
    public static int getSpToPx(float sp)
    {
        int px = 0;
        
        if(_actRoot != null)
        {
            if(sp != 0)
            {
                px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                    sp, 
                                    _actRoot.getResources().getDisplayMetrics());                
            }
        }
        
        return px;
    }
    
    public static eLang getLang(){ return _lang; }    
    public static void setLang(eLang l){ _lang = l; }
    
    public static eMode getMode(){ return _mode; }    
    public static void setMode(eMode m){ _mode = m; }
    
    public static Boolean isTestBtn()
    { 
        return _isTestBtn;
    }
    
    public static void setTestBtn(Boolean bon)
    { 
        _isTestBtn = bon;
    }
    
    public static Boolean isTest()
    { 
        return _isTest;
    }
    
    public static void setTest(Boolean bon)
    { 
        _isTest = bon;
    }

	/**
	 * Both views are looked up in onCreate and are null until then.
	 */
	public CTitleBar _titleBar = null;
	public CSettingList _list = null;
	
	public CSetting()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.csetting);

        _titleBar = (CTitleBar)this.findViewById(R.id.ctitlebar);
        _titleBar.setLeftButton(CUtils.localString(R.string.BTN_PREV, "이전"), 0, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				    finish();
			}
		});
        
        String twitterUrl = CUtils.localString(R.string.URL_TWITTER, "샘플바둑 트위터");
        
        // The Twitter button is added only when the localized URL string is not empty.
        if(twitterUrl.length() > 0)
        {
            _titleBar.setRightButton("", R.drawable.sel_t_twitter, getDiptoPx(_titleBar.getContext(), 32),getDiptoPx(_titleBar.getContext(), 32), new View.OnClickListener() {			
    			@Override
    			public void onClick(View arg0) // Web
    			{
    			    // Reads the URL again at click time and opens it with ACTION_VIEW in whatever
    			    // app handles it.
    			    String tu = CUtils.localString(R.string.URL_TWITTER, "샘플바둑 트위터");
    			    
				    Intent i = new Intent(Intent.ACTION_VIEW); 
				    Uri u = Uri.parse(tu); 
				    i.setData(u); 
				    startActivity(i);
    			}
    		});    		
        }        
        
        String title = CUtils.localString(R.string.H_SETTING, "환경설정");        
		_titleBar.setTitle(title, "");
		
		setTitleText(title);
		
		_list = (CSettingList)this.findViewById(R.id.csettinglist);
		
		_list.setChildClickListListener(new ExpandableListView.OnChildClickListener() {
						
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The list handles the click first so that GetSelectItemKey returns the key of the
				// row just tapped. Returning false leaves the click unconsumed.
				_list.onChildClick(parent, v, groupPosition, childPosition, id);
												
				onSelectedItem( _list.GetSelectItemKey() );
				
				return false;
			}
		});
		
		_list.checkedClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox)v;
				
				chk.invalidate();								
				
				// Each checkbox's tag is its ListItem. The item's bchk is updated from the box
				// before SelectChk stores the change under the item's nKey.
				CSettingList.ListItem itm = (CSettingList.ListItem)chk.getTag();
				itm.bchk = chk.isChecked();
				
				SelectChk(itm.nKey, chk.isChecked());
			}
		});
		
		_list.checkedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		// Sets the boxes from the static toggles, so loadLocalSavSettings must have run earlier
		// for them to show the saved choices.
		_list.SetSoundChk(_st_sound);
		_list.SetInviteChk(_st_invite);
		_list.SetSave1Chk(_st_save1);
		_list.SetSave2Chk(_st_save2);
		_list.SetRsvStoneChk(_st_rsv_stone);
		_list.SetChatMsgChk(_st_show_chatmsg);
		_list.SetZoomIn(_st_zoomin);
		
        // Shows the installed versionName, or "" if the package lookup failed.
        String ver = getVersion_();
		
        _list.SetVer(ver);
	}
	
	@Override
    protected void onResume()
	{
	    super.onResume();
	    
	    // Marks this screen as the top activity each time it returns to the foreground.
	    COroBaduk.__setTopActivity(this, true);
	}
	
	/**
	 * Opens the screen for a non-checkbox row. Keys 1 to 7 and any unknown key do nothing here.
	 */
	public void onSelectedItem(int key) {
        switch(key)
        {
        case CSetting.STATE_AUTOTIME:
            {
                // Starts CAutoTimeView with the current seconds in extra "auto_time" and request
                // code 8. The chosen value comes back through onActivityResult.
                Intent intent = new Intent(this, CAutoTimeView.class);
                intent.putExtra("auto_time", getAutoTime());
                startActivityForResult(intent, CSetting.STATE_AUTOTIME);    
            }
            break;
            
        case CSetting.STATE_SEARCH:
            {
                Intent intent = new Intent(this, CSearchView.class);
                
                startActivity(intent);  
            }
            break;
            
        case CSetting.STATE_USERINFO:
            {
                // Guest logins get an OK-only message box whose handler does nothing; other logins
                // open the user info screen.
                if(CMyInfo._loginS.is(CMyInfo.eLOGIN.LOGIN_GUEST))
                {
                    //db 인증후 실행가능.
                    String msg = CUtils.localString(R.string.MSG_GUEST_NOACC, "회원가입 후 이용 가능합니다.");
                    
                    CMessageBox mb = new CMessageBox(CMessageBox.TYPE_OK, 0, msg) {
                        public void onSelect(int b)
                        {
                            
                        }
                    };
                    mb.show();
                }
                else
                {
                    Intent intent = new Intent(this, CUserInfoView.class);
                    startActivity(intent);      
                }
            }
            break;
            
        case CSetting.STATE_HELP:
            {
                // Help opens only when the language is not LANG_ENGLISH, which loadSetting assigns to
                // LANG_EN.
                if(CMyInfo._lang != CMyInfo.LANG_ENGLISH)
                {
                    Intent in = new Intent(this, CHelpView.class);
                    startActivity(in);                  
                }                   
            }
            break;
        }	    
	}
	
	/**
	 * Reloads every toggle and the auto time from "mySetting". Stored values win, and defaults
	 * apply only to missing keys.
	 */
	public static void loadLocalSavSettings()
	{
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        
        _st_sound = pref.getBoolean(LCKEY_SOUND, true);        
        _st_invite = pref.getBoolean(LCKEY_INVITE, true);
        _st_save1 = pref.getBoolean(LCKEY_SAV1, true);
        _st_save2 = pref.getBoolean(LCKEY_SAV2, true);
        _st_rsv_stone = pref.getBoolean(LCKEY_RSV_STONE, true);
        _st_show_chatmsg = pref.getBoolean(LCKEY_CHAT_MSG, true);
        
        _st_autoupdate = pref.getBoolean(LCKEY_AUTU_UPDATE, true);
        
        _st_zoomin = pref.getBoolean(LCKEY_ZOOMIN, true);
        
        // Only the zoom default depends on the device. On screens that CUtils.getScreenSize
        // reports as 8.0 or more, an unsaved zoom setting reads as false; on smaller ones it reads
        // as true.
        if(CUtils.getScreenSize(COroBaduk.__getRootActivity()) >= 8.0)
        {
            _st_zoomin = pref.getBoolean(LCKEY_ZOOMIN, false);
        }
        else
        {
            _st_zoomin = pref.getBoolean(LCKEY_ZOOMIN, true);
        }

        _st_autoTime = pref.getInt(LCKEY_AUTO_TIME, ST_AUTOTIME_DEFAULT);
	}
	    
    /**
     * Updates memory and writes the int to preferences at once.
     */
    public static void setAutoTime(int time)
    {
        _st_autoTime = time;
        
        saveLcSetting(LCKEY_AUTO_TIME, _st_autoTime);        
    }
    
    public static int getAutoTime()
    {
        return _st_autoTime;
    }
    
    public static int getAutoTimeMilliSecond()
    {
        return (_st_autoTime * 1000);
    }

	/**
	 * True only in RINGER_MODE_NORMAL; silent and vibrate modes both give false.
	 */
	public static boolean isRingMode()
	{
		AudioManager audioManager = (AudioManager) COroBaduk.__getRootActivity().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		//0:무음, 1:진동, 2:벨소리 
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL; //벨소리 모드
	}
	
	/**
	 * The user's sound choice alone, without the __sound_on gate that isSound adds.
	 */
	public static boolean isSound2()
	{
	    return _st_sound;
	}
	
    public static boolean isSound()
    {
        return _st_sound && __sound_on == 1;
    }
    
    public static void setSound(boolean on)
    {
    	_st_sound = on;
    }
    
    /**
     * Reloads only the sound flag, for callers that need it without a full loadLocalSavSettings.
     */
    public static void loadSoundSetting()
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        _st_sound = pref.getBoolean(LCKEY_SOUND, true);
    }
    
    
    public static boolean isInvite()
    {
    	return _st_invite;
    }
    
    public static boolean isSave1()
    {
    	return _st_save1;
    }
    
    public static boolean isSave2()
    {
    	return _st_save2;
    }
    
    public static boolean isRsvStone()
    {
    	return _st_rsv_stone;
    }
    
    public static boolean isShowChatMsg()
    {
    	return _st_show_chatmsg;
    }
    
    public static boolean isZoomIn()
    {
        return _st_zoomin;
    }
    
    /**
     * Always returns true, whatever _st_autoupdate holds.
     */
    public static boolean isAutoUpdate()
    {
        return true;
    }
    

    /**
     * Reads the package name once through PackageManager and caches it; goMarket_MyApp and the
     * market checks build on it.
     */
    public static String getPackageName_()
    {
        if(_packageName.length() == 0)
        {
            try
            {
                _packageName = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).packageName;
            }
            catch (PackageManager.NameNotFoundException e) 
            {                
                e.printStackTrace();
            }        
        }
        
        return _packageName;        
    }
    
    public static String getVersion_()
    {
        if(_versionName.length() == 0)
        {
            try
            { 
                _versionName = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) 
            {
                
                e.printStackTrace();
            }        
        }
        
        return _versionName;
    }
    
    /**
     * Cached version code; -1 means the lookup has not succeeded yet.
     */
    public static int getVersionCode_()
    {
        if(_versioncode == -1)
        {
            try
            {                 
                _versioncode = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException e) 
            {
                
                e.printStackTrace();
            }        
        }
        
        return _versioncode;
    }
    
    /**
     * On RESULT_OK, takes the seconds from extra "auto_time" (default 2), stores them through
     * setAutoTime, and redraws the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(10 == requestCode || (data != null))
        {
            if(Activity.RESULT_OK == resultCode)
            {
                int time = data.getIntExtra( "auto_time", ST_AUTOTIME_DEFAULT );
                setAutoTime(time);
                
                _list.invalidate();
            }
        }
    }
	
    /**
     * Builds a digit string from versionName by left-padding each one-character dot-separated part
     * with a zero: "1.2.10" gives "01", "02", "10" and so returns "010210". Returns "" if the
     * lookup fails.
     */
    public static String getVersionStr()
    {
        String ver = "";
        String val = "";
        
        try 
        { 
            ver = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).versionName; 
            
            StringTokenizer st = new StringTokenizer(ver, ".");
            
            while(st.hasMoreElements()) 
            {
                String token = st.nextToken();
                
                if(token.length() < 2)
                {
                    token = "0" + token;
                }
                
                val += token;
            }
            
            return val;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            
            e.printStackTrace();
        }
        
        return val;
    }
    
    /**
     * Same padding as getVersionStr, then parsed as an int, so "1.2.10" becomes "010210" and then
     * 10210.
     */
    public static int getVersionInt()
    {
        String ver = "";
        String val = "";
        
        try 
        { 
            ver = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).versionName; 
            
            StringTokenizer st = new StringTokenizer(ver, ".");
            
            
            while(st.hasMoreElements()) 
            {
                String token = st.nextToken();
                
                if(token.length() < 2)
                {
                    token = "0" + token;
                }
                
                val += token;
            }
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            
            e.printStackTrace();
        }

        return Integer.valueOf(val);        
    }
    
    /**
     * Persists one game time value under its own key.
     */
    public static void saveBTime(int bt)
    {
        saveLcSetting(LCKEY_GBTIME, bt);
    }
    
    public static void saveTickT(int tt)
    {
        saveLcSetting(LCKEY_GTICKT, tt);
    }
    
    public static void saveTickC(int tc)
    {
        saveLcSetting(LCKEY_GTICKC, tc);
    }
    
    
    /**
     * Reads the saved value straight from preferences each call, with nothing cached, and falls
     * back to DEF_BTIME (10).
     */
    public static int getBTime()
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        
        return pref.getInt(LCKEY_GBTIME, DEF_BTIME);
    }
    
    public static int getTickT()
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        
        return pref.getInt(LCKEY_GTICKT, DEF_TICKT);
    }
    
    public static int getTickC()
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        
        return pref.getInt(LCKEY_GTICKC, DEF_TICKC);
    }
	
    /**
     * Routes a checkbox key to its handler. Each handler stores only a real change.
     */
    void SelectChk(int sel, boolean chk)
    {
    	switch(sel)
    	{
    		case STATE_SOUND: onSound(chk); break;
    		case STATE_INVITE: onInvite(chk); break;
    		case STATE_DEAGUKSAV: onSave1(chk); break;
    		case STATE_WATCHSAV: onSave2(chk); break;
    		case STATE_RSVSTONE: onRsvStone(chk); break;
            case STATE_ISSHOWCHATMSG: onShowChatMsg(chk); break;            
            case STATE_ISZOOM: onZoomIn(chk); break;
    	}
    }

    /**
     * The only instance saver and the one the toggle handlers use. commit() writes synchronously
     * before returning.
     */
    void saveLcSetting(String key, boolean v)
    {
	    SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putBoolean(key, v);
		
		edit.commit();
    }
    
    /**
     * Static savers for int, String and long values, all in the same "mySetting" file and all
     * committed synchronously.
     */
    static void saveLcSetting(String key, int v)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        
        edit.putInt(key, v);
        
        edit.commit();
    }
    
    static void saveLcSetting_str(String key, String v)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        
        edit.putString(key, v);
        
        edit.commit();
    }
    
    static void saveLcSetting_long(String key, long v)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        
        edit.putLong(key, v);
        
        edit.commit();
    }
    
    /**
     * Static readers for the same file. Each returns def when the key is missing.
     */
    public static long getLcSetting_long(String key, long def)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);

        return pref.getLong(key, def);
    }
    
    public static String getLcSetting_str(String key, String def)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);

        return pref.getString(key, def);
    }
    
    public static int getLcSetting_int(String key, int def)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);

        return pref.getInt(key, def);
    }
    
    public static boolean getLcSetting_bool(String key, boolean def)
    {
        SharedPreferences pref = COroBaduk.__getRootActivity().getSharedPreferences("mySetting", Context.MODE_PRIVATE);

        return pref.getBoolean(key, def);
    }
    
    
    /**
     * Same pattern for each toggle: if the value is unchanged, nothing happens; otherwise memory
     * is updated and then the preference is written.
     */
    void onSound(boolean on)
    {
    	if( _st_sound != on)
    	{
    		_st_sound = on;
    		saveLcSetting(LCKEY_SOUND, on);
    	}
    }
    
	void onInvite(boolean on)
    {				
		// Besides saving locally, a change to the invite toggle is also sent to the server.
		if( _st_invite != on)
    	{
    		_st_invite = on;
    		saveLcSetting(LCKEY_INVITE, on);
    		
    		//서버에 저장
    		Protocol.TParaPacket pp = new Protocol.TParaPacket();
    		// Packet kind 26010 with the user's IUID and WPara as zero.
    		pp.PktKind = 26010;
    		pp.PktSize = Protocol.TParaPacket.SIZE;
    		pp.IUID = CMyInfo._IUID;
    		pp.WPara = '\0';
    		// BPara is 0 when invitations are turned on and 5 when they are turned off.
    		pp.BPara = (char)((_st_invite) ? 0:5);
            // Serializes the packet to PktSize bytes and sends exactly that many bytes.
            byte[] b = pp.setpack(pp.PktSize);
            CNetwork.getInstance().send(b, pp.PktSize);
    	}
    }
	
    void onSave1(boolean on)
    {
    	if( _st_save1 != on)
    	{
    		_st_save1 = on;
    		saveLcSetting(LCKEY_SAV1, on);
    	}
    }
    
    void onSave2(boolean on)
    {
    	if( _st_save2 != on)
    	{
    		_st_save2 = on;
    		saveLcSetting(LCKEY_SAV2, on);
    	}
    }
    
    void onRsvStone(boolean on)
    {
    	if( _st_rsv_stone != on)
    	{
    		_st_rsv_stone = on;
    		saveLcSetting(LCKEY_RSV_STONE, on);
    	}
    }
    
    void onShowChatMsg(boolean on)
    {
    	if( _st_show_chatmsg != on)
    	{
    		_st_show_chatmsg = on;
    		saveLcSetting(LCKEY_CHAT_MSG, on);
    	}
    }
    
    /**
     * Saves the flag and then starts or stops the periodic user updates in CNetwork to match it.
     */
    void onAutoUpdate(boolean on)
    {
        if( _st_autoupdate != on)
        {
            _st_autoupdate = on;
            saveLcSetting(LCKEY_AUTU_UPDATE, on);

            if(_st_autoupdate)
            {
                CNetwork.getInstance().startUpdateUsers(false);
            }
            else
            {
                CNetwork.getInstance().stopUpdateUsers();
            }
        }
    }
        
    void onZoomIn(boolean on)
    {
        if( _st_zoomin != on)
        {
            _st_zoomin = on;
            saveLcSetting(LCKEY_ZOOMIN, on);
        }
    }
    
    // Device를 기준으로 설정된 UI 사용을 하기 위해서 Android Device DPI와 기준 DPI의 비율을 적용한다.
    public static int pixelFromDP_Scale(Context context, float DP) 
    {
        // Scales by the ratio of 1.5 to the device density, truncating: 30 DP at density 3.0 gives
        // 30 / 3.0 * 1.5 = 15 px, and at density 1.5 it stays 30.
        float scale = context.getResources().getDisplayMetrics().density;
        
        int px = (int) (DP / scale * DEFAULT_HDIP_DENSITY_SCALE);
        
        return px;
    }
    
    /**
     * Unlike getDipToPx, this takes an explicit context instead of the root activity, so it works
     * before setRootAct. Zero input simply gives 0.
     */
    public static int getDiptoPx(Context context, float dip)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics());
        
    }
    
    public static void setLogMsg(boolean bon){ _bLogMsg = bon; }
    public static boolean isLogMsg()
    {
        return _bLogMsg;
    }
    
    /**
     * Sends the message to logcat at the chosen level only while logging is enabled. The default
     * branch sends it at debug level.
     */
    public static void log(eLog mode, String title, String msg)
    {
        if(isLogMsg())
        {
            switch(mode)
            {
                case LOG_D:
                    Log.d(title, msg);
                    break;
                    
                case LOG_E:
                    Log.e(title, msg);
                    break;
                    
                case LOG_W:
                    Log.w(title, msg);
                    break;
                    
                default:
                    log(eLog.LOG_D, title, msg);
                    break;
            }
        }
    }
    
    /**
     * Opens the app's market details page by package name and then finishes the root activity.
     */
    public static void goMarket_MyApp()
    {
        String pakName = getPackageName_();
        
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pakName));
        COroBaduk.__getRootActivity().startActivity(marketIntent);
        
        CBaseActivity root = COroBaduk.__getRootActivity();
        
        if(root != null)
        {
            root.finish();
        }
    }
    
    /**
     * Compares a dotted version with the installed one, part by part, over three parts; missing
     * parts count as 0. Example: "1.3.0" against "1.2.5" is equal at 1 and then 3 > 2, so it
     * returns true. Equal versions, such as "1.2" and "1.2.0", return false. Empty input, a failed
     * lookup or an empty installed version also return false.
     */
    public static boolean compareVer(String val)
    {
        int[] mv = new int[3];
        int[] dv = new int[3];
        boolean result = false;
        
        if(val.length() < 1)
        {
            return false;
        }
        
        //체크하는 version
        StringTokenizer st_m = new StringTokenizer(val, ".");
        int cnt_m = 0;
        
        while(st_m.hasMoreElements()) 
        {
            String token_m = st_m.nextToken();
            
            if(token_m.length() > 0)
            {
                mv[cnt_m] = Integer.valueOf(token_m);
            }
            
            cnt_m++;
        } 
        
        String dVer;
        
        try
        {
            //디바이스의 version
            dVer = COroBaduk.__getRootActivity().getPackageManager().getPackageInfo(COroBaduk.__getRootActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            
            e.printStackTrace();
            return false;
        } 
        
        if(dVer.length() < 1)        
        {
            return false;
        }
        
        StringTokenizer st_d = new StringTokenizer(dVer, ".");
        int cnt_d = 0;
        
        while(st_d.hasMoreElements()) 
        {
            String token_d = st_d.nextToken();
            
            if(token_d.length() > 0)
            {
                dv[cnt_d] = Integer.valueOf(token_d);
            }
            
            cnt_d++;
        } 
        
        //버전비교 로직
        for(int n=0;n<3;n++)
        {
            if(mv[n] > dv[n])
            {
                //big 
                result = true;
                break;
            }
            else if(mv[n] < dv[n])
            {
                //small 
                result = false;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * True only when val is strictly greater than the installed version code. If that lookup
     * failed and left -1, any value of 0 or more counts as newer.
     */
    public static boolean compareVerCode(int val)
    {
        if(val > getVersionCode_())
        {
            return true;
        }
        
        return false;
    }
    
    public static int getY(){ return (_gre_calendar == null) ? 0 : _gre_calendar.get(GregorianCalendar.YEAR); }
    /**
     * Calendar months start at 0, so 1 is added to give the month number 1 to 12.
     */
    public static int getM(){ return (_gre_calendar == null) ? 0 : _gre_calendar.get(GregorianCalendar.MONTH) + 1; }
    public static int getD(){ return (_gre_calendar == null) ? 0 : _gre_calendar.get(GregorianCalendar.DAY_OF_MONTH); }
    
    private static void setUpdateVersion(boolean bon)
    {
        _bUpdateVersion = bon;
    }
    
    private static Boolean isUpdateVersion()
    {
        return _bUpdateVersion;
    }
    
    /**
     * Shows the install prompt only when chkMktUpdateApp has set the flag. Whatever button value
     * reaches onSelect, it opens the market page.
     */
    public static void updateAppMsg()
    {
        if(isUpdateVersion())
        {
            String msg = CUtils.localString(R.string.MSG_VER_CHK, "샘플바둑이 새버전으로 업데이트 되었습니다. 지금 설치 하시겠습니까?");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg) {
                public void onSelect(int b)
                {
                    CSetting.goMarket_MyApp();
                }
            };          
            
            mbox.setTimeHide(false);
            mbox.setBackkeyDismiss(false);
            
            mbox.setCancelable(true);
            mbox.show();
        }
    }
    

    
    /**
     * Blocking update check that runs off the UI thread in CVerChkAsyncTask. It either queries the
     * market at most once per date string, or raises the update flag from a version saved earlier.
     */
    public static void chkMktUpdateApp(Context context)
    {    
        _savVer                 = CSetting.getLcSetting_str(LCKEY_MARKET_APP_VER_SAV, "");
        _savChkMarketTime       = CSetting.getLcSetting_long(LCKEY_MARKET_CHK_TIME_SAV, 0);
        
        // The market is queried when no version is saved or the saved one is not newer than the
        // installed one. A saved version that is newer goes to the time check below instead.
        if(_savVer == null || _savVer.length() <= 0 || CSetting.compareVer(_savVer) == false)
        {
            //만약 1일마다 1번하게 할려면
            String keyValue =  CSetting.getLcSetting_str(LCKEY_UPDATE_APP_ONEDAY_DATE_SAV, "");                
            // Date key as year_month_day without zero padding, with the 1-based month from getM.
            _savChkUpdateDate = getY() + "_" + getM()+ "_" + getD();
    
            //메모리에 키값이 없거나 새로바뀐 날짜면(!!하루 늦게)
            if(_savChkUpdateDate.length() != keyValue.length() || _savChkUpdateDate.indexOf(keyValue) == -1)
            {
                CSetting.saveLcSetting_str(LCKEY_UPDATE_APP_ONEDAY_DATE_SAV, _savChkUpdateDate);
                getMarketVersionName(context);
            }        
        }
        else
        {
            // Raises the flag once more than five hours have passed since the newer version was
            // saved. This compares against the calendar created at class load.
            if((_savChkMarketTime + CSetting.UPDATE_TIME_5H) < _gre_calendar.getTime().getTime())
            {
                CSetting.setUpdateVersion(true);
            }            
        }
    }
    
    /**
     * Returns the second column of the first row as hex, parsed from decimal: "255" gives "ff".
     * Returns null when there is no row, fewer than two columns, or a value that is not a number.
     */
    private static String getAndroidId(Context context)
    {     
        String s = null;
        final String[] params = { ID_KEY };
        final Cursor c = context.getContentResolver().query(URI, null, null, params, null);  
        
        if (c.moveToFirst() && c.getColumnCount() >= 2) 
        {   
            try 
            {
                s = Long.toHexString(Long.parseLong(c.getString(1)));
            } 
            catch (NumberFormatException e) 
            {           
                // Unexpected format - the ID is not an integer so we cannot convert it to a long      
            }
        }
        c.close();
        
        return s;   
    }
    
    //-----------------------------------------------------------------------------
    // Google Market Dev
    //-----------------------------------------------------------------------------
    private static String MARKET_GOOGLE_KR_ORO_DEV_ID = "market-kr@mail.example";
    private static String MARKET_GOOGLE_KR_ORO_DEV_PASS = "<KR_MARKET_PASSWORD>";
    private static String MARKET_GOOGLE_JP_UGEN_DEV_ID = "market-jp@mail.example";
    private static String MARKET_GOOGLE_JP_UGEN_DEV_PASS = "<JP_MARKET_PASSWORD>";
    
    private static String _tmp_query = "";
    private static int _tmp_vercode = -1;
    
    /**
     * Queries the market for this package and saves a newer listed version. It falls back to
     * chkVer_Html when no exact package match comes back or when any exception is thrown.
     */
    private static void getMarketVersionName(Context context)
    {    
        try
        {    
            String login = "";
            String password = "";
            
            // The account depends on the language: LANG_JP uses its own pair, and the other three
            // languages share one.
            switch(getLang())
            {
                case LANG_KR:
                case LANG_CN:
                case LANG_EN:
                {
                    login = MARKET_GOOGLE_KR_ORO_DEV_ID;
                    password = MARKET_GOOGLE_KR_ORO_DEV_PASS;
                }
                break;
                
                case LANG_JP:
                {
                    login = MARKET_GOOGLE_JP_UGEN_DEV_ID;
                    password = MARKET_GOOGLE_JP_UGEN_DEV_PASS;
                }
                break;
            }
            
            final MarketSession session = new MarketSession(); 
            session.login(login, password); 
            
            session.getContext().setAndroidId(getAndroidId(context));                
            
            _tmp_query = getPackageName_();
            _tmp_vercode = getVersionCode_();
            
            // Stops before sending any request if the package name or version code could not be
            // read.
            if(_tmp_query.length() == 0 || _tmp_vercode == -1)
            {
                return;
            }
    
            // Asks for up to 10 entries matching the package name, newest first, with extended
            // info included.
            final Market.AppsRequest appsRequest = Market.AppsRequest
                    .newBuilder()
                    .setQuery(_tmp_query)
                    .setStartIndex(0).setEntriesCount(10)
                    .setOrderType(Market.AppsRequest.OrderType.NEWEST)                    
                    .setWithExtendedInfo(true)
                    .build();
                    
            session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() 
            {
                @Override
                public void onResult(Market.ResponseContext context, Market.AppsResponse response)
                { 
                    
                    log(eLog.LOG_D, "getMarketAppCount", Integer.toString( response.getAppCount() ));
                    
                    boolean chkAppName = false;
                    
                    for(int i=0;i<response.getAppCount(); i++)
                    {                 
                        String name = response.getApp(i).getTitle();
                        String creator = response.getApp(i).getCreator();
                        String appid = response.getApp(i).getId(); 
                        String PackageName = response.getApp(i).getPackageName(); 
                        String ver = response.getApp(i).getVersion(); 
                        int vcode = response.getApp(i).getVersionCode();
                        
                        log(eLog.LOG_D, "getMarketVersionName_name", "----------------------------------");
                        log(eLog.LOG_D, "getMarketVersionName_name", name);
                        log(eLog.LOG_D, "getMarketVersionName_creator", creator);
                        log(eLog.LOG_D, "getMarketVersionName_appid", appid);
                        log(eLog.LOG_D, "getMarketVersionName_PackageName", PackageName);
                        log(eLog.LOG_D, "getMarketVersionName_ver", ver);
                        log(eLog.LOG_D, "getMarketVersionName_vercode", Integer.toString( vcode ));
                        
                        // With equal lengths, indexOf finding the query means an exact package
                        // name match. Only the first match is checked.
                        if(PackageName.length() == _tmp_query.length() && PackageName.indexOf(_tmp_query) != -1)
                        {
                            chkAppName = true;
                            
                            // Saves the version and the current time only when the listed version
                            // is newer than the installed one. A match that is not newer still
                            // counts as found, so no fallback runs.
                            if(compareVer(ver))
                            {
                                GregorianCalendar gre = new GregorianCalendar();
                                CSetting.saveLcSetting_str(CSetting.LCKEY_MARKET_APP_VER_SAV, ver);
                                CSetting.saveLcSetting_long(CSetting.LCKEY_MARKET_CHK_TIME_SAV, gre.getTime().getTime());                    
                            }
                            
                            break;
                        }
                    }
                    
                    if(chkAppName == false)
                    {
                        chkVer_Html();
                    }
                } 
            }); 
           
            // Sends the appended request; the result handler above processes the response.
            session.flush();
        } //END try()
        catch (Exception e)
        {
            chkVer_Html();
            
            e.printStackTrace();
        }
    }
    
    /**
     * Fallback that reads the version from the store web page, using the localized URL prefix
     * followed by the package name.
     */
    private static void chkVer_Html()
    {
        String url = CUtils.localString(R.string.URL_MARKET, "마켓주소");
        
        url += getPackageName_();
        
        if(url == null || url.length() < 3)
        {
            return;
        }
        
        // The page is downloaded only while the cache holds fewer than 10 characters, so one good
        // download serves every later call.
        if(_chkVerData.length() < 10)
        {
            _chkVerData = getUrl2HtmlCode(url);
        }
        
        String data = _chkVerData;                    
        String mVer = "0.0.0";
        
        if(data == null || data.length() < 10)
        {
            return;
        }
        
        // Takes the text after the start token up to the next '<' and trims it: a page containing
        // softwareVersion"> 1.4.2 </ gives "1.4.2".
        String startToken = "softwareVersion\">";
        String endToken = "<";
        int idx = data.indexOf(startToken);
        
        if(idx != -1)
        {
            mVer = data.substring(startToken.length() + idx, startToken.length() + idx + 100);
            mVer = mVer.substring(0, mVer.indexOf(endToken)).trim();
        }
        
        // If the token is missing, mVer stays "0.0.0", which compareVer never finds newer, so
        // nothing is saved.
        if(mVer.length() < 1)
        {
            return;
        }
        else if(CSetting.compareVer(mVer))
        {
            GregorianCalendar gre = new GregorianCalendar();
            CSetting.saveLcSetting_str(CSetting.LCKEY_MARKET_APP_VER_SAV, mVer);
            CSetting.saveLcSetting_long(CSetting.LCKEY_MARKET_CHK_TIME_SAV, gre.getTime().getTime());                    
        }
    }
    
    /**
     * Page cache shared by calls to chkVer_Html. An empty or short value means "download again".
     */
    public static String _chkVerData = "";
    /**
     * Returns the body with a '\n' after each line. It gives "" on a non-200 response or any
     * exception, also when part of the body was read before it. Only the connect step has a 10 second
     * timeout. This is blocking network I/O, reached through chkMktUpdateApp, which
     * CVerChkAsyncTask runs off the UI thread.
     */
    private static String getUrl2HtmlCode(String addr)
    {
        StringBuilder html = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        
        try 
        { 
            URL url = new URL(addr);
            conn = (HttpURLConnection)url.openConnection();
            
            if(conn != null)
            {
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
 
                    while(true)
                    {
                        String line = br.readLine(); 
                        
                        if(line == null)
                        {
                            break;
                        }
                        
                        html.append(line + '\n');
                    }
                }
            }    
        }
        catch(Exception ex)
        {
            html.setLength(0);
        }
        finally
        {
            try { if(br != null) br.close(); } catch(Exception e) {}
            if(conn != null) conn.disconnect();
        }
        
        return html.toString();
    }
    
    
    /**
     * Runs chkMktUpdateApp on a background thread. Its result is always null, and showing a prompt
     * is left to a later updateAppMsg call on the UI thread.
     */
    public static class CVerChkAsyncTask extends AsyncTask<Object, Void, Float> 
    {
        private CBaseActivity _act = null;
        
        /**
         * Keeps the activity to use as the context for the check, then starts the task. AsyncTask
         * allows execute() only once per instance, so each check needs a new task.
         */
        public void start(Object val)
        {
            _act = (CBaseActivity)val;
            
            execute();
        }
        @Override
        protected Float doInBackground(Object... params) 
        {
            CSetting.chkMktUpdateApp(_act);
            
            if(isCancelled());

            return null;            
        }        
        
        @Override
        protected void onCancelled() 
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Float result) 
        {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) 
        {
            super.onProgressUpdate(values);
        }        
    }

}
