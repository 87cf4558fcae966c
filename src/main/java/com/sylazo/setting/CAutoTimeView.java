/*
 * Activity where the user picks a time in seconds, from one to six, and hands the choice back to
 * its caller. It reads the current value from the "auto_time" extra and fills a CAutoTimeViewList
 * with rows keyed 1 to 6, ticking the row that matches. A tap ticks that row, returns its key
 * under the same "auto_time" extra with RESULT_OK, and closes the activity.
 */
package com.sylazo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

public class CAutoTimeView extends CBaseActivity {

	CTitleBar _titleBar = null;
	CAutoTimeViewList _list = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cautotimeview);
        
		// With no "auto_time" extra, CSetting.ST_AUTOTIME_DEFAULT picks the row; a value outside 1
		// to 6 leaves every row unticked.
		int sel = getIntent().getIntExtra("auto_time", CSetting.ST_AUTOTIME_DEFAULT);

		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String tit = CUtils.localString(R.string.TIT_SELECT_AUTOTIME, "수순자동진행 시간");		
		_titleBar.setTitle(tit, "");
		
        _list = (CAutoTimeViewList)findViewById(R.id.cautotimeviewlist);
        String se = CUtils.localString(R.string.RUL_TICKT_0, "초");
        // Each row's key is its number of seconds, and its label is that number plus the localized
        // seconds suffix; key 3, for example, shows "3" followed by the suffix.
        for(int i=1;i<7;++i)
        	_list.AddList(i, "" + i + se, (sel==i));
        
        _list.setListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Lets the list move its tick to the tapped row before the result is built.
				_list.onItemClick(arg0, arg1, arg2, arg3);
				// The row's tag is the ListItem set in MAdapter.getView, so _nKey is the chosen
				// number of seconds.
				CAutoTimeViewList.ListItem itm = (CAutoTimeViewList.ListItem)arg1.getTag();
				Intent intent = new Intent();
				intent.putExtra("auto_time", itm._nKey);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    }
	
    class MyWebClient extends WebViewClient 
    {   
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }   
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate, so the back-button label taken there came from the activity
		// registered before this one.
		COroBaduk.__setTopActivity(this, true);
	}
}
