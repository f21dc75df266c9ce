/*
 * Declares an empty public class that has no fields or methods.
 */
package com.mibedor.feecha.android.chat;

public class ChatScrollListener {

}
