package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Edit request of the single-video tools (trim, compress, ...), handed between screens as an
 * Intent extra and to the exporter (Tools), which builds it with Tools.buildEditData: the source
 * files, the output file, the range in milliseconds (0 and 0 for all of it) and the edit type
 * (0 keeps the range, 3 cuts it out).
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> inputPathList;
    public String outputPath;
    public int startTime;
    public int endTime;
    public int editType;
}
