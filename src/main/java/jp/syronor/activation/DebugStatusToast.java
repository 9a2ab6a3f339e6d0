/*
 * Runnable posted by checkDebugApp that shows one toast until toastShown is cleared, naming the
 * resolved mode and whether the debug app turned auth off (LISENCED) or not (normal).
 */
package jp.syronor.activation;

import android.widget.Toast;

final class DebugStatusToast
  implements Runnable
{
  private ActivationManager manager;
  
  DebugStatusToast(ActivationManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    String debugStatusMessage = "LISENCED";
    if(false == manager.debugAuthDisabled)
    {
      debugStatusMessage = "normal";
    }
    if(false == ActivationManager.toastShown)
    {
      String message = "デバッグ用アプリに接続します(" + ActivationManager.resolveMode().toString() + ":" +  debugStatusMessage + ")";
      Toast.makeText(ActivationManager.hostContext, message, Toast.LENGTH_SHORT).show();
    }
    ActivationManager.toastShown = true;
  }
}
