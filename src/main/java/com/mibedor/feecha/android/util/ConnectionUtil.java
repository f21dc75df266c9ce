/*
 * Declares a public class with an empty body: no fields or methods.
 */
package com.mibedor.feecha.android.util;

public class ConnectionUtil
{
}
