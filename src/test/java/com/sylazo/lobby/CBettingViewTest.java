/*
 * Opens the betting screen from home, checks that its window shows the expected values, and opens
 * the history and checks its text. It then closes the network connection as the scheduler would
 * and expects both screens to finish in order. The history closes first; back() then returns to
 * the betting screen, which is finishing as well.
 */
package com.sylazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.network.CNetwork;

import org.junit.Test;

import java.time.Duration;

/** The betting screens (J17): what their code holds, the history, closing without a connection. */
public class CBettingViewTest extends AppTestBase
{
	@Test
	public void theScreensShowTheirValuesAndCloseWhenTheConnectionIsGone() throws Exception
	{
		loginMember("kim", "1111");
		_home.findViewById(R.id.home_betting).performClick();
		CBettingView bv = follow(_home, CBettingView.class);
		String shown = texts(bv.getWindow().getDecorView());
		// Each value is searched in the texts of the whole window, so the layout order does not
		// matter.
		for (String s : new String[] { "베팅정보", "1구간\n(32수)", "1,234,567,890점", "100,000,000점",
				"젊은남자 7단*", "demouser 7단*", "3.0배", "2.2배", "1,114,567,890\n", "1,234,567,890pt" })
			assertTrue(s, shown.contains(s));

		bv.findViewById(R.id.bt_history).performClick();
		CBettingHisView hv = follow(bv, CBettingHisView.class);
		// Briefly idles the main looper so the history screen can fill its data before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(texts(hv.getWindow().getDecorView()).contains("배팅내역"));
		assertTrue(hv._webdata.contains("백에 베팅 : 123,016,000점"));

		// The scheduler ends the connection: the history closes, then the betting screen.
		CNetwork.getInstance().closeByScheduler();
		pumpUntil("history closed", () -> hv.isFinishing());
		assertEquals(bv, back());
		assertTrue(bv.isFinishing());
	}
}
