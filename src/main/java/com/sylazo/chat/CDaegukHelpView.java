/*
 * Lists fixed reasons for asking an operator for help during a game. Tapping a reason appends a
 * note, sends the text with callOperator, and finishes. The result is RESULT_OK either way, but it
 * carries the sent text as "msg" only when the call succeeds. The rows are fixed localized strings
 * with keys 0 to 4.
 */
package com.sylazo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;

public class CDaegukHelpView extends CBaseActivity {
	CTitleBar _titleBar = null;	
	CDaegukHelpViewList _list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.cdaegukhelpview );

		_titleBar = (CTitleBar) findViewById( R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		_titleBar.setTitle(CUtils.localString( R.string.BTN_HELP_GAME, "도움요청" ), "");

		_list = (CDaegukHelpViewList)findViewById( R.id.cdaegukhelpview_list );
		_list.setListClickListener(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_list.onItemClick( parent, view, position, id );
				// The tapped row's tag is read as its ListItem to get the reason text.
				CDaegukHelpViewList.ListItem itm = (CDaegukHelpViewList.ListItem) view.getTag();
          	 	onSelectedItem( itm );
			}
		});

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity( this, false );
	}

	
	public void onSelectedItem( CDaegukHelpViewList.ListItem itm )
	{	
		String text = itm.leftTitle;

		String strHelpInfo = CUtils.localString( R.string.MSG_HELP_SUB, "모바일 이용자는 메모대화를 이용할 수 없습니다" ); 
		// The localized note is appended after a single space, so the operator receives the reason
		// followed by the note.
		text += " " + strHelpInfo;
		
		// 요청메모를 보낸다
		if ( CNetwork.getInstance().callOperator( text ) )
		{
			Intent it = new Intent();
			it.putExtra( "msg", text );
			setResult(RESULT_OK, it);
	    }						
   	 	else
		{
			// On failure the result is still RESULT_OK but has no "msg" extra; that missing extra
			// is how the caller can tell the send failed.
			Intent it = new Intent();
			setResult(RESULT_OK, it);
		}
		finish();
	}
	
	void loadData()
	{		
		// Reasons are added in display order with keys 0 to 4, and the last one is the catch-all.
		_list.AddList( 0, CUtils.localString( R.string.MSG_HELP1, "계가를 하지 않아요." )  );
		_list.AddList( 1, CUtils.localString( R.string.MSG_HELP2, "대국진행을 하지 않아요." ) );
		_list.AddList( 2, CUtils.localString( R.string.MSG_HELP3, "욕을 하고 있어요." ) );
		_list.AddList( 3, CUtils.localString( R.string.MSG_HELP4, "장난 바둑을 두고 있어요." ) );        
		_list.AddList( 4, CUtils.localString( R.string.MSG_HELP5, "기타" ) );   
	}
}
