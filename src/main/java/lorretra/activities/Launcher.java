package lorretra.activities;

/**
 * Adds nothing to its parent, so behaviour comes entirely from quavotec.
 */
public class Launcher extends quavotec.activities.Launcher {
}
