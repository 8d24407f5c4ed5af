package com.obsavel.videoeditor.control;

import com.obsavel.videoeditor.config.PathConfig;

import org.xvideo.videoeditor.data.EditorDataListener;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The draft box: projects saved as files in the work space's "drafts" folder. The current draft is the project
 * being edited or exported; saving it again rewrites its file.
 */
public class DraftBoxHandler {

    private EditorDataListener currentDraft;
    private File currentDraftFile;

    public EditorDataListener getCurrentDraft() {
        return currentDraft;
    }

    public void setCurrentDraft(EditorDataListener draft) {
        currentDraft = draft;
        currentDraftFile = null;
    }

    /** Writes the project to the current draft's file (a new file the first time) and makes it the current draft. */
    public synchronized void saveDraft(MediaDatabase mediaDatabase) {
        if (mediaDatabase == null) {
            return;
        }
        if (currentDraftFile == null) {
            currentDraftFile = new File(PathConfig.getDirPath(), "drafts" + File.separator + System.currentTimeMillis());
            currentDraftFile.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(currentDraftFile))) {
            out.writeObject(mediaDatabase);
        } catch (IOException e) {
            e.printStackTrace();
        }
        currentDraft = new EditorDataListener(mediaDatabase);
    }

    public synchronized void deleteCurrentDraft() {
        if (currentDraftFile != null) {
            currentDraftFile.delete();
        }
        currentDraft = null;
        currentDraftFile = null;
    }

    /** Reads the current draft back from its file. */
    public synchronized void loadDraftBox() {
        if (currentDraftFile == null || !currentDraftFile.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(currentDraftFile))) {
            currentDraft = new EditorDataListener((MediaDatabase) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
