/*
 * Entry screen that checks activation each time it comes to the foreground. On resume it installs
 * a CrashLogHandler as the default uncaught exception handler and initialises the
 * ActivationManager singleton in Disabled mode. It then either starts activation or, once
 * activated, opens DownloadActivity. Pausing or pressing back finishes it, so the screen does not
 * stay open behind the next one.
 */
package syronor.togabito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import jp.syronor.activation.ActivationManager;
import jp.syronor.activation.ActivationMode;

/**
 * Activity（Androidアプリケーションの画面）。<br />
 * 認証画面を扱う。
 *
 */
public class SyronorAuthActivity extends Activity {
    
 private ActivationManager authManager;

   /**
    * Back key down finishes the screen; other back actions return true, so they are consumed and
    * not handled again; all other keys go to the default dispatch.
    */
   @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                // バックキーが押された。
                finish();
            }else{
                // バックキーのその他のアクション。
                ret = true;
            }
            
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Set again on every resume, replacing whatever default handler was installed before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

        //SyronorAuthActivity の認証
        authManager = ActivationManager.getInstance();
        authManager.init( this, ActivationMode.Disabled );        
        getPreferences(Context.MODE_PRIVATE);
        if( ! authManager.isActivated() ){
            //認証に進む
              Log.d("SyronorAuthActivity","認証開始します");
              authManager.start();
        }else{
            startActivity( new Intent( this, DownloadActivity.class ) );
        }
    }

}
