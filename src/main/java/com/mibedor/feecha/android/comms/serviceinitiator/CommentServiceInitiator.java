/*
 * Wraps the comment endpoints: fetching one comment or a page of a feecha's comments, creating a
 * comment, and liking or disliking one as a signed-in or anonymous user. Each call fills the
 * template's tokens, then sends through the inherited requestor with an HttpCallbackDefaultHandler
 * that carries the per-call handlerContext to the shared handler. Creation has two overloads: the
 * Comment one serializes to JSON and delegates to the String one, which does the PUT. The fetch
 * methods have no try, so their exceptions reach the caller, while the create and like methods
 * print caught failures and return null.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.util.JSON;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CommentServiceInitiator extends BaseServiceInitiator {

	private static final String getComment = ServiceUrls.COMMENT
			+ "/commentid/{commentId}";

	/**
	 * The numResults query parameter is part of the template itself, so the cursor added later
	 * follows an existing query string.
	 */
	private static final String getComments = ServiceUrls.COMMENT
			+ "/feechaid/{feechaId}?numResults={numResults}";

	private static final String likeComment = ServiceUrls.COMMENT
			+ "/commentid/{commentId}/like";
	
	private static final String likeCommentAnon = ServiceUrls.COMMENT
			+ "/commentid/{commentId}/anonLike";
	
	private static final String dislikeCommentAnon = ServiceUrls.COMMENT
			+ "/commentid/{commentId}/anonDislike";

	private static final String dislikeComment = ServiceUrls.COMMENT
			+ "/commentid/{commentId}/dislike";

	public CommentServiceInitiator(Context context,
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	public HttpAsyncConnection getComment(long commentId,
			Map<String, String> handlerContext) {
		StringBuilder url = new StringBuilder(getComment);
		replaceUrlConstant(url, "{commentId}", "" + commentId);

		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler,
						handlerContext));
	}

	public HttpAsyncConnection getComments(long feechaId, int numResults, String cursor,
			Map<String, String> handlerContext) {
		StringBuilder url = new StringBuilder(getComments);
		replaceUrlConstant(url, "{feechaId}", "" + feechaId);
		replaceUrlConstant(url, "{numResults}", "" + numResults);
		appendCursor(url, cursor);
		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler,
						handlerContext));
	}
	
	public HttpAsyncConnection createComment(Comment comment, String tag, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			// A serialization failure is caught here and gives null; on success the JSON text is
			// passed to the String overload as its body.
			String resourceBody = JSON.SerializeAsString(comment);
			connection = createComment(resourceBody, tag, handlerContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connection;
	}

	/**
	 * The commentId argument is sent unchanged as the PUT body, and tag becomes the channelid
	 * query parameter on the comment root.
	 */
	public HttpAsyncConnection createComment(String commentId, String tag, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(ServiceUrls.COMMENT);
			appendQueryParam(url, "channelid", tag);

			connection = requestor.sendAsyncPutRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext),  commentId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}
	
	public HttpAsyncConnection likeCommentAnon(long commentId,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		// The URL is built outside the try and only UnsupportedEncodingException is caught, so an
		// unchecked failure while filling the token propagates instead of giving null.
		StringBuilder url = new StringBuilder(likeCommentAnon);
		replaceUrlConstant(url, "{commentId}", "" + commentId);
		try {
			// All four vote methods POST an empty string; the action and the anonymous or
			// signed-in choice are carried only by the path suffix.
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return connection;
		
	}
	
	public HttpAsyncConnection likeComment(long commentId,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		StringBuilder url = new StringBuilder(likeComment);
		replaceUrlConstant(url, "{commentId}", "" + commentId);
		try {
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return connection;
		
	}
	
	public HttpAsyncConnection dislikeCommentAnon(long commentId,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		StringBuilder url = new StringBuilder(dislikeCommentAnon);
		replaceUrlConstant(url, "{commentId}", "" + commentId);
		try {
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return connection;
		
	}
	
	public HttpAsyncConnection dislikeComment(long commentId,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		StringBuilder url = new StringBuilder(dislikeComment);
		replaceUrlConstant(url, "{commentId}", "" + commentId);
		try {
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return connection;
		
	}

}
