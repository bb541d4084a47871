/*
 * Applies a requested sheet state as a view action. Drag and settle states are refused. Any other
 * state settles the sheet's view now or after a pending layout, or goes to sheet.s when no view is
 * held.
 */
package sidesheet;

import app.attach.CompatUtils;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import compat.ViewCompat;

import accessibility.ViewAction;

public final class SheetStateSetter implements ViewAction {
    public final SideSheetBehavior sheet;
    public final int state;

    public SheetStateSetter(SideSheetBehavior sheet, int state) {
        this.sheet = sheet;
        this.state = state;
    }

    @Override
    public final boolean apply(View view) {
        SideSheetBehavior sheet = this.sheet;
        int state = this.state;

        // States 1 and 2 throw; for example, 2 gives "STATE_SETTLING should not be set
        // externally."
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(CompatUtils.concat(new StringBuilder("STATE_"),
                    state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }

        Reference viewRef = sheet.o;

        // A null reference and a cleared reference both fall through to sheet.s(state).
        if (viewRef != null && viewRef.get() != null) {
            View sheetView = (View) sheet.o.get();
            SheetSettleTask task = new SheetSettleTask(sheet, state);
            ViewParent parent = sheetView.getParent();

            // Defer settling while a layout pass is pending on an already laid out sheet.
            if (parent != null && parent.isLayoutRequested() && ViewCompat.Impl.isLaidOut(sheetView)) {
                sheetView.post(task);
            } else {
                task.run();
            }
        } else {
            sheet.s(state);
        }

        // Every path that does not throw returns true, so the action reports itself as handled.
        return true;
    }
}
