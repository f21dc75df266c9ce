/*
 * Lists the kinds of user action, each with a numeric id. Lookup by id or by constant name falls
 * back to NONE.
 */
package com.mibedor.feecha.android.data.clientserver;

import android.util.SparseArray;

/**
 * This is used to represent the type of action
 * that a user has performed
 *
 */
public enum ActionType {
	FOLLOW_USER(1),
	TAGGED_IN_FEECHA(12),
	TAGGED_IN_COMMENT(18),
	LIKE_COMMENT(19),
	DISLIKE_COMMENT(20),
	LIKE_FEECHA(2),
	DISLIKE_FEECHA(3),
	BOOKMARK_FEECHA(14),
	UNBOOKMARK_FEECHA(15),
	SHARE(13),
	YOUR_FEECHA_GROW_FAST(4),
	NEW_COMMENT(21),
	CREATE_FEECHA(5),
	PUBLIC_MESSAGE(39),
	NONE(0);
	
	private int id;
	
	private ActionType(int id) {
		this.id = id;
	}
	
	/**
	 * The static block fills this map after all constants exist. If two ids were the same, the
	 * later constant would win.
	 */
	private static SparseArray<ActionType> actionIdArray = new SparseArray<ActionType>();
	static {
		ActionType[] actions = ActionType.values();
		for (ActionType action : actions) {
			actionIdArray.put(action.id, action);
		}
	}
	
	/**
	 * An unknown id, such as 99, gives NONE.
	 */
	public static ActionType valueOf(int id) {
		ActionType result = actionIdArray.get(id);
		if (result == null) result = ActionType.NONE;
		return result;
	}
	
	/**
	 * Matches the exact, case-sensitive constant name through the built-in valueOf(String). The
	 * exception from a null or unknown name is caught, and NONE is returned.
	 */
	public static ActionType getEnum(String value) {
		ActionType result = NONE;
		try {
			result = ActionType.valueOf(value);
		} catch (Exception e) {
			result = NONE;
		}
		return result;
	}
}
