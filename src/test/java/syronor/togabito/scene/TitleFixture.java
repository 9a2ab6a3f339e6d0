package syronor.togabito.scene;

import static java.util.Arrays.asList;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import syronor.togabito.GameHost;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.support.FlagScope;
import syronor.togabito.support.FlagStore;

/** The game on a 960x640 surface with no flags set, and the player's ways to the title's items. */
@RunWith(RobolectricTestRunner.class)
public abstract class TitleFixture {
	GameHost host;

	@Before
	public void setUp() {
		FlagStore.clearAll();
		host = new GameHost(960, 640);
	}

	@After
	public void tearDown() {
		host.controller.pause().stop().destroy();
	}

	void key(int code) {
		host.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	void tap(Sprite s) {
		host.tap((float) s.x + 2, (float) s.y + 2);
	}

	/** The children of stage that are of class c, in drawing order. */
	static <T> List<T> find(Stage stage, Class<T> c) {
		List<T> found = new ArrayList<T>();
		for (Object child : (List<?>) ReflectionHelpers.getField(stage, "children")) {
			if (c.isInstance(child)) {
				found.add(c.cast(child));
			}
		}
		return found;
	}

	/** Taps the confirm button of the message dialog shown on stage. */
	void confirm(Stage stage) {
		for (Sprite b : find(stage, Sprite.class)) {
			if (b.getClass().getSimpleName().equals("PrimaryButton")) {
				tap(b);
			}
		}
	}

	static String scriptOf(Stage script) {
		return ((ScriptLoader) ReflectionHelpers.getField(script, "script")).getScriptName();
	}

	/** Skips the logo with BACK, with the given global flags set, and returns the title. */
	TitleMenuScene title(int... flags) throws Exception {
		for (int flag : flags) {
			FlagStore.setFlag(FlagScope.GLOBAL, flag, true);
		}
		key(KeyEvent.KEYCODE_BACK);
		host.frames(31);
		return (TitleMenuScene) host.current();
	}

	/** Turns the carousel to item, confirms it with ENTER and returns the scene it leads to. */
	Stage choose(TitleMenuScene title, TitleMenuItem item) throws Exception {
		int target = asList(title.itemActions).indexOf(item);
		int way = target < title.selectedIndex ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN;
		for (int i = 0; i < 10 && title.selectedIndex != target; i++) {
			key(way);
			host.frames(17);
		}
		key(KeyEvent.KEYCODE_ENTER);
		host.frames(31);
		return host.current();
	}
}
