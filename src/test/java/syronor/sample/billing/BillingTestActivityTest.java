/*
 * Drives BillingTestActivity through its button labels and reads each outcome from the latest
 * alert dialog. The first test needs the game server running, because the item-code button fetches
 * the item list. It then feeds the billing screen's reply back through Robolectric's result
 * delivery. The second test passes raw server answers to one BillingV3CheckTask, logs the
 * checker's callbacks and counts the billing screens started.
 */
package syronor.sample.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServerStandIn;
import syronor.sample.pac.inapp.syronorBillingV3Act;

@RunWith(RobolectricTestRunner.class)
public class BillingTestActivityTest {

	/**
	 * Matches exact button text among the direct children of the content view's first child only;
	 * deeper buttons are not found, and no match fails the test.
	 */
	private static void tap(Activity act, String label) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Returns "title: message" of the latest alert dialog, or null while none has been shown; the
	 * wait loop uses null as its keep-waiting condition.
	 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	@Test
	public void itemButtonsItemInfoAndExit() throws Exception {
		GameServerStandIn.start();
		BillingTestActivity act = Robolectric.setupActivity(BillingTestActivity.class);
		tap(act, "次の画面へ");
		tap(act, "アイテムコード取得");
		// Up to 1000 passes of draining the main looper and sleeping 10 ms (about 10 s), waiting
		// for the item list answer to produce a dialog.
		for (int i = 0; i < 1000 && dialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The dialog text is passed as the failure message, so a mismatch shows the actual item
		// count and item descriptions.
		assertTrue(dialog(), dialog().startsWith("成功: アイテム数は10 kemcoit00360000は250円のアンロックアイテムだよ。 "));
		assertTrue(dialog(), dialog().contains("test00point01は100円の10ポイントだよ。 test00item01は100円のアンロックアイテムだよ。 "
				+ "test00item02は100円の複数回購入可能アイテムだす。"));
		tap(act, "test00item01");
		// Tapping an item button starts syronorBillingV3Act for a result, with the item ID in
		// SYRONOR_ITEM_ID.
		IntentForResult billing = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(syronorBillingV3Act.class.getName(), billing.intent.getComponent().getClassName());
		assertEquals("test00item01", billing.intent.getStringExtra("SYRONOR_ITEM_ID"));
		// The RESPONS extra carries the billing outcome; ERR2 must appear as an error dialog
		// naming that code.
		shadowOf(act).receiveResult(billing.intent, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "ERR2"));
		assertEquals("エラー: エラーコード=ERR2", dialog());
		// Back is consumed and opens an exit confirmation instead of closing the activity at once.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog().endsWith(": 終了しますか？"));
	}

	@Test
	public void paymentcheckAnswers() {
		Activity act = Robolectric.setupActivity(Activity.class);
		List<String> log = new ArrayList<>();
		// Each callback appends one line, so the log lists outcomes in the order the answers are
		// fed.
		BillingV3Checker checker = new BillingV3Checker(act, "") {
			@Override
			public void onFinished() {
				log.add("no update");
			}

			@Override
			public void onItemsReceived(int points, String[] items, String item1, String[] items2) {
				log.add(points + " " + String.join("|", items) + " " + String.join("|", items2));
			}

			@Override
			public void onError(String error) {
				log.add("error " + error);
			}
		};
		// A single task handles every answer, so what it learned from earlier answers carries over
		// to later ones.
		BillingV3CheckTask task = new BillingV3CheckTask(checker, act, "", false);
		// Trace: the first "0" logs no update and opens billing. The second "0" logs nothing. The
		// 150 answer logs both lists. The unchanged DATAOK1 list logs nothing but opens billing.
		// "0:DATAOK2,c" logs an empty first list. The last four answers each log an error with the
		// raw answer. That is 7 log lines and 2 started screens.
		for (String answer : new String[] { "0", "0", "150:DATAOK1,a,b:DATAOK2,c", "0:DATAOK1,a,b",
				"0:DATAOK2,c", "0:DATAOK1,a:x", "0:x", "ERR1", "" }) {
			task.onResult(answer);
		}
		assertEquals(List.of("no update", "150 DATAOK1|a|b DATAOK2|c", "0  DATAOK2|c", "error 0:DATAOK1,a:x",
				"error 0:x", "error ERR1", "error "), log);
		// the first "0" and the unchanged "0:DATAOK1,a,b" open the billing screen
		assertEquals(syronorBillingV3Act.class.getName(),
				shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Discards the second billing screen, so the next check proves no third one was started.
		shadowOf(act).getNextStartedActivityForResult();
		assertNull(shadowOf(act).getNextStartedActivityForResult());
	}
}
