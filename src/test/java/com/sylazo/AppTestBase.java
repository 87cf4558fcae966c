package com.sylazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.base.CMyInfo;
import com.sylazo.base.CScheduler;
import com.sylazo.common.CGamesMgr;
import com.sylazo.common.CUserMgr;
import com.sylazo.games.CGamesView;
import com.sylazo.login.CLogin;
import com.sylazo.network.CNetwork;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;
import com.sylazo.search.CSearchView;
import com.sylazo.setting.CSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import stubs.Members;
import stubs.StandIn;
import stubs.StandIns;

/**
 * Shared base of the app tests: starts the stand-in servers once (DB 7001, game 7002, web 8080,
 * data from stubs/), resets the app's shared state before each test and drives the app from
 * COroBaduk the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/** Key under which the running stand-ins' stopper is kept across Robolectric sandboxes */
	static final String KEY_STUBS = "sylazo.test.standins";
	/** Pump steps of 10 ms before a wait gives up (10 s) */
	static final int WAIT_STEPS = 1000;

	/** The stand-ins of this sandbox */
	protected static StandIns _stubs = null;

	/** Home screen of the test, once startHome ran */
	protected COroBaduk _home = null;
	/** Screens brought up by the test, bottom (home) first */
	final List<ActivityController<?>> _stack = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpApp() throws Exception
	{
		// Robolectric's MediaPlayer plays only what it is told about: every sound lasts 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		startStandIns();
		resetApp();
	}

	@After
	public void tearDownApp()
	{
		CScheduler.getInstance().stop();
		CNetwork.getInstance().close();
		CNetworkDB.getInstance().close();
	}

	/**
	 * Starts the stand-ins unless this sandbox runs them; those of another sandbox are stopped
	 * first (the ports are fixed). Reloads the member data and drops every client.
	 */
	protected static synchronized void startStandIns() throws Exception
	{
		if (_stubs == null) {
			Object other = System.getProperties().get(KEY_STUBS);
			if (other instanceof AutoCloseable) ((AutoCloseable) other).close();

			final StandIns s = new StandIns(new File("stubs"));
			s.start(StandIns.DB_PORT, StandIns.GAME_PORT, StandIns.WEB_PORT);
			AutoCloseable stopper = s::stop;
			System.getProperties().put(KEY_STUBS, stopper);
			_stubs = s;
		}
		_stubs._members.load();
		_stubs._game._games.clear();
		_stubs._game._answerPing = true;
		for (StandIn.Conn c : _stubs._game._conns) c.close();
		for (StandIn.Conn c : _stubs._db._conns) c.close();
	}

	/** Logged out, no connection, no scheduler, empty lists. */
	protected static void resetApp()
	{
		CScheduler.getInstance().stop();
		CNetwork.getInstance().close();
		CNetworkDB.getInstance().close();

		CMyInfo._identy = -1;
		CMyInfo._state = CMyInfo.SYS_NORMAL;
		CMyInfo._loginS = CMyInfo.eLOGIN.LOGIN_NONE;
		CMyInfo._lang = CMyInfo.LANG_KOREAN;
		CMyInfo._dbi = new Protocol.TDBMOUIPkt();
		CMyInfo._dbi2 = new Protocol.TDBNowIPkt();
		CMyInfo._selServer = 0;
		CMyInfo._selServer_loginMode = 0;
		CMyInfo._curAddr = null;
		CMyInfo._IUID = 0;
		CMyInfo._CUID = 0;
		CMyInfo._Glvl = 0;
		CMyInfo._Golvl = 0;
		CMyInfo._Twgm = 0;
		CMyInfo._Tlgm = 0;
		CMyInfo._Tegm = 0;
		CMyInfo._RPnt = 0;
		CMyInfo._Grade = 0;
		CMyInfo._GReq = 0;
		CMyInfo._Slot = 0;
		CMyInfo._gmode = 0;
		CMyInfo.clearAllChatArray();
		CUserMgr.getInstance().clear();
		CGamesMgr.getInstance().clear();
	}

	//--------------------------------------------------------------------------------------------
	// Screens
	//--------------------------------------------------------------------------------------------
	/** Starts the app (COroBaduk); it opens CLogin while nobody is logged in. */
	protected COroBaduk startHome()
	{
		_stack.clear();
		_home = push(Robolectric.buildActivity(COroBaduk.class));
		return _home;
	}

	/** Starts the app and follows it to the login screen. */
	protected CLogin openLogin()
	{
		return follow(startHome(), CLogin.class);
	}

	/**
	 * Follows the activity that from started last (it must be of class cls): from pauses, the new
	 * one comes up on top.
	 */
	protected <T extends Activity> T follow(Activity from, Class<T> cls)
	{
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return followIntent(cls, it);
	}

	/** Pauses the top screen and brings up an activity of class cls for intent it on top. */
	protected <T extends Activity> T followIntent(Class<T> cls, Intent it)
	{
		if (!_stack.isEmpty()) _stack.get(_stack.size() - 1).pause();
		return push(Robolectric.buildActivity(cls, it));
	}

	<T extends Activity> T push(ActivityController<T> c)
	{
		_stack.add(c);
		return c.setup().get();
	}

	/**
	 * The finished screens on top go away and the one below them resumes, as after a finish().
	 * Returns the screen now on top.
	 */
	protected Activity back()
	{
		List<ActivityController<?>> gone = new ArrayList<ActivityController<?>>();
		while (_stack.size() > 1 && _stack.get(_stack.size() - 1).get().isFinishing())
			gone.add(_stack.remove(_stack.size() - 1).pause());
		ActivityController<?> top = _stack.get(_stack.size() - 1);
		top.resume();
		for (ActivityController<?> c : gone)
			c.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		return top.get();
	}

	/** Clicks row position of a list, as a tap does. */
	protected void clickRow(ListView lv, int position)
	{
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position,
				lv.getItemIdAtPosition(position));
	}

	/** Clicks the button showing text under view v. */
	protected boolean clickText(View v, String text)
	{
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Message of the last dialog shown (CMessageBox), or null. */
	protected String lastMessage()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) return null;
		CharSequence m = shadowOf(d).getMessage();
		return (m == null) ? null : m.toString();
	}

	/**
	 * Shows the games list (one game) once, as the search reads what it loaded, then opens the
	 * player search from the settings.
	 */
	protected CSearchView openSearch(COroBaduk home)
	{
		home.findViewById(R.id.home_games).performClick();
		CGamesView games = follow(home, CGamesView.class);
		pumpUntil("games list", () -> CGamesMgr.getInstance().count() == 1);
		games.finish();
		back();

		home.findViewById(R.id.home_setting).performClick();
		CSetting setting = follow(home, CSetting.class);
		ExpandableListView lv = (ExpandableListView) setting._list.getChildAt(0);
		clickRow(lv, rowWithText(lv, str(R.string.H_SEARCH)));
		return follow(setting, CSearchView.class);
	}

	/** Position of the first row of lv with a text that is exactly text. */
	protected static int rowWithText(ListView lv, String text)
	{
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (("\n" + texts(lv.getAdapter().getView(i, null, lv))).contains("\n" + text + "\n")) return i;
		throw new AssertionError("no row " + text);
	}

	/** Body of a page the stand-in web server answers with 200, as UTF-8. */
	protected static String read(HttpURLConnection c) throws IOException
	{
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A touch on board view v of screen b with fingers fingers (1 or 2) that go down, move a little
	 * and go up.
	 */
	protected static void touch(View.OnTouchListener b, View v, int fingers)
	{
		long t = SystemClock.uptimeMillis();
		b.onTouch(v, event(t, MotionEvent.ACTION_DOWN, 1));
		if (fingers == 2) {
			b.onTouch(v, event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
			for (int i = 0; i < 3; i++)
				b.onTouch(v, event(t, MotionEvent.ACTION_MOVE, 2));
			b.onTouch(v, event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		}
		b.onTouch(v, event(t, MotionEvent.ACTION_UP, 1));
	}

	private static MotionEvent event(long t, int action, int n)
	{
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = pc[i].y = 100 + 50 * i;
		}
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts of the TextViews in v, each followed by a line break. */
	protected static String texts(View v)
	{
		String s = "";
		for (TextView t : all(v, TextView.class))
			s += t.getText() + "\n";
		return s;
	}

	/** The views of class c in v and under it, in tree order. */
	public static <T extends View> List<T> all(View v, Class<T> c)
	{
		List<T> out = new ArrayList<T>();
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i), c));
		return out;
	}

	/** The first view of class c under v, or null. */
	protected static <T extends View> T find(View v, Class<T> c)
	{
		List<T> l = all(v, c);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Clicks the first image button under v (a title bar's button). */
	protected static void clickImage(View v)
	{
		find(v, ImageButton.class).performClick();
	}

	/** Text of a string resource. */
	protected String str(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	//--------------------------------------------------------------------------------------------
	// Waiting for the network
	//--------------------------------------------------------------------------------------------
	/** Runs the main looper (with short sleeps) until cond holds; fails after about 10 s. */
	protected void pumpUntil(String what, BooleanSupplier cond)
	{
		for (int i = 0; i < WAIT_STEPS; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for about ms milliseconds of real time. */
	protected void pump(int ms)
	{
		for (int i = 0; i < ms / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	//--------------------------------------------------------------------------------------------
	// Login
	//--------------------------------------------------------------------------------------------
	/** Types id and password into CLogin and taps Login. */
	protected void typeAndLogin(CLogin login, String id, String pwd)
	{
		((EditText) login.findViewById(R.id.uid)).setText(id);
		((EditText) login.findViewById(R.id.upwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Starts the app and logs in as member id (which has a level); returns the home screen. */
	protected COroBaduk loginMember(String id, String pwd)
	{
		CLogin login = openLogin();
		typeAndLogin(login, id, pwd);
		pumpUntil("member login", () -> login.isFinishing());
		back();
		return _home;
	}

	/** Starts the app and logs in as a guest; returns the home screen. */
	protected COroBaduk loginGuest()
	{
		CLogin login = openLogin();
		login.findViewById(R.id.btn_guest).performClick();
		pumpUntil("guest login", () -> login.isFinishing());
		back();
		return _home;
	}

	/** The game server's connection of the logged-in user name, or null. */
	protected StandIn.Conn gameConn(String name)
	{
		return _stubs._game.lookup(name);
	}

	/** How many packets of kind the game server got from the logged-in user name. */
	protected int gameReceived(String name, int kind)
	{
		StandIn.Conn c = gameConn(name);
		int n = 0;
		if (c != null)
			for (int k : c._kinds)
				if (k == kind) n++;
		return n;
	}

	/**
	 * Test-only: makes member id paid until a year from today on the stand-in DB server (takes
	 * effect at the next login).
	 */
	protected static void makePaid(String id)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		Members.Member m = _stubs._members.get(id);
		m._udate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	//--------------------------------------------------------------------------------------------
	// Scheduler
	//--------------------------------------------------------------------------------------------
	/**
	 * Stops CScheduler's timer thread and returns its tick task, for the test to run with tick().
	 */
	protected static TimerTask takeSchedulerTask() throws Exception
	{
		Field f = CScheduler.class.getDeclaredField("_timerTask");
		f.setAccessible(true);
		TimerTask t = (TimerTask) f.get(CScheduler.getInstance());
		assertNotNull("scheduler not started", t);
		CScheduler.getInstance().stop();
		return t;
	}

	/** true while a ping sent by the scheduler waits for its reply */
	protected static boolean pingPending()
	{
		try {
			return pingField().getLong(CScheduler.getInstance()) > 0;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Moves the send time of a pending ping ms back: the scheduler measures the reply time with
	 * the wall clock, which Robolectric does not move.
	 */
	protected static void agePing(long ms) throws Exception
	{
		Field f = pingField();
		long t = f.getLong(CScheduler.getInstance());
		if (t > 0) f.setLong(CScheduler.getInstance(), t - ms);
	}

	static Field pingField() throws ReflectiveOperationException
	{
		Field f = CScheduler.class.getDeclaredField("_ping_elapse_time");
		f.setAccessible(true);
		return f;
	}

	/** One scheduler tick: the clock moves 3 s, the task runs, replies are handled. */
	protected void tick(TimerTask t)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CScheduler.TIME_ELAPSE));
		t.run();
		pump(30);
	}
}
