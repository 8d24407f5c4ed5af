// Stand-in for the native video engine's clip type (hl.productor, not served): whether a beat-synced clip is an image or a video.
package hl.productor.fxlib;

public enum ClipType {
    Image,
    Video
}
