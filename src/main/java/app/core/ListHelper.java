package app.core;

/**
 * List and download display settings read by the stores. trackPercent: whether image downloads
 * report their progress in percent (1) or not (0); ItemBase.loadImage reads it.
 */
public final class ListHelper {
    public static int trackPercent = 1;
}
