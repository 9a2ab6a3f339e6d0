/*
 * Keeps the game's settings and one play position as static fields and persists them to the
 * private SharedPreferences file "TOGABITO". setActivity must be called before any other method,
 * because every method reads preferences through that activity. Global settings, chapter flags and
 * global flags go through loadSettings and saveSettings under fixed keys. Each save slot keeps its
 * script position, local flags and screen state under keys prefixed with "SLOT_<n>_", read and
 * written by loadSlot and saveSlot. FlagStore holds the flags between those calls.
 */
package syronor.togabito.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.HashMap;

import syronor.togabito.NovelGameActivity;

public final class SaveData {
	private static int currentSlot;
	/**
	 * Null until setActivity runs, so any earlier call throws NullPointerException.
	 */
	private static NovelGameActivity activity;

	/**
	 * Returns 0 when the package lookup fails; saveSettings stores this value under "VERSION".
	 */
	private static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	public static void loadSlot(int slotIndex) {
		for (int i = 0; i < imgBust.length; i++) imgBust[i] = "";
		for (int i = 0; i < imgFace.length; i++) imgFace[i] = "";

		currentSlot = slotIndex;
		// Slot 2, for example, reads keys such as "SLOT_2_INDEX" and "SLOT_2_BGM".
		String slot = "SLOT_" + slotIndex + "_";

		final SharedPreferences preferences = activity.getSharedPreferences("TOGABITO",
				Activity.MODE_PRIVATE);
		lineIndex = preferences.getInt(slot + "INDEX", 0);
		Log.d("ロードします", lineIndex + "行目");
		scriptName = preferences.getString(slot + "SCRIPTNAME", "chapter_01");

		// Local flags are stored as a numbered list of names plus a value per flag. For example,
		// flag 7 is stored as LOCAL_NAME0 = "7" and LOCAL_7 = true. Blank names are skipped, and a
		// non-numeric name makes parseInt throw. Only the listed flags are set; this loop does not
		// clear others.
		final int size = preferences.getInt(slot + "LOCAL_SIZE", 0);
		for (int i = 0; i < size; i++) {
			final String intString = preferences.getString(slot + "LOCAL_NAME" + i, "");
			if (intString.equals("")) continue;
			final boolean value = preferences.getBoolean(slot + "LOCAL_" + intString, false);
			FlagStore.setFlag(FlagScope.LOCAL, Integer.parseInt(intString), value);
		}

		// Each default is the field's current value, so a missing key leaves that field as it was.
		bgm = preferences.getString(slot + "BGM", bgm);
		bgColor = preferences.getString(slot + "BG_COLOR", bgColor);
		mesColor = preferences.getString(slot + "MES_COLOR", mesColor);
		mesType = preferences.getString(slot + "MES_TYPE", mesType);
		mesWin = preferences.getString(slot + "MES_WIN", mesWin);
		mesName = preferences.getString(slot + "MES_NAME", mesName);
		imgBack = preferences.getString(slot + "IMG_BACK", imgBack);

		flagMesAuto = preferences.getString(slot + "FLAG_MES_AUTO", flagMesAuto);

		// Missing entries become "", so all four positions are always filled.
		for (int i = 0; i < imgBust.length; i++)
			imgBust[i] = preferences.getString(slot + "IMG_BUST_" + i, "");

		for (int i = 0; i < imgFace.length; i++)
			imgFace[i] = preferences.getString(slot + "IMG_FACE_" + i, "");

		Log.d("Togabito SaveData", "读取完毕");
	}

	public static void setActivity(NovelGameActivity activity) {
		SaveData.activity = activity;
	}

	/**
	 * True only when activation and all five episode flags are set.
	 */
	public static boolean allEpisodesCleared() {
		return activate && (episode1 && episode2 && episode3 && episode4 && episode5);
	}

	public static void loadSettings() {
		final SharedPreferences preferences = activity.getSharedPreferences("TOGABITO",
				Activity.MODE_PRIVATE);
		// Chapter flags are read as a name list. Each name has a count and that many integers,
		// which are passed one by one to setStringFlag. If CHAPTER_NUM is absent, nothing is read.
		final int chapterNum = preferences.getInt("CHAPTER_NUM", 0);
		for (int i = 0; i < chapterNum; i++) {
			final String chapterName = preferences.getString("CHAPTER_NAME_" + i, "");
			final int size = preferences.getInt("CHAPTER_NAME_" + chapterName + "_ALREADY_COUNT", 0);
			for (int j = 0; j < size; j++) {
				final int already = preferences.getInt("CHAPTER_NAME_" + chapterName + "_ALREADY_" + j,
						0);
				FlagStore.setStringFlag(chapterName, already);
			}
		}
		// Global flags are parallel KEY/VALUE entries sharing an index from 0 to GLOBAL_NUM - 1.
		final int globalNum = preferences.getInt("GLOBAL_NUM", 0);
		for (int i = 0; i < globalNum; i++) {
			final int globalKey = preferences.getInt("GLOBAL_KEY_" + i, 0);
			final boolean globalValue = preferences.getBoolean("GLOBAL_VALUE_" + i, false);
			FlagStore.setFlag(FlagScope.GLOBAL, globalKey, globalValue);
		}
		// These defaults apply when the file has no such key, for example right after
		// resetSaveData clears it.
		messageSpeed = preferences.getInt("MESSAGE_SPEED", 2);
		autoSpeed = preferences.getInt("AUTO_SPEED", 2);
		bgmVolume = preferences.getInt("BGM_VOLUME", 4);
		seVolume = preferences.getInt("SE_VOLUME", 4);
		opacity = preferences.getInt("OPACITY", 4);
		opening = preferences.getBoolean("OPENING", true);
		vibration = preferences.getBoolean("VIBRATION", true);
		buttonHide = preferences.getBoolean("BUTTON_HIDE", false);
		buttonArrange = preferences.getBoolean("BUTTON_ARRANGE", false);
		feedDisabled = preferences.getBoolean("FEED_DISABLED", false);
		activate = preferences.getBoolean("ACTIVATE", false);
		episode1 = preferences.getBoolean("EPISODE_01", false);
		episode2 = preferences.getBoolean("EPISODE_02", false);
		episode3 = preferences.getBoolean("EPISODE_03", false);
		episode4 = preferences.getBoolean("EPISODE_04", false);
		episode5 = preferences.getBoolean("EPISODE_05", false);

		firstCheck = preferences.getBoolean("FIRST_CHECK", false);
		downloadRes = preferences.getString("DL_RES", "");

		Log.d("SaveData", "读取完毕");
	}

	public static void saveSlot(int slotIndex) {
		currentSlot = slotIndex;
		// All writes go into one editor and are written together by the commit at the end.
		String slot = "SLOT_" + slotIndex + "_";

		final SharedPreferences preferences = activity.getSharedPreferences("TOGABITO",
				Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(slot + "INDEX", lineIndex);
		Log.d("セーブします", lineIndex + "行目");
		editor.putString(slot + "SCRIPTNAME", scriptName);

		// LOCAL_SIZE equals the number of names written as LOCAL_NAME0 onward, which is the bound
		// loadSlot loops over.
		editor.putInt(slot + "LOCAL_SIZE", FlagStore.getInstance().localFlags.size());
		int cnt = 0;
		for (final Integer flagKey : FlagStore.getInstance().localFlags.keySet()) {
			editor.putString(slot + "LOCAL_NAME" + cnt, Integer.toString(flagKey));
			final boolean flag = FlagStore.getInstance().localFlags.get(flagKey);
			editor.putBoolean(slot + "LOCAL_" + flagKey, flag);
			Log.d("LocalFlagSave", "local " + flagKey + "←" + flag);
			++cnt;
		}

		editor.putString(slot + "BGM", bgm);
		editor.putString(slot + "BG_COLOR", bgColor);
		editor.putString(slot + "MES_COLOR", mesColor);
		editor.putString(slot + "MES_TYPE", mesType);
		editor.putString(slot + "MES_WIN", mesWin);
		editor.putString(slot + "MES_NAME", mesName);
		editor.putString(slot + "IMG_BACK", imgBack);

		editor.putString(slot + "FLAG_MES_AUTO", flagMesAuto);

		for (int i = 0; i < imgBust.length; i++) {
			editor.putString(slot + "IMG_BUST_" + i, imgBust[i]);
			if (imgBust[i] != null) Log.e("SAVEBUST", imgBust[i]);
		}

		for (int i = 0; i < imgFace.length; i++)
			editor.putString(slot + "IMG_FACE_" + i, imgFace[i]);

		// IS_ACTIVE and TIME are what isSlotActive and getSlotTime read to show a slot as used.
		editor.putBoolean(slot + "IS_ACTIVE", true);
		editor.putLong(slot + "TIME", System.currentTimeMillis());
		editor.commit();
		Log.d("Togabito SaveData", "保存完毕");
	}

	public static void saveSettings() {
		final SharedPreferences preferences = activity.getSharedPreferences("TOGABITO",
				Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();

		int chapterCount = 0;
		int alreadyCount;
		// Only true flags are written, and alreadyCount counts them. For example, {3: true, 5:
		// false, 9: true} writes ALREADY_0 = 3, ALREADY_1 = 9 and COUNT = 2, so false entries are
		// not restored on load.
		for (final String chapterName : FlagStore.getInstance().stringFlags.keySet()) {
			editor.putString("CHAPTER_NAME_" + chapterCount, chapterName);
			final HashMap<Integer, Boolean> flagMap = FlagStore.getInstance().stringFlags
					.get(chapterName);
			alreadyCount = 0;
			for (final Integer str : flagMap.keySet()) {
				final boolean already = flagMap.get(str);
				if (already) {
					editor.putInt("CHAPTER_NAME_" + chapterName + "_ALREADY_" + alreadyCount, str);
					++alreadyCount;
				}
			}
			editor.putInt("CHAPTER_NAME_" + chapterName + "_ALREADY_COUNT", alreadyCount);
			++chapterCount;
		}
		// Keys left over from an earlier, longer list stay in the file but are never read, because
		// CHAPTER_NUM and GLOBAL_NUM bound the loaders.
		editor.putInt("CHAPTER_NUM", chapterCount);

		int globalCount = 0;
		for (final Integer globalKey : FlagStore.getInstance().globalFlags.keySet()) {
			editor.putInt("GLOBAL_KEY_" + globalCount, globalKey);
			editor.putBoolean("GLOBAL_VALUE_" + globalCount,
					FlagStore.getFlag(FlagScope.GLOBAL, globalKey));
			++globalCount;
		}
		editor.putInt("GLOBAL_NUM", globalCount);

		editor.putInt("MESSAGE_SPEED", messageSpeed);
		editor.putInt("AUTO_SPEED", autoSpeed);
		editor.putInt("BGM_VOLUME", bgmVolume);
		editor.putInt("SE_VOLUME", seVolume);
		editor.putInt("OPACITY", opacity);
		editor.putBoolean("OPENING", opening);
		editor.putBoolean("VIBRATION", vibration);
		editor.putBoolean("BUTTON_HIDE", buttonHide);
		editor.putBoolean("BUTTON_ARRANGE", buttonArrange);
		editor.putBoolean("FEED_DISABLED", feedDisabled);
		editor.putBoolean("ACTIVATE", activate);
		editor.putBoolean("EPISODE_01", episode1);
		editor.putBoolean("EPISODE_02", episode2);
		editor.putBoolean("EPISODE_03", episode3);
		editor.putBoolean("EPISODE_04", episode4);
		editor.putBoolean("EPISODE_05", episode5);
		editor.putBoolean("FIRST_CHECK", firstCheck);
		editor.putString("DL_RES", downloadRes);
		editor.putInt("VERSION", getVersionCode(activity));
		editor.commit();
		Log.d("SaveData", "保存完毕");
	}

	/**
	 * False for a slot that has never been saved.
	 */
	public static boolean isSlotActive(int slot) {
		String prefix = "SLOT_" + slot + "_";
		return activity.getSharedPreferences("TOGABITO", Activity.MODE_PRIVATE).getBoolean(
				prefix + "IS_ACTIVE", false);
	}

	/**
	 * Milliseconds since the epoch from saveSlot, or 0 if the slot was never saved.
	 */
	public static long getSlotTime(int slot) {
		String prefix = "SLOT_" + slot + "_";
		return activity.getSharedPreferences("TOGABITO", Activity.MODE_PRIVATE).getLong(
				prefix + "TIME", 0);
	}

	public static void resetSaveData() {
		final SharedPreferences preferences = activity.getSharedPreferences("TOGABITO",
				Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		// Clears the whole file, including every slot and all settings.
		editor.clear();
		editor.commit();

		// With the file empty, loadSettings resets every settings field to its default and sets no
		// flags. clearAll then empties FlagStore.
		loadSettings();
		FlagStore.clearAll();

		activity.initPurchaser();
	}

	public static String getSlotScriptName(int slot) {
		String prefix = "SLOT_" + slot + "_";
		return activity.getSharedPreferences("TOGABITO", Activity.MODE_PRIVATE).getString(
				prefix + "SCRIPTNAME", "");
	}

	/**
	 * Sets every unlock flag and saves immediately, so allEpisodesCleared becomes true and stays
	 * true after a restart.
	 */
	public static void unlockAllEpisodes() {
		activate = true;
		episode1 = true;
		episode2 = true;
		episode3 = true;
		episode4 = true;
		episode5 = true;
		saveSettings();
	}

	/**
	 * These static fields are filled by loadSettings and written by saveSettings; they are not
	 * stored per slot.
	 */
	public static boolean firstCheck;
	public static boolean activate;
	public static boolean episode1, episode2, episode3, episode4, episode5;
	public static String downloadRes;

	public static volatile int messageSpeed;
	public static volatile int autoSpeed;

	public static volatile int bgmVolume;
	public static volatile int seVolume;
	public static volatile boolean vibration;
	public static volatile int opacity;
	public static volatile boolean opening;
	public static volatile boolean buttonHide;
	public static volatile boolean buttonArrange;
	public static volatile boolean feedDisabled;

	/**
	 * Screen state saved per slot by saveSlot and restored by loadSlot.
	 */
	public static volatile String bgm;
	public static volatile String bgColor;
	public static volatile String mesName;
	public static volatile String mesType;
	public static volatile String mesColor;
	public static volatile String mesWin;
	public static volatile String imgBack;
	/**
	 * Four entries each, stored as IMG_BUST_0 to IMG_BUST_3 and IMG_FACE_0 to IMG_FACE_3.
	 */
	public static final String[] imgBust = new String[4];
	public static final String[] imgFace = new String[4];

	public static volatile String flagMesAuto;

	/**
	 * The script name and line number are the play position kept in each slot.
	 */
	public static volatile String scriptName;
	public static volatile int lineIndex;
}
