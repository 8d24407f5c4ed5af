/*
 * Holds one title string behind a getter; this class never sets it.
 */
package com.obsavel.videoeditor.model;

public class ProTaskSkillItem {

    private String title;

    public String getTitle() {
        return title;
    }
}
