/*
 * Activity for the Google route that runs the licence check and records the result in the
 * syronorPref preferences, where isLicensed reads it back. onCreate shows a non-cancellable
 * progress dialog and, when the signature is valid or the build is debuggable, starts
 * AsyncActivationTask; otherwise it records error 111 and takes the failure path.
 * startLicenseCheck hands checker and callback, both built by prepareCheck, to LicenseCheckTask,
 * and the outcome arrives in LicenseCallback. Success returns to the caller through
 * ActivityNavigator, while failure shows a dialog or, in Both mode, calls
 * ActivationManager.start() again.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

public final class GActivation extends Activity {
  /**
   * Both tasks are cancelled and dropped in onPause.
   */
  private AsyncTask serverCheckTask;
  AsyncTask localCheckTask;
  public ProgressDialog progressDialog;
  /**
   * Set by prepareCheck and still null if that failed, hence the null check in onDestroy.
   */
  com.a.a.b.g checker;
  com.a.a.b.k callback;
  
  // Kills the process when the APK is not signed with the expected certificate
  private void checkSignature()
  {
    String myKey = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
    try
    {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 
                                                            PackageManager.GET_SIGNATURES);
      // Each signature's character form must contain the fixed prefix; the first mismatch kills
      // this process at once, while an exception during the lookup is only printed and the
      // activity carries on.
      for (Signature signature : info.signatures) {
        String checkKey = signature.toCharsString();
        if(false == checkKey.contains(myKey))
        {
          android.os.Process.killProcess(android.os.Process.myPid());
          return;
        }
      }
      return;
    } catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stores an encoded FALSE; commit writes synchronously, so a following isLicensed call sees it.
   */
  public static final synchronized void markUnlicensed(Context context) {
    SharedPreferences.Editor localEditor = context.getSharedPreferences("syronorPref", 0).edit();
    localEditor.putString("GOOGLE_ACTIVATION_IS_OK", ActivationUtils.encode("FALSE"));
    localEditor.commit();
  }

  // Builds the licence callback and the checker, using the manifest key when present
  final void prepareCheck()
  {
    try
    {
      this.callback = new LicenseCallback(this);
      String publicKey;
      try
      {
        // The manifest meta-data key takes precedence; the embedded key is used when that key is
        // missing or empty, or when the lookup throws, as it does when the app has no meta-data
        // bundle.
        publicKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                                       .getString("android.publickey");
        if (publicKey == null || "".equals(publicKey)) {
          publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";
        }
      } catch (Exception e)
      {
        publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";
      }
      this.checker = new com.a.a.b.g(this, new com.a.a.b.n(), publicKey);
    } catch (Exception e)
    {
      // A failure here leaves checker and possibly callback unset, and LicenseCheckTask needs
      // both.
      Log.e("GActivation", "PrepareCheck" + e.toString());
    }
  }

  /**
   * A missing key defaults to TRUE, so before any check has stored a result this reports licensed.
   */
  public static final synchronized boolean isLicensed(Context context) {
    SharedPreferences localSharedPreferences = 
        context.getSharedPreferences(
                                     "syronorPref", android.content.Context.MODE_PRIVATE);
    return ActivationUtils.decode(localSharedPreferences.getString("GOOGLE_ACTIVATION_IS_OK", "TRUE")).equals("TRUE");
  }

  /**
   * Always returns 0.
   */
  static final synchronized long markLicensed(Context context) {
    SharedPreferences.Editor localEditor = context.getSharedPreferences(
                                                                             "syronorPref", android.content.Context.MODE_PRIVATE).edit();
    localEditor.putString("GOOGLE_ACTIVATION_IS_OK", ActivationUtils.encode("TRUE"));
    localEditor.commit();
    Log.e("認証", "認証に成功したのでセーブを保存");
    long l = 0L;
    return l;
  }

  final void returnToCaller() {
    ActivityNavigator.launchCaller(this);
  }

  /**
   * Runs the check off the UI thread; prepareCheck must already have set checker and callback.
   */
  final void startLicenseCheck() {
    this.localCheckTask = new LicenseCheckTask(this);
    this.localCheckTask.execute(new Void[] { null });
  }
  
  @Override
  public final boolean dispatchKeyEvent(KeyEvent event)
  {
    // Back on press moves the task to the back and returns false, and its release is consumed as
    // handled; Back never reaches super, so it cannot finish the activity in the middle of a
    // check.
    boolean result = true;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        moveTaskToBack(true);
        result = false;
      }
    }
    else
    {
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }

  /**
   * In Both mode a failure calls ActivationManager.start() again instead of showing the unlicensed
   * dialog.
   */
  public final void showFailureDialog() {
    ActivationMode localActivationMode3 = ActivationManager.getMode();
    ActivationMode localActivationMode4 = ActivationMode.Both;
    if (localActivationMode3 == localActivationMode4) {
      ActivationManager.getInstance().start();
    } else {
      showDialog(0);
    }
  }
  /**
   * Decides from the stored flag: a stored TRUE, or no record at all, counts as licensed and
   * returns to the caller; otherwise FALSE is stored and the failure path runs.
   */
  public final void runLicenseCheck()
  {
    if (isLicensed(getApplicationContext())) {
      markLicensed(this);
      ActivityNavigator.launchCaller(this);
    }
    else {
      markUnlicensed(this);
      showFailureDialog();
    }
  }

  @Override
  protected final Dialog onCreateDialog(int paramInt) {
    AlertDialog localAlertDialog = null;
    // Only id 0 yields a dialog. The cases below it have no break, so id 1 runs both launchCaller
    // calls and then showFailureDialog, and ids 1 to 3 return null.
    switch (paramInt) {
    case 0:
      localAlertDialog = new AlertDialog.Builder(this)
                               .setTitle(pay.syronor.togabito.R.string.ka_failed)
                               .setMessage(pay.syronor.togabito.R.string.ka_unlicensed_dialog_body)
                               .setPositiveButton(
                                                  pay.syronor.togabito.R.string.ka_mail_button,
                                                  new UnlicensedMailClickListener(
                                                                               this))
                               .setNegativeButton(
                                                  pay.syronor.togabito.R.string.ka_quit_button,
                                                  new UnlicensedQuitClickListener(
                                                                               this))
                               .setCancelable(false).create();
      break;
    case 1:
      ActivityNavigator.launchCaller(this);
    case 2:
      ActivityNavigator.launchCaller(this);
    case 3:
      showFailureDialog();
    }
    return localAlertDialog;
  }

  @Override
  protected final void onDestroy() {
    if (this.checker != null) {
      this.checker.a();
    }
    super.onDestroy();
  }

  @Override
  protected final void onPause() {
    if (this.localCheckTask != null) {
      // cancel(isFinishing()) interrupts a running task only when the activity is going away; the
      // references are dropped either way.
      this.localCheckTask.cancel(isFinishing());
    }
    this.localCheckTask = null;
    if (this.serverCheckTask != null) {
      this.serverCheckTask.cancel(isFinishing());
    }
    this.serverCheckTask = null;
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    super.onPause();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    new Handler();
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setTitle("License Check");
    this.progressDialog.setMessage(getString(pay.syronor.togabito.R.string.ka_licensing));
    this.progressDialog.setIndeterminate(false);
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    // The start-up toast is skipped in Both mode.
    if (ActivationManager.getMode() != ActivationMode.Both) {
      Toast.makeText(this, "Now starting app...", Toast.LENGTH_SHORT).show();
    }
    // A debuggable build passes even with a wrong signature, so development builds still reach the
    // server check.
    if ((ActivationUtils.isSignatureValid(this) == true) || (ActivationUtils.isDebugBuild(getApplicationContext()) == true)) {
      Log.v("GActivation", "署名は問題ないです。" + (ActivationUtils.isDebugBuild(getApplicationContext()) ? "デバッグモードで起動中。" : ""));
      this.serverCheckTask = new AsyncActivationTask(this);
      this.serverCheckTask.execute(new Void[] { null });
    } else {
      Log.w("GActivation", "署名が間違っています！！！！");
      // Recorded for sendErrorMail, which lists each pending error as its code and message.
      ActivationNotice localActivationNotice = new ActivationNotice().fromGoogle().setCode(111).setMessage("署名エラー");
      ActivationManager.addError(localActivationNotice);
      showFailureDialog();
    }
    // Runs after the task has started and ignores the debug flag, so a wrong certificate ends the
    // process even in a debuggable build.
    checkSignature();
  }
}
