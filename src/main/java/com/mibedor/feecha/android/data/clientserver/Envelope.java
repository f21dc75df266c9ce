/*
 * Jackson target for server responses: data holds the typed payload and paging the nested cursor
 * object, and unknown keys at either level are ignored.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A successful server response: the data it carries and, for paged lists, the cursor of the next
 * page (null or empty on the last page).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope<T> {

    private T data;
    private Paging paging;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Static, so Jackson can create it without an enclosing Envelope instance; it repeats
     * ignoreUnknown because the annotation does not carry over to nested types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Paging {

        private String cursor;

        public String getCursor() {
            return cursor;
        }

        public void setCursor(String cursor) {
            this.cursor = cursor;
        }
    }
}
