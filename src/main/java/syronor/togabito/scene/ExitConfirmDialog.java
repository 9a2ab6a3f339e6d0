package syronor.togabito.scene;

import syronor.togabito.support.MessageScene;

final class ExitConfirmDialog extends MessageScene
{
    private TitleMenuScene screen;

    ExitConfirmDialog(TitleMenuScene screen, int i, String message) {
        super(60, message);
        this.screen = screen;
    }

    @Override
    public final void onConfirm()
    {
        // super.onConfirm runs first. killProcess on myPid then ends this app's own process,
        // so nothing after it runs.
        super.onConfirm();
        android.os.Process.killProcess( android.os.Process.myPid() );
    }

    @Override
    public final void detach()
    {
        this.screen.exitDialogShown = false;
        super.detach();
    }
}
