package com.obsavel.videoeditor.control;

/**
 * The server's cache codes (a changed code means the cached data of that kind is stale) and the
 * material version codes, filled by the home page from the server's answers.
 */
public class CacheController {

    public static int adCacheCode;
    public static int advertCacheCode;
    public static int stickerCacheCode;
    public static int discoverCacheCode;
    public static int materialCacheCode;
    public static int materialArCacheCode;
    public static int materialFaceCacheCode;
    public static int materialFxCacheCode;
    public static int materialMusicCacheCode;
    public static int materialSoundCacheCode;
    public static int materialSubtitleCacheCode;
    public static int materialThemeCacheCode;
    public static int newComerCacheCode;
    public static int materialOperationCacheCode;
    public static int cacheVersion;

    public static int themeVerCode;
    public static int soundVerCode;
    public static int fxVerCode;
    public static int musicVerCode;
    public static int subtitleVerCode;
    public static int subtitleStyleVerCode;
}
