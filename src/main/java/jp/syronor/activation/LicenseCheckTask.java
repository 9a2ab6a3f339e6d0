/*
 * Calls checker.a(callback) on an AsyncTask worker thread; the outcome reaches GActivation through
 * LicenseCallback, not through the task's null result.
 */
package jp.syronor.activation;

import android.os.AsyncTask;

final class LicenseCheckTask extends AsyncTask
{
  private GActivation owner;
  
  LicenseCheckTask(GActivation owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected final Object doInBackground(Object[] objects) {
    owner.checker.a(owner.callback);
    return null;
  }
}
