package org.xvideo.videoeditor.data;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A draft: a saved project, handed to the editor as the "draftboxentity" extra.
 */
public class EditorDataListener implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MediaDatabase mediaDatabase;

    public EditorDataListener(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }
}
