package syronor.togabito.support;

/**
 * Which set of flags a flag number belongs to.
 */
public enum FlagScope {
	LOCAL, GLOBAL, ITEM
}
