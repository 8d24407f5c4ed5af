package com.obsavel.videoeditor.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Audio setup shared by the sound services: players play as media, and the app holds the audio focus while any
 * of its players is playing.
 */
public class AudioSessionHelper {

    private static final AudioSessionHelper instance = new AudioSessionHelper();

    private final Set<Integer> playingPlayers = new HashSet<Integer>();
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // the services stop their players themselves
                }
            };

    public static AudioSessionHelper getInstance() {
        return instance;
    }

    /** Makes the player play as media (music stream). */
    public static void configure(MediaPlayer player) {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
    }

    public static void bindPlayer(MediaPlayer player) {
        configure(player);
    }

    /** Records whether the player with this id plays; focus is taken with the first and given back after the last. */
    public synchronized void setState(int playerId, boolean playing) {
        boolean wasPlaying = !playingPlayers.isEmpty();
        if (playing) {
            playingPlayers.add(playerId);
        } else {
            playingPlayers.remove(playerId);
        }
        boolean isPlaying = !playingPlayers.isEmpty();
        if (wasPlaying == isPlaying) {
            return;
        }
        Context context = VideoEditorApplication.getInstance();
        AudioManager audioManager = context == null ? null
                : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if (isPlaying) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
