/*
 * Adds no members to SheetCallback; concrete subclasses supply its abstract methods.
 */
package sidesheet;

public abstract class BaseSheetCallback implements SheetCallback {
}
