/*
 * Test screen for in-app billing: a first screen with a logo and one button leads to a second
 * screen of purchase, update-check and item-info buttons. In onClick, each button's tag string
 * selects either a payment checker call or the item-info request. The checker is built in onCreate
 * for the running API level and reports back through onItemsReceived, onError and showDialog.
 * Results wait in pending fields, and showPendingMessages shows at most one per call, so the rest
 * need later calls such as onFinished. The last download data string is kept in shared preferences
 * under "DLDATA" and handed to the checker as its known item list.
 */
package syronor.sample.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import syronor.sample.pac.inapp.BillingPrefs;
import syronor.sample.pac.net.BillingRequest;

import pay.kemco.togabito.R;

public class BillingTestActivity extends Activity implements View.OnClickListener{

		private LinearLayout mainLayout;
		private LinearLayout itemLayout;
		private TextView statusText;
		
		/**
		 * Builds a wrap-content button whose tag holds the numeric string that onClick parses,
		 * with this activity as its click listener.
		 */
		private Button makeButton(String text, String tag) {
			Button button = new Button(this);
			button.setText(text);
			button.setTag(tag);
			button.setOnClickListener(this);
			button.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return button;
		}

			private SharedPreferences prefs;
			private SharedPreferences.Editor prefsEditor;

			/**
			 * Download data string read from preferences in onCreate; onItemsReceived compares the
			 * server's first data field against it.
			 */
			private String savedData;
			
			/**
			 * Messages awaiting display: zero or empty means nothing is pending, and
			 * showPendingMessages resets each one once it is shown.
			 */
			private int pendingPoints = 0;
			private String pendingDlData = "";
			private String pendingItemNames = "";
			// Контролер покупок
			private PaymentChecker checker;
			// Получение данных об объектах
			private BillingRequest itemTask;

			/**
			 * Priority order is points, then download data, then item names, and only the field
			 * shown is cleared. For example, with 5 points and item names pending, the first call
			 * shows the points and a second call shows the names.
			 */
			private void showPendingMessages() {
				if (pendingPoints != 0) {
					showDialog("購入", pendingPoints + "Point入手しました");
					pendingPoints = 0;
				} else if (!pendingDlData.equals("")) {
					showDialog("DLデータが更新されました", pendingDlData);
					pendingDlData = "";
				} else if (!pendingItemNames.equals("")) {
					showDialog("課金アイテムを入手しました", pendingItemNames);
					pendingItemNames = "";
				}
			}

			// показываем следующее сообщение
			public final void onFinished() {
				showPendingMessages();
			}

			// получены данные об элементах
			protected final void onItemsReceived(int points, String[] items, String item1, String[] items2) {
				pendingPoints = points;
				// Download entries are listed only when the data string differs from the value
				// loaded in onCreate.
				if (!item1.equals(savedData)) {
					for (int i = 1; i < items.length; i++) {
						if (pendingDlData.equals("")) {
							pendingDlData = items[i];
						} else {
							pendingDlData = pendingDlData + "," + items[i];
						}
					}
				}
				for (int i = 1; i < items2.length; i++) {
					if (pendingItemNames.equals("")) {
						pendingItemNames = items2[i];
					} else {
						pendingItemNames = pendingItemNames + "," + items2[i];
					}
				}
				showPendingMessages();
				// commit writes the new data string synchronously, so the next onCreate reads it
				// as savedData.
				prefsEditor.putString("DLDATA", item1);
				prefsEditor.commit();
			}

			// ошибка
			public final void onError(String error) {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}

			private AlertDialog dialog;
			/**
			 * Replaces the stored reference to any earlier dialog without dismissing it. The new
			 * dialog ignores back and search through BackKeyFilter, and the field keeps the latest
			 * dialog for onStop.
			 */
			public	final void showDialog(String title, String text){
				if(dialog != null){
					dialog = null;
				}
				AlertDialog.Builder dialog_build = new AlertDialog.Builder(this);
				dialog_build.setTitle(title);
				dialog_build.setMessage(text);
				dialog_build.setOnKeyListener(new BackKeyFilter(this));
				dialog_build.setNeutralButton("OK",new ShowNextMessageListener(this));
				dialog = dialog_build.create();
				dialog.show();
			}

			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Request code 0 is the one the checkers use to start the billing activity. An
				// extra "RESPONS" equal to "RESULT" triggers a second server check; any other
				// value goes to failWith, and a missing intent is reported as "NULL".
				switch (requestCode) {
					case 0:
						if (data != null) {
							String response = data.getStringExtra("RESPONS");
							if (response.equals("RESULT")) {
								// покупка завершена, повторно проверяем данные на сервере
								checker.checkPayment();
							} else {
								checker.failWith(response);
							}
						} else {
							checker.failWith("NULL");
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onClick(View view) {
				Log.i("BillingTestActivity", "onClick");

				// Tags 0, 2, 3 and 4 start billing with a fixed item id, 1 with an empty id, 5
				// requests item info and 6 switches to the item screen.
				switch (Integer.parseInt((String) view.getTag())) {
					case 0:
						Log.i("BillingTestActivity","onClick - case 0");
						// начинаем покупку контента с Itemid
						checker.startBilling("var3_item_02");
						break;
					case 1:
						// проверка обновлений без itemId
						checker.startBilling("");
						break;
					case 2:
						// покупка по itemId
						checker.startBilling("test00point01");
						break;
					case 3:
						// покупка по itemId
						checker.startBilling("test00item01");
						break;
					case 4:
						// покупка по itemId
						checker.startBilling("test00item02");
						break;
					case 5:
						// Получаем данные об объектах
						itemTask.start();
						break;
					case 6:
						setContentView(itemLayout);
						break;
					default:
						break;
				}
			}


			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// requestWindowFeature has to run before the first setContentView, which comes
				// further down.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				getWindow().setFormat(PixelFormat.TRANSLUCENT);

				// первый экран
				mainLayout = new LinearLayout(this);
				mainLayout.setBackgroundColor(android.graphics.Color.WHITE);
				mainLayout.setOrientation(LinearLayout.VERTICAL);

				ImageView logo = new ImageView(this) ;
				logo.setImageResource(R.drawable.syronor);
				mainLayout.addView(logo);

				// меняем экран
				mainLayout.addView(makeButton("次の画面へ", "6"));

				itemLayout = new LinearLayout(this);
				itemLayout.setBackgroundColor(android.graphics.Color.WHITE);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				
				// mainLayout is shown first; itemLayout is filled afterwards and only displayed by
				// the button tagged 6.
				setContentView(mainLayout);


				// покупка контента
				itemLayout.addView(makeButton("test_item002", "0"));
				itemLayout.addView(makeButton("test00point01", "2"));
				itemLayout.addView(makeButton("test00item01", "3"));
				itemLayout.addView(makeButton("test00item02", "4"));
				itemLayout.addView(makeButton("更新開始", "1"));

				itemLayout.addView(makeButton("アイテムコード取得", "5"));
				
				// показываем UUID
				String packageName = this.getPackageName();
				// The UUID shown here is the same value the checkers send to the server as u_id.
				String id = new BillingPrefs(this, packageName).getUuid();
				statusText = new TextView(this);
				statusText.setText(id);

				// add status text view
				itemLayout.addView(statusText);
				prefs = getSharedPreferences(packageName, MODE_PRIVATE);
				prefsEditor = prefs.edit();
				savedData = prefs.getString("DLDATA", "");

				// API8以上はBillingV3を使う
				if (Build.VERSION.SDK_INT > 7) {
					// Both checkers receive savedData as their starting item list, so an unchanged
					// server reply counts as no update.
					checker = new BillingV3Controller(this, this, savedData);
				} else {
					checker = new LegacyBillingController(this, this, savedData);
				}

				itemTask = new ItemInfoTask(this, this);
			}

			@Override
			protected void onDestroy() {
				super.onDestroy();
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					new AlertDialog.Builder(this)
					.setMessage("終了しますか？")
					.setPositiveButton("Yes", new ExitConfirmListener(this))
					.setNegativeButton("No", new CancelListener(this))
					.show();
					handled = true;
				}
			  return handled;
			}

	    @Override
	    protected void onResume() {
	        super.onResume();
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
			// The dialog is dismissed only when the activity is finishing, but the reference is
			// dropped in either case.
			if(dialog != null){
				if (isFinishing()) dialog.dismiss();
				dialog = null;
			}
	    }

}
