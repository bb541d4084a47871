/*
 * Deferred step that reads the view from the sheet's reference o and, if get() returns one, calls
 * t with the stored state and false; otherwise it does nothing.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetSettleTask implements Runnable {
    public final SideSheetBehavior sheet;
    public final int state;

    public SheetSettleTask(SideSheetBehavior sheet, int state) {
        this.sheet = sheet;
        this.state = state;
    }

    @Override
    public final void run() {
        View view = (View) this.sheet.o.get();
        if (view != null) {
            this.sheet.t(view, this.state, false);
        }
    }
}
