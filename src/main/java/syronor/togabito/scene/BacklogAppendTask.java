package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

/* FrameAction used to append the last message to the backlog. */
final class BacklogAppendTask extends FrameAction {
	private ScriptScene owner;
	private final String text;
	
	BacklogAppendTask(ScriptScene owner, SceneView engine, int z, String text) {
		super(engine,0);
		this.owner = owner;
		this.text = text;
	}
	
	/* append last message to backlog */
	public final void execute() {
		/* show message and get its text */
		String msg;
		if (owner.autoMode == SkipMode.SKIP) msg = owner.messageWindow.layoutText(text,true);
		else msg = owner.messageWindow.layoutText(text,false);
		
		/* prepend pending message text */
		if (!owner.speakerName.equals("")) msg = owner.speakerName+"\n"+msg;
		else owner.nameColor = -1;
		
		/* create message entry and limit max size */
		owner.backlogEntries.addLast(msg);
		owner.backlogColors.add(owner.nameColor);
		// Both lists grow and shrink together, so indices stay paired; capped at 50 entries.
		if (owner.backlogEntries.size() > 50) {
			owner.backlogEntries.removeFirst();
			owner.backlogColors.removeFirst();
		}
		// Cleared so the next append does not repeat it.
		owner.speakerName = "";
		if (owner.uiState != UiState.HIDE) owner.messageWindow.setVisible(true);
	}
}
