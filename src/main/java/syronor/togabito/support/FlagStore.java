/*
 * Holds game flags and numbers in one lazily created instance, which the static methods use.
 * Boolean flags live in three maps chosen by FlagScope, integer values live in numbers, and string
 * flags are kept as a set of ids per string. clearAll empties all five maps but keeps the
 * instance.
 */
package syronor.togabito.support;

import java.util.HashMap;

public final class FlagStore {
	private static FlagStore instance = null;
	HashMap<Integer, Boolean> localFlags = new HashMap<Integer, Boolean>();
	HashMap<Integer, Boolean> globalFlags = new HashMap<Integer, Boolean>();
	private HashMap itemFlags = new HashMap();
	private HashMap numbers = new HashMap();
	HashMap<String, HashMap<Integer, Boolean>> stringFlags = new HashMap<String, HashMap<Integer, Boolean>>();

	private FlagStore() {
	}

	/**
	 * The stored value is unboxed directly, so reading an id that was never given to setNumber
	 * throws a NullPointerException.
	 */
	public static int getNumber(int i) {
		return ((Integer) getInstance().numbers.get(i)).intValue();
	}

	public static void setNumber(int i, int value) {
		getInstance().numbers.put(i, value);
	}

	public final static FlagStore getInstance() {
		FlagStore flagSet;
		if (FlagStore.instance != null) {
			flagSet = FlagStore.instance;
		} else {
			flagSet = new FlagStore();
			FlagStore.instance = flagSet;
		}
		return flagSet;
	}

	/**
	 * Only presence matters here: hasStringFlag checks containsKey, so the stored true is never
	 * read.
	 */
	public static void setStringFlag(String string, int id) {
		FlagStore instance = getInstance();
		if (!instance.stringFlags.containsKey(string)) {
			instance.stringFlags.put(string, new HashMap());
		}
		((HashMap) instance.stringFlags.get(string)).put(id, true);
	}

	public static void setFlag(FlagScope scope, int flagId, boolean state) {
		switch (scope) {
		case LOCAL:
			getInstance().localFlags.put(flagId, state);
			break;
		case GLOBAL:
			getInstance().globalFlags.put(flagId, state);
			break;
		case ITEM:
			getInstance().itemFlags.put(flagId, state);
			break;
		default:
			break;
		}

	}

	/**
	 * An id missing from the chosen map reads as false, and so does a scope other than LOCAL,
	 * GLOBAL or ITEM.
	 */
	public static boolean getFlag(FlagScope scope, Integer flagId) {
		boolean state = false;
		switch (scope) {
		case LOCAL:
			if (getInstance().localFlags.containsKey(flagId)) {
				state = (Boolean) getInstance().localFlags.get(flagId);
			}
			break;
		case GLOBAL:
			if (getInstance().globalFlags.containsKey(flagId)) {
				state = (Boolean) getInstance().globalFlags.get(flagId);
			}
			break;
		case ITEM:
			if (getInstance().itemFlags.containsKey(flagId)) {
				state = (Boolean) getInstance().itemFlags.get(flagId);
			}
			break;
		}

		return state;
	}

	public static void clearAll() {
		getInstance().localFlags.clear();
		getInstance().globalFlags.clear();
		getInstance().itemFlags.clear();
		getInstance().numbers.clear();
		getInstance().stringFlags.clear();
	}

	/**
	 * Reading has a side effect: an unseen string gets an empty id map, so that key then exists in
	 * stringFlags.
	 */
	public static boolean hasStringFlag(String string, int id) {
		FlagStore instance = getInstance();
		if (!instance.stringFlags.containsKey(string)) {
			instance.stringFlags.put(string, new HashMap());
		}
		return ((HashMap) instance.stringFlags.get(string)).containsKey(id);
	}
}
