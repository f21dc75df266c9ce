/*
 * The type is fixed at construction and kept final, so a card never changes kind. Subclasses pass
 * theirs to the constructor.
 */
package com.mibedor.feecha.android.split;

/**
 * One card of SplitActivity's card list: a feecha (FeechaCardData) or a special card
 * (SpecialCardData).
 */
public abstract class CardViewData {

	public enum Type {
		FEECHA, SPECIAL_CARD
	}

	private final Type type;

	public CardViewData(Type type) {
		this.type = type;
	}
}
