/*
 * Maps numeric ids and names to message kinds, returning NONE for anything it does not recognise.
 */
package com.mibedor.feecha.android.data.clientserver;

import android.util.SparseArray;

public enum MessageType {
    NEWS_ALERT(1), MESSAGE(2), APP_UPDATE(3), NONE(0);

    /**
     * Filled once by the static block below. SparseArray is Android's map keyed by int.
     */
    private final static SparseArray<MessageType> messageTypeIdArray = new SparseArray<MessageType>();

    static {
        for (MessageType messageType : MessageType.values()) {
            messageTypeIdArray.put(messageType.id, messageType);
        }
    }

    /**
     * Adds an int overload beside the built-in valueOf(String). For example, 3 gives APP_UPDATE
     * and 7 gives NONE.
     */
    public static MessageType valueOf(int messageKeyId) {
        MessageType messageType = messageTypeIdArray.get(messageKeyId);
        if (messageType == null) {
            messageType = NONE;
        }
        return messageType;
    }

    /**
     * The built-in valueOf(String) throws for unknown names and for null, so both cases yield NONE
     * here. Names must match exactly, e.g. "MESSAGE".
     */
    public static MessageType getEnum(String messageType) {
        MessageType msgType = null;
        try {
            msgType = MessageType.valueOf(messageType);
        } catch (Exception e) {
            msgType = NONE;
        }

        return msgType;
    }

    public int id;

    private MessageType(int id) {
        this.id = id;
    }

}
