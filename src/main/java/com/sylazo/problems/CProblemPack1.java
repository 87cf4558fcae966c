/*
 * Lists seven problem levels for one pack and opens the chosen level. The type and title come from
 * the starting intent, and loadData builds each row's label and problem count. Some counts are
 * fixed, others come from the database, depending on type and language. A tap sends the type and
 * the row key to CProblemsView as "type" and "level".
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
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.setting.CSetting;

public class CProblemPack1 extends CBaseActivity {
	int _type;
	
	CTitleBar _titleBar = null;
	CProblemPack1List _list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cproblempack1);
		
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), Color.TRANSPARENT, new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
		
		Intent in = getIntent();
		_type = in.getIntExtra("type", 0);
		// getStringExtra returns null when "name" is absent.
		String _title = in.getStringExtra("name");
		
		_titleBar.setTitle(_title, "");
		setTitleText(_title);
		
		_list = (CProblemPack1List)findViewById(R.id.cproblempack1list);
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
		Intent in = new Intent(getApplication(), CProblemsView.class);
		in.putExtra("type", _type);
		// The level sent is the row key j, 0 to 6, not the remapped level i that loadData uses for
		// counting.
		in.putExtra("level", key);
		startActivity(in);
	}
	
	void loadData() {
		String label = CUtils.localString(R.string.LAB_PROBLEM, "문제");
		
		String pkName = CSetting.getPackageName_();
		
		CDBHandler db = CDBHandler.getInstance();
		// The shared database is opened only if it is not open yet, before any count query.
		if(!db.isOpen()){
			db.openDB();
		}
		
		int count = 0;
		String sCount = "";
		String levelKey = "";
		String sLevel = "";
			
		// Type 0 shows fixed counts, except LANG_ENGLISH, which queries the database. With
		// LANG_JAPAN, entries j = 0, 5 and 6 show 50 and the others 100.
		if (_type == 0) {
			for (int j = 0; j < 7; j++) {
				// the first list entry shows level 6, the rest levels 0..5
				int i = (j == 0) ? 6 : j-1;
				
				if (CMyInfo._lang == CMyInfo.LANG_JAPAN) {
					if (j == 0 || j == 6 || j == 5)
						count = 50;
					else
						count = 100;
				} else if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
					count = db.queryProblemCount(i);	
				else
					count = 10;
				
				// With the default label and the Japanese count for row 1, this gives "100 문제".
				sCount = count + " " + label;
				levelKey = "PRO_LEVEL" + j;
				// The label resource is looked up by name, PRO_LEVEL0 to PRO_LEVEL6, in the
				// package from CSetting, so row j always uses string PRO_LEVELj.
				sLevel = CUtils.localString(getResources().getIdentifier(levelKey, "string", pkName), "");
				
				_list.AddList(j, sLevel, sCount);
			}
		} else {
			// Every type other than 0 queries all seven counts, mapping j to i as above, for
			// example row 0 to level 6 and row 3 to level 2.
			for (int j = 0; j < 7; j++) {
				int i = (j == 0) ? 6 : j-1;
				count = db.queryProblemCount(i);
		
				sCount = count + " " + label;
				levelKey = "PRO_LEVEL" + j;
				sLevel = CUtils.localString(getResources().getIdentifier(levelKey, "string", pkName), "");
				
				_list.AddList(j, sLevel, sCount);
			}
		}
	}
}
