/*
 * Runs DownloadActivity against a local server reached through StandInProxy, which serves the
 * files in DATA. Each test seeds the app's files folder, optionally sets how many GETs to cut
 * short, and accepts the confirm dialog. It then waits for NovelGameActivity to start or for the
 * error dialog. The GET handler in setUp notes every request with its range and the wake lock at
 * that moment, so tests can check which files were fetched, from which offset, and that every lock
 * was released.
 */
package syronor.togabito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.togabito.LaunchTest.DATA;
import static syronor.togabito.LaunchTest.await;
import static syronor.togabito.LaunchTest.awaitStarted;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.DownloadServerStandIn;
import standin.StandInProxy;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	/**
	 * Copy-on-write lists, because the server handler appends on its own thread while the test
	 * thread reads.
	 */
	private final List<String> gets = new CopyOnWriteArrayList<>();
	private final List<PowerManager.WakeLock> wakeLocks = new CopyOnWriteArrayList<>();
	/**
	 * Decremented inside the handler on the server thread; volatile so the value set by the test
	 * is seen there.
	 */
	private volatile int drops;
	private File dir;

	/**
	 * The download stand-in, with each GET and the wake lock held for it noted, and the first
	 * `drops` of them cut off after the first 10 bytes of their range.
	 */
	@Before
	public void setUp() throws Exception {
		// The downloads land in the app's files folder, and the game's stored data path must point
		// there.
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		DownloadServerStandIn server = new DownloadServerStandIn(DATA);
		StandInProxy.start().serve("/data/", ex -> {
			if (ex.getRequestMethod().equals("GET")) {
				// The Range header has the form bytes=START-END; substring(6, indexOf('-')) takes
				// START, so "bytes=1000-5000" gives 1000.
				String name = new File(ex.getRequestURI().getPath()).getName(), range = ex.getRequestHeaders().getFirst("Range");
				gets.add(name + " " + range);
				wakeLocks.add(ShadowPowerManager.getLatestWakeLock());
				// The check runs before the decrement, so drops = 1 cuts only the first GET, and
				// Integer.MAX_VALUE cuts every one.
				if (drops-- > 0) {
					// Promises a 1000-byte partial body but writes only 10 bytes from START, then
					// closes, so the client receives a short body.
					ex.sendResponseHeaders(206, 1000);
					ex.getResponseBody().write(Files.readAllBytes(new File(DATA, name).toPath()),
							Integer.parseInt(range.substring(6, range.indexOf('-'))), 10);
					ex.close();
					return;
				}
			}
			// Every other request, including GETs once the drops run out, goes to
			// DownloadServerStandIn.
			server.handle(ex);
		});
	}

	/**
	 * Copies every DATA file except the named ones, which the activity must then download.
	 */
	private void copyData(String... except) throws Exception {
		for (File f : DATA.listFiles()) {
			if (!Arrays.asList(except).contains(f.getName())) {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
	}

	/**
	 * ProgressDialog is itself an AlertDialog, so it is excluded to find the confirmation, whose
	 * title is checked before its positive button is pressed.
	 */
	private static void confirmDownload() throws Exception {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("ダウンロード", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each DATA file must match byte for byte, and the temp file for partial downloads must be
	 * gone.
	 */
	private void assertDataComplete() throws Exception {
		for (File f : DATA.listFiles()) {
			assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()),
					Files.readAllBytes(new File(dir, f.getName()).toPath()));
		}
		assertFalse(new File(dir, "temp").exists());
	}

	@Test
	public void emptyFolderDownloadsEveryListedFileThenStartsGame() throws Exception {
		DownloadActivity dl = Robolectric.setupActivity(DownloadActivity.class);
		confirmDownload();
		assertEquals(NovelGameActivity.class.getName(), awaitStarted(dl).getComponent().getClassName());
		// 12 GETs in all. The first asks for bgm_01.ogg from 0 to the file length, so the range
		// end equals the length.
		assertEquals(12, gets.size());
		assertEquals("bgm_01.ogg bytes=0-" + new File(DATA, "bgm_01.ogg").length(), gets.get(0));
		assertDataComplete();
		// The data folder path is stored with a trailing slash under TAGABITO/FILE_PATH.
		assertEquals(dir.getAbsolutePath() + "/",
				dl.getSharedPreferences("TAGABITO", 0).getString("FILE_PATH", null));
	}

	@Test
	public void wrongOrMissingFilesAskToDownloadAndOnlyThoseAreFetched() throws Exception {
		// togabito_vga is missing and bgm_03.ogg holds 3 wrong bytes, so only these two are
		// fetched, bgm_03.ogg first.
		copyData("togabito_vga");
		Files.write(new File(dir, "bgm_03.ogg").toPath(), new byte[] { 1, 2, 3 });
		DownloadActivity dl = Robolectric.setupActivity(DownloadActivity.class);
		confirmDownload();
		assertEquals(NovelGameActivity.class.getName(), awaitStarted(dl).getComponent().getClassName());
		assertEquals(2, gets.size());
		assertTrue(gets.get(0).startsWith("bgm_03.ogg ") && gets.get(1).startsWith("togabito_vga "));
		assertDataComplete();
		// Every wake lock noted during a GET must be released by the time the game starts.
		for (PowerManager.WakeLock lock : wakeLocks) {
			assertFalse(lock.isHeld());
		}
	}

	@Test
	public void cutDownloadIsRetriedAndResumedFromTheSavedPart() throws Exception {
		copyData("bgm_05.ogg");
		byte[] whole = Files.readAllBytes(new File(DATA, "bgm_05.ogg").toPath());
		// A 1000-byte temp file holding the start of bgm_05.ogg makes the first GET resume at
		// 1000. That GET is cut after 10 bytes, so the retry asks from 1010.
		Files.write(new File(dir, "temp").toPath(), Arrays.copyOf(whole, 1000));
		drops = 1;
		DownloadActivity dl = Robolectric.setupActivity(DownloadActivity.class);
		confirmDownload();
		assertEquals(NovelGameActivity.class.getName(), awaitStarted(dl).getComponent().getClassName());
		assertEquals(Arrays.asList("bgm_05.ogg bytes=1000-" + whole.length, "bgm_05.ogg bytes=1010-" + whole.length), gets);
		// The progress dialog must end with max and progress both at the full file size.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(whole.length, progress.getMax());
		assertEquals(whole.length, progress.getProgress());
		assertDataComplete();
	}

	@Test
	public void failingDownloadGivesUpAfterFiveRetriesWithErrorDialog() throws Exception {
		copyData("bgm_11.ogg");
		// Every GET is cut, so one try plus five retries gives 6 GETs. Then the error dialog
		// shows, no game starts and the activity stays open.
		drops = Integer.MAX_VALUE;
		DownloadActivity dl = Robolectric.setupActivity(DownloadActivity.class);
		confirmDownload();
		await(() -> dl.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		Dialog error = ((DialogFragment) dl.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertTrue(error.isShowing());
		assertEquals(6, gets.size());
		assertNull(shadowOf(dl).getNextStartedActivity());
		assertFalse(dl.isFinishing());
	}
}
