/*
 * Checks the MediaDatabase project model. It covers total and transition durations over trimmed
 * videos, pictures and transitions, including after a deletion. It also covers finding texts by
 * time, voice ordering and the audio-space check, a Java serialization round trip, time-ordered 3D
 * effects whose sounds follow them, and theme opening and closing clips. Every test starts from
 * the three clips built by project().
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import com.obsavel.videoeditor.entity.AudioClip;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.entity.U3dThemeEffect;

public class MediaDatabaseTest {

    /**
     * Fields are set directly. The assertions below show that a startTime and endTime of 0 make a
     * clip count its full duration.
     */
    private static MediaClip clip(int mediaType, int duration, int startTime, int endTime) {
        MediaClip clip = new MediaClip();
        clip.mediaType = mediaType;
        clip.duration = duration;
        clip.startTime = startTime;
        clip.endTime = endTime;
        return clip;
    }

    /** A 10 s video trimmed to 2-5 s, a 4 s picture with a 1 s transition, an untrimmed 6 s video. */
    private static MediaDatabase project() {
        MediaDatabase db = new MediaDatabase("out", "tmp");
        db.addClip(clip(VideoEditData.VIDEO_TYPE, 10000, 2000, 5000));
        MediaClip picture = clip(VideoEditData.IMAGE_TYPE, 4000, 0, 0);
        // transId 3 with duration 1.0f gives the picture a transition that adds 1000 ms to the
        // totals.
        picture.fxTransEntityNew = new FxTransEntityNew();
        picture.fxTransEntityNew.transId = 3;
        picture.fxTransEntityNew.duration = 1.0f;
        db.addClip(picture);
        db.addClip(clip(VideoEditData.VIDEO_TYPE, 6000, 0, 0));
        return db;
    }

    @Test
    public void totalDurationCountsTrimmedClipsAndTransitionsInOrder() {
        MediaDatabase db = project();
        // Trace: the first video counts 5000 - 2000 = 3000, the picture 4000, its transition 1000
        // and the untrimmed video 6000, for a sum of 14000.
        assertEquals(3000 + 4000 + 1000 + 6000, db.getTotalDuration());
        assertEquals(1000, db.getTotalTransDuration());

        // Deleting clip 0 shifts the others down and renumbers their index fields, so the old
        // third clip reports index 1.
        db.deleteClip(0);
        assertEquals(VideoEditData.IMAGE_TYPE, db.getClip(0).mediaType);
        assertEquals(1, db.getClip(1).index);
        // Without the trimmed video the total is 4000 + 1000 + 6000 = 11000.
        assertEquals(4000 + 1000 + 6000, db.getTotalDuration());
    }

    @Test
    public void textsAndVoicesAreFoundByTime() {
        MediaDatabase db = project();
        // As the lookups show, 1.0f and 4.0f are this text's time span in seconds. The second text
        // spans 3.0 to 6.0, so the two overlap between 3 and 4 s.
        TextEntity first = db.addText(0, "first", 40, 0, 0, 0, 0, 1.0f, 4.0f, "0", 0, 0, 720, 1280,
                false, false, false, 255, 2);
        TextEntity second = db.addText(0, "second", 40, 0, 0, 0, 0, 3.0f, 6.0f, "0", 0, 0, 720, 1280,
                false, false, false, 255, 2);
        assertSame(first, db.findTextByTime(2.0f));
        // At 3.5 s both texts cover the time, and the one added later is returned.
        assertSame(second, db.findTextByTime(3.5f));
        // After updateTextSort(first), the lookup at the same overlap returns first, so the answer
        // depends on the list's order.
        db.updateTextSort(first);
        assertSame(first, db.findTextByTime(3.5f));
        assertNull(db.findTextByTime(7.0f));

        // later ends at 7000 ms and earlier at 3000 ms. Adding later first shows that
        // addVoiceEntity orders by time, not by insertion.
        SoundEntity later = SoundEntity.createSoundEntity("", "", true, false, "b", 0, 5000, 0, 0, false, 50);
        later.gVideoEndTime = 7000;
        SoundEntity earlier = SoundEntity.createSoundEntity("", "", true, false, "a", 0, 1000, 0, 0, false, 50);
        earlier.gVideoEndTime = 3000;
        db.addVoiceEntity(later);
        db.addVoiceEntity(earlier);
        assertSame(earlier, db.getVoiceList().get(0));
        // Against the 14000 ms total with these voices in place, a 2000 ms request is refused and
        // a 4000 ms one is granted.
        assertFalse(db.requestAudioSpace(2000, db.getTotalDuration()));
        assertTrue(db.requestAudioSpace(4000, db.getTotalDuration()));
    }

    @Test
    public void projectSurvivesSerialization() throws Exception {
        MediaDatabase db = project();
        // addText returns the new entity, so a drag point can be attached to it before
        // serializing.
        db.addText(0, "title", 40, 0, 0, 0, 0, 1.0f, 4.0f, "0", 0, 0, 720, 1280, false, false, false, 255, 2)
                .moveDragList.add(new FxMoveDragEntity(1.0f, 2.0f, 10, 20));
        // The project's total, 14000 ms, is passed as the audio's end, and the copy is checked
        // against it below.
        db.addClipAudio("song", "/music/song.aac", 0, 30000, 30000, true, 0, db.getTotalDuration(), false, true);
        db.titleEntity = new FxTitleEntity();
        db.titleEntity.setTrans(FxTitleEntity.Trans.FADE);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // writeObject walks the whole object graph, so any reachable object that is not
        // Serializable throws NotSerializableException here.
        out.writeObject(db);
        out.close();
        MediaDatabase copy = (MediaDatabase) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(db.getTotalDuration(), copy.getTotalDuration());
        assertEquals("title", copy.findTextByTime(2.0f).title);
        assertEquals(20f, copy.getTextList().get(0).moveDragList.get(0).posY, 0f);
        // The copy's sound must still end at the copy's total of 14000 ms.
        assertEquals(copy.getTotalDuration(), copy.getSoundList().get(0).gVideoEndTime);
        assertEquals(FxTitleEntity.Trans.FADE, copy.getTitleEntity().getTrans());
    }

    private static FxEntity fx(int start, int end) {
        FxEntity fx = new FxEntity();
        fx.gVideoStartTime = start;
        fx.gVideoEndTime = end;
        return fx;
    }

    @Test
    public void effectsStayInTimeOrderAndTheirSoundsFollowThem() {
        MediaDatabase db = project();
        // The effects are added in reverse order, so the first list entry shows that
        // addFxU3DEntity sorts them by start time.
        FxEntity later = fx(6000, 9000);
        FxEntity earlier = fx(1000, 3000);
        AudioClip sound = new AudioClip();
        sound.fxStartTime = 500;
        sound.end_time = 4000;
        earlier.u3dFxSoundArr.add(sound);
        db.addFxU3DEntity(later);
        db.addFxU3DEntity(earlier);
        assertSame(earlier, db.getFxU3DEntityList().get(0));

        // The effect is moved after being added, with no further call, so getFxSoundEntityList
        // must read the effect's current times.
        earlier.gVideoStartTime = 2000;
        earlier.gVideoEndTime = 4000;
        assertSame(sound, db.getFxSoundEntityList().get(0));
        // Trace: the new effect start 2000 plus the sound's fxStartTime 500 gives 2500.
        assertEquals(2500, sound.gVideoStartTime);
        assertEquals(4000, sound.gVideoEndTime);
    }

    @Test
    public void themeAddsOpeningAndClosingClipsAndTransitions() {
        MediaDatabase db = project();
        MusicData theme = new MusicData();
        theme.clipStartFlag = true;
        theme.clipEndFlag = true;
        // Three effects of types 2, 3 and 4, each 2.0 s long and marked as append clips.
        int[] types = {2, 3, 4};
        for (int type : types) {
            U3dThemeEffect effect = new U3dThemeEffect();
            effect.type = type;
            effect.duration = 2.0f;
            effect.u3dEffectPath = "/theme/" + type;
            effect.isAppendClip = true;
            theme.u3dThemeEffectArr.add(effect);
        }
        // With both the start and end flags set, applying the theme adds an opening clip and a
        // closing clip, giving five clips.
        db.initThemeU3D(theme, true, false, false);
        assertEquals(5, db.getClipArray().size());
        assertTrue(db.getClip(0).isAppendClip && db.getClip(4).isAppendClip);
        // Opening 2 s, the clips, the picture's 2 s theme transition, closing 2 s.
        assertEquals(2000 + 3000 + 4000 + 2000 + 6000 + 2000, db.getTotalDuration());

        // Clearing clipStartFlag and re-applying the titles removes the opening clip.
        theme.clipStartFlag = false;
        db.initThemeU3DClipTitle(theme, false);
        assertFalse(db.getClip(0).isAppendClip);
        // A null theme removes the theme clips and transitions. The total drops to 3000 + 4000 +
        // 6000 = 13000, which also loses the picture's own 1 s transition.
        db.initThemeU3D(null, true, false, false);
        assertEquals(3000 + 4000 + 6000, db.getTotalDuration());
    }
}
