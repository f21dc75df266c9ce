/*
 * Single enum instance that posts new comments to the server and keeps each chat's comment list
 * and the registered UI delegates in step. makeComment builds a transient Comment and records the
 * chat under the comment's creation timestamp. It sends that timestamp in the handler context so
 * onSuccess can look the chat up again, put the uploaded server copy into its comment list and
 * notify every delegate. onFailure has an empty body, so after a failed request the transient
 * comment and its map entry stay as they are.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.CommentServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum CreateCommentManager implements HttpSimpleCallbackHandler {

    /**
     * The constructor registers this one instance as the callback handler of its comment service,
     * so every server reply for these requests comes back here.
     */
    Manager(FeechaApp.getAppContext());

    public interface Delegate {
        public void updateUi(Chat chat);
    }

    private static final String KEY_COMMENT_CREATE_TIMESTAMP = "KEY_COMMENT_CREATE_TIMESTAMP";

    /**
     * Keyed by creation timestamp. A second comment made with the same timestamp overwrites the
     * earlier chat, so a reply for either one resolves to the later chat.
     */
    private Map<Long, Chat> transientChatCommentMap = new HashMap<Long, Chat>();
    private CommentServiceInitiator commentService;
    /**
     * Because this is a HashSet, registering the same delegate twice keeps one entry, and
     * notification order is unspecified.
     */
    private Set<Delegate> delegates = new HashSet<Delegate>();

    CreateCommentManager(Context context) {
        commentService = new CommentServiceInitiator(context, this);
    }

    public static CreateCommentManager instance() {
        return Manager;
    }

    /**
     * Returns silently on a null chat, a null feecha or empty text. With isLoadingExistingComment
     * true, the comment is only sent: it is not appended to the chat, the count does not change
     * and no delegate is notified.
     */
    public void makeComment(Chat chat, String text, long commentCreationTimestamp, boolean isLoadingExistingComment) {
        if (chat == null
                || chat.getFeecha() == null
                || !StringUtil.notNullorEmpty(text)) {
            return;
        }
        Comment transComment = new Comment(text, SharedFeechaData.getInstance().getCurrentProfile(),
                chat.getFeecha().getFeechaId(), commentCreationTimestamp);
        transComment.setTransient(true);

        Map<String, String> handlerContext = new HashMap<String, String>();
        handlerContext.put(KEY_COMMENT_CREATE_TIMESTAMP, Long.toString(commentCreationTimestamp));
        handlerContext.put("RESPONSE_CLASS", Comment.class.getName());

        // The entry is stored before the request starts, so onSuccess can find it. A reply with a
        // null envelope never removes it.
        transientChatCommentMap.put(commentCreationTimestamp, chat);
        commentService.createComment(transComment, "__chat__", handlerContext);

        // add to chat
        if (!isLoadingExistingComment) {
            if (chat.getComments() == null) {
                chat.setComments(new ArrayList<Comment>());
            }
            chat.getComments().add(transComment);
            chat.getFeecha().setNumComments(chat.getFeecha().getNumComments() + 1);
            for (Delegate d : delegates) {
                d.updateUi(chat);
            }
        }
    }

    @Override
    public void onSuccess(String result, Map<String, String> nonClientInfo,
                          Envelope responseEnvelope) {
        if (responseEnvelope != null) {
            Comment comment = (Comment)responseEnvelope.getData();
            // The timestamp travels through the handler context as a string, and is parsed here
            // back to the long key that makeComment stored.
            long createTimestamp = Long.valueOf(nonClientInfo.get(KEY_COMMENT_CREATE_TIMESTAMP));
            Chat chat = transientChatCommentMap.remove(createTimestamp);
            // The entry is removed even when the chat has no comment list, and in that case no
            // comment is replaced and no delegate is called.
            if (chat != null && chat.getComments() != null) {
                // The server copy is flagged as uploaded before it goes into the chat's list,
                // matched by the creation timestamp.
                comment.setSuccessUpload(true);
                Comment.replaceComment(chat.getComments(), comment, createTimestamp);
                for (Delegate d : delegates) {
                    d.updateUi(chat);
                }
            }
        }
    }

    @Override
    public void onFailure(String failure, Map<String, String> nonClientInfo, HttpResponseState responseState) {}

    public void addDelegate(Delegate delegate) {
        delegates.add(delegate);
    }

    public void removeDelegate(Delegate delegate) {
        delegates.remove(delegate);
    }
}
