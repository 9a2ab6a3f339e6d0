/*
 * Shows a two-button modal dialog over a dimming layer, laid out from the scene's position. Layers
 * are offset from type: the black layer at type - 1, the dialog image at type, the wrapped text at
 * type + 1, and the buttons and wobbling image at type + 2. The stage state's navigator links each
 * button to the other, falls back to the secondary button and sends the left key to the primary
 * one. Both buttons close the scene through detach, the primary one by way of onConfirm.
 */
package syronor.togabito.support;

import android.graphics.Color;

import java.util.Objects;

import syronor.togabito.SceneView;
import syronor.togabito.KeyAction;
import syronor.togabito.SceneNavigator;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;

/**
 * Modal two-button message overlay. onAttach builds its children and turns off scene handling;
 * detach removes them and queues a ReturnAction that restores input.
 */
public class MessageScene extends Sprite {
	private TexturedSprite primaryButton;
	/**
	 * Package-visible so ReturnAction can remove it, since detach leaves this layer and the
	 * navigator in place until that action runs.
	 */
	TexturedSprite fade;
	private TexturedSprite secondaryButton;
	private Sprite background;
	private Sprite dialog;
	private Sprite character;
	private String text;

	private MessageScene(double x, double y, Texture texture, int type, String text) {
		super(x, y, null, type);
		this.text = text;
	}

	/**
	 * The default position (160, 80) puts the buttons at (240, 320) and (560, 320) and places the
	 * 640 by 240 text area at (160, 80).
	 */
	public MessageScene(int type, String text) {
		this(160, 80, null, type, text);
	}

	/**
	 * Not final, so a subclass can add its own confirm step; the default just closes the scene.
	 */
	public void onConfirm() {

		detach();

	}

	@Override
	public final synchronized void onAttach(Stage stage) {
		SceneNavigator inputActionHandler = stage.getState().getInputState();
		this.primaryButton = new PrimaryButton(this, this.x + 160 - 80, this.y + 320 - 80, TextureCache
				.loadImage("b02_off"), type + 2);
		stage.addChild(this.primaryButton);
		this.primaryButton.setOverrideTexture(TextureCache.loadImage("b02_on"));
		this.primaryButton.enabled = true;
		this.secondaryButton = new SecondaryButton(this, this.x + 480 - 80, this.y + 320 - 80, TextureCache
				.loadImage("b03_off"), type + 2);
		stage.addChild(this.secondaryButton);
		secondaryButton.setOverrideTexture(TextureCache.loadImage("b03_on"));
		this.secondaryButton.enabled = true;
		inputActionHandler.addEntry(this.primaryButton, null, null, this.secondaryButton, this.secondaryButton);
		inputActionHandler.addEntry(this.secondaryButton, null, null, this.primaryButton, this.primaryButton);
		inputActionHandler.setFallback(this.secondaryButton);
		inputActionHandler.setNeighbor(KeyAction.LEFTKEY, this.primaryButton);
		stage.addChild(inputActionHandler);
		this.background = TextureCache.drawWrappedText((int) this.x, (int) this.y, type + 1, text, 32, Color.WHITE, 640,
				240, true);
		stage.addChild(this.background);
		// Drawn half-size and rotated 180 degrees, anchored at the bottom-right corner of the text
		// sprite.
		this.character = new WobbleSprite(this, background.x + background.width, background.y + background.height,
				TextureCache
						.loadImage("a01"), type + 2);
		character.drawScaleX = 0.5;
		character.drawScaleY = 0.5;
		character.angle = 180;
		stage.addChild(character);
		this.dialog = new Sprite(this.x, this.y, TextureCache.loadImage("dialog"), type);
		this.dialog.drawScaleX = 4.0 / 3.0;
		this.dialog.drawScaleY = 4.0 / 3.0;
		stage.addChild(dialog);
		// Scaled 60 times for both drawing and scaleX/scaleY from the origin, at 0.7 opacity.
		fade = new TexturedSprite(0.0, 0.0, TextureCache.loadImage("black"), type - 1);
		this.fade.enabled = true;
		this.fade.drawScaleX = 60.0;
		this.fade.drawScaleY = 60.0;
		this.fade.scaleX = 60.0;
		this.fade.scaleY = 60.0;
		this.fade.setOpacity(0.7f);
		stage.addChild(fade);
		stage.getState().scenesEnabled = false;
		super.onAttach(stage);
	}

	@Override
	public void detach() {

		this.primaryButton.detach();

		this.secondaryButton.detach();

		this.background.detach();

		this.dialog.detach();

		this.character.detach();

		SceneView state = this.parent.getState();

		// Input and scene handling are restored by a queued action
		state.addFrameAction(new ReturnAction(this, Objects.requireNonNull(state), 0));

		super.detach();
	}
}
