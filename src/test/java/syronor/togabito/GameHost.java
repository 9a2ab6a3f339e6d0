package syronor.togabito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import syronor.togabito.stub.RecordingGL10;

/**
 * NovelGameActivity on a data folder (prefs TAGABITO/FILE_PATH, as DownloadActivity writes them),
 * its SceneView driven by hand with the GL stand-in: the surface, frames, touches.
 */
public final class GameHost {
	public final ActivityController<NovelGameActivity> controller;
	public final NovelGameActivity activity;
	public final SceneView view;
	final RecordingGL10 gl = new RecordingGL10();
	final List<String> log = new ArrayList<String>();

	/** A player who has seen the title before, with the opening movie and the news feed off. */
	public GameHost(int width, int height) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("TAGABITO", 0).edit().putString("FILE_PATH", app.getFilesDir() + "/").commit();
		app.getSharedPreferences("TOGABITO", 0).edit().putBoolean("FIRST_CHECK", true)
				.putBoolean("OPENING", false).putBoolean("FEED_DISABLED", true).commit();
		controller = Robolectric.buildActivity(NovelGameActivity.class).setup();
		activity = controller.get();
		view = activity.gameView;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, width, height);
	}

	/** Lets the GL thread upload what was queued, then draws n frames and runs posted UI tasks. */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			CountDownLatch uploaded = new CountDownLatch(1);
			view.queueEvent(uploaded::countDown);
			uploaded.await(5, TimeUnit.SECONDS);
			view.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public Stage current() {
		return ReflectionHelpers.getField(view, "currentScene");
	}

	Texture texture(int w, int h) {
		return new Texture(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), view);
	}

	/** Taps the surface at screen pixels (x, y): down and up through the view's touch entry. */
	public void tap(float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A stage that logs the engine's calls into the host's log; its buttons log taps. */
	static final class Probe extends Stage {
		final List<String> log;
		final String name;

		Probe(GameHost host, String name) {
			super(host.activity, host.view);
			this.log = host.log;
			this.name = name;
		}

		TexturedSprite button(final String label, double x, double y, int w, int h) {
			TexturedSprite b = new TexturedSprite(x, y, null, 10) {
				@Override
				public void onRelease() {
					log.add(label);
				}
			};
			b.width = w;
			b.height = h;
			addChild(b);
			return b;
		}

		@Override public void onEnter() { log.add(name + " enter"); }
		@Override public void onLeave() { log.add(name + " leave"); }
		@Override public void onKey(KeyAction a) { log.add(name + " " + a); }
		@Override public void onBackKey() { log.add(name + " BACK"); }
		@Override public void onMenuKey() { log.add(name + " MENU"); }
		@Override public void onSelectKey() { log.add(name + " ENTER"); }
		@Override public void onSwipe(Direction d) { log.add(name + " " + d); }
		@Override public void onFocusChanged(boolean f) { log.add(name + " focus " + f); }
	}
}
