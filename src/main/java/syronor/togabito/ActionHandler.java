package syronor.togabito;

public abstract class ActionHandler {

	public void onEvent(Stage stage) {
	}

	public void onFinish() {
	}
}
