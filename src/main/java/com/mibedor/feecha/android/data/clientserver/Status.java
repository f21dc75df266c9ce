/*
 * Jackson binds a status object to this bean through its setters. Fields beyond statusCode and
 * message are skipped instead of failing the parse.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The status code by its StatusCode name, and a message meant for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {

    /**
     * Bound by enum name, so a code that StatusCode lacks makes the parse fail, which is Jackson's
     * default for unknown enum names.
     */
    private StatusCode statusCode;
    private String message;

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
