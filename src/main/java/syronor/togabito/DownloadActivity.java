/*
 * Checks game data files against CRC32 values listed in an asset file, downloads any file that
 * fails, and launches NovelGameActivity afterwards. onCreate reads the list into parallel URL and
 * CRC lists, restores or chooses a save directory, and starts a FileCheckTask. verifyFileIntegrity
 * marks each file as verified or not in fileChecked. downloadNextFile then walks currentIndex over
 * those marks, holding a partial wake lock while a FileDownloadTask runs. finishAndLaunch releases
 * the lock and dialog, and starts the game only if no error was reported.
 */
package syronor.togabito;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.CRC32;

public class DownloadActivity extends android.support.v4.app.FragmentActivity {
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return event.getAction() != KeyEvent.ACTION_DOWN;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Parallel lists by index: fileUrls[i] and fileCrcs[i] come from one line of
	 * script/download.txt, with the CRC as hex text without a 0x prefix. fileChecked[i] is filled
	 * by verifyFileIntegrity.
	 */
	ArrayList fileUrls, fileCrcs;
	private ArrayList fileChecked;
	/**
	 * Feeds the whole file through CRC32 in 100 KiB chunks until read returns -1. A missing file
	 * throws IOException, which verifyFileIntegrity treats as needing a download.
	 */
	static CRC32 computeCrc(File file) throws IOException {
		CRC32 crc = new CRC32();
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		final int BUFFER_SIZE = 100 * 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		while ((len = bis.read(buf)) >= 0) {
			crc.update(buf, 0, len);
		}
		bis.close();
		return crc;
	}
	/**
	 * Sends a HEAD request and returns the Content-Length. It returns -1 for a non-200 status, a
	 * malformed URL or an I/O error, and getContentLength also gives -1 when the header is absent.
	 */
	static int fetchContentLength(String urlStr) {
		HttpURLConnection c = null;
		try {
			URL url = new URL(urlStr);
			c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("HEAD");
			c.connect();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			return c.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();

			return -1;

		} catch (IOException e) {
			e.printStackTrace();

			return -1;

		} finally {
			if (c != null)
				c.disconnect();
		}
	}
	boolean onSdCard;
	String savePath;
	/**
	 * Does nothing when savePath is already set, so a path restored from preferences is kept.
	 * Storage states other than MEDIA_MOUNTED are only logged, and every state except mounted
	 * falls back to internal storage.
	 */
	private void initSaveDirectory() {
		if (! savePath.equals("")) {
			return;
		}
		boolean isExternal_soft = false;
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			isExternal_soft = true;
		} else if (status.equals(Environment.MEDIA_UNMOUNTED)) {
			Log.d("ActivationDebugActivity",
					"SDカードがマウントされていません");
		} else if (status.equals(Environment.MEDIA_BAD_REMOVAL)) {
			Log.d("ActivationDebugActivity",
					"SDカードが正しく取り外されませんでした");
		} else if (status.equals(Environment.MEDIA_CHECKING)) {
			Log.d("ActivationDebugActivity", "SDカードのチェック中です");
		} else if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			Log.d("ActivationDebugActivity", "SDカードが読み込み専用になっています");
		} else if (status.equals(Environment.MEDIA_NOFS)) {
			Log.d("ActivationDebugActivity", "SDカードのファイルシステムが不正です");
		} else if (status.equals(Environment.MEDIA_REMOVED)) {
			Log.d("ActivationDebugActivity", "SDカードが取り外されてしまいました");
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			Log.d("ActivationDebugActivity", "SDカードがPCにマウントされています");
		} else if (status.equals(Environment.MEDIA_UNMOUNTABLE)) {
			Log.d("ActivationDebugActivity", "SDカードがマウントできませんでした");
		}
		if (isExternal_soft) {
			// Both branches end the path with a slash because verifyFileIntegrity appends the bare
			// file name to it.
			savePath = getExternalFilesDir(null).getAbsolutePath() + "/";
			onSdCard = true;
			Log.d("DownloadActivity", "SDカードがあるのでSDに保存"
					+ savePath);
		} else {
			savePath = getFileStreamPath("").getAbsolutePath() + "/";
			onSdCard = false;
			Log.d("DownloadActivity", "SDカード利用不可"
					+ savePath);
		}
	}

	/**
	 * Returns the lines of assets script/download.txt in order. On a read error it logs the
	 * exception and returns the lines read so far, which may be none.
	 */
	private ArrayList readDownloadList() {
		ArrayList list = new ArrayList();
		InputStream is = null;

		try {
			// Assetsからファイルを取り出す。
			is = getAssets().open("script/download.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line = "";

			while ((line = br.readLine()) != null) {
				list.add(line);
			}
			br.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	// Asks the user to confirm downloading the game data.
	static void showDownloadDialog(DownloadActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("ダウンロード");
		builder.setMessage("アプリに必要なデータをダウンロードします。\nダウンロードは必ず電波の安定した場所で行って下さい。");
		builder.setCancelable(false);
		builder.setNegativeButton("終了", new FinishClickListener(activity));
		builder.setPositiveButton("OK", new StartDownloadClickListener(activity));
		builder.show();
	}
	/**
	 * hadError is set before the dialog is posted, so a later finishAndLaunch skips saving
	 * settings and starting the game.
	 */
	final void reportError(String message) {
		try {
			hadError = true;
			runOnUiThread(new ShowDialogTask(this, message));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private PowerManager.WakeLock wakeLock;
	/**
	 * Reads the app's signing certificates and ends the process as soon as one certificate's hex
	 * form does not contain signedCert. Any exception is only logged, and the activity then
	 * continues.
	 */
	private void verifySignature() {
		String signedCert = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
		String certdata = "";
		PackageManager pm = getPackageManager();
		boolean found = false;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signature =packageInfo.signatures;
			for (Signature sig : signature) {
				certdata = sig.toCharsString();
				found = certdata.contains(signedCert);
				if (! found) {
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	ProgressDialog progressDialog;
	int retryCount;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first so that uncaught exceptions from the steps below, on any thread without its
		// own handler, go to LogExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new LogExceptionHandler(this));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("ファイルをチェックしています。");
		progressDialog.setCancelable(false);
		progressDialog.show();

		retryCount = 0;
		handler = new Handler();

		fileUrls = new ArrayList();
		fileCrcs = new ArrayList();
		fileChecked = new ArrayList();
		ArrayList list = readDownloadList();
		// Each line must have the form url,crc. A line without a comma throws
		// ArrayIndexOutOfBoundsException at token[1].
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String line = (String) iter.next();
			String[] token = line.split(",");
			fileUrls.add(token[0]);
			fileCrcs.add(token[1]);
		}
		SharedPreferences pref = getSharedPreferences("TAGABITO", MODE_PRIVATE);
		// A restored non-empty path makes initSaveDirectory keep it, while the empty default makes
		// it choose a new directory.
		savePath = pref.getString("FILE_PATH", "");
		onSdCard = pref.getBoolean("IS_EXTERNAL", false);

		initSaveDirectory();
		new FileCheckTask(this).execute((Void) null);

		super.onCreate(savedInstanceState);
		verifySignature();
	}
	int currentIndex = 0;
	boolean hadError = false;
	@Override
	protected void onDestroy() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		Log.d("DownloadActivity", "WakeLockを解放します");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	private FileDownloadTask downloadTask;

	final boolean verifyFileIntegrity() {
		boolean isVerified = true;

		Log.d("DownloadActivity",
				"ファイルの整合性をチェック中・・・。");
		// One false entry is added per URL so that set(i) below has a slot for every index. The
		// list is appended to, not cleared.
		for (int i = 0; i < fileUrls.size(); i++) {
			fileChecked.add(false);
		}
		for (int i = 0; i < fileUrls.size(); i++) {
			try {
				URI uri = new URI((String) fileUrls.get(i));
				// The local file name is the last segment of the URL path. For example, a path
				// /data/a.dat is checked at savePath + "a.dat".
				String outFilePath = new File(uri.getPath()).getName();

				long crcSum = computeCrc(
						new File(savePath + outFilePath))
						.getValue();
				// The listed CRC is parsed as hex by prefixing 0x. For example, "1a2b" decodes to
				// 6699, which must equal the computed CRC.
				if (crcSum != Long.decode(
						"0x" + (String) fileCrcs.get(i)).longValue()) {
					Log.d("DownloadActivity",
							"チェックNG。ダウンロードを行います。"
							+ crcSum + "/"
							+ Long.decode("0x" + (String) fileCrcs.get(i)));
					fileChecked.set(i, false);
					isVerified = false;
				} else {
					fileChecked.set(i, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("DownloadActivity", "ダウンロードを行います。");
				isVerified = false;

				// A missing or unreadable file clears savePath and reruns initSaveDirectory, so
				// the download target follows the current storage state.
				savePath = "";
				initSaveDirectory();

			} catch (URISyntaxException e) {
				e.printStackTrace();

				isVerified = false;

			}
		}
		return isVerified;
	}

	final void downloadNextFile() {
		// Requires currentIndex < fileChecked.size(). A verified entry is skipped by recursing
		// with the next index, and after the last verified entry finishAndLaunch runs.
		if (((Boolean) fileChecked.get(currentIndex)).booleanValue()) {
			currentIndex++;

			if (currentIndex < fileUrls.size()) {
				downloadNextFile();
			} else {
				finishAndLaunch();
			}
		} else {
			Log.d("DownloadActivity",
					"ダウンロードを開始します・・・");
			// Any lock still held is released first, so at most one wake lock from this activity
			// is held during a download.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"DownloadActivity");
			wakeLock.acquire();
			downloadTask = new FileDownloadTask(this, this);
			downloadTask.execute(new String[] { (String) fileUrls.get(currentIndex) });
		}
	}

	/**
	 * The wake lock and progress dialog are released even after an error. Settings are saved and
	 * NovelGameActivity started only when hadError is false.
	 */
	final void finishAndLaunch() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (! hadError) {
			saveSettings();

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NovelGameActivity.class);
			startActivity(intent);
			finish();
			Log.d("DownloadActivity",
					"ダウンロード完了。ゲームを起動します");
		}
	}

	/**
	 * Saves the chosen path and whether it is external, so the next onCreate restores them. commit
	 * writes synchronously.
	 */
	final void saveSettings() {
		SharedPreferences pref = getSharedPreferences("TAGABITO", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("FILE_PATH", savePath);
		editor.putBoolean("IS_EXTERNAL", onSdCard);
		editor.commit();
	}
	/**
	 * Does the same HEAD-based length lookup as the one-argument overload. The DownloadActivity
	 * argument is not used.
	 */
	static int fetchContentLength(DownloadActivity dl, String urlStr) {
		HttpURLConnection c = null;
		
		try {
			URL url = new URL(urlStr);
			c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("HEAD");
			c.connect();
			
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			return c.getContentLength();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
