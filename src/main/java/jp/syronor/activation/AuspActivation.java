/*
 * Activity that gates the app on license authorization and on its own signing certificate.
 * onCreate first reads a cached authorization flag and its expiry. Only when these are missing or
 * expired does it bind the authorization manager, clear its cache and request authorization, with
 * the result going to a callback that holds this activity; a failed bind shows dialog 123 instead.
 * The signature check then runs on every creation. markAuthenticated and isAuthenticated share one
 * preferences file, and onDestroy releases whatever onCreate bound.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.lanretix.market.alml.auth.AuthResultListener;
import com.lanretix.market.alml.auth.AuthorizeManager;

public class AuspActivation extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		handler = new Handler();
		
		// 認証済みかどうかをSharedPreferenceで取得して、認証要求するか決める
		if(!AuspActivation.isAuthenticated(this.getApplicationContext())) {
			int errorCode;
			
			// The manager is created only on this branch, so kddiAuth stays null while a cached
			// authorization is still valid; onDestroy relies on that null check.
			kddiAuth = new AuthorizeManager();
			// 1.bindメソッドを呼び出す
			errorCode = kddiAuth.bind(this);
			
			// bind に成功した場合
			if (errorCode == 0) {
				Log.v("AuspActivation", "bind成功、コード＝" + errorCode);
				
				// ローカルキャッシュをクリアする場合AuthorizeManager#clearLocalCache()を呼び出す
				kddiAuth.clearLocalCache(this);
				
				Toast
					.makeText(
						this,
						"認証を行います",
						Toast.LENGTH_LONG)
						.show();
				
				// 2.authorizeLicenseメソッドをコールして認証を要求する
				kddiAuth.authorizeLicense(getPackageName(), kddiCallback, "SYRONOR");
				
			} else {
				// Dialog 123 is the bind-failure message built in onCreateDialog below.
				Log.e("AuspActivation", "bind失敗、コード＝" + errorCode);
				
				showDialog(123);
			}
		}
		
		super.onCreate(savedInstanceState);
		
		// 署名チェック
		this.checkSignature();
	}
    
    /**
     * Compares the hex form of each signing certificate against a fixed fragment and ends the
     * process as soon as any certificate lacks it. contains is used, so the fragment may sit
     * anywhere in the string. Any exception, such as a missing package entry, is only printed and
     * the app keeps running.
     */
    private void checkSignature() {
        String isTamper = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            for (Signature signature : signatures) {
	     		 // toCharsString returns the certificate encoding as lowercase hex, which is why
	     		 // the fixed value is a hex fragment.
	     		 if (!signature.toCharsString().contains(isTamper)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 認証済みとして保存する
     */
    public static void markAuthenticated(Context context) {
    	// The file name and private mode must match isAuthenticated; renaming the file or either
    	// key in only one method makes every later check fail.
    	SharedPreferences preferences = context.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();

    	// 認証済みの状態
    	editor.putBoolean("KDDI_AUTH_OK", true);
    	// 認証切れの日付(30日後)
    	editor.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + (86400L * 30L * 1000L));

    	// commit writes synchronously, so an isAuthenticated call right afterwards already sees
    	// both values.
    	editor.commit();
    }
    
    /**
     * 認証済みかどうかを返却する
     */
    public static boolean isAuthenticated(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
    	
    	// 認証されているか
    	boolean isAuthOk = preferences.getBoolean("KDDI_AUTH_OK", false);
    	// 期限
    	long isExpired = preferences.getLong("KDDI_AUTH_EXPIRED", 0L);
    	
    	// Both conditions are needed. A missing expiry defaults to 0, which the current time
    	// always exceeds, so a flag without a stored expiry counts as unauthenticated. For
    	// example, if the flag is marked at time T, the result stays true until T + 2,592,000,000
    	// ms.
    	return isAuthOk && (System.currentTimeMillis() < isExpired);
    }
    
    // 画面遷移をナビゲーターに委ねる
    static void navigate(AuspActivation activation) {
    	// Static and package-private, so other classes in this package can trigger the screen
    	// change by passing the activity.
    	ActivityNavigator.launchCaller(activation);
    }
    
    Handler handler;
    private AuthorizeManager kddiAuth;
    /**
     * Built during instance initialisation with this activity, so it already exists when onCreate
     * passes it to authorizeLicense.
     */
    private final AuthResultListener kddiCallback = new AuthResultCallback(this);
    
	@Override
	protected void onDestroy() {
		// kddiAuth is null when onCreate skipped authorization; otherwise the binding is released
		// here, including after a failed bind.
		if (this.kddiAuth != null) this.kddiAuth.unbind();
		super.onDestroy();
	}
	
    @Override
    protected Dialog onCreateDialog(final int msgID) {
        // An id that matches no case leaves the message empty, but a dialog is still built.
        String message = "";

        // The ids are those passed to showDialog; in this class only 123 is raised, from a failed
        // bind in onCreate.
        switch (msgID) {
        case -99:
            message = "\u4e0d\u660e\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3001\u7aef\u672b\u306e\u518d\u8d77\u52d5\u306a\u3069\u3092\u8a66\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
            break;
        case -98:
            message = "au Market\u30a2\u30d7\u30ea\u306b\u63a5\u7d9a\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u4e0b\u3055\u3044\u3002";
            break;
        case -9:
            message = "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002au ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
            break;
        case -8:
            message = "\u4e0d\u660e\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3001\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002";
            break;
        case -7:
            message = "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u305f\u56de\u6570\u304c\u591a\u3059\u304e\u307e\u3059\u3001\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002";
            break;
        case -5:
            message = "\u73fe\u5728au Market\u30a2\u30d7\u30ea\u304c\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u4e2d\u3067\u3059\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002";
            break;
        case -4:
            message = "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002au ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
            break;
        case -3:
            message = "KDDI\u306e\u30b5\u30fc\u30d0\u30fc\u304c\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d\u3067\u3059\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002";
            break;
        case -2:
            message = "KDDI\u306e\u30b5\u30fc\u30d0\u30fc\u3068\u901a\u4fe1\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002";
            break;
        case -1:
            message = "\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u901a\u4fe1\u74b0\u5883\u3092\u78ba\u8a8d\u3057\u3066\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002";
            break;
        case 1:
            message = "au \u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u306e\u5165\u4f1a\u72b6\u614b\u304c\u78ba\u8a8d\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002";
            break;
        case 123:
            message = "\u30b5\u30fc\u30d3\u30b9\u3092bind\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002au Market\u30a2\u30d7\u30ea\u3092\u78ba\u8a8d\u3057\u3066\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002";
            break;
        case 125:
        	message = "au ID\u304c\u78ba\u8a8d\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u3001\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
        	break;
        default:
            break;
        }

        // Android keeps the dialog created for each id, so the message is fixed the first time
        // that id is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(AuspActivation.this);
        builder.setTitle("\u8a8d\u8a3c\u5931\u6557");
        // Back cannot dismiss the dialog, which leaves the OK button, handled by a
        // DialogButtonListener that holds this activity, as the only way out.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogButtonListener(this));
        AlertDialog dialog =  builder.create();

        return dialog;
    }

}
