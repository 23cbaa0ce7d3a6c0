package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16 in its methods; the
 * SDK 35 jar lacks it, so the shadow can't be read without it. Nothing uses it on SDK 35.
 */
public final class WallpaperDescription {
}
