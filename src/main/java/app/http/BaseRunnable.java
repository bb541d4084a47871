/*
 * Declares an empty abstract Runnable base that adds no members of its own.
 */
package app.http;

public abstract class BaseRunnable implements Runnable {

}
