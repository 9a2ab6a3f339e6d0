/*
 * Play drives the whole app from a text script on a single thread. play() reads each command line,
 * run() turns it into touch or key events on the current activity or into a dialog button click,
 * and frames() then advances time. Each frame drains GL work, draws, runs due UI tasks, then lets
 * switchActivities() and playVideo() act as the system would. The fields current, back and surface
 * are the activity stack that start(), show() and switchActivities() share; events, shownDialog,
 * shownPopup and toastsSeen let report() print only what is new since the last command.
 */
package syronor.togabito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.AdServerStandIn;
import standin.DownloadServerStandIn;
import standin.GameServerStandIn;
import standin.MarketBillingStandIn;
import standin.PlayBillingStandIn;
import syronor.togabito.stub.RecordingGL10;

/**
 * The README's start command: the phone's part, under Robolectric. It starts the launcher,
 * builds each activity the app starts in turn, gives the SceneView its GL surface (the GL
 * stand-in in stubs/, which renders nothing) at 960x640, plays every media source as a device
 * would, and points the proxy setting at the stand-in servers on this machine. It reads commands
 * from the file in -Dplay.input, one a line, and after each prints the activity, the scene with
 * its stage chain, the sprites drawn in the last frame, and the dialogs, toasts and intents since
 * the last command. When the app ends (its last activity finished, or it killed its own process)
 * that report says so, and no later command runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = Play.ShadowTextureCache.class,
		instrumentedPackages = "syronor.togabito.TextureCache")
public class Play {
	/** Image names of the textures the app loaded, for the sprite listing. */
	static final Map<Object, String> NAMES = new IdentityHashMap<Object, String>();

	/**
	 * One recording GL object is passed to every surface callback, for every activity that has a
	 * SceneView.
	 */
	private final RecordingGL10 gl = new RecordingGL10();
	/**
	 * Activities paused under the current one, most recent first: start() pushes onto it and
	 * switchActivities() pops from it when the top finishes.
	 */
	private final java.util.ArrayDeque<ActivityController<? extends Activity>> back = new java.util.ArrayDeque<ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> current;
	private SceneView surface;
	/**
	 * The last popup and dialog reported, so each is listed only once; shownDialog is also the
	 * dialog that the click command acts on.
	 */
	private android.widget.PopupWindow shownPopup;
	private Dialog shownDialog;
	/**
	 * Set only when a finishing activity has nothing beneath it; from then on ended() is true and
	 * no frame or command runs.
	 */
	private boolean lastFinished;
	/**
	 * The VideoView being timed, and how many frames it has been counted in the START state.
	 */
	private android.view.View startedVideo;
	private int videoFrames;
	/**
	 * How many toasts have already been reported, so a toast is printed only when the shown list
	 * has grown.
	 */
	private int toastsSeen;
	/**
	 * Filled by switchActivities() between reports and emptied by report().
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void play() throws Exception {
		String input = System.getProperty("play.input", "play/example.txt");
		List<String> commands = Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8);
		GameServerStandIn.start();
		AdServerStandIn.start();
		DownloadServerStandIn.start(new File("stubs/standin/data"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayBillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayBilling"), new PlayBillingStandIn(app));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBilling"), new MarketBillingStandIn(app));
		// Every media source reports a 3000 ms length; playVideo() matches it with 90 frames of 33
		// ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The launcher activity is built and given one frame before the first report, which is
		// labelled "start".
		start(new Intent(app, SyronorAuthActivity.class));
		frames(1);
		report("start");
		// Once ended() holds, the remaining commands are skipped without being read.
		for (int i = 0; i < commands.size() && !ended(); i++) {
			String line = commands.get(i).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				// Tokens are split on any run of whitespace; c[0] picks the case in run() and the
				// rest are its arguments.
				run(line.split("\\s+"));
			} catch (Exception e) {
				// A failed command prints no report, so events gathered before the failure appear
				// under the next reported command.
				System.out.println("> " + line + "\n  cannot do it: " + e);
				continue;
			}
			report(line);
		}
	}

	private void run(String[] c) throws Exception {
		switch (c[0]) {
		case "frames":
			// frames returns here, so it skips the two settling frames that every other command
			// gets.
			frames(Integer.parseInt(c[1]));
			return;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, num(c[1]), num(c[2]), 0);
			touch(MotionEvent.ACTION_UP, num(c[1]), num(c[2]), 50);
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, num(c[1]), num(c[2]), 0);
			// Ten evenly spaced moves, each followed by one frame so the app sees motion over
			// time; for "drag 0 0 100 50", step 3 is (30, 15) at 300 ms, and the up event lands on
			// the end point at 1100 ms.
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, num(c[1]) + (num(c[3]) - num(c[1])) * i / 10,
						num(c[2]) + (num(c[4]) - num(c[2])) * i / 10, 100 * i);
				frames(1);
			}
			touch(MotionEvent.ACTION_UP, num(c[3]), num(c[4]), 1100);
			break;
		case "fling":
			// Exactly one of dx and dy is nonzero for a valid direction; any other word leaves
			// both at 0, which the dx == dy check rejects. LEFT swipes from the screen centre
			// (480, 320) to (180, 320) in 20 ms.
			int dx = c[1].equals("LEFT") ? -300 : c[1].equals("RIGHT") ? 300 : 0;
			int dy = c[1].equals("UP") ? -300 : c[1].equals("DOWN") ? 300 : 0;
			if (dx == dy) {
				throw new IllegalArgumentException("fling takes UP, DOWN, LEFT or RIGHT");
			}
			touch(MotionEvent.ACTION_DOWN, 480, 320, 0);
			touch(MotionEvent.ACTION_MOVE, 480 + dx / 2, 320 + dy / 2, 10);
			touch(MotionEvent.ACTION_UP, 480 + dx, 320 + dy, 20);
			break;
		case "key":
			// Arrow names map to the DPAD_ constants. A name with no KeyEvent field throws on this
			// lookup, before the check below runs.
			int code = (Integer) KeyEvent.class.getField("KEYCODE_" + (c[1].matches("UP|DOWN|LEFT|RIGHT") ? "DPAD_" : "") + c[1]).get(null);
			// A name that does exist as a KeyEvent constant but is outside this set, such as A, is
			// refused here.
			if (!c[1].matches("BACK|MENU|ENTER|UP|DOWN|LEFT|RIGHT")) {
				throw new IllegalArgumentException("no such key");
			}
			current.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			current.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "click":
			// Click works only on the dialog that report() last recorded, and only while that
			// dialog is an AlertDialog still showing.
			if (!(shownDialog instanceof AlertDialog) || !shownDialog.isShowing()) {
				throw new IllegalStateException("no dialog is showing");
			}
			Button b = ((AlertDialog) shownDialog).getButton(c[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: c[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : 0);
			if (b == null) {
				throw new IllegalArgumentException("the dialog has no " + c[1] + " button");
			}
			b.performClick();
			break;
		default:
			throw new IllegalArgumentException("unknown command");
		}
		// Every input command ends with two frames, so the app has handled it before the report is
		// printed.
		frames(2);
	}

	private static float num(String s) {
		return Float.parseFloat(s);
	}

	/** On a 960x640 screen a design-area point is the same pixel; the topmost view at it gets it. */
	private void touch(int action, float x, float y, long time) {
		// All events share down time 0 and carry the given event time in ms, so a gesture's steps
		// keep their order and spacing.
		current.get().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void start(Intent intent) {
		// An activity that is already finishing is not paused or kept. One that is still live
		// after being stopped goes onto the back stack.
		if (current != null && !current.get().isFinishing()) {
			current.pause().stop();
			if (!current.get().isFinishing()) {
				back.push(current);
			}
		}
		// The activity class is loaded by name from the intent's component, using the class loader
		// that loaded Play.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
				getClass().getClassLoader(), intent.getComponent().getClassName());
		// setup() takes the new activity through to resumed before show() makes it current.
		show(Robolectric.buildActivity(type, intent).setup());
	}

	/** The activity on top gets the surface, if it has one. */
	private void show(ActivityController<? extends Activity> top) {
		current = top;
		// Surface is cleared first, so an activity without a SceneView makes frames() sleep
		// instead of drawing.
		surface = null;
		if (current.get() instanceof NovelGameActivity) {
			surface = ((NovelGameActivity) current.get()).gameView;
			// The surface is created and sized to 960x640 every time a NovelGameActivity comes to
			// the top, including when it returns from the back stack.
			surface.onSurfaceCreated(gl, null);
			surface.onSurfaceChanged(gl, 960, 640);
		}
	}

	/**
	 * What the phone does between frames: an activity the app starts comes up, the Play purchase
	 * screen answers the activity that opened it, and a finished activity goes, handing its result
	 * to the one below it, which comes back unless it has finished too; the last one to go ends the
	 * app.
	 */
	private void switchActivities() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every activity start recorded since the last call. Each one is logged by action
		// plus short class name, or by its data string when it has no component.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			events.add("intent: " + (i.getAction() != null ? i.getAction() + " " : "")
					+ (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString()));
			if (PlayBillingStandIn.PURCHASE_SCREEN.equals(i.getAction())) {
				// The purchase intent is answered at once: the current activity gets
				// onActivityResult with the request code of its last IntentSender request,
				// RESULT_OK, and the intent itself as data.
				ReflectionHelpers.callInstanceMethod(current.get(), "onActivityResult",
						ClassParameter.from(int.class, shadowOf(current.get()).getLastIntentSenderRequest().requestCode),
						ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, i));
			} else if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				start(i);
			}
		}
		// This is a loop because the activity below may itself be finishing, so several can go in
		// one frame.
		while (!lastFinished && current.get().isFinishing()) {
			Activity done = current.get();
			events.add("finished: " + done.getClass().getSimpleName());
			current.pause().stop().destroy();
			lastFinished = back.isEmpty();
			if (lastFinished) {
				return;
			}
			ActivityController<? extends Activity> below = back.pop();
			// The finished activity's result code and data go to the one below, along with the
			// intent that started it.
			shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			// An activity below that is finishing is not restarted. It is still shown, and the
			// next pass of the loop removes it.
			if (!below.get().isFinishing()) {
				below.restart().resume();
			}
			show(below);
		}
	}

	/** The app's last activity has finished, or the app has killed its own process. */
	private boolean ended() {
		return lastFinished || ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** A started video plays for the length every media source has (3 s, 90 frames), then completes. */
	private void playVideo() {
		android.view.View shown = find(current.get().getWindow().getDecorView(), android.widget.VideoView.class);
		// A different VideoView appearing restarts the frame count.
		if (shown != null && shown != startedVideo) {
			startedVideo = shown;
			videoFrames = 0;
		}
		ShadowVideoView playing = shown == null ? null : shadowOf((android.widget.VideoView) shown);
		// Frames count only while the view is in START, because of the short-circuit. Completion
		// fires on exactly the 90th counted frame (90 x 33 ms, about 3 s), with a null player.
		if (playing != null && playing.getCurrentVideoState() == ShadowVideoView.START && ++videoFrames == 90
				&& playing.getOnCompletionListener() != null) {
			playing.getOnCompletionListener().onCompletion(null);
		}
	}

	/** One frame (33 ms): the GL thread's queued uploads, a draw, the UI thread's due tasks. */
	private void frames(int n) throws InterruptedException {
		// Stops early once the app has ended, so frames(n) can run fewer than n frames.
		for (int i = 0; i < n && !ended(); i++) {
			if (surface != null) {
				// The queued countdown runs after any GL-thread uploads queued before it. The wait
				// is capped at 5 s, after which this thread draws regardless.
				CountDownLatch uploaded = new CountDownLatch(1);
				surface.queueEvent(uploaded::countDown);
				uploaded.await(5, TimeUnit.SECONDS);
				surface.onDrawFrame(gl);
			} else {
				// With no surface, a real 33 ms sleep keeps pace for background threads.
				Thread.sleep(33);
			}
			// Advances the main looper's clock 33 ms and runs the tasks that come due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
			// This runs after the UI tasks, so an activity started during this frame comes up
			// before the next frame.
			switchActivities();
			playVideo();
		}
	}

	private void report(String command) {
		Application app = RuntimeEnvironment.getApplication();
		StringBuilder out = new StringBuilder("> " + command + "\n");
		// Events are flushed before the ended check, so the last report still lists what led to
		// the end.
		for (String e : events) {
			out.append("  ").append(e).append('\n');
		}
		events.clear();
		if (ended()) {
			System.out.print(out.append("  app ended\n"));
			return;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the newest dialog is considered, and only if it is showing and differs from the one
		// reported last.
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			out.append("  dialog: ").append(describe(dialog)).append('\n');
		}
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		if (toastsSeen < toasts.size()) {
			toastsSeen = toasts.size();
			// Only the latest toast's text is printed, even if several appeared since the last
			// report.
			out.append("  toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
		}
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup != shownPopup && popup.isShowing()) {
			shownPopup = popup;
			out.append("  popup: ").append(describe(popup.getContentView())).append('\n');
		}
		out.append("  activity: ").append(current.get().getClass().getSimpleName()).append('\n');
		android.view.View video = find(current.get().getWindow().getDecorView(), android.widget.VideoView.class);
		if (video != null && video.isShown()) {
			out.append("  video: ").append(shadowOf((android.widget.VideoView) video).getVideoPath()).append('\n');
		}
		if (surface != null) {
			// The current scene is read by reflection and printed innermost first. If scene A has
			// parent B, the line reads "A > B".
			Stage scene = ReflectionHelpers.getField(surface, "currentScene");
			StringBuilder chain = new StringBuilder();
			for (Stage s = scene; s != null; s = s.getParent()) {
				chain.append(chain.length() > 0 ? " > " : "").append(s.getClass().getSimpleName());
			}
			out.append("  scene: ").append(chain).append('\n');
			// Sprites are listed for every stage in the chain, scene first and then its parents.
			// Only visible sprites with a current frame are listed, named from NAMES or else by
			// their class in parentheses.
			for (Stage s = scene; s != null; s = s.getParent()) {
				for (Object o : s.children) {
					Sprite sp = (Sprite) o;
					if (sp.visible && sp.currentFrame() != null) {
						String name = NAMES.get(sp.currentFrame());
						out.append(String.format("    %s x=%.0f y=%.0f w=%d h=%d opacity=%.2f%n",
								name != null ? name : "(" + sp.getClass().getSimpleName() + ")",
								sp.x, sp.y, sp.width, sp.height, sp.getAlpha()));
					}
				}
			}
		}
		System.out.print(out);
	}

	private static String describe(Dialog dialog) {
		StringBuilder s = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			org.robolectric.shadows.ShadowAlertDialog a = Shadow.extract(dialog);
			// Title and message are quoted, then the label of each visible positive and negative
			// button.
			s.append('"').append(a.getTitle()).append("\" \"").append(a.getMessage()).append('"');
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button b = ((AlertDialog) dialog).getButton(which);
				if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
					s.append(which == AlertDialog.BUTTON_POSITIVE ? " [positive: " : " [negative: ").append(b.getText()).append(']');
				}
			}
		} else {
			s.append(dialog.getClass().getSimpleName());
		}
		return s.toString();
	}

	private static android.view.View find(android.view.View view, Class<?> type) {
		// The search is depth-first and checks children before the view itself, so the first match
		// along the earliest branch wins. It returns null when there is no match.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? view : null;
	}

	/** A popup's WebView and the page it loaded. */
	private static String describe(android.view.View view) {
		if (view instanceof android.webkit.WebView) {
			return "WebView " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
		}
		// Views other than WebView give their class name, with their children described
		// recursively in brackets, as in "FrameLayout [WebView ...]".
		StringBuilder s = new StringBuilder(view.getClass().getSimpleName());
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				s.append(i == 0 ? " [" : ", ").append(describe(((android.view.ViewGroup) view).getChildAt(i)));
			}
			s.append(((android.view.ViewGroup) view).getChildCount() > 0 ? "]" : "");
		}
		return s.toString();
	}

	/** Notes the name of each image, tile sheet and text the app loads; the loading itself is the app's. */
	@Implements(TextureCache.class)
	public static class ShadowTextureCache {
		@Implementation
		protected static Texture loadImageWithExtension(String name, String extension) {
			// Each hook runs the real method through directlyOn and only then records a name for
			// its result.
			Texture t = Shadow.directlyOn(TextureCache.class, "loadImageWithExtension",
					ClassParameter.from(String.class, name), ClassParameter.from(String.class, extension));
			NAMES.put(t, name + "." + extension);
			return t;
		}

		@Implementation
		protected static Texture[] loadTiles(String name, int columns, int rows) {
			Texture[] tiles = Shadow.directlyOn(TextureCache.class, "loadTiles", ClassParameter.from(String.class, name),
					ClassParameter.from(int.class, columns), ClassParameter.from(int.class, rows));
			for (int i = 0; i < tiles.length; i++) {
				// Each tile gets the sheet name plus its index in the returned array, as in
				// "name.png#3".
				NAMES.put(tiles[i], name + ".png#" + i);
			}
			return tiles;
		}

		@Implementation
		protected static Sprite drawText(double x, double y, int z, String text, int fontSize, int color) {
			Sprite sprite = Shadow.directlyOn(TextureCache.class, "drawText", ClassParameter.from(double.class, x),
					ClassParameter.from(double.class, y), ClassParameter.from(int.class, z), ClassParameter.from(String.class, text),
					ClassParameter.from(int.class, fontSize), ClassParameter.from(int.class, color));
			// The key is the sprite's current frame, because that is what report() looks up.
			NAMES.put(sprite.currentFrame(), "text \"" + text + "\"");
			return sprite;
		}

		@Implementation
		protected static Sprite drawWrappedText(int x, int y, int z, String text, int fontSize, int color,
				int wrapWidth, int wrapHeight, boolean centering) {
			Sprite sprite = Shadow.directlyOn(TextureCache.class, "drawWrappedText", ClassParameter.from(int.class, x),
					ClassParameter.from(int.class, y), ClassParameter.from(int.class, z), ClassParameter.from(String.class, text),
					ClassParameter.from(int.class, fontSize), ClassParameter.from(int.class, color),
					ClassParameter.from(int.class, wrapWidth), ClassParameter.from(int.class, wrapHeight),
					ClassParameter.from(boolean.class, centering));
			NAMES.put(sprite.currentFrame(), "text \"" + text + "\"");
			return sprite;
		}
	}
}
