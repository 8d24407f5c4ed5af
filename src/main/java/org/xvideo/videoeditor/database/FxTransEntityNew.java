package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * Transition after a clip. duration is in seconds.
 */
public class FxTransEntityNew implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;
    public int transId;
    public int effectMode;
    public String effectPath;
    public float duration;

    /**
     * A transition counts when it has an id, or is an effect (mode 1) with a path.
     */
    boolean isActive() {
        return transId > 0 || (effectMode == 1 && effectPath != null && effectPath.length() > 0);
    }
}
