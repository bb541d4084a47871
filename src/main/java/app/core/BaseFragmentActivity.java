/*
 * Hosts one swappable fragment inside a container view, with a loading view that covers each swap
 * and a notification bar that controls audio playback. Subclasses supply the layout, container and
 * loading ids, the navigation model, and the mappings from a key to a fragment and to a title.
 * onCreate looks up these views before the superclass runs, so they are already set when the side
 * menu is configured. openFragment, showFragment, replaceFragment and reloadFragment each set
 * currentFragment and commit a fragment transaction. Most of them hide the container and show the
 * loading view, then switch back after 500 ms. The audio bar drives the shared
 * SystemUtils.mediaPlayer and mirrors its state onto static controls on ComponentViewer.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

public abstract class BaseFragmentActivity extends SlidingMenuActivity {
    /**
     * Holds the swapped fragment. It is null when the view under getContainerId() is not a
     * FrameLayout. The four fragment-swap methods use it without a null check.
     */
    public FrameLayout fragmentContainer;
    public RelativeLayout notificationArea;
    /**
     * Fragment the activity treats as shown. It is set before each swap commits and resynced on
     * back press, so it can briefly differ from what getCurrentFragment() returns.
     */
    public BaseFragment currentFragment;
    public View loadingView = null;
    /**
     * Counter for confirmExit. Each press adds 200, and a delayed task puts it back to 0.
     */
    public int backPressCount = 0;

    public ListView listView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before the lookups below. They run before super.onCreate, so the
        // fields are already assigned when the superclass calls setupSlidingMenu(). A view of the
        // wrong type fails the cast, which leaves the field null.
        setContentView(getLayoutId());

        try {
            fragmentContainer = (FrameLayout) findViewById(getContainerId());
        } catch (Exception e) {
            fragmentContainer = null;
        }

        try {
            loadingView = findViewById(getLoadingViewId());
        } catch (Exception e) {
            loadingView = null;
        }

        try {
            notificationArea = (RelativeLayout) findViewById(R.id.RelNotificationErea);
        } catch (Exception e) {
            notificationArea = null;
        }

        super.onCreate(savedInstanceState);

        if (getNavigationModel() != null) {
            getNavigationModel().init();
        }

        // listView is only read here, after super.onCreate, so it must be assigned by then for the
        // menu icons to be applied.
        if (listView != null) {
            // Posting defers the loop until the list has laid out its rows, so getChildCount()
            // counts the visible children.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (slidingMenu != null && listView != null) {
                        listView.setAddStatesFromChildren(true);
                        int firstListItemPosition = listView.getFirstVisiblePosition();
                        // Children cover only the visible rows: with first visible position 3 and
                        // 5 children, positions 3 to 7 map to child indexes 0 to 4. Each row must
                        // be a RelativeLayout that holds img_item_icon.
                        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
                        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                            ImageView imgIcon = ((ImageView) ((RelativeLayout) listView.getChildAt(i - firstListItemPosition)).findViewById(R.id.img_item_icon));
                            int iconResId = getIconResForPosition(i);
                            // A value of -1 from getIconResForPosition leaves the row's current
                            // icon unchanged.
                            if (iconResId != -1) {
                                imgIcon.setImageResource(iconResId);
                            }

                        }

                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // super pops the back stack first, so the lookup below finds the fragment now in the
        // container. currentFragment is replaced only when both references are non-null.
        super.onBackPressed();
        BaseFragment back_f = ((BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId()));
        if (back_f != null && currentFragment != null) {
            if (!back_f.equals(currentFragment)) {
                currentFragment = back_f;
            }
        }
        setLoadingVisibility(View.INVISIBLE);
    }


    /**
     * currentFragment must be a ComponentViewer; any other fragment type fails the cast with
     * ClassCastException.
     */
    public final void handleFragmentClick(final View v, final String item) {
        ((ComponentViewer) currentFragment).openItem(v, item);
    }


    public abstract ItemBase getNavigationModel();

    public abstract int getContainerId();

    public abstract int getLoadingViewId();

    public abstract int getLayoutId();

    public abstract ExamExporter getListAdapter();

    public abstract BaseFragment findFragmentByKey(final String key);

    public abstract String getTitleForKey(final String key);

    /**
     * Returning -1 keeps a menu row's icon as laid out.
     */
    public abstract int getIconResForPosition(int position);

    // a second press within one second exits the app
    public final void confirmExit() {
        // The first press moves the counter from 0 to 200 and only shows the toast. A second press
        // within the 1000 ms reset window reaches 400 and calls exitApp.
        backPressCount += 200;
        if (backPressCount == 400) {
            BaseApplication.exitApp(this);
        }
        BaseApplication.showToastMessage("Press again to exit");
        SystemUtils.mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 1000);
    }


    public final BaseFragment getCurrentFragment() {
        return ((BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId()));
    }

    /**
     * Performs the same container lookup as getCurrentFragment().
     */
    public final BaseFragment getActiveFragment() {
        BaseFragment f_out;
        f_out = (BaseFragment) getSupportFragmentManager().findFragmentById(getContainerId());
        return f_out;
    }


    // takes the current fragment out, then puts a fresh instance of its class in its place
    public final void reloadFragment() {
        // The loading view is shown and the container hidden while the fragment is torn down and
        // rebuilt.
        setLoadingVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
        fragmentContainer.removeAllViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        // The fragment in the container is captured first. Its class is what gets re-instantiated,
        // so the container must hold a fragment.
        currentFragment = getCurrentFragment();
        ft.detach(currentFragment);
        ft.commit();
        // After 500 ms, a new instance of the same class replaces the detached one under the
        // screen-title tag, with no back-stack entry. newInstance needs an accessible no-argument
        // constructor, and its failures are rethrown as RuntimeException. No arguments or fields
        // are copied from the old instance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    currentFragment = (BaseFragment) currentFragment.getClass().newInstance();
                    ft.replace(getContainerId(), currentFragment, getScreenTitle());
                    ft.commit();
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                }
                setLoadingVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }, 500);

    }


    public final void setLoadingVisibility(int visibility) {
        // loadingView is null when the layout lacks getLoadingViewId(), so the show and hide calls
        // in this class go through this check.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(visibility);
        }
    }




    public final void openFragment(final String key) {
        // An unknown key, for which findFragmentByKey returns null, leaves the screen unchanged.
        BaseFragment f = findFragmentByKey(key);
        if (f == null) {
            return;
        }
        setLoadingVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
        fragmentContainer.removeAllViews();
        currentFragment = f;
        final String title = getTitleForKey(key);
        // The title is applied only when the key maps to one and the platform action bar exists.
        if (title != null && getActionBar() != null) {
            if (getActionBar().getTitle() != null) {
                final String lastActionBarTitle = getActionBar().getTitle().toString();
            }
            getActionBar().setTitle(title);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The back-stack entry and the fragment tag are both named by getScreenTitle(), so a back
        // press returns to the previous fragment.
        ft.addToBackStack(getScreenTitle());
        ft.replace(getContainerId(), currentFragment, getScreenTitle());
        ft.commit();
        // commit only schedules the transaction. The container reappears and the loading view
        // hides 500 ms later on the main handler.
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoadingVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
    }



    /**
     * Runs the same sequence as openFragment for a fragment instance the caller already has,
     * without changing the action-bar title. A null fragment is ignored.
     */
    public final void showFragment(final BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        setLoadingVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
        fragmentContainer.removeAllViews();
        currentFragment = fragment;


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getScreenTitle());
        ft.replace(getContainerId(), currentFragment, getScreenTitle());
        ft.commit();


        SystemUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoadingVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
    }




    /**
     * Swaps into the view R.id.Fallon_Frame_Layout and reveals the container at once, with no 500
     * ms loading phase. The fragment is not null-checked.
     */
    public final void replaceFragment(final BaseFragment fragment) {
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getScreenTitle());
        ft.replace(R.id.Fallon_Frame_Layout, currentFragment, getScreenTitle());
        ft.commit();
        setLoadingVisibility(View.INVISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Only ComponentViewer fragments react, by hiding their preview. Other fragments and an empty
     * container are ignored.
     */
    public void refreshCurrentFragment() {
        final BaseFragment f = getCurrentFragment();
        if (f instanceof ComponentViewer) {
            ComponentViewer fallon = (ComponentViewer) f;
            fallon.hidePreviewFragment();
        }
    }


    public final void showNotificationAudio(final String title) {
        // Playback starts before the title check, so a null title only resumes the shared player.
        // The play button below reuses this method that way.
        if(SystemUtils.mediaPlayer!=null){
            SystemUtils.mediaPlayer.start();
        }
        if (title == null) {
            return;
        }
        if (notificationArea != null) {
            notificationArea.removeAllViews();
            final View view_notification = getLayoutInflater().inflate(R.layout.fallon_view_notification_audioplay, null);
            String local_title = title;
            final TextView txt_name = ((TextView) view_notification.findViewById(R.id.TxtNotificationAudioName));
            // Titles over 60 characters are cut to their first 59: a 75-character title shows
            // characters 0 to 58.
            if (local_title.length() > 60) {
                local_title = title.substring(0, 59);
            }
            txt_name.setText(local_title);
            final ImageView img_controller = ((ImageView) view_notification.findViewById(R.id.ImgNotificationAudioController));
            final ImageView img_closer = ((ImageView) view_notification.findViewById(R.id.ImgNotificationAudioCloser));
            // Toggles on the player's live state, which requires SystemUtils.mediaPlayer to be
            // non-null when tapped, and mirrors the icon onto ComponentViewer.playingStatusIcon.
            // The play branch passes null so the existing bar is kept instead of rebuilt.
            img_controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final boolean play_status = SystemUtils.mediaPlayer.isPlaying();
                    if (play_status) {
                        img_controller.setImageResource(R.drawable.icon_media_play);
                        ComponentViewer.playingStatusIcon.setImageResource(R.drawable.icon_media_play);
                        pauseNotificationAudio();
                    } else {
                        img_controller.setImageResource(R.drawable.icon_media_pause);
                        ComponentViewer.playingStatusIcon.setImageResource(R.drawable.icon_media_pause);
                        showNotificationAudio(null);
                    }
                }
            });
            // Stops the player and resets the shared seek bar, status icon and playing tag, then
            // removes the bar. Failures while resetting the shared controls are ignored so the bar
            // is still cleared.
            img_closer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    if(SystemUtils.mediaPlayer!=null) {
                        SystemUtils.mediaPlayer.stop();
                    }
                    try {
                        if (ComponentViewer.musicSeekBar != null) {
                            ComponentViewer.musicSeekBar.setProgress(0);
                        }
                        if (ComponentViewer.playingStatusIcon != null) {
                            ComponentViewer.playingStatusIcon.setImageResource(R.drawable.icon_media_play);
                        }
                        if (ComponentViewer.playingTag != null) {
                            ComponentViewer.playingTag = null;
                        }
                    } catch (Exception ex) {

                    }
                    notificationArea.removeAllViews();
                }
            });
            // The bar was emptied above, so it holds at most one notification view.
            notificationArea.addView(view_notification);
        }
    }

    /**
     * Pauses playback and, if the notification bar is showing, switches its controller back to the
     * play icon.
     */
    public final void pauseNotificationAudio() {
        if(SystemUtils.mediaPlayer!=null) {
            SystemUtils.mediaPlayer.pause();
        }
        if (notificationArea != null) {
            final ImageView img_controller = ((ImageView) notificationArea.findViewById(R.id.ImgNotificationAudioController));
            if (img_controller != null) {
                try {
                    img_controller.setImageResource(R.drawable.icon_media_play);
                } catch (Exception e) {

                }
            }
        }
    }


    public abstract String formatText(final String key, final String value, final String content);

    public abstract String buildMessage(final String item_title, final String content, final JSONObject payload);

    public abstract boolean canViewPost(JSONObject handle_payload);

}
