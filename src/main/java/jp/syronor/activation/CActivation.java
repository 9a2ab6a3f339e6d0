/*
 * Activity that handles device activation and stores the result in the private "syronorPref"
 * preferences. On resume, a non-VIEW intent shows the purchase-thanks dialog. A VIEW intent runs
 * `loadSettings`, which reads manifest metadata and the callback URL's parameters, then hands a
 * request URL to an `ActivationRequest` task. The server's "code" or "code:hexcrc" reply goes to
 * `handleServerResponse`, which either saves hashed IMEI/IMSI, the id and a CRC for `isActivated`,
 * or queues notices in `ActivationManager`. Dialog 0 turns those queued notices into a failure
 * message. The static `debugCrc` and `browserUrl` are shared by every instance and static method
 * here.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pay.kemco.togabito.R;

public final class CActivation extends Activity {
    /**
     * Starts empty; the `finally` block in `loadSettings` replaces a null or empty value with the
     * built-in certify URL.
     */
    private String accessUrl = "";
    private String appId;

    CActivation activity;
    /**
     * Written in three places: from the `debugCRC` metadata, from the stored CRC inside
     * `isActivated`, and from the server's hex suffix in `handleServerResponse`.
     */
    private static long debugCrc = 0;
    private String syronorId = "";
    private static String browserUrl = "";
    private String debugFlag;

    /**
     * Returns "" when no id has been saved yet; case 1 of `handleServerResponse` is the only
     * writer shown.
     */
    public static String getSyronorId(Context c) {
        return c.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).getString("SYRONOR_ID", "");
    }

    final void loadSettings() {
        try {
        	// With no SIM, records notice 305 and shows dialog 3, then returns before any metadata
        	// or intent data is read.
        	if (!ActivationUtils.isSimAvailable(this.getApplicationContext())) {
        		ActivationManager.addError((new ActivationNotice()).setCode(305).setTitle("3Gアクセス").setMessage(getString(R.string.ka_access_3g)).setVisible(true));
        		showDialog(3);
        		return;
        	}
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If `metaData` is null, this throws an exception that the generic catch absorbs, so
            // `appId` and `debugFlag` stay null while `finally` still fills in the URLs.
            this.appId = ai.metaData.getString("appID");
            this.accessUrl = ai.metaData.getString("accessURL");
            browserUrl = ai.metaData.getString("browserURL");
            this.debugFlag = ai.metaData.getString("debug");
            if (ai.metaData.getString("debugCRC") != null) {
            	// `Long.decode` accepts decimal, "0x" hex or leading-zero octal; a bad value is
            	// swallowed by the first catch and `debugCrc` keeps its previous value.
            	debugCrc = Long.decode(ai.metaData.getString("debugCRC"));
            }
        } catch (NumberFormatException e) {
            //文字列から数字への変換エラー
        } catch (Exception e) {
            //その他のエラー
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so both URLs are non-empty from here on.
            if (browserUrl == null) {
            	browserUrl = "http://activation.example/link/cookieget.php?app_code=";
            } else if (browserUrl.equals("")) {
            	browserUrl = "http://activation.example/link/cookieget.php?app_code=";
            }
            if (this.accessUrl == null) {
            	this.accessUrl = "http://activation.example/link/certify.php?app_code=";
            } else if (this.accessUrl.equals("")) {
            	this.accessUrl = "http://activation.example/link/certify.php?app_code=";
            }
        }

        Intent _intent = this.getIntent();
        String action = _intent.getAction();
        String code = _intent.getStringExtra("ACTIVATION");

        // debug メタが無いか数値でない場合は通常の起動処理を行う
        int debugFlagInt;
        // `parseInt(null)` also throws `NumberFormatException`, so missing debug metadata gives
        // the sentinel just like non-numeric text.
        try {
        	debugFlagInt = Integer.parseInt(this.debugFlag);
        } catch (NumberFormatException e) {
        	debugFlagInt = -1320923751;
        }
        
        // The browser path is taken only when the action is not VIEW and debug is non-numeric; a
        // VIEW intent or any numeric debug value goes to the server-request branch.
        if ((!Intent.ACTION_VIEW.equals(action)) && (debugFlagInt == -1320923751)) {
        	if (Intent.ACTION_MAIN.equals(action)) {
        		// A launcher (MAIN) start is rejected: a plain alert is shown and then failure
        		// dialog 0.
        		new AlertDialog.Builder(this).setTitle("起動方法が正しくありません").setMessage("エラーコード：なし").show();
        		showFailureDialog();
        	} else if (code != null) {
        		//IMSIとIMEIが取得できるかの確認
				if (ActivationUtils.getImsi(this) == null || ActivationUtils.getImei(this) == null) {
					// Returns silently with no dialog when either identifier is unavailable.
					return;
				}

                //認証済みかの確認
				if (!isActivated(this)) {
					//ブラウザで認証ページを開く
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl + this.appId + "&stime=" + System.currentTimeMillis()));
					// `setFlags` replaces all flags; NO_HISTORY keeps the browser activity out of
					// the back stack once the user leaves it.
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(i);
				} else {
					(new AlertDialog.Builder(this))
					.setTitle("認証済みです")
					.setPositiveButton("OK", new OkClickListener(this))
					.setMessage("認証の必要はありません")
					.show();
				}
			} else { // 異常な起動方法
				Log.e("Activation Container", "認証で不明なエラーで落ちました。");
				showFailureDialog();
			}
		} else {
			//認証機能による起動
			try {
				// In this branch `getData` may be null; any exception thrown here is only logged
				// by the outer catch.
				Uri uri = _intent.getData();
				// パラメータ取得
				String[] param = uri.toString().split("&");
				String carrier = "";	// キャリア名
				String device = ""; 	// 端末名
				String version = ""; 	// OSバージョン
				String to_transmit = "";	// 送信URL

				try {
					// `split("=")[1]` keeps only the text between the first and second "=". On an
					// exception, fields already assigned keep their values and the rest stay ""
					// (id keeps its prior value).
					syronorId = param[0].split("=")[1];
					device = param[1].split("=")[1];
					version = param[2].split("=")[1];
					carrier = param[3].split("=")[1];
					//cookieが存在しない場合
					if (syronorId.equals("NO DATA")) {
						// The "NO DATA" marker is replaced and notice 301 is recorded, but the
						// request is still sent.
						syronorId = "NODATA";
						if (ActivationManager.isInitialized()) {
							ActivationManager.addError((new ActivationNotice()).setCode(301).setTitle("クッキーがありません").setMessage(getString(R.string.ka_invalid_cookie)).setVisible(true));
						}
					}
				} catch (Exception e) {
					// paramが想定よりも配列数が少ない場合など
					if (ActivationManager.isInitialized()) {
						// A malformed URL does not stop the request; only a hidden notice 302 is
						// added.
						ActivationManager.addError((new ActivationNotice()).setCode(302).setTitle("フォーマットエラー").setVisible(false));
					}
				}

				// URL編成
				to_transmit = accessUrl + this.appId + "&u_id=" + syronorId + "&si=" + ActivationUtils.getImsi(this) + "&ei=" + ActivationUtils.getImei(this)
						+ "&device_name=" + device
						+ "&os_version=" + version
						+ "&carrier=" + carrier;

				//認証サーバーへの通信を開始
				ActivationRequest httpCommThread = new ActivationRequest(this, to_transmit);
				// The task is started with an empty `Integer` array; the server's answer is
				// expected back in `handleServerResponse`.
				httpCommThread.execute(new Integer[0]);

			} catch (Exception e) {
				Log.e("デバッグ実行、もしくは致命的なエラー", e.toString());
			}
		}
	}

	// 認証フラグを下ろしてナビゲーターに処理を渡す
	static void startApplication(CActivation activation) {
		// Clears `debugEnabled` before handing control to `ActivityNavigator`.
		ActivationManager.debugEnabled = false;
		ActivityNavigator.launchCaller(activation);
	}

	/**
	 * Package-visible wrapper around `fetchBody`; it returns null on any exception and "" on HTTP
	 * status 400 or higher.
	 */
	static String requestBody(String pageUrl) {
		return fetchBody(pageUrl);
	}

	final void showFailureDialog() {
		if (ActivationManager.navigator != null) {
			ActivityNavigator navigator = ActivationManager.navigator;
			CActivation current = this.activity;
		}
		// Clears `debugEnabled` and shows dialog 0, whose text is built from the notices queued in
		// `ActivationManager`.
		ActivationManager.debugEnabled = false;
		this.showDialog(0);
	}

    /**
     * Returns true only when the hashed IMEI matches the stored value, the hashed IMSI also
     * matches when a SIM is present, the stored CRC is above 0, and the stored OK flag is true.
     * Any exception is logged and yields false.
     */
    public static boolean isActivated(Context context) {
    	boolean sw = false;
    	try {
	        SharedPreferences pref = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
	        
			// 保存済みのIMEI(とIMSI)と一致し、CRCが設定されているか確認
	        if (ActivationUtils.isSimAvailable(context)) {
	        	// The `&&` short-circuits, so the static `debugCrc` is overwritten with the stored
	        	// CRC only after the hash comparisons succeed.
	        	if (ActivationUtils.hash(ActivationUtils.getImei(context)).equals(pref.getString("SYRONOR_IMEI", "")) &&
	        	ActivationUtils.hash(ActivationUtils.getImsi(context)).equals(pref.getString("SYRONOR_IMSI", "")) &&
	        	(debugCrc = pref.getLong("SYRONOR_CRC", 0)) > 0) {
	        		sw = pref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
	        	}
			} else {
				if (ActivationUtils.hash(ActivationUtils.getImei(context)).equals(pref.getString("SYRONOR_IMEI", "")) &&
				(debugCrc = pref.getLong("SYRONOR_CRC", 0)) > 0) {
					sw = pref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
				}
			}
    	} catch (Exception e) {
    		Log.e("Activation Container", "check preference" + e.toString());
		}
        return sw;
    }
    
    /**
     * ページ内容を取得<br>
     *
     * @param pageUrl ページのURL
     * @return Bodyの文字列
     */
    private static final String fetchBody(String pageUrl) {
        // Both timeouts are 10 seconds. If the default proxy host is non-null, the request is
        // routed through it.
        String body = "";
        HttpClient client = new DefaultHttpClient();

        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        // check proxy
        String proxyHost   = Proxy.getDefaultHost();
        if (proxyHost != null){
           HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
                 Proxy.getDefaultPort());
           client.getParams().setParameter(
                 ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        try {

             HttpGet method = new HttpGet(pageUrl);
             HttpResponse res = client.execute(method);
             // ステータスコードのチェック
             if (res.getStatusLine().getStatusCode() < 400) {

                      // ボディの取得
                      HttpEntity entity = res.getEntity();
                      InputStream in = entity.getContent();
                      InputStreamReader inReader = new InputStreamReader(in);
                      BufferedReader bufReader = new BufferedReader(inReader);
                      StringBuilder strBuilder = new StringBuilder();
                      String line = null;
                      while ((line = bufReader.readLine()) != null) {
                             // `readLine` drops line terminators, so a body of "1\n" and one of
                             // "1" both yield "1".
                             strBuilder.append(line);
                      }
                      body = strBuilder.toString();
                      
                      // The stream is closed only on this success path.
                      in.close();
             }
        } catch (IOException e) {
             Log.d("Activation Container", "IOException occured in getData.");
             return null;
        } catch (Exception e) {
             Log.d("Activation Container", "FatalException occured in getData.");
             return null;
        }
        return body;
    }

    /**
     * Synchronized on the class. Every key in "syronorPref" is removed, and `commit` is skipped
     * when the file is already empty.
     */
    private static synchronized void clearPreferences(Context context) {
    	SharedPreferences.Editor editor = context.getSharedPreferences("syronorPref",
                Context.MODE_PRIVATE).edit();
    	Map<String, ?> preferences = context.getSharedPreferences("syronorPref",
                Context.MODE_PRIVATE).getAll();
    	if (preferences.size() > 0 ) {
    		Set<String> keyset = preferences.keySet();
    		Iterator<String> iterator = keyset.iterator();
    		while (iterator.hasNext()) {
    			String prefKey = iterator.next();
    			editor.remove(prefKey);
    		}
    		editor.commit();
    	}
    }
    
    /**
     * Parses "code:hex". For example, "1:1a2b" gives code 1 and `debugCrc` 0x1a2b = 6699, while
     * "0" alone gives code 0 and CRC 0. If either part fails to parse, for example "1:zz", the
     * code becomes -1 and the default case runs.
     */
    final void handleServerResponse(String str) {
        int code = 0;

        if (str == null) {
            if (ActivationManager.isInitialized()) {
                // A null body, meaning the request failed, records notice 304 and shows the
                // failure dialog immediately.
                ActivationManager.addError((new ActivationNotice()).setCode(304).setTitle("サーバー応答しない").setMessage(getString(R.string.ka_server_failure)).setVisible(true));
            }
            this.showFailureDialog();
            return;
        } else {
            String strArray0;
            String strArray1;
            String[] array = str.split(":");
            strArray0 = array[0];
            if (array.length > 1) {
                strArray1 = array[1];
            } else {
                strArray1 = "0";
            }
            
        	try {
	        	code = Integer.parseInt(strArray0);
                debugCrc = Long.decode("0x" + strArray1);
                
        	} catch (NumberFormatException e) {
        		code = -1;
                if (ActivationManager.isInitialized()) {
                    ActivationManager.addError((new ActivationNotice()).setCode(303).setTitle("不正な返り値").setVisible(false));
                }
        	}
        }

        // false の場合は失敗ダイアログを表示する
        boolean dialogShowed = true;
        switch (code) {
        case 0:
            // 未購入
	            if (ActivationManager.isInitialized()) {
	            	ActivationManager.addError((new ActivationNotice()).setCode(0).setTitle("未購入").setMessage(getString(R.string.ka_not_purchased)).setVisible(true));
	            }
            dialogShowed = false;
            break;
        case 1:
            // 初回認証完了
            if (ActivationManager.isInitialized()) {
                // Saving happens only when `ActivationManager` is initialized; otherwise this case
                // returns with no dialog at all.
                SharedPreferences pref = this.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
                // CRC32が未設定の場合
                if (debugCrc == 0) {
                    // A CRC of 0 is replaced so that `isActivated`'s `> 0` test can pass.
                    debugCrc = Long.MAX_VALUE;
                }
                SharedPreferences.Editor editor = pref.edit();
                String imei = ActivationUtils.getImei(this);
                String imsi = ActivationUtils.getImsi(this);
                String strImei = ActivationUtils.hash(imei);
                String strImsi = ActivationUtils.hash(imsi);
                // With a null IMEI, the activation fields are skipped and only the id is saved, so
                // `isActivated` stays false.
                if (imei != null) {
                    editor.putBoolean("SYRONOR_ACTIVATION_IS_OK", true);
                    editor.putString("SYRONOR_IMEI", strImei);
                    editor.putString("SYRONOR_IMSI", strImsi);
                    editor.putLong("SYRONOR_CRC", debugCrc);
                }
                editor.putString("SYRONOR_ID", syronorId);
                editor.commit();
                // Dialog 2's OK button goes to `StartAppClickListener`.
                this.showDialog(2);
                ActivationManager.debugEnabled = false;
            }
            return;
        case 2:
            // 認証済みの端末と異なる
            if (ActivationManager.isInitialized()) {
                ActivationManager.addError((new ActivationNotice()).setCode(2).setTitle("違う端末").setMessage(getString(R.string.ka_different_device)).setVisible(false));
            }
            dialogShowed = false;
            break;
        case 3:
            // 非対応
            if (ActivationManager.isInitialized()) {
                ActivationManager.addError((new ActivationNotice()).setCode(3).setTitle("非対応").setMessage(getString(R.string.ka_invalid_device)).setVisible(false));
            }
            dialogShowed = false;
            break;
        case 999:
        	// その他システムエラー
        	if (ActivationManager.isInitialized()) {
        		ActivationManager.addError((new ActivationNotice()).setCode(999).setTitle("不明なエラー").setMessage("サーバーが不明なエラーと返してきました").setVisible(false));
        	}
        	dialogShowed = false;
        	break;

        /* デバッグ用 */
        case 500:
				// Debug reply: wipes all stored activation data, shows an alert, and then also
				// shows the failure dialog.
				clearPreferences(this);
				(new AlertDialog.Builder(this)).setTitle("消去").setMessage("認証情報を端末から消去(デバッグ用)").show();
            dialogShowed = false;
            break;
            
        default:
            // case error
            dialogShowed = false;
            if (ActivationManager.isInitialized()) {
                // Two notices are queued: the unexpected code itself (-1 after a parse failure)
                // and a 303.
                ActivationManager.addError((new ActivationNotice()).setCode(code).setTitle("不明なエラー").setMessage("不正な入力").setVisible(false));
                ActivationManager.addError((new ActivationNotice()).setCode(303).setTitle("不明なエラー").setMessage("不正な入力").setVisible(false));
            }
            break;
        }

        if (!dialogShowed) {
            this.showFailureDialog();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // Back is never passed to `super`. On key down the task moves to the background instead of
        // finishing, and key up returns true with no further handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	this.moveTaskToBack(true);
            	result = false;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

	@Override
	protected final Dialog onCreateDialog(int id) {
		// Dialog ids used here: 0 for failure, 1 for the purchase thanks, 2 for success, 3 for no
		// SIM, and 4 for mail confirmation. Android calls this once per id for `showDialog`, so
		// dialog 0's text reflects the notices present at its first showing.
		Dialog _dialog = null;
		
		try {
	        if (id == 0) {
	            // エラーダイアログ
	            String message = getString(R.string.ka_failed_message);
	            boolean detail = false;
	            // With visible notice A and hidden notice B, the text is `failed_message` plus a
	            // line with A's message, then `failed_message2` followed by both codes in
	            // brackets.
	            for (ActivationNotice activationNotice : ActivationManager.getErrors()) {
	                if (activationNotice.visible) {
	                    detail = true;
	                    message += "\n" + getString(R.string.ka_bracket_d) + activationNotice.message
	                            + getString(R.string.ka_bracket_c);
	                }
	            }
	            if (detail == false) {    // 詳細なエラーがない場合
	                // When no notice is visible, the text restarts from `failed_message3` and
	                // lists every notice's code.
	                message = getString(R.string.ka_failed_message3);
	                for (ActivationNotice activationNotice : ActivationManager.getErrors()) {
	                    message += getString(R.string.ka_bracket_o) + activationNotice.code +
	                            getString(R.string.ka_bracket_c);
	                }
	            }
	            if (detail == true) {    // 詳細なエラーがある場合
	                message += getString(R.string.ka_failed_message2);
	                for (ActivationNotice activationNotice : ActivationManager.getErrors()) {
	                    message += getString(R.string.ka_bracket_o) + activationNotice.code + getString(R.string.ka_bracket_c);
	                }
	            }
	            // An empty notice list overrides all of the above.
	            if (ActivationManager.getErrors().isEmpty()) {
	                message = getString(R.string.ka_empty_error);
	            }
	            _dialog = new AlertDialog.Builder(this)
	                    .setTitle(getString(R.string.ka_failed))
	                    .setCancelable(false)
	                    .setMessage(message)                                         // エラーメッセージ
	                    .setPositiveButton(getString(R.string.ka_quit_button), new QuitClickListener(this))
	                    .setNegativeButton(getString(R.string.ka_syronor_web), new WebClickListener(this))
	                    .create();
	        } else if (id == 1) {
	            // 購入お礼・認証開始の確認
	        	_dialog = (new AlertDialog.Builder(this))
	                .setTitle(getString(R.string.ka_thanks_title))
	                .setCancelable(false)
	                .setMessage(getString(R.string.ka_thanks_purchase))
	                .setPositiveButton(getString(R.string.ka_proceed), new ProceedClickListener(this))
	                .setNegativeButton(R.string.ka_cancel, new DismissClickListener(this))
	                .create();
	        } else if (id == 2) {
	            // 認証に成功
	        	_dialog = (new AlertDialog.Builder(this))
	            .setTitle(getString(R.string.ka_success))
	            .setCancelable(false)
	            .setPositiveButton("OK", new StartAppClickListener(this))
	            .setMessage(getString(R.string.ka_success_dialog))
	            .create();
	        } else if (id == 3) {
				_dialog = (new AlertDialog.Builder(this))
				.setMessage(R.string.ka_access_3g)
				.setCancelable(false)
				.setPositiveButton("OK", new CloseClickListener(this))
				.create();
			} else if (id == 4) {
				_dialog = (new AlertDialog.Builder(this))
				.setMessage(R.string.ka_mailconfirm)
				.setCancelable(false)
				.setPositiveButton("OK", new SendMailClickListener(this))
				.setNegativeButton("Cancel", new DismissClickListener(this))
				.create();
	        } else {
	            _dialog = super.onCreateDialog(id);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// Uses the `activity` field set in `onResume`.
			_dialog = new AlertDialog.Builder(this.activity).create();
		}
        return _dialog;
    }

	@Override
	protected final void onDestroy() {
		finish();
		super.onDestroy();
	}

    @Override
    public final void onResume() {
        super.onResume();
        
        // Needed by the fallback in `onCreateDialog`.
        this.activity = this;
        String action = getIntent().getAction();
        // Only a VIEW intent, such as the browser's callback, reaches `loadSettings`; any other
        // start shows dialog 1 and sets `debugEnabled`.
        if (!Intent.ACTION_VIEW.equals(action)) {
            showDialog(1);
            ActivationManager.debugEnabled = true;
        } else {
            ActivationManager.debugEnabled = false;
            loadSettings();
        }
        
        // 起動中のメッセージを表示
        if (ActivationManager.getMode() != ActivationMode.Both) {
        	Toast.makeText(this, "起動しています・・・", Toast.LENGTH_SHORT).show();
        }
        
        // Runs after the steps above on every resume. A debug build passes even with an invalid
        // signature; otherwise notice 111 is marked and the failure dialog is shown.
        if (ActivationUtils.isSignatureValid(this) || (ActivationUtils.isDebugBuild(this.getApplicationContext()))) {
        	Log.v("Activation Container", "署名は問題ないです。" + ((ActivationUtils.isDebugBuild(this.getApplicationContext())) ? "デバッグモードで起動中。" : ""));
        } else {
        	Log.w("Activation Container", "署名が間違っています！！！！");
	        ActivationManager.addError((new ActivationNotice()).markError().setCode(111).setMessage("署名エラー"));
        	showFailureDialog();
        }
    }
}
