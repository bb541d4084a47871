/*
 * Runnable that prepares a posts list for reading. It installs a touch listener that marks posts
 * as viewed when they scroll into sight, optionally scrolls to a child by index or to a view by
 * tag, then asks the owner to show the visible posts for code. Marking goes through the owner's
 * viewedPosts object, so each tag is handled once, and through the data store's markViewed, which
 * advances the code's view stamp.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.http.FormatUtils;
import app.json.JsonUtils;

public final class ItemScrollTask implements Runnable {
    public final ComponentViewer owner;
    public final String code;
    public final boolean scrollToIndex;
    public final int index;
    public final boolean scrollToTag;
    public final String tag;

    public ItemScrollTask(ComponentViewer owner, String code, boolean scrollToIndex, int index, boolean scrollToTag, String tag) {
        this.owner = owner;
        this.code = code;
        this.scrollToIndex = scrollToIndex;
        this.index = index;
        this.scrollToTag = scrollToTag;
        this.tag = tag;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void run() {
        // This touches views, so run must execute on the UI thread.
        ComponentViewer owner = this.owner;
        // Default target for tag mode: the scroll view's bottom edge, used when tag is null or not
        // found.
        int scroll_y = owner.postsScrollView.getBottom();
        owner.postsScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                ItemScrollTask task = ItemScrollTask.this;
                int scroll_y = task.owner.postsScrollView.getScrollY();
                int scroll_end = task.owner.postsScrollView.getMeasuredHeight() + scroll_y;
                // Each touch rescans every child against the viewport from scrollY to scrollY plus
                // the height. A child without a tag ends the scan for this event. Returning false
                // leaves the touch to the scroll view.
                for (int index = 0; index <= task.owner.postsHolder.getChildCount() + -1; index++) {
                    try {
                        View itemView = task.owner.postsHolder.getChildAt(index);
                        Object tag_obj = itemView.getTag();
                        if (tag_obj == null) {
                            return false;
                        }
                        String item_tag = tag_obj.toString();
                        if (task.owner.viewedPosts.has(item_tag)) continue;
                        // A post counts as seen once any part of it is inside the visible area
                        boolean condition1 = itemView.getTop() <= scroll_y && scroll_end <= itemView.getBottom();
                        // Example: with a viewport from 0 to 800, a post from 700 to 1000 is
                        // caught here because its top is inside.
                        boolean condition2 = scroll_y <= itemView.getTop() && scroll_end >= itemView.getTop();
                        boolean condition3 = scroll_y <= itemView.getBottom() && itemView.getBottom() <= scroll_end;
                        boolean is_visible = condition1 || condition2 || condition3;
                        if (is_visible) {
                            task.owner.viewedPosts = JsonUtils.put(task.owner.viewedPosts, item_tag, "1");
                            // The content description holds the item id. Ids below 1 are recorded
                            // in viewedPosts but not sent to markViewed.
                            long item_id = FormatUtils.parseLong((String) itemView.getContentDescription());
                            if (item_id >= 1) {
                                ItemBase store = task.owner.getDataStore();
                                String item_code = task.code;
                                store.markViewed(item_code, item_id);
                            }
                        }
                    } catch (Exception ex) {
                        // Errors are reported per child, and the scan continues with the next
                        // child.
                        app.core2.BaseApplication.showToastMessage("Show Posts Exception : " + ex.toString());
                    }
                }
                return false;
            }
        });
        if (scrollToIndex) {
            if (owner.postsHolder.getChildCount() > index) {
                View itemView = owner.postsHolder.getChildAt(index);
                // Leaves 100 pixels above the target child; an index past the last child skips
                // scrolling.
                scroll_y = itemView.getTop() - 100;
                owner.postsScrollView.scrollTo(0, scroll_y);
            }
        } else if (scrollToTag) {
            View itemView;
            if (tag != null && (itemView = owner.postsScrollView.findViewWithTag(tag)) != null) {
                scroll_y = itemView.getBottom();
            }
            owner.postsScrollView.scrollTo(0, scroll_y);
        }
        // Called after any scroll, so it sees the new position.
        owner.showVisiblePosts(code);
    }
}
