package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its
 * methods. The SDK 35 classes lack it, so without it WallpaperManager can't load in the tests.
 * Nothing uses it.
 */
public final class WallpaperDescription {
}
