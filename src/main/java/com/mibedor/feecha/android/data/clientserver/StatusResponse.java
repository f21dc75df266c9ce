/*
 * Jackson wrapper for the status key, ignoring other top-level keys. A body without that key
 * leaves status null, so check it before reading the code.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A server body that reports a status, such as an error: { "status": { ... } }.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse {

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
