/*
 * One page of BalanceInfo entries: the page number, whether another page follows, and the entries,
 * which are null if never set.
 */
package com.jalsatro.masterclient.model;

import java.util.List;

public class BalanceListInfo {

    private int pageNum;
    private boolean hasNextPage;
    private List<BalanceInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<BalanceInfo> getList() {
        return list;
    }
}
