/*
 * Dialog fragment that shows the given message under a fixed title, with one OK button that ends
 * the whole process through ExitClickListener.
 */
package syronor.togabito;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

final class ErrorDialogFragment extends android.support.v4.app.DialogFragment {

	private String message;

	public ErrorDialogFragment(String message) {
		this.message = message;
	}

	@Override
	public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {

		// レイアウト指定
		View actionView = getActivity().getLayoutInflater()
				.inflate(android.R.layout.select_dialog_item, null, false);

		// ダイアログ生成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		builder.setMessage(message);

		// Pressing OK kills the process, so this dialog cannot be dismissed back into the app.
		builder.setPositiveButton(
				"OK",
				new ExitClickListener(this));

		builder.setView(actionView);

		// ダイアログ
		return builder.create();
	}

}
