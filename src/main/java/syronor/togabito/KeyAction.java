package syronor.togabito;

/**
 * Direction keys as handed to the stages' onKey.
 */
public enum KeyAction {
	UPKEY, DOWNKEY, LEFTKEY, RIGHTKEY
}
