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
import org.robolectric.shadows.ShadowToast;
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
 * the last command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.ShadowTextureCache.class, instrumentedPackages = "syronor.togabito.TextureCache")
public class Play {
	/** Image names of the textures the app loaded, for the sprite listing. */
	static final Map<Object, String> NAMES = new IdentityHashMap<Object, String>();

	private final RecordingGL10 gl = new RecordingGL10();
	private final java.util.ArrayDeque<ActivityController<? extends Activity>> back = new java.util.ArrayDeque<ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> current;
	private SceneView surface;
	private android.widget.PopupWindow shownPopup;
	private Dialog shownDialog;
	private int toastsSeen;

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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		start(new Intent(app, SyronorAuthActivity.class));
		report("start");
		for (String line : commands) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				run(line.split("\\s+"));
			} catch (Exception e) {
				System.out.println("> " + line + "\n  cannot do it: " + e);
				continue;
			}
			report(line);
		}
	}

	private void run(String[] c) throws Exception {
		switch (c[0]) {
		case "frames":
			frames(Integer.parseInt(c[1]));
			return;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, num(c[1]), num(c[2]), 0);
			touch(MotionEvent.ACTION_UP, num(c[1]), num(c[2]), 50);
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, num(c[1]), num(c[2]), 0);
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, num(c[1]) + (num(c[3]) - num(c[1])) * i / 10,
						num(c[2]) + (num(c[4]) - num(c[2])) * i / 10, 100 * i);
				frames(1);
			}
			touch(MotionEvent.ACTION_UP, num(c[3]), num(c[4]), 1100);
			break;
		case "fling":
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
			int code = (Integer) KeyEvent.class.getField("KEYCODE_" + (c[1].matches("UP|DOWN|LEFT|RIGHT") ? "DPAD_" : "") + c[1]).get(null);
			if (!c[1].matches("BACK|MENU|ENTER|UP|DOWN|LEFT|RIGHT")) {
				throw new IllegalArgumentException("no such key");
			}
			current.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			current.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "click":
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
		frames(2);
	}

	private static float num(String s) {
		return Float.parseFloat(s);
	}

	/** At 960x640 a design-area point is the same screen pixel. */
	private void touch(int action, float x, float y, long time) {
		if (surface == null) {
			throw new IllegalStateException("no game surface");
		}
		surface.onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void start(Intent intent) throws InterruptedException {
		if (current != null && !current.get().isFinishing()) {
			current.pause().stop();
			back.push(current);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
				getClass().getClassLoader(), intent.getComponent().getClassName());
		show(Robolectric.buildActivity(type, intent).setup());
	}

	/** The activity on top gets the surface, if it has one. */
	private void show(ActivityController<? extends Activity> top) throws InterruptedException {
		current = top;
		surface = null;
		if (current.get() instanceof NovelGameActivity) {
			surface = ((NovelGameActivity) current.get()).gameView;
			surface.onSurfaceCreated(gl, null);
			surface.onSurfaceChanged(gl, 960, 640);
		}
		frames(1);
	}

	/** A finished activity goes, handing its result back; the one below it comes back. */
	private void finishTop() throws InterruptedException {
		Activity done = current.get();
		current.pause().stop().destroy();
		if (!back.isEmpty()) {
			ActivityController<? extends Activity> below = back.pop();
			shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			below.restart().resume();
			show(below);
		}
	}

	/** One frame: the GL thread's queued uploads, a draw, and the UI thread's posted tasks. */
	private void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			if (surface != null) {
				CountDownLatch uploaded = new CountDownLatch(1);
				surface.queueEvent(uploaded::countDown);
				uploaded.await(5, TimeUnit.SECONDS);
				surface.onDrawFrame(gl);
			} else {
				Thread.sleep(33);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
		}
	}

	private void report(String command) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		StringBuilder out = new StringBuilder("> " + command + "\n");
		List<Intent> started = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(i);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			out.append("  dialog: ").append(describe(dialog)).append('\n');
		}
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (Intent i : started) {
			out.append("  intent: ").append(i.getAction() != null ? i.getAction() + " " : "")
					.append(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString()).append('\n');
		}
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup != shownPopup && popup.isShowing()) {
			shownPopup = popup;
			out.append("  popup: ").append(describe(popup.getContentView())).append('\n');
		}
		System.out.print(out);
		for (Intent i : started) {
			if (PlayBillingStandIn.PURCHASE_SCREEN.equals(i.getAction())) {
				// The Play purchase screen hands its answer back to the activity that opened it.
				ReflectionHelpers.callInstanceMethod(current.get(), "onActivityResult",
						ClassParameter.from(int.class, shadowOf(current.get()).getLastIntentSenderRequest().requestCode),
						ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, i));
				frames(2);
				report("(purchase screen answered)");
				return;
			}
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				start(i);
				report("(started " + i.getComponent().getShortClassName() + ")");
				return;
			}
		}
		if (current.get().isFinishing()) {
			System.out.println("  finished: " + current.get().getClass().getSimpleName());
			finishTop();
			report("(back)");
			return;
		}
		System.out.println("  activity: " + current.get().getClass().getSimpleName());
		if (surface != null) {
			Stage scene = ReflectionHelpers.getField(surface, "currentScene");
			StringBuilder chain = new StringBuilder();
			for (Stage s = scene; s != null; s = s.getParent()) {
				chain.append(chain.length() > 0 ? " > " : "").append(s.getClass().getSimpleName());
			}
			System.out.println("  scene: " + chain);
			Map<?, ?> texts = ReflectionHelpers.getStaticField(TextureCache.class, "textCache");
			for (Stage s = scene; s != null; s = s.getParent()) {
				for (Object o : s.children) {
					Sprite sp = (Sprite) o;
					if (sp.visible && sp.currentFrame() != null) {
						String name = NAMES.get(sp.currentFrame());
						for (Map.Entry<?, ?> e : texts.entrySet()) {
							name = e.getValue() == sp.currentFrame() ? "text \"" + e.getKey() + "\"" : name;
						}
						System.out.printf("    %s x=%.0f y=%.0f w=%d h=%d opacity=%.2f%n",
								name != null ? name : "(" + sp.getClass().getSimpleName() + ")",
								sp.x, sp.y, sp.width, sp.height, sp.getAlpha());
					}
				}
			}
		}
	}

	private static String describe(Dialog dialog) {
		StringBuilder s = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			org.robolectric.shadows.ShadowAlertDialog a = Shadow.extract(dialog);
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

	/** A popup's WebView and the page it loaded. */
	private static String describe(android.view.View view) {
		if (view instanceof android.webkit.WebView) {
			return "WebView " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
		}
		StringBuilder s = new StringBuilder(view.getClass().getSimpleName());
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				s.append(i == 0 ? " [" : ", ").append(describe(((android.view.ViewGroup) view).getChildAt(i)));
			}
			s.append(((android.view.ViewGroup) view).getChildCount() > 0 ? "]" : "");
		}
		return s.toString();
	}

	/** Notes the name of each image and tile sheet the app loads; the loading itself is the app's. */
	@Implements(TextureCache.class)
	public static class ShadowTextureCache {
		@Implementation
		protected static Texture loadImageWithExtension(String name, String extension) {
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
				NAMES.put(tiles[i], name + ".png#" + i);
			}
			return tiles;
		}
	}
}
