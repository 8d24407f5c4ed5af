package com.obsavel.videoeditor.bean;

/**
 * What the export notification shows: title, tip line, progress (percent), speed and extra
 * info. clsName, relative to the app package (e.g. "activity.MyStudioActivity"), is the screen a
 * tap on the finished notification opens.
 */
public class ExportNotifyBean {

    public String title;
    public String tip;
    public int progress;
    public String speedStr;
    public String exportInfo;
    public String clsName;
}
