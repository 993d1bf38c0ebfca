/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this class, which Android
 * SDK 35 does not have, so WallpaperManager cannot load at sdk=35 without it. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * Has no members at all, so code that names it can only refer to the type.
 */
public final class WallpaperDescription {
}
