// Stand-in for the native video engine's media type (hl.productor, not served): whether a timeline clip is a video or an image.
package hl.productor.fxlib;

public enum MediaType {
    Video,
    Image
}
