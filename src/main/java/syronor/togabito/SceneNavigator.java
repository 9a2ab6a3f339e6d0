/*
 * Moves focus between registered sprites with arrow keys. addEntry stores a NavEntry per sprite,
 * propagateLinks fills in missing reverse links, and move follows the link for the pressed key,
 * either focusing another sprite or queuing a FrameAction on the parent's state. With nothing
 * focused, move starts at the sprite set by setNeighbor for that key, else at the fallback. The
 * focused sprite is outlined by a WindowFrame added to the parent; refresh keeps it aligned, and
 * clear or detach drop every entry and the frame.
 */
package syronor.togabito;

import syronor.togabito.support.WindowFrame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class SceneNavigator extends Sprite {

	/**
	 * Used only for iteration in propagateLinks; the map below answers lookups by sprite.
	 */
	private HashSet   entries  = new HashSet();
	private HashMap   entryMap = new HashMap();
	private TexturedSprite   current  = null;

	/**
	 * These four are entry points that move uses only while nothing is focused, one per arrow key.
	 */
	private TexturedSprite   leftNode;

	private TexturedSprite   rightNode;

	private TexturedSprite   upNode;

	private TexturedSprite   downNode;

	private TexturedSprite   fallback = null;

	/**
	 * Outline around the focused sprite; showFrame replaces it on every call.
	 */
	private WindowFrame view;

	/**
	 * Rebuilds the outline from scratch, so it picks up the sprite's current position and size.
	 */
	public final void showFrame() {
		if (current != null) {
			if (view != null) {
				view.detach();
			}
			// The size is the drawn size: width 100 at drawScaleX 1.5 gives a frame 150 wide.
			view = new WindowFrame(current.x, current.y, null, current.type + 1,
					(int) (current.width * current.drawScaleX),
					(int) (current.height * current.drawScaleY));
			// Without a parent the frame is built but never added to anything.
			if (parent != null) {
				parent.addChild(view);
			}
			view.setVisible(current.visible);
		}
	}

	public SceneNavigator() {
		super(0.0, 0.0, null, 0);
	}

	/**
	 * A non-null sprite that was never added is ignored; null clears the focus and removes the
	 * outline.
	 */
	public final void select(TexturedSprite target) {
		if (entryMap.containsKey(target)) {
			current = target;
			showFrame();
		} else if (target == null) {
			current = null;
			if (view != null) {
				view.detach();
			}
		}

	}

	/**
	 * 選択肢をナビゲータに追加します。
	 * 
	 * @param child
	 *            選択肢画像
	 * @param up
	 *            上を押すとフォーカスされる要素(選択肢画像またはオブジェクトまたはnull)。
	 *        オブジェクト指定の場合はFrameActionに対応。TexturedSpriteの場合はそれにフォーカスされます。
	 * @param down
	 *            下を押すとフォーカスされる要素(選択肢画像またはオブジェクトまたはnull)。
	 *        オブジェクト指定の場合はFrameActionに対応。TexturedSpriteの場合はそれにフォーカスされます。
	 * @param left
	 *            左を押すとフォーカスされる要素(選択肢画像またはオブジェクトまたはnull)。
	 *        オブジェクト指定の場合はFrameActionに対応。TexturedSpriteの場合はそれにフォーカスされます。
	 * @param right
	 *            右を押すとフォーカスされる要素(選択肢画像またはオブジェクトまたはnull)。
	 *        オブジェクト指定の場合はFrameActionに対応。TexturedSpriteの場合はそれにフォーカスされます。
	 */
	public final void addEntry(TexturedSprite child, Object up, Object down, Object left,
			Object right) {
		if (child != null) {
			NavEntry ne = new NavEntry(this, child, up, down, left, right);
			entries.add(ne);
			entryMap.put(child, ne);
		}
	}

	/**
	 * The child must already be registered by addEntry, because its entry is used without a null
	 * check; keys other than the four arrows change nothing.
	 */
	public final void setLink(TexturedSprite child, KeyAction key, Object node) {
		if (child != null) {
			NavEntry ne = ((NavEntry) entryMap.get(child));
			if (key == KeyAction.DOWNKEY) {
				ne.down = node;
			} else if (key == KeyAction.UPKEY) {
				ne.up = node;
			} else if (key == KeyAction.LEFTKEY) {
				ne.left = node;
			} else if (key == KeyAction.RIGHTKEY) {
				ne.right = node;
			}
		}
	}

	/**
	 * Both branches end by redrawing the outline whenever focus lands on a sprite.
	 */
	public final void move(KeyAction action) {
		// Only the entry point matching this key can apply, since action holds one value; any
		// other key, or a key with no entry point, falls to the fallback.
		if (current == null) {
			if (leftNode != null) {
				if (action == KeyAction.LEFTKEY) {
					current = leftNode;
				}
			}
			if (rightNode != null) {
				if (action == KeyAction.RIGHTKEY) {
					current = rightNode;
				}
			}
			if (upNode != null) {
				if (action == KeyAction.UPKEY) {
					current = upNode;
				}
			}
			if (downNode != null) {
				if (action == KeyAction.DOWNKEY) {
					current = downNode;
				}
			}
			if (current == null) {
				current = fallback;
			}
			// If the fallback is null as well, focus stays empty and no outline is drawn.
			if (current != null) {
				showFrame();
			}
		} else {
			// Here the focused sprite must be registered, because its entry is used without a null
			// check.
			Object target = null;
			switch (action) {
				case UPKEY:
					target = ((NavEntry) entryMap.get(current)).up;
					break;
				case DOWNKEY:
					target = ((NavEntry) entryMap.get(current)).down;
					break;
				case RIGHTKEY:
					target = ((NavEntry) entryMap.get(current)).right;
					break;
				case LEFTKEY:
					target = ((NavEntry) entryMap.get(current)).left;
					break;
				default:
					break;
			}
			// A sprite link moves the focus; a FrameAction link is queued on the parent's state
			// and leaves the focus in place; any other object is ignored.
			if (target != null) {
				if (target instanceof TexturedSprite) {
					current = (TexturedSprite) target;
					showFrame();
				} else if (target instanceof FrameAction) {
					this.parent.state.addFrameAction((FrameAction) target);
				}
			}
		}
	}

	/**
	 * Any key other than the four arrows sets the fallback instead.
	 */
	public final void setNeighbor(KeyAction action, TexturedSprite child) {
		switch (action) {
			case UPKEY:
				upNode = child;
				break;
			case DOWNKEY:
				downNode = child;
				break;
			case RIGHTKEY:
				rightNode = child;
				break;
			case LEFTKEY:
				leftNode = child;
				break;
			default:
				fallback = child;
				break;
		}
	}

	/**
	 * Moves the existing outline and copies the sprite's visibility but keeps the outline's size,
	 * so a resized sprite needs showFrame instead.
	 */
	public final void refresh() {
		if (current != null) {

			if (view != null) {
				view.setX(current.x);
				view.setY(current.y);
				view.setVisible(current.visible);
			}

		}
	}

	public final void setFallback(TexturedSprite node) {
		this.fallback = node;
	}

	/**
	 * Runs the focused sprite through override texture, onTap, onRelease and texture restore; each
	 * step checks current again, so if a callback clears the focus here, the remaining steps are
	 * skipped.
	 */
	public final void updateAll() {
		if (current != null) {
			current.applyOverrideTexture();
		}
		if (current != null) {
			current.onTap();
		}

		if (current != null) {
			current.onRelease();
		}
		if (current != null) {
			current.restoreTexture();
		}
	}

	public final TexturedSprite getCurrent() {
		return current;
	}

	/*
	 * エントリ中で接続し忘れている関係を補完します。
	 */
	public final void propagateLinks() {
		// For each link to a registered sprite, the target's opposite slot gets this entry's
		// sprite, but only if that slot is empty. For example, A.down = B with B.up null sets B.up
		// = A. If A.down and C.down both point at B, B.up takes whichever entry the set yields
		// first. Links to FrameActions or unregistered sprites are skipped.
		Iterator i = entries.iterator();
		while (i.hasNext()) {
			NavEntry entry = (NavEntry) i.next();
			if (entry.up != null) {
				if (entry.up instanceof TexturedSprite) {
					NavEntry upEntry = ((NavEntry) entryMap.get(entry.up));
					if (upEntry != null) {
						if (upEntry.down == null) {
							upEntry.down = entry.target;
						}
					}
				}
			}
			if (entry.down != null) {
				if (entry.down instanceof TexturedSprite) {
					NavEntry downEntry = ((NavEntry) entryMap.get(entry.down));
					if (downEntry != null) {
						if (downEntry.up == null) {
							downEntry.up = entry.target;
						}
					}
				}
			}
			if (entry.left != null) {
				if (entry.left instanceof TexturedSprite) {
					NavEntry leftEntry = ((NavEntry) entryMap.get(entry.left));
					if (leftEntry != null) {
						if (leftEntry.right == null) {
							leftEntry.right = entry.target;
						}
					}
				}
			}
			if (entry.right != null) {
				if (entry.right instanceof TexturedSprite) {
					NavEntry rightEntry = ((NavEntry) entryMap.get(entry.right));
					if (rightEntry != null) {
						if (rightEntry.left == null) {
							rightEntry.left = entry.target;
						}
					}
				}
			}
		}
	}

	/**
	 * Resets focus, links, entry points and fallback, and removes the outline from its parent.
	 */
	public final void clear() {
		entries.clear();
		entryMap.clear();
		current = null;
		fallback = null;
		leftNode = null;
		rightNode = null;
		upNode = null;
		downNode = null;
		if (view != null) {
			view.detach();
		}
		// Dropping the reference means a later select or showFrame won't detach the old outline
		// again.
		view = null;

	}

	@Override
	public final void detach() {
		// Clearing first removes the outline from the parent before this navigator itself is
		// detached.
		clear();
		super.detach();
	}
}
