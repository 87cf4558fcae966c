/*
 * Lets the user pick or edit chat phrases. Phrases of a type chosen from the calling screen are
 * loaded into CChatWordsMgrList. Tapping a row returns its text to the caller as "msg". The add
 * button, or a row's fix button, opens CChatNewWord, and its result either appends a row or
 * rewrites one. _lstChats and the list rows are kept parallel: a row's key is its _lstChats index,
 * and each phrase stores its row position in _item_idx.
 */
package com.sylazo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.games.CDaegukBoard;
import com.sylazo.games.CWatchBoard;

import java.util.ArrayList;

public class CChatWordsMgr extends CBaseActivity {

	public CTitleBar _titleBar = null;
	public CChatWordsMgrList _list = null;
	public CCmdBar	_cmdBar = null;
	public String _url = "" ;
	public View.OnClickListener m_btnFix = null;
	public AdapterView.OnItemSelectedListener m_selList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.cchatwordsmgr );

		_titleBar = (CTitleBar) findViewById( R.id.ctitlebar);
		// The back button's caption comes from the calling screen, read here before onResume makes
		// this activity the top one.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		String title = CUtils.localString( R.string.TIT_CHAT_SUPPORT, "대화지원" ); 
		_titleBar.setTitle(title, "");
		setTitleText( title );

		_list = (CChatWordsMgrList) findViewById(R.id.cchatwordsmgrlist);
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
		_cmdBar.SetPassWidth(300);
		_cmdBar.AddButton(1, CUtils.localString( R.string.BTN_ADD, "추가" ), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChangeNewWord( null );				
			}
		});

		_list.setListClickListener(new AdapterView.OnItemClickListener() {					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_list.onItemClick( parent, view, position, id );
				// The returned text is read from the tapped row's view, not from _lstChats.
				TextView cmt =(TextView)view.findViewById(R.id.cchatnewword_left);                		
           	 	onSelectedItem( cmt.getText().toString() );
			}
		}); 


		_list.SetFixBtnListener( new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
					ChangeNewWord( view );
			}
		});

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity( this, false );
	}
	
	/**
	 * Indexed by the list item key; each entry records its row position in _item_idx.
	 */
	ArrayList<CChatSentence> _lstChats = new ArrayList<CChatSentence>();
	/** Type of the phrases listed and added */
	int _type = 0;

	void loadData()
	{
		// Also relies on onCreate running before onResume(). The top activity is still the caller
		// here. Both board screens and a board's chat screen load type 1 phrases, and anything
		// else loads type 0.
		if ( COroBaduk.__getTopActivity().getClass() == CDaegukBoard.class )
			_type = 1;
		else if ( COroBaduk.__getTopActivity().getClass() == CWatchBoard.class )
			_type = 1;
		else if ( COroBaduk.__getTopActivity() instanceof CChatView )
			_type = ((CChatView) COroBaduk.__getTopActivity()).wordsType();
		CDBHandler.getInstance().queryChatwords( _lstChats, _type, 0 );

		for (int i = 0; i < _lstChats.size(); i++) {
			CChatSentence cs = _lstChats.get(i);
			cs._item_idx = _list.AddList(i, cs._text );
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// No item_idx extra means a new phrase, which happens when ChangeNewWord is called
			// with null.
			int item_idx = data.getIntExtra("item_idx", -1);
			int index = data.getIntExtra("index", -1);
			String word = data.getStringExtra("word");
			int db_id = data.getIntExtra("db_id", -1);

			if ( item_idx < 0 )
			{
				// A new phrase takes the next index; with 5 phrases it gets index 5 and is
				// appended to both the list and _lstChats, keeping key and position aligned.
				index = _lstChats.size();
				item_idx = _list.AddList( index, word );
				
				CChatSentence cs = new CChatSentence();
				cs._pk = db_id;
				cs._step = 0;
				cs._type = 0;
				cs._text = word;
				cs._item_idx = item_idx;
				_lstChats.add( cs );
			}
			else
			{
				// For an edit, index locates the phrase in _lstChats and item_idx locates the row.
				CChatSentence cs = _lstChats.get( index );
	        	cs._text = word;
	    		_list.UpdateItem( item_idx, index, word );
	    		_list.invalidate();
			}
        }
	}


	public void ChangeNewWord( View view )
	{
		// Opens the editor only when canAccess(3) allows it; otherwise the tap does nothing.
		if ( CMyInfo.canAccess(3) ) {
			Intent it = new Intent( this, CChatNewWord.class );
			it.putExtra("type", _type);
			if ( view != null)
			{
				// The fix button's tag is the row's ListItem, set in the adapter, and its key
				// indexes _lstChats.
				CChatWordsMgrList.ListItem itm = (CChatWordsMgrList.ListItem) view.getTag();
				int index = itm.GetKey();
				CChatSentence cs = _lstChats.get( index );
				it.putExtra("item_idx", cs._item_idx);
				it.putExtra("index", index);
				it.putExtra("word", itm.leftTitle );
				it.putExtra("db_id", cs._pk);
			}
			startActivityForResult( it, 0 );
		}
	}
	
	public void AddList( int _nkey, String _left)
	{
		if ( _list != null )
			_list.AddList( _nkey, _left );
	}
	
	public void onSelectedItem( String cmt )
	{
		// Hands the chosen phrase back to the caller as "msg" and closes.
		Intent intent = new Intent();
		intent.putExtra( "msg", cmt );
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public String GetUrl() 
	{
		return _url;
	}
}
