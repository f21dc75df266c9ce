/*
 * Holds a finished request's outcome in two independent fields. Either can stay null, and nothing
 * here checks that the envelope was parsed from the same text.
 */
package com.mibedor.feecha.android.data.clientserver;

/**
 * What a finished request hands to its callback handler: the raw response text and, when a
 * response class was asked for, the parsed envelope.
 */
public class Response {

    private String response;
    private Envelope data;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Envelope getData() {
        return data;
    }

    public void setData(Envelope data) {
        this.data = data;
    }
}
