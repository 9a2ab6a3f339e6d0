package syronor.togabito.scene;

/**
 * Sound cues asked of SoundManager.playSound: START is a one-shot effect, DEAD_LIST and TITLE
 * are looping music.
 */
public enum Sounds {
	START, DEAD_LIST, TITLE
}
