package com.jalsatro.masterclient.global;

import com.jalsatro.masterclient.model.ProfessionInfo;

import java.util.List;

/**
 * Description: 工种列表的内存缓存
 */
public class ProfessionCache {

    private static List<ProfessionInfo> professions;

    /**
     * Null until the list has been loaded, and again after setProfessions(null).
     */
    public static List<ProfessionInfo> getProfessions() {
        return professions;
    }

    public static void setProfessions(List<ProfessionInfo> professionList) {
        professions = professionList;
    }
}
