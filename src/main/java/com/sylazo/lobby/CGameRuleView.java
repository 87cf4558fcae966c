/*
 * Activity where the user picks one option of one game rule. It reads the rule index POS, a HANDI
 * byte and the current key IDX from its Intent. It fills a CGameRuleViewList with the rule's
 * option strings and marks the option whose key is IDX. A tap returns POS and the tapped option's
 * key as the result and closes the screen.
 */
package com.sylazo.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.control.CTitleBar;

public class CGameRuleView extends CBaseActivity{
	CTitleBar _titleBar=null;
	CGameRuleViewList _list = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cgameruleview);
		
		_titleBar = (CTitleBar)this.findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {		
			@Override
			public void onClick(View v) { finish(); }
		});
		_list = (CGameRuleViewList )this.findViewById(R.id.cgameruleviewlist);

		int pos = getIntent().getIntExtra("POS", 0);
		_titleBar.setTitle(CGameRule.GetViewTitleString(pos), "");
		
		// A missing HANDI counts as 1, so the first ST_NTURN string stays hidden unless the caller
		// passes 0.
		int handi = getIntent().getByteExtra("HANDI", (byte)1);
		
		String tmp;
		// For ST_NTURN, string 0 is shown only when handi is 0. Later strings keep their own index as
		// key, so keys still match the string table.
		if ( pos==CGameRule.ST_NTURN )
		{
			for ( int i=0;;)
			{
				tmp = CGameRule.GetViewListString(pos, i);
				if ( tmp==null ) break;
				if ( i==0 && handi!=0 ) ; // skip;
				else
				{
					this._list.AddList(i, tmp);
				}
				i++;
			}
		}
		else
		{
			// Strings are read by index until GetViewListString returns null, and each string's
			// key is its index.
			for ( int i=0;;i++)
			{
				tmp = CGameRule.GetViewListString(pos, i);
				if ( tmp==null ) break;
				this._list.AddList(i, tmp);
			}
		}
		
		int idx = getIntent().getIntExtra("IDX", 0);
		// IDX is compared with item keys, not with row positions.
		_list.SetOnCheckBox(idx);
		
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is updated first, so GetSelectItemKey returns the tapped row's key
				// rather than the previous one.
				_list.onItemClick(parent, view, position, id);
				onSelectedItem( _list.GetSelectItemKey() );
			}
		});
		
	}
	protected void onResume()
	{
		super.onResume();
		COroBaduk.__setTopActivity(this,false);
	}
	
	public void SetTitle(String Title,String subTitle)
	{
		_titleBar.setTitle(Title, subTitle);
	}
	
	public void AddList(int _key, String _left)
	{
		if ( _list!=null ) _list.AddList(_key, _left);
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

	public void onSelectedItem(int index) 
	{
		Intent intent = new Intent();
		// POS is sent back so the caller can tell which rule the returned key belongs to.
		intent.putExtra("POS", getIntent().getIntExtra("POS", 0));
		intent.putExtra("IDX", index);
		this.setResult(RESULT_OK, intent);
		finish();
	}	
}
