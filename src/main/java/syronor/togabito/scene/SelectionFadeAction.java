/*
 * Fades the chosen button and its paired sprite over 30 steps, setting both to an opacity of
 * remaining/30 (remaining 15 gives 0.5).
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;

/** 選ばれた選択肢をフェードアウトさせてから消す */
final class SelectionFadeAction extends TimedTask {
	/**
	 * @uml.property  name="target"
	 * @uml.associationEnd  
	 */
	private final Sprite target;
	private SelectionButton button;
	
	public SelectionFadeAction(SelectionButton _slb, ScriptScene scene, int _conf, Sprite _target) {
		super(scene, 30);
		this.button = _slb;
		this.target = _target;
	}

	@Override
	protected void update() {
		// On the last step both sprites are detached and the references are nulled, so the opacity
		// lines below are skipped.
		if(remaining == 1){
			button.detach();
			button.activeButton = null;
			target.detach();
			button.activeSprite = null;
		}
		if(button.activeButton != null)button.activeButton.setOpacity(remaining / 30.0f);
		if(button.activeSprite != null)button.activeSprite.setOpacity(remaining / 30.0f);
	}
}
