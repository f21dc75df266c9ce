/*
 * Holds one feecha's comments, the paging cursor for fetching more, and the feecha id. Jackson
 * fills the list from "commentItemList" through `setComments`. Appending merges another page and
 * takes that page's cursor. Every list-replacing or growing path runs
 * `removeDuplicateCommentsIfAny`, which removes repeated comment ids in place and keeps the
 * earlier copy.
 */
package com.mibedor.feecha.android.data;

import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.util.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentThread
{
    /**
     * Stays null after the no-argument constructor until `setComments` runs, so `addComment` and
     * `appendComments` depend on it being set first.
     */
    private List<Comment> comments;
    
    private String cursor;
    /**
     * No constructor sets this; only `setFeechaId` does, so copies start at 0.
     */
    private long feechaId;
    
    public CommentThread()
    {        
    }
    
    public CommentThread(Comment comment)
    {
        cursor = "";
        comments = new ArrayList<Comment>();
        comments.add(comment);
    }

    public CommentThread(CommentThread commentThread)
    {
        // Shares the source's list, so the de-duplication below also changes the source's
        // comments. `feechaId` is not copied.
        this.comments = commentThread.comments;
        this.cursor = commentThread.cursor;
        
        removeDuplicateCommentsIfAny();
    }
    
    public CommentThread(List<Comment> comments, String cursor)
    {
        // Uses the caller's list as given; it must be mutable, because duplicates are removed from
        // it in place.
        this.comments = comments;
        this.cursor = cursor;
        
        removeDuplicateCommentsIfAny();
    }
    
    public void appendComments(String commentsStr)
    {
        try
        {
            // Any parse or merge failure is caught and printed. If parsing fails, this thread is
            // left unchanged.
            CommentThread comments = JSON.DeserializeAsObject(commentsStr, CommentThread.class);
            appendComments(comments);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void appendComments(CommentThread comments)
    {
        // The new page's cursor replaces the current one. Its comments are added after the
        // existing ones, so when the later de-duplication finds a repeat, the copy already held is
        // the one kept.
        this.cursor = comments.getCursor();
        
        List<Comment> curComments = comments.getComments();
        this.cursor = comments.getCursor();
        
        for (int i = 0; i < curComments.size(); i++)
        {
            Comment curComment = curComments.get(i);
            this.comments.add(curComment);
        }
        
        removeDuplicateCommentsIfAny();
    }
    
    public void addComment(Comment comment)
    {
        this.comments.add(comment);
        
        removeDuplicateCommentsIfAny();
    }

    public void removeComment(Comment comment)
    {
        comments.remove(comment);
    }
    
    public List<Comment> getComments()
    {
        return comments;
    }

    @JsonProperty("commentItemList")
    public void setComments(List<Comment> comments)
    {
        this.comments = comments;
        
        removeDuplicateCommentsIfAny();
    }

    public String getCursor()
    {
        return cursor;
    }

    public void setCursor(String cursor)
    {
        this.cursor = cursor;
    }
    
    /**
     * Linear scan returning the first comment with the id, or null if none matches.
     */
    public Comment getCommentItemById(long id)
    {
        Comment commentItem = null;
        
        Iterator<Comment> itr = comments.iterator();
        
        while (itr.hasNext())
        {
            Comment ci = itr.next();
            if (ci.getCommentId() == id)
            {
                commentItem = ci;
                break;
            }
        }
        
        return commentItem;
    }
    
    /**
     * A null list, or one with fewer than two comments, is left untouched. Later comments with a
     * repeated id are removed by position, so the first copy is kept.
     */
    public void removeDuplicateCommentsIfAny()
    {
        if (comments != null && comments.size() > 1)
        {
            Set<Long> commentIds = new HashSet<Long>();
            
            for (int i = 0; i < comments.size(); i++)
            {
                Comment commentItem = comments.get(i);
                long curCommentId = commentItem.getCommentId();
                if (!commentIds.contains(curCommentId))
                {
                    commentIds.add(curCommentId);
                }
                else
                {
                    comments.remove(i);
                    // Step back because removal shifts the next comment into slot `i`. Example:
                    // ids [5,7,5,5] become [5,7] after two removals at index 2.
                    i--;
                }                
            }            
        }
    }

    public long getFeechaId()
    {
        return feechaId;
    }

    public void setFeechaId(long feechaId)
    {
        this.feechaId = feechaId;
    }
}
