/*
 * Robolectric tests of the app's start path. The auth activity must hand off to DownloadActivity.
 * When the files from DATA are already in the app's files directory, DownloadActivity stores that
 * directory under FILE_PATH, finishes, and starts NovelGameActivity, whose window then contains a
 * SceneView. await drives worker threads and the main looper clock until a condition holds, and
 * awaitStarted uses it to wait for the next started activity.
 */
package syronor.togabito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.syronor.activation.ActivationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Resolved against the working directory; listFiles returns null if the directory is absent,
	 * so the copy loop needs it to exist.
	 */
	static final File DATA = new File("stubs/standin/data");

	/** Lets background tasks run and the main looper (and its clock) move until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds: about 10 s of real sleep and 200 s of looper time before the final
		// assert fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// idleFor also moves the looper clock, so messages posted with a delay fire, not just
			// those due now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Intent awaitStarted(Activity activity) throws InterruptedException {
		// Peeking leaves the entry queued so that the following get can take it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherStartsDownloadActivity() throws Exception {
		// Called first so the launcher run starts from ActivationManager's reset state.
		ActivationManager.reset();
		SyronorAuthActivity auth = Robolectric.setupActivity(SyronorAuthActivity.class);
		assertEquals(DownloadActivity.class.getName(), awaitStarted(auth).getComponent().getClassName());
	}

	@Test
	public void presentDataStartsGameWithSceneView() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		for (File f : DATA.listFiles()) {
			// Copied before DownloadActivity is set up, so it finds the data already present.
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		DownloadActivity dl = Robolectric.setupActivity(DownloadActivity.class);
		Intent game = awaitStarted(dl);
		assertEquals(NovelGameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(dl.isFinishing());
		// The stored path is the absolute files directory plus a trailing slash.
		assertEquals(dir.getAbsolutePath() + "/",
				dl.getSharedPreferences("TAGABITO", 0).getString("FILE_PATH", null));
		// Built from the started intent so the game sees the extras DownloadActivity set.
		NovelGameActivity novel = Robolectric.buildActivity(NovelGameActivity.class, game).setup().get();
		assertTrue(holdsSceneView(novel.getWindow().getDecorView()));
	}

	/**
	 * Depth-first search of the view tree; true at the first SceneView found.
	 */
	private static boolean holdsSceneView(View v) {
		if (v instanceof SceneView) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holdsSceneView(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
