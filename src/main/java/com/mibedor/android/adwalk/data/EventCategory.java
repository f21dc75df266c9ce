/*
 * Lists the event categories; USER_EVENT is the only one defined.
 */
package com.mibedor.android.adwalk.data;

/**
 * Category of an event; the constant name is what the server receives.
 */
public enum EventCategory {
	USER_EVENT
}
