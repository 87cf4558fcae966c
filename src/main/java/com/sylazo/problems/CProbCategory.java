/*
 * Lists the go problem categories and opens the chosen one. loadData fills the list with entries
 * whose keys depend on the language. A tap is first handled by the list, then its selected key
 * goes to onSelectedItem. Keys 0 and 1 open CProblemPack1 with that key as its type; key 2 opens
 * CProblemsView directly with type 0, level 0 and mode 1.
 */
package com.sylazo.problems;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

/**
 * @description 死活問題の分類レイアウトです。
 */
public class CProbCategory extends CBaseActivity {
	public CTitleBar _titleBar = null;
	public CProbCategoryList _list = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cprobcategory);
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), Color.TRANSPARENT, new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		String str = CUtils.localString(R.string.H_PROBLEMS, "");
		_titleBar.setTitle(str, "");
		// Stored as this activity's title text, so CProblemPack1 can use it as its back-button
		// label once it reads the top activity.
		setTitleText(str);
		
		_list = (CProbCategoryList)findViewById(R.id.cprobcategorylist);
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list handles the click first, so the key read next belongs to the item just
				// tapped.
				_list.onItemClick(arg0, arg1, arg2, arg3);				
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
		
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
	}

	public void onSelectedItem(int key) {
		Intent in = null;
		
		// With LANG_ENGLISH only key 1 exists, so it always opens CProblemPack1 with type 1, where
		// all counts come from the database.
		if (key >= 0 && key <= 1) {
			in = new Intent(getApplication(), CProblemPack1.class);
			in.putExtra("type", key);
			// The pack title is the entry's center line, for example "기력사활+" for key 1 in Korean.
			String title = _list.getSelectedItem().GetTitle();
			in.putExtra("name", title);
		} else if (key == 2) {
			in = new Intent(getApplication(), CProblemsView.class);
			in.putExtra("type", 0);
			in.putExtra("level", 0);
			in.putExtra("mode", 1);
		}
		
		// A key of -1, when nothing is selected, or any key above 2 starts nothing.
		if (in != null)
			startActivity(in);
	}
	
	/**
	 * Entries depend on CMyInfo._lang. LANG_KOREAN and LANG_SIMPIFIED_CHINESE add keys 0 to 2,
	 * LANG_JAPAN only key 0, LANG_ENGLISH only key 1, and other values add nothing. Keys must
	 * match what onSelectedItem() dispatches on.
	 */
	void loadData() {
		if (CMyInfo._lang == CMyInfo.LANG_KOREAN) {
			String s1 = "초급부터 유단자까지 단계별 수읽기";
			String s2 = "기력사활";
			String s3 = "출제 문항수 : 70";
			_list.AddList(0, s1, s2, s3);
			s1 = "초급부터 유단자까지 단계별 수읽기";
			s2 = "기력사활+";
			s3 = "출제 문항수 : 2,633";
			_list.AddList(1, s1, s2, s3);
			s1 = "초급부터 유단자까지 단계별 수읽기";
			s2 = "사활비경";
			s3 = "출제 문항수 : 23";
			_list.AddList(2, s1, s2, s3);
		} else if (CMyInfo._lang == CMyInfo.LANG_JAPAN) {
			String s1 = "初級から有段者まで";
			String s2 = "死活問題";
			String s3 = "出題数 : 550";
			_list.AddList(0, s1, s2, s3);
		} else if (CMyInfo._lang == CMyInfo.LANG_SIMPIFIED_CHINESE) {
			String s1 = "围棋死活题集";
			String s2 = "棋力死活";
			String s3 = "死活题 : 70";
			_list.AddList(0, s1, s2, s3);
			s1 = "围棋死活题集";
			s2 = "棋力死活+";
			s3 = "死活题 : 2,633";
			_list.AddList(1, s1, s2, s3);
			s1 = "围棋死活题集";
			s2 = "新浪妙棋";
			s3 = "死活题 : 23";
			_list.AddList(2, s1, s2, s3);
		} else if (CMyInfo._lang == CMyInfo.LANG_ENGLISH) {
			String s1 = "From beginner to master!";
			String s2 = "Problems by Level";
			String s3 = "Total: 2,633";
			_list.AddList(1, s1, s2, s3);
		}
	}	
}
