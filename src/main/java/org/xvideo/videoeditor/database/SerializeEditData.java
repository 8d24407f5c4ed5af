package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * Edit request of the single-video tools (trim, compress, ...), handed between screens as an
 * Intent extra and to the exporter. Its contents are set by the code that builds it
 * (Tools.createTrimEditData), which is not written yet.
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;
}
