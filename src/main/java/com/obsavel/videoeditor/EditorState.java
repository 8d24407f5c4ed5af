package com.obsavel.videoeditor;

/**
 * State of the editor that outlives its screens. is_first_change_lib is the material library the editor switched to
 * first; the share screen clears it after an export.
 */
public class EditorState {

    public static Object is_first_change_lib;
}
