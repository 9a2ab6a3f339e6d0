/*
 * Lays out message text as one sprite per character and reveals the characters over frames.
 * layoutText turns the text and its inline tags into hidden character sprites, each with a wait
 * counted in frames. onFrame advances revealCount once per frame, toggles visibility against those
 * waits and runs the BounceAnimator. skipReveal, isRevealPending and canSkip compare revealCount
 * with the last character's wait.
 */
package syronor.togabito.support;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;
import syronor.togabito.TextTexture;
import syronor.togabito.TextureCache;

public final class MessageBox extends Sprite {
	private int revealCount, charSpeed, totalWait;
	private ArrayList chars = new ArrayList();
	private ArrayList waits = new ArrayList();
	private int color;
	private int defaultColor;
	private boolean hideText;
	private BounceAnimator shaker;
	private boolean quake;
	private int charCount;

	public MessageBox(int x, int y, Texture texture, int type) {
		super(172.0, 460.0, null, 51);
		this.defaultColor = Color.WHITE;
		this.shaker = new BounceAnimator();
		this.hideText = false;
		this.color = defaultColor;
		this.charCount = 0;


	}

	public final synchronized String layoutText(String text, boolean hide) {
		StringBuffer sb = new StringBuffer();
		this.charSpeed = SaveData.messageSpeed;
		if (!attached)
			Log.d("Message", "メッセージが未初期化です");
		Iterator c = chars.iterator();
		while (c.hasNext()) {
			Sprite charc = (Sprite) (c.next());
			charc.detach();
		}
		revealCount = 0;
		charCount = 0;

		chars.clear();
		waits.clear();
		hideText = false;
		color = defaultColor;
		quake = false;
		shaker.items.clear();
		totalWait = 0;
		int textLine = 0;

		String[] line = text.split("@n");
		for (int i = 0; i < line.length; i++) {
			String input = line[i];
			double lineLength = 0;
			for (int j = 0; j < input.length(); j++) {
				String input2 = input.substring(j, j + 1);


				// Tags have the form %xxy: a two-letter name followed by a one-character value
				if (input2.equals("%")) {
					// A tag needs three characters after the % on the same line, or substring
					// throws; the j += 3 below plus the loop step skips all four characters.
					String tag = input.substring(j + 1, j + 3);


					String settings = input.substring(j + 3, j + 4);
					if (tag.equals("ho") && FlagStore.getFlag(FlagScope.GLOBAL, 41)) {
						if (settings.equals("s"))
							hideText = true;
						else if (settings.equals("e"))
							hideText = false;
					} else if (tag.equals("co")) {
						if (settings.equals("0")) {
							color = Color.WHITE;
						} else if (settings.equals("1"))
							color = 0xffff0000;
						else if (settings.equals("e")) {
							color = defaultColor;
						}
					} else if (tag.equals("wt")) {
						try {
							// Adds the value × 30 frames to the previous character's wait and to
							// the running total, so a wt tag needs at least one character before
							// it. Example at speed 2 with ab%wt1c: a waits 0, b waits 2 and then
							// 32, and c waits 34.
							this.waits.set(this.waits.size() - 1,
									(Integer) (this.waits.get(this.waits.size() - 1)) + Integer.parseInt(settings) * 30);
							totalWait += Integer.parseInt(settings) * 30;
						} catch (NumberFormatException e) {
							Log.e("Togabito:Message", "WTタグの解釈失敗");
						}
					} else if (tag.equals("sp")) {
						if (settings.equals("e"))
							this.charSpeed = SaveData.messageSpeed;
						else {
							try {
								this.charSpeed = Integer.parseInt(settings);
							} catch (NumberFormatException e) {
								Log.e("Togabito:Message", "SPタグの解釈失敗");
							}
						}
					} else if (tag.equals("qu")) {
						if (settings.equals("e"))
							this.quake = false;
						else {
							try {
								int flag = Integer.parseInt(settings);
								if (flag == 0)
									this.quake = false;
								else
									this.quake = true;
							} catch (NumberFormatException e) {
								Log.e("Togabito:Message", "QUタグの解釈失敗");
							}
						}
					}
					j += 3;


				} else {
					if (hideText)
						input2 = "×";
					sb.append(input2);
					Sprite charc = TextureCache.drawText(x + lineLength, y + textLine * 35,
							this.type,
							input2, 30, color);
					Paint paint = null;
					if (charc.currentFrame() instanceof TextTexture) {
						paint = ((TextTexture) charc.currentFrame()).getPaint();
					}
					lineLength += (paint != null) ? paint.measureText(input2) : 30;
					charc.setVisible(false);
					chars.add(charc);
					waits.add(totalWait);
					// With hide set, totalWait grows only through wt tags, so the characters share
					// one wait and appear together.
					if (!hide)
						totalWait += charSpeed;
					parent.addChild(charc);
					if (quake)
						shaker.items.add(charc);
					charCount++;
				}
			}
			sb.append("\n");
			textLine++;

		}


		return sb.toString();
	}

	public final void setColor(int color) {
		this.defaultColor = color;
		this.color = defaultColor;
	}

	/**
	 * If the reveal is still running, jumps revealCount to the last character's wait and returns
	 * true; returns false when the reveal has finished or nothing is laid out.
	 */
	public final boolean skipReveal() {
		boolean finished;
		if (waits.size() > 0) {
			if (revealCount < (Integer) waits.get(waits.size() - 1)) {
				revealCount = (Integer) waits.get(waits.size() - 1);
				finished = true;
			} else
				finished = false;
		} else
			finished = false;

		return finished;
	}

	public final boolean isRevealPending() {
		boolean pending;
		if (waits.size() > 0) {
			pending = revealCount < (Integer) waits.get(waits.size() - 1);
		} else
			pending = false;

		return pending;
	}

	/**
	 * Stays true after the reveal ends, until revealCount passes an extra margin. Example: a last
	 * wait of 40, autoSpeed 1 and 10 characters give 40 + 30 + 0.5 × 2 × 10 = 80.
	 */
	public final boolean canSkip() {
		boolean skip;
		if (waits.size() > 0) {
			if (revealCount < (Integer) waits.get(waits.size() - 1))
				skip = true;
			else
				skip = revealCount < (Integer) waits.get(waits.size() - 1) + 30 + 0.5 * (SaveData.autoSpeed + 1) *
						charCount;
		} else
			skip = false;

		return skip;
	}

	public final ArrayList getChars() {
		return chars;
	}

	@Override
	public final void onFrame() {
		int currentWait = 0;
		int p;
		// Show every character whose wait time has been reached, hide the rest
		for (p = 0; p < chars.size() && revealCount >= currentWait && visible && revealCount >= 0; p++) {
			((Sprite) chars.get(p)).setVisible(true);
			// Character p is shown once revealCount reaches the wait of character p - 1. With
			// waits 0, 2, 4 and revealCount 0, the first two characters are visible. Nothing is
			// shown while the box itself is invisible.
			currentWait = (Integer) waits.get(p);

		}
		while (p < chars.size()) {

			((Sprite) chars.get(p++)).setVisible(false);

		}
		revealCount++;
		this.shaker.onFrame();
		super.onFrame();

	}

	@Override
	public final void detach() {
		for (Object aChildren : chars) {
			((Sprite) aChildren).detach();
		}
		chars.clear();
		super.detach();
	}
}
