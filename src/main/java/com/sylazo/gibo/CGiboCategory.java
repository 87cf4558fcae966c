/*
 * Shows a list of game-record categories chosen by the current language and opens the record
 * viewer for the tapped one. loadData calls AddList once per row, and each call both adds the row
 * to the CGiboList view and records its type, div and name in _mapCategorys under the row key. A
 * tap reads the selected key back from the list, looks it up in the map and starts CGiboView with
 * those three values as extras. loadData must run after _list is found, since AddList skips rows
 * while _list is null.
 */
package com.sylazo.gibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

import java.util.HashMap;

public class CGiboCategory extends CBaseActivity {
	/**
	 * Holds what the viewer needs for one row; _div is the row key plus one, so key 2 gives div 3.
	 */
	class CCategory {
		int _type;
		int _div;
		String _name;
		CCategory(int ty, int di, String na) {
			_type = ty;
			_div = di;
			_name = na;
		}
	}
	CTitleBar _titleBar;
	CGiboList _list;
	/**
	 * Keyed by String.valueOf of the row key, so lookups must build the same string form; adding a
	 * key twice replaces the earlier entry.
	 */
	HashMap<String, CCategory> _mapCategorys;
	
	public CGiboCategory() {
		_titleBar = null;
		_list = null;
		_mapCategorys = new HashMap<String, CCategory>();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cgibocategory);
        _titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
        // The back button takes its label from the current top activity's title text and closes
        // this screen.
        _titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
   		 	@Override
			public void onClick(View v) {
   		 		CGiboCategory.this.finish();
   		 	}
   	 	});
        String title = CUtils.localString(R.string.TIT_GIBO, "기보감상");
    	_titleBar.setTitle(title, "");
        setTitleText(title);
        _list = (CGiboList)findViewById(R.id.cgibocategorylist);
        _list.setListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list handles the click first, so the key is read only after the list has
				// dealt with the tapped row.
				_list.onItemClick(arg0, arg1, arg2, arg3);
				onSelectedItem(_list.GetSelectItemKey());
			}
    	});
        // Runs after _list is assigned; any earlier, each AddList would hit its null check and the
        // screen would stay empty.
        loadData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Registers this screen as the top activity on every resume; CGiboView reads its
    	// back-button label from COroBaduk.__getTopAct().
    	COroBaduk.__setTopActivity(this, true);
    }
    
    /**
     * Keeps the list rows and _mapCategorys in step; for example AddList(3, 3, ...) stores type 3,
     * div 4 and the center title under "3".
     */
    public void AddList(int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle) {
		if (_list != null) {
    		_list.AddList(_nkey, _type, _topTitle, _centerTitle, _bottomTitle);
    		CCategory cg = new CCategory(_type, _nkey+1, _centerTitle);
    		_mapCategorys.put(String.valueOf(_nkey), cg);
    	}
    }

    /**
     * Passes the type, div and name recorded by AddList for this key as the "type", "div" and
     * "name" extras; CGiboView reads div and name.
     */
    public void onSelectedItem(int key) {
    	Intent in = new Intent(this, CGiboView.class);
    	CCategory cg = _mapCategorys.get(String.valueOf(key));
    	in.putExtra("type", cg._type);
    	in.putExtra("div", cg._div);
    	in.putExtra("name", cg._name);
    	startActivity(in);
    }
    
    /**
     * In every branch the type equals the key, so the icon chosen in CGiboList follows the row
     * key.
     */
    void loadData() {
    	String s1, s2, s3;
    	// Keys need not be contiguous: LANG_JAPAN uses keys 0, 1 and 3, giving divs 1, 2 and 4. Any
    	// other language value leaves the list empty.
    	switch (CMyInfo._lang) {
    	case CMyInfo.LANG_KOREAN:
    		{
	    		s1 = "프로기전 최신기보";
	    		s2 = "국내기보";
	    		s3 = "국내 프로기전 주요기보";
	    		AddList(0, 0, s1, s2, s3);
	    		s1 = "프로기전 최신기보";
	    		s2 = "해외기보";
	    		s3 = "해외 및 국제대회 주요기보";
	    		AddList(1, 1, s1, s2, s3);
	    		s1 = "아마 주요대국 기보";
	    		s2 = "아마 기보";
	    		s3 = "아마기전 주요기보";
	    		AddList(2, 2, s1, s2, s3);
    		}
    		break;
    	case CMyInfo.LANG_SIMPIFIED_CHINESE:
    		{
	    		s1 = "新浪围棋棋谱库";
	    		s2 = "国际棋战";
	    		s3 = "国际棋战主要棋谱";
	    		AddList(0, 0, s1, s2, s3);
	    		s1 = "新浪围棋棋谱库";
	    		s2 = "中国棋战";
	    		s3 = "中国职业棋战主要棋谱";
	    		AddList(1, 1, s1, s2, s3);
	    		s1 = "新浪围棋棋谱库";
	    		s2 = "韩国棋战";
	    		s3 = "韩国棋战主要棋谱";
	    		AddList(2, 2, s1, s2, s3);
	    		s1 = "新浪围棋棋谱库";
	    		s2 = "日本棋战";
	    		s3 = "日本棋战主要棋谱";
	    		AddList(3, 3, s1, s2, s3);
		    }
			break;
    	case CMyInfo.LANG_JAPAN:
    		{
	    		s1 = "";
	    		s2 = "国内棋戦棋譜";
	    		s3 = "";
	    		AddList(0, 0, s1, s2, s3);
	    		s1 = "";
	    		s2 = "国際棋戦棋譜";
	    		s3 = "";
	    		AddList(1, 1, s1, s2, s3);
	    		s1 = "";
	    		s2 = "ドコモ杯女流棋聖戦棋譜";
	    		s3 = "";
	    		AddList(3, 3, s1, s2, s3);
		    }
			break;
    	case CMyInfo.LANG_ENGLISH:
    		{
	    		s1 = "Latest Professial records";
	    		s2 = "Pro Gibo";
	    		s3 = "Major records of over 200 tournaments";
	    		AddList(0, 0, s1, s2, s3);
	    		s1 = "Latest Amateur records";
	    		s2 = "Amateur Gibo";
	    		s3 = "Major records of on-off line tournaments";
	    		AddList(1, 1, s1, s2, s3);
	    	}
    		break;
    	}
    }
}
