package syronor.togabito;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import syronor.togabito.GameHost.Probe;
import syronor.togabito.scene.TitleScene;
import syronor.togabito.scene.TitleMenuScene;
import syronor.togabito.stub.RecordingGL10;

@RunWith(RobolectricTestRunner.class)
public class SceneViewTest {
	private GameHost host;

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	private void key(int code) {
		host.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private float overlayAlpha() {
		return host.gl.draws.get(host.gl.draws.size() - 1).color[3];
	}

	/** Job 3: the logo scene comes up on the surface; BACK ends it; the title takes over halfway
	 * through the fade and starts its music, which pauses and resumes with the game; when the GL
	 * context is lost the title stays and images load again into the new one. */
	@Test
	public void hostRunsLogoThenTitle() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SoundManager.release();
		host = new GameHost(960, 640);
		assertTrue(host.current() instanceof TitleScene);
		host.frames(2);
		assertArrayEquals(new float[] {1, 1, 1, 1}, host.gl.clearColor, 0);
		assertEquals(1, host.gl.draws.size());
		key(KeyEvent.KEYCODE_BACK);
		host.frames(15);
		assertTrue(host.current() instanceof TitleScene);
		host.frames(16);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertTrue(SoundManager.isBgmPlaying());
		host.controller.pause();
		assertFalse(SoundManager.isBgmPlaying());
		host.controller.resume();
		host.activity.onWindowFocusChanged(true);
		assertTrue(SoundManager.isBgmPlaying());
		Texture black = TextureCache.loadImage("black");
		assertSame(black, TextureCache.loadImage("black"));
		host.view.onSurfaceCreated(new RecordingGL10(), null);
		assertTrue(host.current() instanceof TitleMenuScene);
		assertNotSame(black, TextureCache.loadImage("black"));
	}

	/** A build signed with a foreign certificate kills its own process on start; the maker's keeps it
	 * alive. */
	@Test
	public void signatureKillSwitch() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] {new Signature("3082035130820239a003020102020445e69799300d06092a864886f70d010105")};
		host = new GameHost(960, 640);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		host.controller.pause().stop().destroy();
		info.signatures = new Signature[] {new Signature("3082030d308201f5a0030201020204")};
		host = new GameHost(960, 640);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** With one scene on the stack, returnScene keeps it. A change fades over 30 frames and swaps
	 * at the darkest one; input waits for its end; returnScene pops back, once for each call. */
	@Test
	public void fadeAndSceneStack() throws Exception {
		host = new GameHost(960, 640);
		Probe a = new Probe(host, "a"), b = new Probe(host, "b");
		host.view.overlay = new Sprite(0, 0, host.texture(4, 4), 0);
		host.view.clearScenes();
		host.view.changeScene(a, true);
		host.view.returnScene();
		host.frames(30);
		key(KeyEvent.KEYCODE_DPAD_UP);
		host.view.changeScene(b);
		host.frames(15);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(14f / 15, overlayAlpha(), 1e-6);
		assertEquals(asList("a enter", "a leave", "a UPKEY"), host.log);
		host.frames(15);
		assertEquals(1f / 15, overlayAlpha(), 1e-6);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.view.returnScene();
		host.frames(30);
		assertEquals(asList("a enter", "a leave", "a UPKEY", "a leave", "b enter", "b DOWNKEY", "b leave",
				"a enter"), host.log);
		host.view.changeScene(b, true);
		host.view.changeScene(new Probe(host, "c"), true);
		host.view.returnScene();
		host.frames(30);
		host.view.returnScene();
		host.frames(30);
		assertSame(a, host.current());
	}

	/** Text drawn again at another size gets a texture of its own; animation frames advance at the
	 * interval given. */
	@Test
	public void textSizesAndFrameInterval() throws Exception {
		host = new GameHost(960, 640);
		Sprite small = TextureCache.drawText(0, 0, 0, "ok", 20, 0xFFFFFF);
		assertSame(small.currentFrame(), TextureCache.drawText(0, 0, 0, "ok", 20, 0).currentFrame());
		assertNotSame(small.currentFrame(), TextureCache.drawText(0, 0, 0, "ok", 40, 0xFFFFFF).currentFrame());
		Texture first = host.texture(4, 4), second = host.texture(4, 4);
		Sprite icon = new Sprite(0, 0, first, 0);
		icon.setFrames(new Texture[] {first, second}, 1);
		icon.onFrame();
		assertSame(second, icon.currentFrame());
	}

	/** Taps map from screen pixels through the letterbox offsets and scale into the 960x640 area. */
	@Test
	public void touchMappingWithLetterbox() throws Exception {
		host = new GameHost(2560, 1280);
		Probe p = new Probe(host, "p");
		p.button("hit", 100, 100, 100, 100);
		host.view.changeScene(p, true);
		assertArrayEquals(new int[] {320, 0, 1920, 1280}, host.gl.viewport);
		host.tap(620, 300);
		host.tap(100, 300);
		host.view.onSurfaceChanged(host.gl, 1920, 1920);
		assertArrayEquals(new int[] {0, 320, 1920, 1280}, host.gl.viewport);
		host.tap(300, 620);
		host.tap(300, 100);
		assertEquals(asList("p enter", "hit", "hit"), host.log);
	}

	/** Keys, flings, drags and focus go to the current stage and then its parent; keys wait while a
	 * message overlay holds the scene. */
	@Test
	public void inputReachesTheStageChain() throws Exception {
		host = new GameHost(1920, 1280);
		Probe p = new Probe(host, "p"), q = new Probe(host, "q");
		p.setParent(q);
		BoundedNode node = new BoundedNode(300, 0, null, 10);
		node.width = node.height = 100;
		node.maxX = 300;
		node.minX = 0;
		p.addChild(node);
		host.view.changeScene(p, true);
		host.log.clear();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_ENTER);
		host.view.onFling(null, null, 1200, -1500);
		host.view.onFling(null, null, 1200, 100);
		host.view.onFling(null, null, 100, 100);
		host.activity.onWindowFocusChanged(false);
		assertEquals(asList("p LEFTKEY", "q LEFTKEY", "p BACK", "q BACK", "p MENU", "q MENU", "p ENTER",
				"q ENTER", "p UP", "q UP", "p RIGHT", "q RIGHT", "p NEUTRAL", "q NEUTRAL", "p focus false",
				"q focus false"), host.log);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 750, 100, 0);
		host.view.onTouchEvent(down);
		host.view.onScroll(down, down, 40, 0);
		assertEquals(280, node.x, 0);
		host.view.onScroll(down, down, -400, 0);
		assertEquals(300, node.x, 0);
	}

	/** D-pad focus follows each entry's links (the missing way back filled in), starts at the
	 * fallback, runs a FrameAction link on the next frame, and ENTER presses the focused button. */
	@Test
	public void navigatorFocus() throws Exception {
		host = new GameHost(960, 640);
		Probe p = new Probe(host, "p");
		SceneNavigator nav = host.view.getInputState();
		p.addChild(nav);
		TexturedSprite a = p.button("a", 0, 0, 10, 10), b = p.button("b", 0, 100, 10, 10),
				c = p.button("c", 100, 100, 10, 10);
		nav.addEntry(a, null, b, null, null);
		nav.addEntry(b, null, null, null, c);
		nav.addEntry(c, null, null, null, new FrameAction(host.view, 0) {
			@Override
			public void execute() {
				host.log.add("action");
			}
		});
		nav.setFallback(a);
		nav.propagateLinks();
		host.view.changeScene(p, true);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame(a, nav.getCurrent());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame(c, nav.getCurrent());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertSame(a, nav.getCurrent());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		nav.select(new TexturedSprite(0, 0, null, 0));
		assertSame(a, nav.getCurrent());
		host.frames(1);
		assertEquals(asList("a", "p ENTER", "action"), host.log.subList(host.log.size() - 3, host.log.size()));
	}
}
