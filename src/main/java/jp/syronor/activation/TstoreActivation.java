/*
 * Runs the T store license check with ArmPlugin when this screen is created and acts on the
 * plugin's result in its callback. Success sets the shared ActivationManager flag and returns
 * control through ActivityNavigator. Any other result leaves the user at a non-cancelable dialog
 * whose only button sends the app to the background.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.b.arm.ArmPlugin;

/**
 * T store の認証: ARM の結果が 1 なら認証済みで呼び出し元へ、3 は更新の案内、それ以外は失敗ダイアログ
 */
public final class TstoreActivation extends Activity {
	ArmPlugin plugin;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = null;
		try {
			// The app id comes from the manifest meta-data key "appID". Any failure, including
			// missing meta-data, is only logged, and ArmPlugin then gets a null id.
			appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The callback reads the plugin field, which is assigned here before run() starts the
		// check.
		plugin = new ArmPlugin(this, appId, new Runnable() {
			public void run() {
				onArmResult(plugin.getResult());
			}
		});
		plugin.run();
	}

	final void onArmResult(int result) {
		if (result == 1) {
			ActivationManager.getInstance().tstoreActivated = true;
			ActivityNavigator.launchCaller(this);
		} else {
			// Example: result 3 shows dialog 3, the update notice; a result of 0 or 2 shows dialog
			// 20, the purchase failure.
			showDialog(result == 3 ? 3 : 20);
		}
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		// Every id other than 3 builds the failure dialog.
		return new AlertDialog.Builder(this)
				.setTitle(id == 3 ? "更新のお知らせ" : "認証失敗")
				.setCancelable(false)
				.setMessage(id == 3 ? "T storeアプリを最新版に更新してください。" : "T storeで購入が確認できませんでした。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityNavigator.sendToBackground(TstoreActivation.this);
					}
				})
				.create();
	}
}
