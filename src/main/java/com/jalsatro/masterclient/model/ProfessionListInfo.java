/*
 * Serializable wrapper holding one list of ProfessionInfo; getter and setter pass the same list
 * reference, which is null until set.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;
import java.util.List;

public class ProfessionListInfo implements Serializable {

    private List<ProfessionInfo> list;

    public List<ProfessionInfo> getList() {
        return list;
    }

    public void setList(List<ProfessionInfo> list) {
        this.list = list;
    }
}
