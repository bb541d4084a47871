/*
 * Reports the sheet's available offset as m minus l minus n, floored at zero; for example m=100,
 * l=30, n=80 gives -10, which is returned as 0.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetOffsetCalculator extends SheetOffsetBase {
    public final SideSheetBehavior<? extends View> sheet;

    public SheetOffsetCalculator(SideSheetBehavior<? extends View> sheet) {
        this.sheet = sheet;
    }

    @Override
    public final int getAvailableOffset() {
        return Math.max(0, sheet.m - sheet.l - sheet.n);
    }
}
