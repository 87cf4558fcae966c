package com.sylazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylazo.games.CGamesView;
import com.sylazo.gibo.CGiboCategory;
import com.sylazo.live.CLiveBoard;
import com.sylazo.lobby.CBettingView;
import com.sylazo.lobby.CLobbyView;
import com.sylazo.lobby.CRoomMaker;
import com.sylazo.login.CLogin;
import com.sylazo.mygibo.CGiboStorage;
import com.sylazo.news.CNewsView;
import com.sylazo.problems.CProbCategory;
import com.sylazo.servers.CServerSelector;
import com.sylazo.setting.CSetting;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as it starts: the home screen, CLogin while nobody has logged in, and each menu entry
 * opening its screen. Run alone, it prints what the home screen shows (README's start command).
 */
/**
 * The app as it starts: the home screen, CLogin while nobody has logged in, and each menu entry
 * opening its screen. Run alone, it prints what the home screen shows (README's start command).
 */
public class COroBadukTest extends AppTestBase
{
	@Test
	public void startShowsLoginThenEachMenuEntryOpensItsScreen()
	{
		COroBaduk home = startHome();
		Intent login = shadowOf(home).peekNextStartedActivity();
		assertEquals(CLogin.class.getName(), login.getComponent().getClassName());

		List<String> shown = new ArrayList<String>();
		for(TextView t : all(home.getWindow().getDecorView(), TextView.class))
			if(t.getVisibility() == View.VISIBLE && t.getText().length() > 0) shown.add(t.getText().toString());
		System.out.println("Home screen: " + shown);
		assertEquals("샘플바둑", home.getTitleText());

		home = loginMember("kim", "1111");
		int[] ids = { R.id.home_games, R.id.home_lobby, R.id.home_roommaker, R.id.home_live,
			R.id.home_betting, R.id.home_gibo, R.id.home_mygibo, R.id.home_problems, R.id.home_news,
			R.id.home_servers, R.id.home_setting };
		Class<?>[] screens = { CGamesView.class, CLobbyView.class, CRoomMaker.class, CLiveBoard.class,
			CBettingView.class, CGiboCategory.class, CGiboStorage.class, CProbCategory.class,
			CNewsView.class, CServerSelector.class, CSetting.class };
		for(int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Activity screen = follow(home, screens[i].asSubclass(Activity.class));
			assertEquals(screen, COroBaduk.__getTopAct());
			screen.finish();
			assertEquals(home, back());
		}
	}
}
