/*
 * Kinds of instant action on comments and feechas: like, dislike, create and bookmark.
 */
package com.mibedor.feecha.android.comms.instant;

public enum InstantActionType {
	LIKE_COMMENT,
	DISLIKE_COMMENT,
	LIKE_FEECHA,
	DISLIKE_FEECHA,
	CREATE_COMMENT,
	CREATE_FEECHA,
	BOOKMARK_FEECHA,
	UNBOOKMARK_FEECHA
}
