package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * Title (intro/outro) settings of a theme: its folder, picture sequence for the chosen aspect
 * (foldSize), music, particle effect, and how pictures move, change and are filtered.
 * One shared instance holds the current state; a theme may also get its own copy.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Trans {
        NONE, FADE, SHANBAI
    }

    public enum Move {
        NONE, RANDOM, RANDOM_NOT_SQUARE
    }

    public enum Filter {
        NONE
    }

    private static FxTitleEntity instance;

    public int index;
    public int fxThemeId;
    public int foldSize;
    public String themeFilePath;
    public String[] picSequence;
    public String musicConfig;
    public String particle;
    public String particleVS;
    public String particleFS;
    public String particleConfigPath;
    private Trans trans = Trans.NONE;
    private Move move = Move.NONE;
    private Filter filter = Filter.NONE;

    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    /**
     * Back to no theme: no title, no music, no particles, nothing moves, changes or is filtered.
     */
    public void resetState() {
        index = 0;
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
        picSequence = null;
        musicConfig = null;
        particle = "";
        particleVS = "";
        particleFS = "";
        particleConfigPath = "";
        trans = Trans.NONE;
        move = Move.NONE;
        filter = Filter.NONE;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public void setMove(Move move) {
        this.move = move;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
