/*
 * One review of a component: comment text, an integer rating and the submitting user, all set only
 * in the constructor, with the ID held by DataItem; the rating is stored without any range check.
 */
package com.renrevik.cmee.entity.enterprisetab;

import com.renrevik.cmee.secureuser.CMEESecUser;

public class ComponentReview extends DataItem {
    String comments;
    int rating;
    CMEESecUser submitter;
    
    public ComponentReview(long id, String comments, int rating, CMEESecUser submitter) {
        super(id);
        this.comments = comments;
        this.rating = rating;
        this.submitter = submitter;
    }
    
    public String getComments() {
        return comments;
    }
    
    public int getRating() {
        return rating;
    }
    
    public CMEESecUser getSubmitter() {
        return submitter;
    }
}
