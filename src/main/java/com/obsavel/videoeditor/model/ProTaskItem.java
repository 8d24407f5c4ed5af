/*
 * Read-only holder of a title string, which this class itself never assigns.
 */
package com.obsavel.videoeditor.model;

public class ProTaskItem {

    private String title;

    public String getTitle() {
        return title;
    }
}
