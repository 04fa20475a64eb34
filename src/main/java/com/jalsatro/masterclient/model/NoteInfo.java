/*
 * Holds one title string; null if it was never set.
 */
package com.jalsatro.masterclient.model;

public class NoteInfo {

    private String title;

    public String getTitle() {
        return title;
    }
}
