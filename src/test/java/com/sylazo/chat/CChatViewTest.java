package com.sylazo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.control.CPungsun;
import com.sylazo.games.CDaegukBoardBaseTest;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Chat during a game (J13) and the operator call (J14), kim on the app and park on the peer, through
 * the stand-in game server.
 */
public class CChatViewTest extends CDaegukBoardBaseTest
{
	/** Opens the chat screen from the board's title button. */
	CChatView openChat()
	{
		// The chat screen opens from a click on the board's title bar; follow returns the
		// CChatView that the click started.
		clickImage(_board.findViewById(R.id.ctitlebar));
		return follow(_board, CChatView.class);
	}

	/** Text of the board's chat strip */
	String strip()
	{
		// Reads the text view inside the board's CChat strip, so a test can check a line reached
		// the board while the chat screen is on top.
		return ((CChat) _board.findViewById(R.id.cchat))._text.getText().toString();
	}

	/** The next chat line park receives */
	String peerHears()
	{
		Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
		// Blocks up to Peer.WAIT_MS for park's next chat packet and fails the test if none
		// arrives.
		cp.unpack(_peer.waitFor(CNetwork.K_CHAT));
		return cp.Text;
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void linesGoBothWaysAndCodedOnesShowTheirSentence() throws Exception
	{
		startGame();
		assertEquals(View.VISIBLE, _board.findViewById(R.id.cchat).getVisibility());
		CChatView view = openChat();
		assertEquals(2, view._pid);
		assertEquals(1, view._mode);

		view._chat._edit.setText("안녕하세요");
		view._chat._send.performClick();
		assertEquals("안녕하세요", peerHears());
		// Display is asynchronous, so the test pumps until the line appears after the " : "
		// separator that precedes chat text.
		pumpUntil("own line", () -> view._chat._text.getText().toString().contains(" : 안녕하세요"));

		_peer.chat("반갑습니다");
		pumpUntil("park's line", () -> view._chat._text.getText().toString().contains(" : 반갑습니다"));
		assertTrue(strip().contains(" : 반갑습니다"));

		_peer.chatCode(1);
		// The coded line should show the sentence the local database holds for code 1. Without the
		// length check, an empty sentence would make the endsWith test below pass trivially.
		String sentence = CDBHandler.getInstance().querySentense(1, 9, 0);
		assertTrue(sentence.length() > 0);
		pumpUntil("coded line", () -> strip().endsWith(" : " + sentence));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void onAShortScreenLinesShowInTheBalloon() throws Exception
	{
		startGame();
		// With the 640x360 qualifier the chat strip is gone, so incoming lines go to the CPungsun
		// balloon instead.
		assertEquals(View.GONE, _board.findViewById(R.id.cchat).getVisibility());

		_peer.chat("잘 부탁합니다");
		CPungsun balloon = (CPungsun) _board.findViewById(R.id.pungsun);
		pumpUntil("balloon", () -> {
			later(100);
			return balloon.getVisibility() == View.VISIBLE;
		});
		assertTrue(texts(balloon).contains("잘 부탁합니다"));
	}

	@Test
	public void phrasesAreAddedEditedAndPicked() throws Exception
	{
		startGame();
		CChatView view = openChat();
		clickText(view.getWindow().getDecorView(), str(R.string.TIT_CHAT_SUPPORT));
		Intent toMgr = shadowOf(view).getNextStartedActivity();
		CChatWordsMgr mgr = followIntent(CChatWordsMgr.class, toMgr);
		ArrayList<CChatSentence> game = new ArrayList<CChatSentence>();
		CDBHandler.getInstance().queryChatwords(game, 1, 0);
		int rows = mgr._list.getCount();
		// The manager lists the same rows, in the same order, as the stored game phrases, and each
		// row's text starts with the phrase followed by a newline.
		assertEquals(game.size(), rows);
		assertTrue(texts(mgr._list.getListView().getAdapter().getView(0, null, mgr._list.getListView())).startsWith(game.get(0)._text + "\n"));

		// Add
		clickText(mgr.getWindow().getDecorView(), str(R.string.BTN_ADD));
		CChatNewWord add = newWord(mgr, "수고하셨습니다");
		assertEquals(rows + 1, mgr._list.getCount());

		// Edit the new row through its button
		ListView lv = mgr._list.getListView();
		// rows was the count before the add, so it is the index of the new row.
		lv.getAdapter().getView(rows, null, lv).findViewById(R.id.selarrow).performClick();
		newWord(mgr, "정말 수고하셨습니다");
		assertEquals(rows + 1, mgr._list.getCount());
		ArrayList<CChatSentence> saved = new ArrayList<CChatSentence>();
		CDBHandler.getInstance().queryChatwords(saved, 1, 0);
		// The edit rewrites the stored phrase instead of adding one, so the count stays at rows +
		// 1 and the last stored phrase carries the new text.
		assertEquals("정말 수고하셨습니다", saved.get(saved.size() - 1)._text);

		// Pick: the phrase goes to the room
		clickRow(lv, rows);
		assertTrue(mgr.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so the picked
		// phrase is handed to the chat view here, which then sends it to the room.
		shadowOf(view).receiveResult(toMgr, Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
		assertEquals("정말 수고하셨습니다", peerHears());
	}

	/** Types word into the phrase screen mgr opened, saves it and hands the result back. */
	CChatNewWord newWord(CChatWordsMgr mgr, String word)
	{
		Intent it = shadowOf(mgr).getNextStartedActivity();
		CChatNewWord nw = followIntent(CChatNewWord.class, it);
		((EditText) nw.findViewById(R.id.cchatnewword_edit)).setText(word);
		clickText(nw.getWindow().getDecorView(), str(R.string.BTN_DONE));
		assertTrue(nw.isFinishing());
		shadowOf(mgr).receiveResult(it, Activity.RESULT_OK, shadowOf(nw).getResultIntent());
		back();
		return nw;
	}

	@Test
	public void theQuickPhrasePopupSendsAtOnce() throws Exception
	{
		startGame();
		CChatView view = openChat();
		clickText(view.getWindow().getDecorView(), str(R.string.BTN_QUICK_CHAT));
		CChatPopup pop = (CChatPopup) ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());

		ArrayList<CChatSentence> game = new ArrayList<CChatSentence>();
		CDBHandler.getInstance().queryChatwords(game, 1, 0);
		ListView lv = pop._list.getListView();
		// A click on row 0 sends that phrase at once and closes the popup, with no further
		// confirmation.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(game.get(0)._text, peerHears());
		assertTrue(!pop.isShowing());
	}

	@Test
	public void anOperatorCallIsAnsweredWithAMemoOnTheBoard() throws Exception
	{
		makePaid("kim");
		_stubs._game._operatorOn = true;
		startGame();
		CChatView view = openChat();
		clickText(view.getWindow().getDecorView(), str(R.string.BTN_HELP_GAME));
		Intent it = shadowOf(view).getNextStartedActivity();
		CDaegukHelpView help = followIntent(CDaegukHelpView.class, it);
		// Row 1 of the help list is the choice whose report text is MSG_HELP2.
		clickRow(help._list.getListView(), 1);
		assertTrue(help.isFinishing());
		shadowOf(view).receiveResult(it, Activity.RESULT_OK, shadowOf(help).getResultIntent());
		back();

		String report = str(R.string.MSG_HELP2);
		assertTrue(view._chat._text.getText().toString().contains(report));
		pumpUntil("operator memo", () -> strip().contains("[" + stubs.GameServer.OPERATOR + "] [kim] " + report));
		assertTrue(view._chat._text.getText().toString().contains("[" + stubs.GameServer.OPERATOR + "] [kim] "));
		assertEquals(1, CMyInfo._stone);
	}
}
