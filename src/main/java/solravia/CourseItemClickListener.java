/*
 * Handles taps on course items. A tagged item either opens its course after a short delay, or is
 * blocked with a toast and a pinned reminder when the app has run at least three times and
 * messages are unread. The listener holds the fragment it acts on and reads the unread count from
 * that fragment's static state.
 */
package solravia;

import static app.core2.BaseApplication.getResourceString;
import static app.core2.BaseApplication.prefs;
import static app.core2.BaseApplication.toastRes;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.core.BaseApplication;

import ir.apgol.teachmebank.R;

import telvorix.routers.TelvoRixRouterMessenger;

import app.core2.SystemUtils;

public final class CourseItemClickListener implements View.OnClickListener {
    public final CourseHomeFragment owner;

    @Override
    public void onClick(View view) {
        // Items without a tag are not course entries and are ignored.
        Object tag2 = view.getTag();
        if (tag2 == null)
            return;
        String code2 = CourseHomeFragment.selectedCourseCode;
        CourseHomeFragment owner2 = owner;
        int newMessageCount = CourseHomeFragment.countNewMessages();
        int runCounter = prefs.getInt(BaseApplication.execCheckKey("RunCounter"), 0);
        // Both conditions must hold: run counter 3 with 1 new message blocks the tap, while run
        // counter 2 with 5 messages lets the course open.
        if (runCounter >= 3 && newMessageCount >= 1) {
            toastRes(R.string.str_pealse_read_your_messages);

            // The tag lookup keeps repeated taps from stacking a second reminder, and index 0 puts
            // it at the top of the container.
            if (owner2.container.findViewWithTag("new_messages_view") == null) {
                // Any exception while building the reminder is swallowed, and the method still
                // returns without opening the course.
                try {
                    String message = newMessageCount + " " + getResourceString(R.string.str_new_message);
                    CourseHomeFragment.PinnedMessageView messageView = new CourseHomeFragment.PinnedMessageView(R.drawable.img_clipart_alarm, owner2.getContext(), message);
                    messageView.setTag("new_messages_view");
                    messageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(owner.getContext(), TelvoRixRouterMessenger.class);
                            owner.startActivity(intent);
                        }
                    });
                    owner2.container.addView(messageView, 0);
                } catch (Exception ignored) {
                }
            }
            return;
        }
        ImageView img = view.findViewById(R.id.ImgItemPic);
        img.setAlpha(1f);

        // The tag, not the selected course code, picks the course; a tag of 12 gives a name with
        // 12 between the two percent signs.
        final String code = tag2.toString();
        // The open and the re-render run together in one task posted 100 ms later on the main
        // handler.
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CourseHomeFragment owner2 = owner;
                String courseName = ("real_course%") + (code) + ("%") + ("teachmebank") + ("_course");
                owner2.getCourseOpener().openCourse(courseName);
                owner2.renderContent();
            }
        }, 100);
    }

    public CourseItemClickListener(CourseHomeFragment self) {
        owner = self;
    }
}
