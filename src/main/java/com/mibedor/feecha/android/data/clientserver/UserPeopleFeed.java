/*
 * Declares an empty people-feed type with no fields or behaviour.
 */
package com.mibedor.feecha.android.data.clientserver;

public class UserPeopleFeed {

}
