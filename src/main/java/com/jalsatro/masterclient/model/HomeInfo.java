/*
 * Bundles three lists, of BannerInfo, NoteInfo and MissionInfo, in one object; a list left unset
 * is null rather than empty.
 */
package com.jalsatro.masterclient.model;

import java.util.List;

public class HomeInfo {

    private List<BannerInfo> bannerList;
    private List<NoteInfo> noteList;
    private List<MissionInfo> orderList;

    public List<BannerInfo> getBannerList() {
        return bannerList;
    }

    public List<NoteInfo> getNoteList() {
        return noteList;
    }

    public List<MissionInfo> getOrderList() {
        return orderList;
    }
}
