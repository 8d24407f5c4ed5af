// Stand-in for the player library's VlcMediaPlayer (org.stagex, not served): the clock player of AbsMediaPlayer; the app tells the kinds apart by class name.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends AbsMediaPlayer {
}
