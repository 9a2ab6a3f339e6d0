/*
 * A frame action that takes the last constructor argument as a page index and opens that page from
 * screen.pageKeys.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

/**
 * ログを文書表示に戻し、指定番号のページを開く。
 */
final class HelpEntryAction extends FrameAction {
	private HelpScreen screen;
	private final int index;

	HelpEntryAction(HelpScreen header, SceneView r, int i2, int i3) {
		super(r, 0);
		screen = header;
		index = i3;
	}

	@Override
	public void execute() {
		screen.textPanel.refreshItems();
		screen.listPanel.scrollEnabled = true;
		// An index outside pageKeys opens no page, but the panel refresh and re-enabled scrolling
		// above still happen.
		if(screen.pageKeys.size() > index && index >= 0){
			screen.showEntry((String)screen.pageKeys.get(index));
		}
	}
}
