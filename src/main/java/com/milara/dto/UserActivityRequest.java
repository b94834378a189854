/*
 * Request bean for loading a user's activity in pages. It carries the user id, a page size and two
 * separate lists of question ids, one for questions already loaded and one for replies already
 * loaded. The lists are stored by reference and stay null until set.
 */
package com.milara.dto;

import java.util.List;

/*
 *  user id , 
 *  limit , loaded questions , loaded reply list
 */
public class UserActivityRequest {
    private int userI;

    /**
     * Page size, 10 by default.
     */
    private int limit = 10;

    /**
     * Question ids already loaded from the questions side; toString prints "null" until this is
     * set.
     */
    private List<Integer> loadedQstnQstnIdList;
    
    /**
     * Kept apart from the question list, so each kind of activity pages on its own.
     */
    private List<Integer> loadedReplyQstnIdList;

    public int getUserI() {
        return userI;
    }

    public void setUserI(int userI) {
        this.userI = userI;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }



    public List<Integer> getLoadedQstnQstnIdList() {
        return loadedQstnQstnIdList;
    }

    public void setLoadedQstnQstnIdList(List<Integer> loadedQstnQstnIdList) {
        this.loadedQstnQstnIdList = loadedQstnQstnIdList;
    }

    public List<Integer> getLoadedReplyQstnIdList() {
        return loadedReplyQstnIdList;
    }

    public void setLoadedReplyQstnIdList(List<Integer> loadedReplyQstnIdList) {
        this.loadedReplyQstnIdList = loadedReplyQstnIdList;
    }

    @Override
    public String toString() {
        // Prints all four fields, with each list shown through its own toString.
        return "UserActivityRequest [userI=" + userI + ", limit=" + limit + ", loadedQstnQstnIdList="
                + loadedQstnQstnIdList + ", loadedReplyQstnIdList=" + loadedReplyQstnIdList + "]";
    }
    
    
    
    
}
