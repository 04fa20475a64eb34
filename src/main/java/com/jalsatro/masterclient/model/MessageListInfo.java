/*
 * One page of MessageInfo entries: the page number, whether another page follows, and the entries,
 * which are null if never set.
 */
package com.jalsatro.masterclient.model;

import java.util.List;

public class MessageListInfo {

    private int pageNum;
    private boolean hasNextPage;
    private List<MessageInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<MessageInfo> getList() {
        return list;
    }
}
