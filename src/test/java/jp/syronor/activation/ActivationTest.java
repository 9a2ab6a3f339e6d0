/*
 * ActivationTest drives ActivationManager through init() and start() for each mode, then builds
 * whichever activity the manager asked the system to start. settle() pumps the main looper until a
 * dialog appears, and the test compares that dialog's message with app string resources. It also
 * compares the error codes recorded in ActivationManager.getErrors(). setUp resets the manager's
 * static state and gives the device a ready SIM and a debuggable build, so each test starts from a
 * fresh install.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.lanretix.market.alml.service.IAppAuthorizeService;

import pay.kemco.togabito.R;
import standin.ActivationServerStandIn;
import standin.ArmServiceStandIn;
import standin.AuMarketAuthStandIn;
import syronor.togabito.SyronorAuthActivity;

/** Licence and activation (jobs 22-25): each mode from its public call, against refusing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activity is created but not set up; it is passed to init as the host.
	 */
	private Activity host;

	/** A phone with a SIM, running a debuggable build (whose signature check is skipped). */
	@Before
	public void setUp() {
		// The manager keeps static state, so it is cleared before every test as well as by init().
		ActivationManager.reset();
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("440101234567890");
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// get() without setup() only constructs the activity, which is enough for a host.
		host = Robolectric.buildActivity(SyronorAuthActivity.class).get();
	}

	private ActivationManager init(ActivationMode mode) {
		ActivationManager.reset();
		return ActivationManager.getInstance().init(host, mode);
	}

	static void settle(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, idling the main looper and sleeping 10 ms between checks (about 5
		// s in all). This lets results that worker threads post back actually run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Progress dialogs and hidden dialogs count as no alert, so settle() waits past a spinner.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	private static String message() {
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	private static void clickPositive() {
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's click handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static List<Integer> codes() {
		List<Integer> codes = new ArrayList<>();
		for (ActivationNotice n : ActivationManager.getErrors()) {
			codes.add(n.code);
		}
		return codes;
	}

	/** Starts the activity the manager asked for, as the system would. */
	private <T extends Activity> T started(Class<T> type) {
		// The next started intent must name the expected class, and the activity is built from
		// that intent so it sees the intent's extras.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void webActivationIsRefusedByServer() throws Exception {
		ActivationServerStandIn.start("pay.kemco.togabito");
		init(ActivationMode.Syronor).start();
		CActivation go = started(CActivation.class);
		settle(() -> alert() != null);
		assertEquals(text(R.string.ka_thanks_purchase), message());
		clickPositive();

		// the browser opens the cookie page, which sends it back to the app
		Intent browser = shadowOf(go).getNextStartedActivity();
		assertTrue(browser.getDataString().startsWith("http://activation.example/link/cookieget.php?app_code=placeholder_app_id&stime="));
		// Redirects are not followed, so the Location header can be read and sent back to a new
		// CActivation as a VIEW intent, as a browser would.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		Robolectric.buildActivity(CActivation.class, back).setup();

		// The test waits for the dialog whose message contains the not-purchased text, which must
		// also carry the invalid-cookie text; the codes come in the order 301, then 0.
		settle(() -> alert() != null && message().contains(text(R.string.ka_not_purchased)));
		assertTrue(message().contains(text(R.string.ka_invalid_cookie)));
		assertEquals(List.of(301, 0), codes());
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void googleLicenceIsRefusedAndMailsTheError() throws Exception {
		// The installer package recorded here is the one the mail body later reports on its Market
		// line.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		init(ActivationMode.Android).start();
		started(GActivation.class);
		settle(() -> alert() != null);
		assertEquals(text(R.string.ka_unlicensed_dialog_body), message());
		assertFalse(GActivation.isLicensed(app));
		assertFalse(ActivationManager.getInstance().isActivated());

		// The error is added before the click, so the mail body ends with it in the form
		// code:"message".
		ActivationManager.addError(new ActivationNotice().setCode(111).setMessage("署名エラー"));
		clickPositive();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@publisher.example", mail.getDataString());
		assertEquals(text(R.string.ka_mailtitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith(text(R.string.ka_mailbody) + "App:pay.kemco.togabito\nBrand:"));
		assertTrue(body, body.contains("\nInit:Android\nMarket:com.android.vending\n"));
		assertTrue(body, body.contains("\n3G:") && body.contains("\nwifi:"));
		assertTrue(body, body.endsWith("111:\"署名エラー\"\n"));
	}

	@Test
	public void auMarketAbsentOrRefusing() throws Exception {
		// With no market package installed, binding fails first; the package and its bind route
		// are then added and init is run again.
		init(ActivationMode.Ausp).start();
		started(AuspActivation.class);
		settle(() -> alert() != null);
		assertTrue(message().startsWith("サービスをbindできませんでした"));

		PackageInfo market = new PackageInfo();
		market.packageName = AuMarketAuthStandIn.PACKAGE;
		market.applicationInfo = new ApplicationInfo();
		market.applicationInfo.packageName = AuMarketAuthStandIn.PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(market);
		// Routes the bind intent for IAppAuthorizeService to AuMarketAuthStandIn, so the second
		// attempt reaches a service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAppAuthorizeService.class.getName()).setPackage(AuMarketAuthStandIn.PACKAGE),
				new ComponentName(AuMarketAuthStandIn.PACKAGE, "AuthorizeService"), new AuMarketAuthStandIn());
		init(ActivationMode.Ausp).start();
		started(AuspActivation.class);
		settle(() -> alert() != null && message().startsWith("au スマートパスの入会状態"));
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void yahooMarketIsRefused() throws Exception {
		init(ActivationMode.Yahoo).start();
		started(YActivation.class);
		settle(() -> alert() != null);
		assertEquals("Yahoo!マーケットで購入が確認できませんでした。", message());
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void tstoreIsRefusedByArmService() throws Exception {
		// Routes the IArmService bind intent to ArmServiceStandIn, so the activation can bind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(com.b.arm.aidl.IArmService.class.getName()).setPackage(ArmServiceStandIn.PACKAGE),
				new ComponentName(ArmServiceStandIn.PACKAGE, "ArmService"), new ArmServiceStandIn());
		init(ActivationMode.Tstore).start();
		started(TstoreActivation.class);
		settle(() -> alert() != null);
		assertEquals("T storeで購入が確認できませんでした。", message());
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void isActivatedFollowsEachMode() {
		ActivationManager m = init(ActivationMode.Disabled);
		assertEquals(ActivationMode.Disabled, ActivationManager.getMode());
		// Disabled counts as activated straight away, and start() launches nothing.
		assertTrue(m.isActivated());
		m.start();
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		m = init(ActivationMode.Android);
		assertFalse(m.isActivated());
		m.start(); // a fresh install holds no licence
		assertFalse(m.isActivated());
		GActivation.markLicensed(app);
		assertTrue(m.isActivated());
		// Every other mode reports not activated on a fresh install.
		for (ActivationMode mode : new ActivationMode[] { ActivationMode.Both, ActivationMode.Syronor, ActivationMode.Auto,
				ActivationMode.Yahoo, ActivationMode.Ausp, ActivationMode.Tstore }) {
			assertFalse(mode.toString(), init(mode).isActivated());
		}
		m = init(ActivationMode.Ausp);
		AuspActivation.markAuthenticated(app);
		assertTrue(m.isActivated());
		// An expiry 1 ms in the past turns the Ausp activation off again.
		app.getSharedPreferences("KDDI_AUTH", 0).edit().putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() - 1).commit();
		assertFalse(m.isActivated());
		m = init(ActivationMode.Tstore);
		// Tstore activation is read from this field, so setting it directly is enough.
		m.tstoreActivated = true;
		assertTrue(m.isActivated());

		ActivationManager.reset();
		assertFalse(ActivationManager.isInitialized());
		assertTrue(ActivationManager.getErrors().isEmpty());
	}

	@Test
	public void serverAnswersGiveTheirNoticesAndDialogs() {
		init(ActivationMode.Syronor);
		Intent go = new Intent(app, CActivation.class).putExtra("ACTIVATION", "GO");
		CActivation c = Robolectric.buildActivity(CActivation.class, go).setup().get();
		// Answers pair with expected code lists by index: null gives 304, "7" gives 7 then 303,
		// "x1" gives 303, -1, 303. Every one of them shows the failure title.
		String[] answers = { null, "0", "2", "3", "999", "7", "x1" };
		int[][] expected = { { 304 }, { 0 }, { 2 }, { 3 }, { 999 }, { 7, 303 }, { 303, -1, 303 } };
		for (int i = 0; i < answers.length; i++) {
			ActivationManager.resetErrors();
			c.handleServerResponse(answers[i]);
			List<Integer> want = new ArrayList<>();
			for (int code : expected[i]) {
				want.add(code);
			}
			assertEquals(answers[i], want, codes());
			assertEquals(text(R.string.ka_failed), String.valueOf(shadowOf(alert()).getTitle()));
		}
		assertFalse(CActivation.isActivated(app));
		// The part after the colon is stored as SYRONOR_CRC and read as hex (1f is 31). A later
		// "500" answer clears the activation.
		c.handleServerResponse("1:1f");
		assertEquals(text(R.string.ka_success_dialog), message());
		assertEquals(0x1fL, app.getSharedPreferences("syronorPref", 0).getLong("SYRONOR_CRC", 0));
		assertTrue(CActivation.isActivated(app));
		c.handleServerResponse("500");
		assertFalse(CActivation.isActivated(app));
	}

	@Test
	public void encodeDecodeAreInverse() {
		assertEquals("TRUE", ActivationUtils.decode(ActivationUtils.encode("TRUE")));
		assertNotEquals("TRUE", ActivationUtils.encode("TRUE"));
		assertNotEquals("TRUE", ActivationUtils.decode("TRUE"));
		// Decoding "%%" yields the empty string, and hashing null equals hashing "".
		assertEquals("", ActivationUtils.decode("%%"));
		assertEquals(ActivationUtils.hash(""), ActivationUtils.hash(null));
	}
}
