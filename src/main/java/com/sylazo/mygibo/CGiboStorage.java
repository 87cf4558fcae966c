/*
 * Shows two tabbed panes, one for locally stored gibo and one for gibo on the server, under a
 * title bar that can close the screen. onCreate loads both panes, builds one tab cell per pane and
 * selects the local tab. Server data arrives through netdb_handleData, which reads the packet kind
 * from a header. It passes K_GIBO records to the server pane and, on K_GIBO_END, calls that pane's
 * endReceive after a delay. onResume registers the activity as top and then resumes both panes.
 */
package com.sylazo.mygibo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CGibo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTab;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;

import java.util.ArrayList;

public class CGiboStorage extends CBaseActivity
{
	final int TAB_WIDTH = 59;
	final int TAB_HEIGHT = 45;
	public CTitleBar _titleBar = null;
	public CTab _tab = null;
	public CMyGiboTabLocal _tabLocalView = null;
	public CMyGiboTabServer _tabServerView = null;
	boolean _giboEdit = false;
	ArrayList<CGibo> _gibos = new ArrayList<CGibo>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cgibostorage);

		// Title Bar
		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		String title = CUtils.localString(R.string.BTN_EDIT, "편집");
		_titleBar.setRightButton(title, 0, _RightClick);

		// 탭 메인 화면
		_tabLocalView = (CMyGiboTabLocal) findViewById(R.id.cmygibotablocal);
		_tabLocalView.setBackgroundColor(0x0ffffff0);
		// Both panes get this activity and the same title bar instance before the tabs that show
		// them exist.
		_tabLocalView.load(this, _titleBar);
		
		_tabServerView = (CMyGiboTabServer) findViewById(R.id.cmygibotabserver);
		_tabServerView.setBackgroundColor(0x0ffffff0);
		_tabServerView.load(this, _titleBar);

		// 탭
		_tab = (CTab) findViewById(R.id.ctab);
		_tab.setBackgroundColor(0xffd1d1d1);
		_tab.setGravity(Gravity.CENTER);
		String t1 = CUtils.localString(R.string.BTN_LOCAL_GIBO, "로컬에 저장된 기보");
		String t2 = CUtils.localString(R.string.BTN_SERVER_GIBO, "오로바둑 회원 기보, 서버에 저장된 기보");
		
		// Tab 1
		CMyGiboViewTabCell tabCell = new CMyGiboViewTabCell(_tab, _tab.getContext());
		tabCell.setNorText(t1);
		// The selected caption is the normal caption with a leading U+25BC triangle.
		tabCell.setSelText("\u25bc " + t1);
		tabCell.setTextSize(14.4f);
		tabCell.setMode(CMyGiboViewTabCell.MODE_LEFT);
		// setSubInfo ties each cell to its pane: tab 0 is MODE_LEFT with the local pane, tab 1 is
		// MODE_RIGHT with the server pane, and both tabs are 155 by 38.
		tabCell.setSubInfo(_tabLocalView);
		_tab.addTab(0, tabCell, 155, 38);
		
		// Tab 2
		tabCell = new CMyGiboViewTabCell(_tab, _tab.getContext());
		tabCell.setNorText(t2);
		tabCell.setSelText("\u25bc " + t2);
		tabCell.setTextSize(14.4f);
		tabCell.setMode(CMyGiboViewTabCell.MODE_RIGHT);
		tabCell.setSubInfo(_tabServerView);
		_tab.addTab(1, tabCell, 155, 38);
		
		// Select Tab
		_tab.setSelectIdx(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
		
		// Each pane is resumed after the activity registers as top, on every return to this
		// screen.
		if (_tabLocalView != null)	_tabLocalView.resume();
		if (_tabServerView != null)	_tabServerView.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * 화면을 종료한다.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void net_handleData(byte[] buff)
	{
	}
	
	/**
	 * DB 서버에서 수신된 기보 데이터를 처리한다.
	 */
	@Override
	public void netdb_handleData(byte[] buff)
	{
		// The header is unpacked only to read PktKind; the same buffer is unpacked again below as
		// the packet type that kind selects.
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);

		switch (h.PktKind)
		{
			case CNetworkDB.K_GIBO:
			{
				Protocol.TDBGiboCPkt gibo = new Protocol.TDBGiboCPkt();
				gibo.unpack(buff);
				
				// Each K_GIBO packet goes to the server pane, and the shared CNetworkDB connection
				// is closed right after it.
				_tabServerView.loadGibo(gibo);
				CNetworkDB.getInstance().close();
			}	break;
			
			case CNetworkDB.K_GIBO_END:
			{
				if (_tabServerView != null)
				{
					// endReceive runs later on COroBaduk.__gHandler, 550 ms after this call
					// returns. Nothing is scheduled when the server pane is null.
					COroBaduk.__gHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							_tabServerView.endReceive();
						}
					}, 550);
				}
			} break;

			// Any other packet kind is dropped.
			default:
				break;
		}
	}


	View.OnClickListener _RightClick = null;
}
