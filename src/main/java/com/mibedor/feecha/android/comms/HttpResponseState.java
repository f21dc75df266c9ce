/*
 * Outcome kinds of a request; the failure kinds tag onFailure calls.
 */
package com.mibedor.feecha.android.comms;

public enum HttpResponseState
{
    STARTED(), SUCCESS(), SERVER_ERROR(), CLIENT_ERROR(), AUTHENTICATION_ERROR(), AUTHORISATION_ERROR(), NO_CONNECTION();
}
