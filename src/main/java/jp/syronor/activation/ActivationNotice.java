package jp.syronor.activation;

/**
 * One activation error: its code and message go into the failure dialog and the error mail.
 */
public final class ActivationNotice {
	int code;
	String title;
	String message;
	boolean visible;

	public final ActivationNotice setCode(int code) {
		this.code = code;
		return this;
	}

	public final ActivationNotice setTitle(String title) {
		this.title = title;
		return this;
	}

	public final ActivationNotice setMessage(String message) {
		this.message = message;
		return this;
	}

	// visible notices show their message in the failure dialog
	public final ActivationNotice setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public final ActivationNotice markError() {
		return setVisible(true);
	}

	public final ActivationNotice fromGoogle() {
		return setTitle("Google");
	}
}
