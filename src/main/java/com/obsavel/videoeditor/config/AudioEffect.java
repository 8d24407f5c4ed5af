package com.obsavel.videoeditor.config;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.audio.AudioSessionHelper;

import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The sound effect of the music players. No screen of the app turns one on, so no effect is
 * applied: applyEffect answers false and the player keeps the plain volume its caller sets.
 */
public class AudioEffect {

    private static final AudioEffect instance = new AudioEffect();

    private boolean enabled;

    public static AudioEffect getInstance() {
        return instance;
    }

    /** Makes the player play as media. */
    public static void setup(MediaPlayer player) {
        AudioSessionHelper.configure(player);
    }

    /** True when an effect was applied to the player for the sound. */
    public boolean applyEffect(MediaPlayer player, SoundEntity sound, int playerType, int effectType) {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEffectEnabled(int playerType, boolean enabled) {
        this.enabled = enabled;
    }
}
