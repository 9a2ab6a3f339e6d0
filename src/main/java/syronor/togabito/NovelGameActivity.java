/*
 * Hosts the game: onCreate builds a full-screen FrameLayout holding a SceneView, loads settings
 * through SaveData, prepares the purchase helper and checks the APK signature. Static fields
 * (instance, uiHandler, appContext) let other classes post work, toasts and alert dialogs to the
 * UI thread without holding a reference to the activity. A purchase goes from handleStatus through
 * a confirm dialog to the purchaser. Its result returns in onActivityResult and ends in
 * handlePurchaseSuccess or handlePurchaseError. Lifecycle callbacks pause and resume sound and
 * video, and onDestroy releases the texture and sound caches.
 */
package syronor.togabito;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.HashSet;

import jp.syronor.activation.ActivationManager;
import jp.syronor.activation.ActivationMode;
import syronor.advert.AdPopup;
import syronor.sample.billing.PaymentChecker;
import syronor.togabito.support.SaveData;
import pay.kemco.togabito.R;

public class NovelGameActivity extends Activity {
	
	/**
	 * Rendering surface that receives the key input, focus changes and pause and resume calls
	 * forwarded by this activity.
	 */
	SceneView gameView;
	/**
	 * Created in onCreate; post() uses it with no null check, so it must not be called before
	 * onCreate, while showMessage and showAlert quietly drop their work when it is null.
	 */
	private static Handler uiHandler;
	private FrameLayout container;
	private static Context appContext;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy; showAlert and getVersionName build on
	 * it, so they need a live activity.
	 */
	static NovelGameActivity instance;	
	/**
	 * startAd only acts while this is null, and closeAd only while it is not.
	 */
	AdPopup loader;	
    public static int adHeight = 0;    
    /**
     * Dismissed whenever it is non-null on resume, on any activity result and at the end of
     * purchase handling.
     */
    ProgressDialog progressDialog;
    /**
     * Built by initPurchaser from the current SaveData.downloadRes, so it is rebuilt after that
     * value changes, as handlePurchaseSuccess does.
     */
    PaymentChecker purchaser;
    
	// Kills the process when the APK is not signed with the expected certificate
	private void checkSignature() {        
        
        // Substring that must appear in the hex text from Signature.toCharsString() for every
        // signing certificate.
        String sign = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            
            Signature[] sigs = packageInfo.signatures;
            // One certificate without the substring ends the process at once; if reading the
            // package info throws, the exception is only logged and startup goes on.
            for (Signature sig : sigs) {
                String signstr = sig.toCharsString();
                if (!signstr.contains(sign)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }                    
        } catch (Throwable t) {    
        	t.printStackTrace();
        }
	}	
	
	/**
	 * Queues run on the main-thread handler created in onCreate; a call made before onCreate
	 * throws, because uiHandler is still null.
	 */
	public static void post(Runnable run) {		
		uiHandler.post(run);		
	}
	
	public static void showMessage(String msg) {
		if (uiHandler != null) {
			uiHandler.post(new ToastRunnable(msg));
		}
	}
	
	/**
	 * Each id in itemIds sets its matching SaveData flag, duplicate ids collapse in the set, and
	 * flags that are already true are never cleared here; for example ids ending in 0001 and 0003
	 * set only episode1 and episode3. The settings are saved with data as downloadRes, and the
	 * purchaser is rebuilt so it sees that value. Scenes then resume and the progress dialog
	 * closes.
	 */
	static void handlePurchaseSuccess(NovelGameActivity activity, int code, String[] itemIds, String data, String[] extras) {
		showMessage("感谢您的购买");
		HashSet<String> owned = new HashSet<>(Arrays.asList(itemIds));
		if (owned.contains("kemcoit00360000")) {
			SaveData.activate = true;
		}
		if (owned.contains("kemcoit00360001")) {
			SaveData.episode1 = true;
		}
		if (owned.contains("kemcoit00360002")) {
			SaveData.episode2 = true;
		}
		if (owned.contains("kemcoit00360003")) {
			SaveData.episode3 = true;
		}
		if (owned.contains("kemcoit00360004")) {
			SaveData.episode4 = true;
		}
		if (owned.contains("kemcoit00360005")) {
			SaveData.episode5 = true;
		}
		SaveData.downloadRes = data;
		SaveData.saveSettings();
		activity.initPurchaser();
		activity.gameView.resumeScenes();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
	
	/**
	 * A null error does nothing, so even the progress dialog stays open. The codes checked with
	 * matches() are regular expressions, so the ERR1|ERR2|ERR3 pattern accepts any one of those
	 * three codes.
	 */
	static void handlePurchaseError(NovelGameActivity activity, String error) {
		if (error != null) {
			if (error.equals("NOTACCESS")) {
				showAlert("无法连接");
			} else if (error.equals("TIMEOUT")) {
				showAlert("连接错误(TO)。\n尝试多次仍出现此信息，请在标题画面联系客服。\n连接超时。\n尝试多次仍出现此信息的话，请稍后再试。\n如没有任何改善，请在标题画面联系客服。");
			} else if (error.equals("ACCESSERROR")) {
				showAlert("连接错误。请稍后再试。");
			} else if (error.equals("SUSPENSION")) {
				showAlert("处理中断。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("ERR1|ERR2|ERR3")) {
				showAlert("服务器连接错误。请稍后再试。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("BILLINGERROR_NOTSUPPORTED")) {
				showAlert("谷歌市场的软件为旧版本。请升级新版本。");
			} else if (error.matches("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")) {
				showAlert("市场服务器发生错误。请稍后再试。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")) {
				showAlert("发生重大错误(BRBU)。请联系客服。");
			} else if (error.matches("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")) {
				showAlert("发生重大错误(BRIU)。请联系客服。");
			} else if (error.matches("BILLINGERROR_RESULT_DEVELOPER_ERROR")) {
				showAlert("发生重大错误(BRDE)。请联系客服。");
			} else if (error.matches("BILLINGERRORNOT_SERVER")) {
				showAlert("发生错误（BS)。请稍后再试。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("BILLINGERROR_RESULT_ERROR")) {
				showAlert("发生预想之外的服务器错误。请稍后再试。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("BILLINGERROR_NOTREPUEST")) {
				showAlert("连接错误(BN)。尝试多次仍出现此信息，请在标题画面联系客服。");
			} else if (error.matches("BILLINGERROR_ITEM_ALREADY_OWNED")) {
				showAlert("已经购入完毕。(BIAO)");
			} else if (error.matches("BILLINGERROR_ITEM_NOT_OWNED")) {
				showAlert("购买道具发生错误。(BINO)");
			} else if (error.matches("BILLINGERROR_VERIFICATION_FAILED")) {
				showAlert("发生重大错误(BVF)。请联系客服。");
			} else if (!error.matches("NOTPAY") && !error.matches("BILLINGERROR_USER_CANCELED") && error != null) {
				showAlert("发生错误。\n" + error
						+ "\n请记下错误代码，\n在菜单画面联系客服。");
			}
			// Every non-null code is logged, including those that showed no alert.
			if (error != null) {
				Log.e("NovelGamePurchase", error);
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from the package's ApplicationInfo; a null context or a package that
	 * cannot be found gives false.
	 */
	public static boolean isDebuggable(Context ctx)  {
	    boolean debuggable = false;
	
	    if (ctx != null) {
		    PackageManager pm = ctx.getPackageManager();      
			try {
				ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);        
				debuggable =  (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			} catch (PackageManager.NameNotFoundException e) {			
			}
	    }
	    return debuggable;
	}
	
	/**
	 * The builder is created at once from instance, but the dialog appears only when the posted
	 * DialogRunnable runs on the UI thread; with no handler the alert is dropped.
	 */
	public static void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setMessage(message);		
		builder.setTitle("");
		builder.setPositiveButton("OK", null);
		if (uiHandler != null) {
			uiHandler.post(new DialogRunnable(builder));			
		}
	}
	
	public static NovelGameActivity getInstance() {
		return instance;
	}
	
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Looks up the package through instance, so it needs a live activity.
	 */
	public static String getVersionName() {
		
		PackageInfo packageInfo = null;
		try {
			packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return packageInfo.versionName;
	}
	
	/**
	 * The close work runs on the UI thread through CloseAdRunnable.
	 */
	public final void closeAd() {
		if (loader != null) {
			runOnUiThread(new CloseAdRunnable(this));
		}
	}
	
	/**
	 * Index 0 places the view under the existing children, so it is drawn behind the SceneView
	 * added in onCreate.
	 */
	public final void addGameView(View view) {
		container.addView(view, 0);
	}
	
	public final void startAd(Runnable onNoAd, Runnable onAdShown) {				
		if (loader == null) {
			runOnUiThread(new StartAdRunnable(this, onNoAd, onAdShown));
		}		
	}
	
	/**
	 * SDK levels above 7 get a PurchaseInfoTask and older ones a PurchaseCallback; both receive
	 * this activity twice along with the saved download data.
	 */
	public final void initPurchaser() {
		if (Build.VERSION.SDK_INT > 7) {
			purchaser = new PurchaseInfoTask(this, this, SaveData.downloadRes);
		} else {
			purchaser = new PurchaseCallback(this, this, SaveData.downloadRes);
		}
	}
	
	public final void removeGameView(View view) {
		container.removeView(view);
	}
	
	/**
	 * The dialog is built here and shown on the UI thread; a package name containing "ausp" gets
	 * the same message with a trailing newline.
	 */
	public final void showWebsitePrompt() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("前往通知页")
		    .setCancelable(false)
		    .setMessage("启动浏览器，前往『囚人的旋律』官网。点击『移动』按钮，可以体验更加精彩的『囚人』在线追加功能！")
		         .setPositiveButton("移动", new OpenLinkListener(NovelGameActivity.this))
		         .setNegativeButton("取消", new WebsiteCancelClickListener(NovelGameActivity.this));
		if (getPackageName().contains("ausp")) {
			builder.setMessage("启动浏览器，前往『囚人的旋律』官网。点击『移动』按钮，可以体验更加精彩的『囚人』在线追加功能！\n");
		}
		runOnUiThread(new ShowAlertRunnable(this, builder));
	
	}

	
	/**
	 * An empty itemId starts billing straight away with no dialog, and "check" asks for
	 * confirmation with an empty item id. Any other id chooses its confirm text by the current
	 * activation mode.
	 */
	public final void handleStatus(String itemId) {		
		ActivationMode mode = ActivationManager.getMode();
		if (itemId.equals("")) {
			purchaser.startBilling(itemId);							
		} else if (itemId.equals("check")) {
			showConfirmDialog(getString(R.string.check_dialog), "");
		} else {
			if (mode == ActivationMode.Syronor) {
				showConfirmDialog(getString(R.string.teikoku_dialog), itemId);
			} else {
				showConfirmDialog(getString(R.string.gplay_dialog), itemId);								
			}
		}		
	}
	/**
	 * Does nothing when the package name contains "teikoku" or "ausp".
	 */
	public final void showReviewPrompt() {		
		if (getPackageName().indexOf("teikoku") < 0 && getPackageName().indexOf("ausp") < 0) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("写评价")
	    .setCancelable(false)
	    .setMessage("恭喜你完成『囚人的旋律』一周目！\n" +
	    	        "想把你的感想写在市场的评论里吗？\n" + 
	    	        "你的意见和感想\n" + 
	    	        "会成为我们今后作品的\n" +
	    	        "重要参考！\n"+
	    	        "\n" +
	    	        "※点击选项内的「评价按钮」，\n" +
	    	        "可以随时编写和更新评价。\n" +
	    	        "期待你二周目的感想！")
	         .setPositiveButton("写评价", new ReviewClickListener(NovelGameActivity.this))
	         .setNegativeButton("以后再说", new ReviewLaterClickListener(NovelGameActivity.this));
	
		runOnUiThread(new ShowDialogRunnable(this, builder));
		}
		
	}
	
	public final void openMarket() {
		Uri uri = Uri.parse("market://details?id=syronor.togabito");
		
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK opens the store page in its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);		
	}
	
	/**
	 * Returns the "appID" string from the application's manifest meta-data.
	 */
	public final String getAppId() {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo.metaData.getString("appID");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Only request code 0 is handled: a "RESULT" response makes the purchaser check the
		// payment, and any other response goes to failWith as the error code.
		switch (requestCode) {
		case 0:			
			if (data != null) {
				String response = data.getStringExtra("RESPONS");
				if (response.equals("RESULT")) {
					purchaser.checkPayment();
				} else {
					purchaser.failWith(response);
				}		
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Installed first, so a crash in any of the later setup is passed to CrashLogger.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));
		instance = this;
		appContext = getApplicationContext();
		
		// requestWindowFeature has to come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Context context = getApplicationContext();
		// Both singletons get the application context, so they do not hold on to this activity.
		TextureCache.getInstance(context);
		SoundManager.getInstance(context);			
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		// Created on the main thread, so every runnable posted through it runs there.
		uiHandler = new Handler();		
		container = new FrameLayout(this);		
		gameView = new SceneView(this);
		container.addView(gameView);		
		setContentView(container);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		// setActivity comes before loadSettings, and initPurchaser comes after it, because the
		// purchaser reads SaveData.downloadRes.
		SaveData.setActivity(this);
		SaveData.loadSettings();		
		SoundManager.setVolume(-1.0f);
		initPurchaser();			
		checkSignature();		
	}


	@Override
	protected void onDestroy() {
		Log.d("novel", "end");
		
		gameView.onPause();		
		// Cleared so the static helpers stop reaching a destroyed activity; onResume sets it
		// again.
		instance = null;
		
		TextureCache.clearCaches();
		SoundManager.release();
		ActivationManager.reset();
		
		super.onDestroy();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only keys passed on to super can report true; the game keys return false even after they
		// are dispatched, and a caught exception is logged and also returns false.
		boolean handled = false;
		
		try {
			if(keyCode == KeyEvent.KEYCODE_BACK) {				
				if (gameView != null)
					gameView.dispatchBack();				
			}else if(keyCode == KeyEvent.KEYCODE_MENU) {				
				if (gameView != null)
					gameView.dispatchMenu();				
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {				
				if (gameView != null)
					gameView.dispatchSelect();				
			}else if(keyCode == KeyEvent.KEYCODE_ENTER) {				
				if (gameView != null)
					gameView.dispatchSelect();				
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {				
				if (gameView != null)
					gameView.dispatchInput(KeyAction.UPKEY);
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (gameView != null)
					gameView.dispatchInput(KeyAction.DOWNKEY);
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {				
				if (gameView != null)
					gameView.dispatchInput(KeyAction.LEFTKEY);
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {				
				if (gameView != null)					
					gameView.dispatchInput(KeyAction.RIGHTKEY);					
			}else {
				handled = super.onKeyDown(keyCode, event);
			}
			
		}catch(Exception e){  
			e.printStackTrace();
		}
				
		return handled;
	}

	@Override
	public void onLowMemory() {
		// The toast appears only in debuggable builds, but the texture caches are cleared in every
		// build.
		if (isDebuggable(getApplicationContext())) {
			showMessage("内存不足！");
		}		
		TextureCache.clearCaches();
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		SoundManager.pause();	
		gameView.pauseVideo();		
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		instance = this;
		super.onResume();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Sound resumes here only if the window already has focus; otherwise onWindowFocusChanged
		// resumes it when focus arrives.
		if (hasWindowFocus()) {
			SoundManager.resume();
		}		
		gameView.resumeVideo();		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		gameView.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			SoundManager.resume();
		} else {
			SoundManager.pause();
		}						
	}
	
	/**
	 * itemId goes to PurchaseClickListener; the dialog is shown later from the UI handler.
	 */
	private void showConfirmDialog(String txt, final String itemId) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认")
		    	.setCancelable(false)
		    	.setMessage(txt)
		    	.setPositiveButton("前进", new PurchaseClickListener(NovelGameActivity.this, itemId))
		    	.setNegativeButton("关闭", new ConfirmCloseClickListener(NovelGameActivity.this))
		    	.create();
		uiHandler.post(new ShowConfirmRunnable(this, builder));
	}
}
