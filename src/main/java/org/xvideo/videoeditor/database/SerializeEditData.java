package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Edit request of the single-video tools (trim, compress, ...), handed between screens as an
 * Intent extra and to the exporter (Tools), which builds it with Tools.buildEditData: the source
 * files, the output file, the range in milliseconds (0 and 0 for all of it), the output size (0 and
 * 0 keep the source's) and the edit type (0 keeps the range, 3 cuts it out, 5 joins ranges: start
 * and end of each, in pairs).
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> inputPathList;
    public String outputPath;
    public int startTime;
    public int endTime;
    public int editType;
    public int width;
    public int height;
    public int[] ranges;
}
