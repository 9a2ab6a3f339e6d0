/*
 * Takes the user out of an activation activity, either back to the activity class that called init
 * or into the background. Both paths clear toastShown, so the next debug check may show its toast
 * again.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class ActivityNavigator
{
  public ActivityNavigator(ActivationManager manager) {}
  
  protected static void launchCaller(Activity currentActivity)
  {
    ActivationManager.toastShown = false;
    if (ActivationManager.isInitialized() == true)
    {
      // Relaunches by class taken from the init context, so a new instance of the caller starts
      // while the current activity finishes; without init, the task only moves to the back.
      Intent intent = new Intent(currentActivity, ActivationManager.activityContext.getClass());
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      currentActivity.startActivity(intent);
      currentActivity.finish();
    }
    else
    {
      Log.e("SyronorContainer", "呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、またinitされているか確認してください。");
      currentActivity.moveTaskToBack(true);
    }
  }
  
  protected static void sendToBackground(Activity currentActivity)
  {
    ActivationManager.toastShown = false;
    currentActivity.moveTaskToBack(true);
  }
}
