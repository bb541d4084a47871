/*
 * Handles taps in a connecting question. The first tap dims a view and keeps it in the shared
 * placeholderView. A second tap on another view links or relinks items in answerPairs, redraws the
 * lines and restores the tapped view's opacity 150 ms later. Views are told apart by tag: "C" tags
 * act as keys of answerPairs and "J" tags as its values, and findKeyByValue maps a value back to
 * its key.
 */
package app.question;

import android.view.View;

import app.core2.SystemUtils;
import app.question.QuestionTypes.ConnectingTake;
import app.question.QuestionTypes.ConnectingTake.ConnectionLoadTask;

public final class PairSelectClickListener implements View.OnClickListener {

    public final ConnectionLoadTask owner;

    public PairSelectClickListener(ConnectionLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View tappedView) {
        ConnectingTake editor = owner.outer;

        tappedView.setAlpha(0.4F);
        // Tapping the selected view again just clears the selection.
        if (editor.placeholderView != null) {
            if (tappedView.equals(editor.placeholderView)) {
                tappedView.setAlpha(1.0F);
                editor.placeholderView = null;
                return;
            }

            editor.placeholderView.setAlpha(1.0F);
            tappedView.setAlpha(0.4F);
            View left;
            View right;
            // When only one tag contains "J", the other view becomes left, so left is the key side
            // and right the value side whichever was tapped first.
            if (editor.placeholderView.getTag().toString().contains("J")) {
                left = tappedView;
                right = editor.placeholderView;
            } else {
                left = editor.placeholderView;
                right = tappedView;
            }

            String leftId = left.getTag().toString();
            String rightId = right.getTag().toString();
            // Two key views: if both are linked their targets swap, and if one is linked its link
            // moves to the other. If neither is linked the tap is ignored and the first selection
            // stays dimmed and selected. Example: {C1: J2}, tapping C1 then C3, gives {C3: J2}.
            if (leftId.contains("C") && rightId.contains("C")) {
                if (!editor.answerPairs.containsKey(leftId) && !editor.answerPairs.containsKey(rightId)) {
                    editor.placeholderView.setAlpha(0.4F);
                    tappedView.setAlpha(1.0F);
                    return;
                }

                String leftValue = null;
                if (editor.answerPairs.containsKey(leftId)) {
                    leftValue = editor.answerPairs.get(leftId);
                }

                String rightValue = null;
                if (editor.answerPairs.containsKey(rightId)) {
                    rightValue = editor.answerPairs.get(rightId);
                }

                if (leftValue != null && rightValue != null) {
                    editor.answerPairs.put(leftId, rightValue);
                    editor.answerPairs.put(rightId, leftValue);
                } else if (leftValue != null) {
                    editor.answerPairs.put(rightId, leftValue);
                    editor.answerPairs.remove(leftId);
                } else if (rightValue != null) {
                    editor.answerPairs.put(leftId, rightValue);
                    editor.answerPairs.remove(rightId);
                }
            } else if (leftId.contains("J") && rightId.contains("J")) {
                String leftKey = editor.findKeyByValue(leftId);
                String rightKey = editor.findKeyByValue(rightId);

                if (leftKey == null && rightKey == null) {
                    editor.placeholderView.setAlpha(0.4F);
                    tappedView.setAlpha(1.0F);
                    return;
                }
                if (leftKey != null && rightKey != null) {
                    editor.answerPairs.put(leftKey, rightId);
                    editor.answerPairs.put(rightKey, leftId);
                } else if (leftKey != null) {
                    editor.answerPairs.put(leftKey, rightId);
                } else if (rightKey != null) {
                    editor.answerPairs.put(rightKey, leftId);
                }
            } else {
                // A key and a value: the first key already linked to this value (case ignored)
                // loses that link, then the key is linked to it, replacing any earlier link of
                // that key. Breaking right after the removal means no shifted index is read.
                int i = 0;
                for (int l = editor.answerPairs.size() - 1; i <= l; ++i) {
                    String key = editor.answerPairs.keyAt(i);
                    String value = editor.answerPairs.valueAt(i);
                    if (value.equalsIgnoreCase(rightId)) {
                        editor.answerPairs.remove(key);
                        break;
                    }
                }

                editor.answerPairs.put(leftId, rightId);
            }

            editor.placeholderView = null;
            editor.drawConnectionLines();
            View finalLeft = tappedView;
            // The first view was restored above; the tapped one, dimmed as feedback, returns to
            // full opacity after 150 ms.
            SystemUtils.mainHandler.postDelayed(new AlphaResetRunnable(finalLeft), 150L);
        } else {
            editor.placeholderView = tappedView;
        }
    }
}
