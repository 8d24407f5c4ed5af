package com.obsavel.videoeditor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies of project parts (clips, sounds, texts and lists of them), made by a serialization round trip, so
 * that an edit can be undone by putting the copies back.
 */
public class ClipUtil {

    /** A copy of the object sharing nothing with it, or null when it cannot be copied. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A copy of a clip; a clip keeps its source as a path (no Uri), so this is its deep copy. */
    public static <T extends Serializable> T cloneMediaClipWithoutUri(T clip) {
        return deepCopy(clip);
    }

    /** Deep copies of the list's items, in order (an empty list for null). */
    public static <T extends Serializable> ArrayList<T> deepCopyList(List<T> items) {
        ArrayList<T> copies = new ArrayList<T>();
        if (items != null) {
            for (T item : items) {
                copies.add(deepCopy(item));
            }
        }
        return copies;
    }

    public static <T extends Serializable> ArrayList<T> copyClips(List<T> clips) {
        return deepCopyList(clips);
    }

    public static <T extends Serializable> ArrayList<T> copySoundList(List<T> sounds) {
        return deepCopyList(sounds);
    }

    public static <T extends Serializable> ArrayList<T> copyTextEntities(List<T> texts) {
        return deepCopyList(texts);
    }
}
