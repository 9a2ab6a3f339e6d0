/*
 * Robolectric tests of buying and restoring items from NovelGameActivity. setUp starts
 * GameServerStandIn, routes the billing bind intent to a PlayBillingStandIn, and builds the game
 * through GameHost. A test starts a purchase or a check and presses the confirm dialog. It then
 * either builds syronorBillingV3Act from the recorded startActivityForResult intent and hands its
 * result back with returnToGame, or lets the game finish alone. Finally it checks SaveData flags,
 * preferences, toasts and alerts. openBilling, or an equivalent take of launch, must come before
 * returnToGame, because receiveResult needs that intent.
 */
package syronor.togabito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServerStandIn;
import standin.PlayBillingStandIn;
import syronor.sample.pac.inapp.BillingPrefs;
import syronor.sample.pac.inapp.PollingHandler;
import syronor.sample.pac.inapp.syronorBillingV3Act;
import syronor.togabito.scene.StoryListScene;
import syronor.togabito.support.SaveData;

/** Buying and checking purchases from the game, against the Play billing and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GameServerStandIn server;
	private NovelGameActivity game;
	private Intent launch;

	@Before
	public void setUp() throws Exception {
		server = GameServerStandIn.start();
		// Binding the action with that package now reaches the PlayBillingStandIn instance instead
		// of finding no service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayBillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayBillingStandIn"), new PlayBillingStandIn(app));
		game = new GameHost(960, 640).activity;
	}

	/** Runs posted UI work and lets worker threads answer, the clock standing still, until done holds. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// idle runs only work that is due and never moves the clock, so delayed messages stay
		// pending; the sleep gives worker threads time to post their replies.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog and is excluded, so a busy spinner never
		// counts as the awaited alert; a null message reads as "null".
		return d == null || d instanceof ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses 前进 on the confirm dialog; the game then asks paymentcheck or opens billing. */
	private void confirm() throws InterruptedException {
		settle(() -> alert() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private syronorBillingV3Act openBilling() throws InterruptedException {
		settle(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// Kept in launch so returnToGame can match the result to this request.
		launch = shadowOf(game).getNextStartedActivityForResult().intent;
		// Takes the same launch from the plain started queue, so later waits on
		// peekNextStartedActivity see only newer starts.
		shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(syronorBillingV3Act.class, launch).setup().get();
	}

	private void returnToGame(int resultCode, Intent result) {
		shadowOf(game).receiveResult(launch, resultCode, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyFromExtraStoriesEndsInTheVerificationFailedAlert() throws Exception {
		StoryListScene.requestPurchase(0);
		confirm();
		syronorBillingV3Act billing = openBilling();
		assertEquals("kemcoit00360001", launch.getStringExtra("SYRONOR_ITEM_ID"));
		// The billing activity starts the purchase screen itself; that screen's intent carries the
		// purchase JSON.
		settle(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals("kemcoit00360001",
				new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId"));
		// onActivityResult is called by reflection with request code 1001, as if the purchase
		// screen returned RESULT_OK with its own intent.
		ReflectionHelpers.callInstanceMethod(billing, "onActivityResult", from(int.class, 1001),
				from(int.class, Activity.RESULT_OK), from(Intent.class, screen));
		settle(billing::isFinishing);
		// The flow stored a 32-character uuid in BillingPrefs along the way.
		assertEquals(32, new BillingPrefs(app, app.getPackageName()).getUuid().length());
		assertEquals("BILLINGERROR_VERIFICATION_FAILED", shadowOf(billing).getResultIntent().getStringExtra("RESPONS"));
		returnToGame(shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertEquals("发生重大错误(BVF)。请联系客服。", alert());
		// After the verification failure, the episode stays locked.
		assertFalse(SaveData.episode1);
	}

	@Test
	public void checkRestoresWhatTheGameServerHolds() throws Exception {
		String pname = app.getPackageName();
		// Seeds the server with a uuid for this package and a payment record of two items for it.
		String uid = server.answer("getuuid.php", Map.of("pname", pname));
		server.answer("paymentreg.php", Map.of("pname", pname, "u_id", uid,
				"item_code", "kemcoit00360002,kemcoit00360003", "time", "2024-01-01 00:00:00"));
		// The check then asks the server with this uuid and needs no billing activity.
		new BillingPrefs(app, pname).setUuid(uid);
		game.handleStatus("check");
		confirm();
		// episode3 is awaited as the signal that the restore has been applied; episode1 was not
		// registered and stays false.
		settle(() -> SaveData.episode3);
		assertTrue(SaveData.episode2);
		assertFalse(SaveData.episode1);
		// DL_RES holds the server's answer, with the item codes in the order they were registered.
		assertEquals("DATAOK1,kemcoit00360002,kemcoit00360003",
				app.getSharedPreferences("TOGABITO", 0).getString("DL_RES", null));
		assertEquals("感谢您的购买", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkWithNothingBoughtEndsQuietlyAndStopsPolling() throws Exception {
		game.handleStatus("check");
		confirm();
		syronorBillingV3Act billing = openBilling();
		// The wait for state 2 by reflection precedes the clock jump below.
		settle(() -> ReflectionHelpers.<Integer>getField(billing, "state") == 2);
		PollingHandler polling = ReflectionHelpers.getField(billing, "pollingHandler");
		// Moves the looper clock 31 s, so the billing activity's delayed polling work runs and it
		// ends with NOTPAY.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("NOTPAY", shadowOf(billing).getResultIntent().getStringExtra("RESPONS"));
		assertFalse(polling.hasMessages(0));
		// NOTPAY handed back to the game must add no dialog, so the count taken here should not
		// change.
		int dialogs = ShadowDialog.getShownDialogs().size();
		returnToGame(shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void checkReportsNoUpdateWhenTheBillingScreenAddedNothing() throws Exception {
		game.handleStatus("check");
		confirm();
		settle(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		launch = shadowOf(game).getNextStartedActivityForResult().intent;
		String pname = app.getPackageName();
		// A fresh uuid with no payments registered, so the game's server query finds nothing new.
		new BillingPrefs(app, pname).setUuid(server.answer("getuuid.php", Map.of("pname", pname)));
		returnToGame(Activity.RESULT_OK, new Intent().putExtra("RESPONS", "RESULT"));
		settle(() -> "購入情報に更新はありません".equals(ShadowToast.getTextOfLatestToast()));
		// No second billing launch follows the no-update toast.
		assertNull(shadowOf(game).peekNextStartedActivityForResult());
	}

	@Test
	public void eachErrorCodeShowsItsAlert() throws Exception {
		String[] codes = { "NOTACCESS", "TIMEOUT", "ACCESSERROR", "SUSPENSION", "ERR2",
				"BILLINGERROR_NOTSUPPORTED", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
				"BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
				"BILLINGERROR_RESULT_DEVELOPER_ERROR", "BILLINGERRORNOT_SERVER", "BILLINGERROR_RESULT_ERROR",
				"BILLINGERROR_NOTREPUEST", "BILLINGERROR_ITEM_ALREADY_OWNED", "BILLINGERROR_ITEM_NOT_OWNED",
				"BILLINGERROR_VERIFICATION_FAILED" };
		Set<String> alerts = new HashSet<>();
		for (String code : codes) {
			NovelGameActivity.handlePurchaseError(game, code);
			shadowOf(Looper.getMainLooper()).idle();
			// None of these codes may fall to the generic alert, whose text begins with this
			// prefix.
			assertFalse(code, alert().startsWith("发生错误。"));
			alerts.add(alert());
		}
		// The set drops equal texts, so sixteen entries prove sixteen different alerts.
		assertEquals(codes.length, alerts.size());
		// An unlisted code gets the generic text with the code inserted on its second line.
		NovelGameActivity.handlePurchaseError(game, "X42");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发生错误。\nX42\n请记下错误代码，\n在菜单画面联系客服。", alert());
		// Counted before NOTPAY and the user cancel, which must show no dialog at all.
		int dialogs = ShadowDialog.getShownDialogs().size();
		NovelGameActivity.handlePurchaseError(game, "NOTPAY");
		NovelGameActivity.handlePurchaseError(game, "BILLINGERROR_USER_CANCELED");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
