/*
 * Receives the checker's three outcomes and drives GActivation from them. a records the app as
 * unlicensed and takes the failure path. a(p) copies p.f into ActivationManager.checkResult,
 * records the app as licensed and returns to the caller. b dismisses the progress dialog and lets
 * runLicenseCheck decide from the stored flag. Each does nothing once the activity is finishing.
 */
package jp.syronor.activation;

final class LicenseCallback
  implements com.a.a.b.k
{
  private GActivation owner;
  
  LicenseCallback(GActivation owner)
  {
    this.owner = owner;
  }
  
  // Licence check failed
  @Override
  public final void a()
  {
    // The finishing check keeps a late result from touching a dialog or activity that is being
    // torn down.
    if (!this.owner.isFinishing())
    {
      this.owner.progressDialog.dismiss();
      GActivation.markUnlicensed(ActivationManager.getHostContext());
      this.owner.showFailureDialog();
    }
  }
  
  // Licence check succeeded
  @Override
  public final void a(com.a.a.b.p paramp)
  {
    if (!this.owner.isFinishing())
    {
      if (paramp != null) {
        ActivationManager.checkResult = paramp.f;
      }
      this.owner.progressDialog.dismiss();
      // markLicensed is skipped before init, because getHostContext would throw on a null context.
      if (ActivationManager.isInitialized()) {
        GActivation.markLicensed(ActivationManager.getHostContext());
      }
      this.owner.returnToCaller();
    }
  }
  
  // Check could not complete; fall back to the stored result
  @Override
  public final void b()
  {
    if (!this.owner.isFinishing())
    {
      this.owner.progressDialog.dismiss();
      this.owner.runLicenseCheck();
    }
  }
}
