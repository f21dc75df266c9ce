/*
 * Pairs one Feecha with a page of its comments and a commentsCursor string, and turns plain Feecha
 * lists into Chat lists. Equality and hashing use only the feecha, so two chats on the same feecha
 * match whatever comments they hold.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped when Jackson reads a Chat, instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chat {

    private Feecha feecha;

    private List<Comment> comments;

    private String commentsCursor;

    public Chat() {

    }

    public Chat(Feecha feecha, List<Comment> comments) {
        this.feecha = feecha;
        this.comments = comments;
    }

    public Feecha getFeecha() {
        return feecha;
    }

    public void setFeecha(Feecha feecha) {
        this.feecha = feecha;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getCommentsCursor() {
        return commentsCursor;
    }

    public void setCommentsCursor(String commentsCursor) {
        this.commentsCursor = commentsCursor;
    }

    /**
     * Hashes the feecha alone, matching equals; a null feecha hashes to 31 (31 * 1 + 0).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((feecha == null) ? 0 : feecha.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Chat other = (Chat) obj;
        if (feecha == null) {
            if (other.feecha != null)
                return false;
        } else if (!feecha.equals(other.feecha))
            return false;
        return true;
    }

    /**
     * Comments and cursor stay null on the returned chat.
     */
    public static Chat convertFeecha(Feecha feecha) {
        Chat chat = new Chat();
        chat.setFeecha(feecha);

        return chat;
    }

    /**
     * A null input yields an empty list, never null, and the chats keep the input order.
     */
    public static List<Chat> convertFeechas(List<Feecha> feechas) {
        List<Chat> chats = new ArrayList<Chat>();
        if (feechas != null) {
            for (Feecha feecha : feechas) {
                chats.add(convertFeecha(feecha));
            }
        } else {
            return chats;
        }

        return chats;
    }

    @Override
    public String toString() {
        // commentsCursor is left out of the text.
        return "Chat [feecha=" + feecha + ", comments=" + comments + "]";
    }

}
