/*
 * Singleton sound player reached through static methods. getInstance builds the only instance,
 * which loads eleven music players from files in a directory stored in shared preferences and two
 * effect pools from raw resources. The static methods then act on that instance and on shared
 * static state: currentBgm is the track playBgm last started, and enabled gates playBgm. setVolume
 * and adjustVolume apply the product of volume and baseVolume. pause and resume suspend and
 * restore playback; release frees every player and clears all state, so the next getInstance loads
 * everything again.
 */
package syronor.togabito;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import pay.kemco.togabito.R;
import syronor.togabito.scene.Sounds;
import syronor.togabito.support.SaveData;

/**
 * 音楽・効果音のロードと反映を行うクラス。<br>
 *
 */
public final class SoundManager {
	/**
	 * Null until getInstance succeeds and again after release; playSound does nothing while it is
	 * null.
	 */
	private static SoundManager instance;
	/**
	 * Set by the constructor before anything loads, because createPlayer and loadSound read it;
	 * cleared by release.
	 */
	private static Context context;
	/**
	 * Track last passed to playBgm while enabled; pauseBgm, pause, resume and the volume methods
	 * act only on this one.
	 */
	private static MediaPlayer currentBgm;
	/**
	 * When false, playBgm starts nothing; it is true after construction and resume, false after
	 * pause and release.
	 */
	private static boolean enabled;
	/**
	 * Maps each SoundPool to the sample id its load returned, since each pool holds one sample;
	 * playSe looks the id up here.
	 */
	private static HashMap soundIds = new HashMap();
	/**
	 * volume is a 0..1 factor kept in range by adjustVolume; baseVolume is 0.2 times the saved
	 * music level, set by setVolume.
	 */
	private static float volume = 1, baseVolume = 1;

	private SoundManager(Context context) {
		SoundManager.context = context;

		// Each path is the FILE_PATH preference plus the file name; with no stored path the
		// default "/" gives "/bgm_01.ogg". A field stays null when its player can't be built.
		this.bgm1 = createPlayer("bgm_01.ogg");
		this.bgm2 = createPlayer("bgm_02.ogg");
		this.bgm3 = createPlayer("bgm_03.ogg");
		this.bgm4 = createPlayer("bgm_04.ogg");
		this.bgm5 = createPlayer("bgm_05.ogg");
		this.bgm6 = createPlayer("bgm_06.ogg");
		this.bgm7 = createPlayer("bgm_07.ogg");
		this.bgm8 = createPlayer("bgm_08.ogg");
		this.bgm9 = createPlayer("bgm_09.ogg");
		this.bgm10 = createPlayer("bgm_10.ogg");
		this.bgm11 = createPlayer("bgm_11.ogg");

		// One stream per pool, so a new play of the same effect takes over from the one still
		// sounding.
		this.se1 = loadSound(R.raw.se_01);
		this.se2 = loadSound(R.raw.se_02);

		enabled = true;
	}

	public MediaPlayer bgm1;
	public MediaPlayer bgm2;
	public MediaPlayer bgm3;
	public MediaPlayer bgm4;
	public MediaPlayer bgm5;
	public MediaPlayer bgm6;
	public MediaPlayer bgm7;
	public MediaPlayer bgm8;
	public MediaPlayer bgm9;
	public MediaPlayer bgm10;
	public MediaPlayer bgm11;
	public SoundPool se1;
	public SoundPool se2;

	/**
	 * Returns null instead of throwing when the player can't be built, just as MediaPlayer.create
	 * returns null on failure.
	 */
	private static MediaPlayer createPlayer(String fileName) {
		MediaPlayer mp = null;
		SharedPreferences prefs = context.getSharedPreferences("TAGABITO", 0);
		String filePath = prefs.getString("FILE_PATH", "/");
		Uri uri = Uri.parse(filePath + fileName);
		try {
			mp = MediaPlayer.create(context, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}

	private static SoundPool loadSound(int resId) {
		SoundPool sp = new SoundPool(1 /* streams */,
				AudioManager.STREAM_MUSIC, 0 /* srcQuality */);
		try {
			// load starts decoding in the background and returns the id at once; on an exception
			// the pool is returned with no entry in soundIds.
			Integer soundId = sp.load(context, resId, 1);

			soundIds.put(sp, soundId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sp;
	}

	/**
	 * Plays a cue: START once as an effect, DEAD_LIST and TITLE as looping music.
	 */
	public static void playSound(Sounds sound) {
		if (instance == null) {
			return;
		}
		// Sounds values other than these three play nothing.
		switch (sound) {
		case START:
			if (instance.se1 != null) {
				playSe(instance.se1);
			}
			break;
		case DEAD_LIST:
			playBgm(instance.bgm2);
			break;
		case TITLE:
			playBgm(instance.bgm1);
			break;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; if the constructor throws,
	 * null is returned and the next call tries again.
	 */
	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new SoundManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * メディアを解放し、管理クラスのインスタンスを破棄する。<br>
	 * 
	 */
	public static void release() {
		if (instance != null) {
			if (instance.bgm1 != null) {
				instance.bgm1.release();
			}
			if (instance.bgm2 != null) {
				instance.bgm2.release();
			}
			if (instance.bgm3 != null) {
				instance.bgm3.release();
			}
			if (instance.bgm4 != null) {
				instance.bgm4.release();
			}
			if (instance.bgm5 != null) {
				instance.bgm5.release();
			}
			if (instance.bgm6 != null) {
				instance.bgm6.release();
			}
			if (instance.bgm7 != null) {
				instance.bgm7.release();
			}
			if (instance.bgm8 != null) {
				instance.bgm8.release();
			}
			if (instance.bgm9 != null) {
				instance.bgm9.release();
			}
			if (instance.bgm10 != null) {
				instance.bgm10.release();
			}
			if (instance.bgm11 != null) {
				instance.bgm11.release();
			}

			if (instance.se1 != null) {
				instance.se1.release();
			}
			if (instance.se2 != null) {
				instance.se2.release();
			}

			// currentBgm was one of the players released above, so it is dropped here too; the
			// next getInstance starts from empty state.
			soundIds.clear();
			currentBgm = null;
			context = null;
			enabled = false;
			instance = null;
		}
	}

	/**
	 * ボリュームを調整する。（pauseなどのために使う）
	 * 
	 * @param adjustment
	 *            -1.0 から 1.0の値
	 */
	public static void adjustVolume(float adjustment) {
		// For example, volume 0.3 with adjustment -0.5 gives -0.2, clamped to 0; with +0.9 it
		// gives 1.2, clamped to 1. The result is applied scaled by baseVolume.
		volume = volume + adjustment;
		if (volume < 0) {
			volume = 0;
		}
		if (volume > 1) {
			volume = 1;
		}
		if (currentBgm != null) {
			currentBgm.setVolume(volume * baseVolume, volume * baseVolume);
		}

	}

	public static void playBgm(MediaPlayer bgm) {

		try {
			if (enabled) {

				// A different track that is still playing is paused and rewound, so switching back
				// to it later starts it from the top; passing the current track again just
				// continues it.
				if (currentBgm != null && currentBgm != bgm
						&& currentBgm.isPlaying()) {
					currentBgm.pause();
					currentBgm.seekTo(0);
				}

				// Volume here is baseVolume alone; the volume factor is applied only by setVolume
				// and adjustVolume.
				currentBgm = bgm;
				bgm.setLooping(true);
				bgm.setVolume(baseVolume, baseVolume);
				bgm.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static synchronized void playSe(SoundPool sp) {

		// Effect level is 0.2 per saved step, e.g. seVolume 3 gives 0.6 and 5 gives 1.0; a saved
		// level of 0 skips playback.
		if (SaveData.seVolume != 0) {
			float level = 0.2f * SaveData.seVolume;
			int streamId = sp.play(((Integer) soundIds.get(sp)).intValue(),
					level, level, 0, 0, (float) 1.0);

			// SoundPool returns stream id 0 when play fails; the failure is only logged.
			if (streamId == 0) {
				Log.e("SoundFailed", "" + streamId);
			}
		}

	}

	public static void pauseBgm() {
		try {
			if (currentBgm != null && currentBgm.isPlaying()) {
				// Turning looping off marks the track as stopped on purpose: resume restarts only
				// looping or playing tracks, so this one stays silent until playBgm runs again.
				currentBgm.setLooping(false);
				currentBgm.pause();
				currentBgm.seekTo(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setVolume(float volume) {
		// baseVolume is recomputed from the saved music level on each call, e.g. bgmVolume 4 gives
		// 0.8. A negative argument keeps the current volume factor and only reapplies the new
		// base.
		baseVolume = 0.2f * SaveData.bgmVolume;
		if (volume >= 0) {
			SoundManager.volume = volume;
		}

		if (currentBgm != null) {
			currentBgm.setVolume(SoundManager.volume * baseVolume,
					SoundManager.volume * baseVolume);
		}

	}

	public static boolean isBgmPlaying() {
		if (currentBgm != null) {
			return currentBgm.isPlaying();
		} else {
			return false;
		}
	}

	public static void pause() {
		// While disabled, playBgm ignores requests and does not record them as current, so a track
		// asked for during the pause is not started by resume.
		enabled = false;
		if (currentBgm != null) {
			currentBgm.pause();
		}
	}

	public static void resume() {
		enabled = true;
		if (currentBgm != null) {
			// A track paused by pause keeps looping set and is restarted; one stopped by pauseBgm
			// has looping off and stays silent.
			if (currentBgm.isLooping() || currentBgm.isPlaying()) {
				currentBgm.start();
			}
		}
	}

}
