/*
 * Downloads one entry of DownloadActivity's file list into a "temp" file and resumes from any
 * bytes already there, with the CRC continued from them. A horizontal dialog tracks the bytes. On
 * the UI thread, an I/O failure is retried up to five times after a growing delay through
 * ContinueDownloadRunnable. Otherwise the CRC is compared with fileCrcs at currentIndex, and the
 * index moves on to the next file or to finishAndLaunch. currentIndex, retryCount, hadError,
 * savePath and onSdCard live on the activity and are shared across tasks.
 */
package syronor.togabito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class FileDownloadTask extends AsyncTask {

	/*
	 *  コンテキスト
	 */
	private Activity context;

	/*
	 * DownloadActivityがnewされたもの
	 */
	DownloadActivity activity;

	/*
	 * プログレスダイアログ
	 */
	private ProgressDialog progressDialog;

	/*
	 * CRC32
	 */
	private CRC32 checksum;

	/*
	 * リトライ可否
	 */
	private boolean retryPending = false;

	/**
	 * The activity holds the download state; myContext shows the dialog and opens the
	 * internal-storage output.
	 */
	public FileDownloadTask(DownloadActivity context, Activity myContext) {
		this.activity = context;
		this.context = myContext;
	}

	private File downloadFile(String... params) {
		// Only the first parameter is used, as the URL.
		String currentUrl = params[0];
		HttpClient client = null;
		boolean downloadSuccess = false;
		File f = null;
		File tempFile = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			/*
			 * 初期化
			 */
			URI url = new URI(currentUrl);
			// The total length is fetched before the request; it becomes the Range end and the
			// dialog maximum.
			int length = activity.fetchContentLength(currentUrl);
			f = new File(url.getPath());
			String filename = f.getName();
			// The final file takes the URL's last path segment under savePath, e.g. .../data/a.dat
			// becomes savePath/a.dat, while the bytes first go to savePath/temp.
			f = new File(activity.savePath, filename);
			tempFile = new File(activity.savePath, "temp");
			long continueLength = 0;
			if (tempFile.exists() == true) {
				/*
				 * 前回の保存データが残っている
				 */
				checksum = activity.computeCrc(tempFile);
				continueLength = (int) tempFile.length();
			} else {
				/*
				 * 新規ファイル
				 */
				try {
					// A failure to create the file is only logged.
					tempFile.createNewFile();
				} catch (IOException ie) {
					ie.printStackTrace();
				}

			}
			client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			// Example: 4096 bytes in temp and a length of 100000 give "bytes=4096-100000".
			request.addHeader("Range", String.format(
					"bytes=%d-%d",
					continueLength,
					length));
			/* タイムアウト指定 */
			HttpParams params2 = client.getParams();
			// Connect and read timeouts of 20 s each.
			HttpConnectionParams.setConnectionTimeout(params2, 20000);
			HttpConnectionParams.setSoTimeout(params2, 20000);
			String proxyHost = Proxy.getDefaultHost();
			if (proxyHost != null) {
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
						Proxy.getDefaultPort());
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			/* ダウンロード開始 */
			HttpResponse response = client.execute(request);
			/* ステータスが2xxか304ならデータをもらう */
			int status = response.getStatusLine().getStatusCode();
			InputStream contentStream = null;
			// The maximum becomes the byte count, so progress is measured in bytes.
			progressDialog.setMax(length);
			// On resume the bar first jumps by the bytes already stored.
			if (continueLength > 0) {
				/*
				 * 途中からの続き
				 */
				publishProgress(new Integer[] { (int) continueLength });
			}
			if ((status >= 200 && status < 300) || status == 304) {
				(new File(activity.savePath)).mkdir();
				contentStream = response.getEntity().getContent();
				in = new BufferedInputStream(contentStream, 10240);
				// Both outputs append, so resumed bytes stay in front: a file in savePath on the
				// SD card, or else the app's private file "temp".
				if (activity.onSdCard)
					out = new BufferedOutputStream(
							new FileOutputStream(tempFile, true), 10240);
				else {
					out = new BufferedOutputStream(
							context.openFileOutput("temp",
									Context.MODE_APPEND),
							10240);
				}
				byte[] buff = new byte[10240];
				int len = 0;

				/*
				 * ファイルをダウンロードします。 ループしてデータを読み取っていきます。キャンセルされたかどうかもここでチェックします。
				 */
				for (;;) {

					// read returns -1 at end of stream; only then are the streams closed and the
					// download marked successful.
					len = in.read(buff);
					if (-1 == len) {

						out.flush();
						out.close();
						in.close();
						downloadSuccess = true;
						break;
					}

					out.write(buff, 0, len);
					// The CRC takes exactly the bytes written, keeping it in step with the file.
					checksum.update(buff, 0, len);
					/*
					 *  プログレスを更新し、キャンセルされたらプロセスを終了する
					 */
					publishProgress(new Integer[] { len });
					// Checked after every chunk; a cancel kills the app's whole process.
					if (isCancelled()) {
						android.os.Process
								.killProcess(android.os.Process.myPid());
						return null;
					}

				}

			} else if (status == 404) {
				// For 404 and 408, reportError is called with a message and null is returned.
				activity
						.reportError("\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3059\u308b\u305f\u3081\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002\u3057\u3070\u3089\u304f\u6642\u9593\u3092\u304a\u3044\u3066\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
				return null;
			} else if (status == 408) {
				activity
						.reportError("\u901a\u4fe1\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				return null;
			} else {
				// Other statuses are only logged; downloadSuccess stays false and f is returned.
				Log.e("DownloadActivity", "\u901a\u4fe1\u5931\u6557\u3002\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9" + status);

			}

		} catch (URISyntaxException e2) {
			e2.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			activity
					.reportError("\u901a\u4fe1\u30a8\u30e9\u30fc\u3067\u3059\u3002\u3057\u3070\u3089\u304f\u6642\u9593\u3092\u304a\u3044\u3066\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002");
			e.printStackTrace();
		} catch (IOException e) {
			// retryCount lives on the activity, so it counts across tasks: counts 0 to 4 each give
			// a retry, and the sixth failure reports the error.
			if (activity.retryCount < 5) {
				retryPending = true;
				activity.retryCount++;
				Log.e("DownloadActivity", "\u901a\u4fe1\u5931\u6557\u3002\u30ea\u30c8\u30e9\u30a4\u3057\u307e\u3059("
						+ activity.retryCount + ")");
				return null;
			} else {
				activity
						.reportError("\u30d5\u30a1\u30a4\u30eb\u304c\u66f8\u304d\u8fbc\u3081\u307e\u305b\u3093\u3067\u3057\u305f\n\u5341\u5206\u306a\u7a7a\u304d\u5bb9\u91cf\u304c\u3042\u308b\u304b\u3001\u307e\u305f\u901a\u4fe1\u3067\u304d\u308b\u74b0\u5883\u304b\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				e.printStackTrace();
			}
		} catch (Exception e) {
			activity.reportError("\u901a\u4fe1\u4e2d\u4e0d\u660e\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			e.printStackTrace();
		} finally {
			// Runs on every path, returns inside the try included, so streams and connections are
			// released.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		/*
		 * リネームします。
		 */
		if (downloadSuccess) {
			if (activity.onSdCard) {
				tempFile.renameTo(f);
				return f;
			} else {
				File targetFile = activity.getFileStreamPath("temp");
				targetFile.renameTo(f);
			}
		}
		return f;
	}

	@Override
	protected final Object doInBackground(Object... params) {

		// The parameters are cast to String[], so execute has to be given a String array.
		return downloadFile((String[]) params);
	}

	@Override
	protected final void onCancelled() {
		// The dialog is dismissed only if one was made; errors from dismiss are logged.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {
		File downloadFile = (File) result;
		// Runs on the UI thread and dismisses the dialog before deciding what comes next.
		progressDialog.dismiss();
		// Nothing further happens once the activity has recorded an error.
		if (activity.hadError == false) {
			if (retryPending) {

				// retryCount has already been raised, so the first retry waits 2 s and the fifth 6
				// s.
				activity.handler
						.postDelayed(
								new ContinueDownloadRunnable(this),
								1000 + activity.retryCount * 1000);
				/*
				 * ちょっと待って、もう一回チャレンジ１～…
				 */
			} else {
				// Reached when null came back without a retry, e.g. after a 404 or 408.
				if (downloadFile == null) {
					ErrorDialogFragment dialog = new ErrorDialogFragment(
							"\u30d5\u30a1\u30a4\u30eb\u306e\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
					dialog.show(activity.getSupportFragmentManager(), "TAG");
				} else {
					/*
					 * CRC照合
					 */
					String active = (String) activity.fileCrcs
							.get(activity.currentIndex);
					// The list holds the CRC as hex without a prefix: "1a2b3c4d" is decoded as
					// 0x1a2b3c4d. On a mismatch reportError is called, and the code below still
					// runs.
					if ((checksum.getValue() != Long.decode("0x" + active)
								.longValue()) && (downloadFile != null)) {
							activity
									.reportError("\u30d5\u30a1\u30a4\u30eb"
											+ downloadFile.getName()
											+ "\u304c\u58ca\u308c\u3066\u3044\u307e\u3059\u3002\n\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3059\u308b\u3068\u518d\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3055\u308c\u307e\u3059\u3002");
					}

					// Moves on to the next entry, or finishes and launches once every entry is
					// done.
					activity.currentIndex++;
					if (activity.currentIndex < activity.fileUrls.size()) {
						/*
						 * 次のファイルを読み込む
						 */
						activity.downloadNextFile();
					} else {
						activity.finishAndLaunch();
					}
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// A fresh CRC for each task, replaced in the background by the temp file's CRC when
		// resuming.
		checksum = new CRC32();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("\u30d5\u30a1\u30a4\u30eb\u3092\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3057\u3066\u3044\u307e\u3059\u3002("
				+ (activity.currentIndex + 1) + "/"
				+ activity.fileUrls.size()
				+ ")");

		progressDialog.setIndeterminate(false);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum stays 1 until the background thread learns the length.
		progressDialog.setMax(1);
		// Back does not close the dialog; only the cancel button, through CancelClickListener,
		// stops the task.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"\u30ad\u30e3\u30f3\u30bb\u30eb", new CancelClickListener(this));
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] progress = (Integer[]) values;
		// Progress accumulates the published chunk sizes.
		progressDialog.setProgress(progressDialog.getProgress()
				+ progress[0].intValue());
	}

}
