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
    /** The file of the draft My Studio reopened, until the editor takes that draft as its current draft. */
    private File reopenedDraftFile;

    public EditorDataListener getCurrentDraft() {
        return currentDraft;
    }

    public void setCurrentDraft(EditorDataListener draft) {
        currentDraft = draft;
        currentDraftFile = reopenedDraftFile;
        reopenedDraftFile = null;
    }

    /** The files of the saved drafts. */
    public File[] getDraftFiles() {
        File[] files = new File(PathConfig.getDirPath(), "drafts").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Reads a saved draft, or null when it cannot be read. The editor that takes it as its current
     * draft goes on saving it to the same file.
     */
    public synchronized EditorDataListener reopenDraft(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            EditorDataListener draft = new EditorDataListener((MediaDatabase) in.readObject());
            reopenedDraftFile = file;
            return draft;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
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
            return;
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

    /**
     * The editor opens: no draft is current until it takes a reopened one or saves its project, which then goes
     * to a new file rather than over the draft edited before.
     */
    public synchronized void loadDraftBox() {
        currentDraft = null;
        currentDraftFile = null;
    }
}
