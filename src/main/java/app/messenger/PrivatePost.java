/*
 * Renders a one-to-one chat post on top of the shared post holder, adding reactions, a quoted-post
 * preview, delivery checkmarks and swipe-to-reply. bindPost compares the post's discussion target
 * with the current user to pick the received or sent look. It then fills the reply preview and
 * wires a reaction icon on one side. One tap on that icon broadcasts a reply; two taps call react,
 * which toggles the user's reaction through the server when online, or from the currently shown
 * icon when offline. updateReactionIcon maps the reactions object to one of four icons and stores
 * the chosen resource id in the view tag, which react reads back when offline.
 */
package app.messenger;

import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attach.CompatUtils;
import app.attach.ItemJsonCallback;
import app.attach.PostActionBuilder;
import app.core.BaseFragmentActivity;
import app.core.Downloader;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.PermissionHelper;
import app.json.JsonUtils;
import app.net.ResponseCallback;
import app.post.ui.SavePostCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class PrivatePost extends MessengerPostViewHolder {
    /**
     * Nonzero while a first tap on the reaction icon waits for a possible second tap; zero means
     * no tap is pending. Both the delayed runnable in bindPost and a second tap reset it.
     */
    public long lastClickTime = 0L;
    /**
     * Value written when react adds, rather than withdraws, the current user's reaction.
     */
    public final String defaultReaction;

    public PrivatePost(final FragmentActivity context, final JSONObject post) throws IOException {
        super(context, post);
        defaultReaction = "heart";
    }

    public String getChatType() {
        return "Private";
    }

    @Override
    public int getDefaultPostLayout() {
        return R.layout.fallon_com_messenger_pattern_chat_view_private;
    }

    @Override
    public final void showPopupMenu(final View view) {
        // The caller must pass a TextView. Copy, share and save act on its displayed text, and a
        // save without permission goes through a SavePostCallback for this holder.
        final TextView textView = (TextView) view;
        final PopupMenu popup = new PopupMenu(getContainer(), textView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_action_replay) {
                    sendReplayBroadcast();
                } else if (item.getItemId() == R.id.popup_action_edit) {
                    sendEditBroadcast();
                } else if (item.getItemId() == R.id.popup_action_copy) {
                    final String text = textView.getText().toString();
                    SystemUtils.copyToClipboard("Post Text", text);
                    textView.getContext();
                    BaseApplication.toastResource(R.string.str_text_copyed);
                } else if (item.getItemId() == R.id.popup_action_share) {
                    final BaseFragmentActivity baseActivity = getActivity();
                    SystemUtils.shareText("Post WebLink", baseActivity.getListAdapter().getSubmitPath(postCode));
                } else if (item.getItemId() == R.id.popup_action_save) {
                    if (PermissionHelper.hasStoragePermission(getActivity())) {
                        final String text = textView.getText().toString();
                        BaseApplication.fileStorage.saveWithPermission(getActivity(), CompatUtils.appendTwo(new StringBuilder(), postCode, ".txt"), text);
                    } else {
                        final BaseFragmentActivity baseActivity = getActivity();
                        final String text = textView.getText().toString();
                        PermissionHelper.requestStoragePermission(baseActivity, new SavePostCallback(PrivatePost.this, text)).request();
                    }
                }

                return false;
            }
        });

        final MenuInflater menuInflater = popup.getMenuInflater();

        // isOwnPost selects between two menu resources.
        menuInflater.inflate(isOwnPost ? R.menu.fallon_com_messenger_post_text_popup_menu_private : R.menu.fallon_com_messenger_post_text_popup_menu_private_others, popup.getMenu());

        popup.show();
    }

    @Override
    public final void onReactionClick(final View sender) {
        // The left icon wins when it is visible; otherwise the right one is used even if hidden.
        // viewLeft must exist in the layout, because its visibility is read with no null check.
        final View viewLeft = findViewById(R.id.PostActionView_ReplayLeft);
        final View viewRight = findViewById(R.id.PostActionView_ReplayRight);

        final View view = (viewLeft.getVisibility() == View.VISIBLE ? viewLeft : viewRight);

        react(view);
    }

    /**
     * Toggles the current user's reaction. The starting state comes from the stored record for
     * postCode, not from the bound post JSON.
     */
    public final void react(final View sender) {
        final String currentUserId = BaseApplication.userProfile.getCode();

        final JSONObject dataItem = getDataManager().readRecord(postCode);
        // The default outcome is adding defaultReaction. It becomes "-1" only when the user
        // already has an entry that is not "-1".
        String toReaction = defaultReaction;

        // A record without reactions gets an empty object, so the lookups and puts below always
        // work on a non-null value.
        JSONObject reactionJson = JsonUtils.getObject("reactions", dataItem);
        if (reactionJson == null) {
            reactionJson = new JSONObject();
        }

        // "-1" withdraws the current user's reaction
        if (reactionJson.has(currentUserId)) {
            // A null stored value counts as an active reaction and so also leads to withdrawal.
            // Example: {"u1":"heart"} for user u1 gives "-1"; {"u1":"-1"}, or no u1 key, gives
            // "heart".
            final String old = JsonUtils.getString(currentUserId, reactionJson);
            if (old == null || !old.equals("-1")) {
                toReaction = "-1";
            }
        }

        // sender must be the reaction ImageView. Its tag is read on the offline path and its icon
        // is replaced at the end.
        final ImageView reactionView = (ImageView) sender;

        // Online path: the change is sent and also applied locally at once, so the icon updates
        // before the server answers.
        if (SystemUtils.isNetworkConnected()) {
            final ResponseCallback callback = new ResponseCallback() {

                @Override
                public void onJson(JSONObject jsonObject) throws IOException {
                    // A non-null reply replaces the bound post and is saved through the data
                    // manager, which this cast requires to be a ChatStore.
                    if (jsonObject != null) {
                        reloadPost(jsonObject);
                        final ChatStore dataManager = ((ChatStore) getDataManager());
                        dataManager.saveChat(jsonObject);
                    }
                }

                @Override
                public void onResult(String text) {
                }

                @Override
                public void onBytes(byte[] data) {
                }
            };

            if (SystemUtils.isNetworkConnected()) {
                // The URL is built from "messenger_chats", postCode, "direct_reaction" and the
                // chosen value. It is passed both to ItemJsonCallback and to execute.
                final String url = PostActionBuilder.buildPostAction("messenger_chats", postCode, "direct_reaction", toReaction);
                Downloader.createTask(new ItemJsonCallback(url, callback)).execute(new String[]{url});
            }

            // The local object mirrors the value just sent, so updateReactionIcon shows the
            // expected state right away.
            reactionJson = JsonUtils.put(reactionJson, currentUserId, toReaction);
        } else {
            // An untagged view gets a fixed default tag so the Integer.valueOf below has a number
            // to parse. A non-numeric tag would throw NumberFormatException.
            if (reactionView.getTag() == null) {
                reactionView.setTag("2131231038");
            }

            // offline: derive the new state from the icon currently shown
            final int drawableResId = Integer.valueOf(reactionView.getTag().toString());

            // Offline, the new value comes from the icon that updateReactionIcon last set. The
            // replay icon (nobody reacted) or full heart (one other user) add defaultReaction. The
            // empty heart (only this user) or the count icon write "-1". Any other id leaves
            // reactionJson unchanged. Nothing is sent to the server on this path.
            if (drawableResId != R.drawable.img_clipart_replay) {
                if (drawableResId != R.drawable.img_heart_empty_red) {
                    if (drawableResId == R.drawable.img_heart_full_red) {
                        reactionJson = JsonUtils.put(reactionJson, currentUserId, defaultReaction);
                    } else if (drawableResId == R.drawable.icon_number_2) {
                        reactionJson = JsonUtils.put(reactionJson, currentUserId, "-1");
                    }
                } else {
                    reactionJson = JsonUtils.put(reactionJson, currentUserId, "-1");
                }
            } else {
                reactionJson = JsonUtils.put(reactionJson, currentUserId, defaultReaction);
            }
        }

        updateReactionIcon(reactionJson, reactionView);
    }

    @Override
    public final void bindPost() throws IOException {
        // The base binding runs first; everything below adjusts views it has already set up.
        super.bindPost();

        final String to = app.core.ItemBase.getDiscussion(post);

        // When the discussion target equals the current user's code, the post is drawn with the
        // left placeholder hidden and the dark-blue left bubble. Any other target, including null,
        // gets the right placeholder hidden and the bright-blue right bubble.
        if (to != null && to.equals(BaseApplication.userProfile.getCode())) {
            findViewById(R.id.tmpTxtFakeLeft).setVisibility(View.GONE);

            postLayout.setBackgroundResource(R.drawable.shape_round_border_black_background_darkblue_left);
        } else {
            findViewById(R.id.tmpTxtFakeRight).setVisibility(View.GONE);

            postLayout.setBackgroundResource(R.drawable.shape_round_border_black_background_brightblue_right);
            // Posts still marked is_sending get no checkmarks. Otherwise, create or edit shows the
            // sent mark and seen shows the seen mark. Each is skipped if the layout lacks that
            // view.
            if (!post.has("is_sending")) {
                if (post.has("create") || post.has("edit")) {
                    final ImageView statView = (ImageView) findViewById(R.id.PostStatView_Sent);
                    if (statView != null) {
                        statView.setImageResource(R.drawable.img_clipart_checkmark);
                        statView.setVisibility(View.VISIBLE);
                    }
                }

                if (post.has("seen")) {
                    final ImageView statView = (ImageView) findViewById(R.id.PostStatView_Seen);
                    if (statView != null) {
                        statView.setImageResource(R.drawable.img_clipart_checkmark);
                        statView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The preview appears only when the quoted code is found in the local store; otherwise the
        // holder keeps its layout visibility.
        if (post.has("replay")) {
            final String replayCode = app.core.ItemBase.getString2("replay", post);
            final JSONObject replayPost = getDataManager().readRecord(replayCode);
            if (replayPost != null) {
                // Preview text falls back in this order: the quoted post's title, its text, a
                // label for the first attachment type found (video, image, audio, PDF, APK, then a
                // file entry), then its code. A type counts when any of its four file or link
                // lookups returns non-null.
                String title = app.core.ItemBase.getItemTitle(replayPost);
                if (title == null) {
                    title = app.core.ItemBase.getText(replayPost);
                }
                if (title == null) {
                    boolean hasReitem = (app.core.ItemBase.getFileKeys("video", replayPost, false, false) != null || app.core.ItemBase.getFileKeys("video", replayPost, true, false) != null || app.core.ItemBase.getFileLinkKeys("video", replayPost, false, false) != null || app.core.ItemBase.getFileLinkKeys("video", replayPost, true, false) != null);
                    if (hasReitem) {
                        title = "Video File(s)";
                    } else if (hasReitem = (app.core.ItemBase.getFileKeys("image", replayPost, false, false) != null || app.core.ItemBase.getFileKeys("image", replayPost, true, false) != null || app.core.ItemBase.getFileLinkKeys("image", replayPost, false, false) != null || app.core.ItemBase.getFileLinkKeys("image", replayPost, true, false) != null)) {
                        title = "Picture File(s)";
                    } else if (hasReitem = (app.core.ItemBase.getFileKeys("audio", replayPost, false, false) != null || app.core.ItemBase.getFileKeys("audio", replayPost, true, false) != null || app.core.ItemBase.getFileLinkKeys("audio", replayPost, false, false) != null || app.core.ItemBase.getFileLinkKeys("audio", replayPost, true, false) != null)) {
                        title = "Audio File(s)";
                    } else if (hasReitem = (app.core.ItemBase.getFileKeys("pdf", replayPost, false, false) != null || app.core.ItemBase.getFileKeys("pdf", replayPost, true, false) != null || app.core.ItemBase.getFileLinkKeys("pdf", replayPost, false, false) != null || app.core.ItemBase.getFileLinkKeys("pdf", replayPost, true, false) != null)) {
                        title = "PDF File(s)";
                    } else if (hasReitem = (app.core.ItemBase.getFileKeys("application/vnd.android.package", replayPost, false, false) != null || app.core.ItemBase.getFileKeys("application/vnd.android.package", replayPost, true, false) != null || app.core.ItemBase.getFileLinkKeys("application/vnd.android.package", replayPost, false, false) != null || app.core.ItemBase.getFileLinkKeys("application/vnd.android.package", replayPost, true, false) != null)) {
                        title = "APK File(s)";
                    } else if (app.core.ItemBase.getFileEntry(replayPost) != null) {
                        title = "Exam File(s)";
                    } else {
                        title = app.core.ItemBase.getCode(replayPost);
                    }
                }

                // Reached only when getCode also returned null, since every other branch sets a
                // literal.
                if (title == null) {
                    title = "Empty Message";
                }

                final RelativeLayout layout = (RelativeLayout) findViewById(R.id.Rel_PostReplayHolder);
                final TextView txtReplayMessage = layout.findViewById(R.id.TxtReplayMessage);
                txtReplayMessage.setText(title);

                // The name line shows the quoted post's writer, resolved through
                // userProfile.getNameOrDefault.
                final String ownerCode = app.core.ItemBase.getWriter(replayPost);
                final String ownerName = BaseApplication.userProfile.getNameOrDefault(ownerCode);

                final TextView txtReplayName = layout.findViewById(R.id.TxtReplayName);
                txtReplayName.setText(ownerName);

                // The tag keeps the quoted code for the click handler, which reads it back and
                // broadcasts it under "code". A null tag makes the click do nothing.
                layout.setTag(app.core.ItemBase.getString2("replay", post));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Object code = view.getTag();
                        if (code == null) {
                            return;
                        }
                        final String postCode = code.toString();
                        final Intent intent = new Intent("raldaLia.action.post.replay.clicked");
                        intent.putExtra("code", postCode);
                        getContainer().sendBroadcast(intent);
                    }
                });
                layout.setVisibility(View.VISIBLE);
            }
        }

        final ImageView viewLeft = (ImageView) findViewById(R.id.PostActionView_ReplayLeft);
        final ImageView viewRight = (ImageView) findViewById(R.id.PostActionView_ReplayRight);

        // The left icon is used when isWrittenBy(null, post) is true, otherwise the right. Only
        // the chosen icon is made visible here.
        final ImageView view = (getDataManager().isWrittenBy(null, post) ? viewLeft : viewRight);
        view.setVisibility(View.VISIBLE);

        // single tap replies after a short delay, a double tap reacts instead
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View sender) {
                // On the first tap, the time is recorded and a reply is scheduled 500 ms later.
                if (lastClickTime == 0L) {
                    lastClickTime = SystemUtils.currentTimeSeconds();

                    SystemUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A second tap in the meantime has reset lastClickTime to zero, so the
                            // scheduled reply is skipped.
                            if (lastClickTime == 0L) {
                                return;
                            }
                            lastClickTime = 0L;
                            sendReplayBroadcast();
                        }
                    }, 500L);
                } else if (SystemUtils.currentTimeSeconds() - lastClickTime <= 499L) {
                    // On a second tap while the first is pending, the pending state is cleared,
                    // which cancels the scheduled reply, and react runs instead.
                    lastClickTime = 0L;
                    react(sender);
                }
            }
        });

        // Setting a listener also makes the icon long-clickable; returning false leaves the event
        // unconsumed.
        view.setOnLongClickListener(new NoOpLongClickListener());

        // The icon comes from the bound post's reactions. updateReactionIcon leaves it unchanged
        // when getKeys returns null.
        final JSONObject reactionsJson = JsonUtils.getObject("reactions", post);

        updateReactionIcon(reactionsJson, view);
    }

    /**
     * Entries whose value is null or "-1" are removed from the passed object itself, so callers
     * see it changed. Example: {"a":"heart","b":"-1"} viewed by user c leaves {"a":"heart"}, one
     * key that is not c, so the full red heart is shown.
     */
    public static void updateReactionIcon(final JSONObject reactionsJson, final ImageView view) {
        final String[] keys = JsonUtils.getKeys(reactionsJson);
        if (keys == null) {
            return;
        }
        final String currentUserId = BaseApplication.userProfile.getCode();

        for (String k : keys) {
            final String v = JsonUtils.getString(k, reactionsJson);
            if (v == null || v.equals("-1")) {
                reactionsJson.remove(k);
            }
        }

        int drawableResId;
        final String[] uKeys = JsonUtils.getKeys(reactionsJson);
        // Zero active reactions gives the replay icon. One gives the empty heart if it is the
        // current user's, or the full heart if someone else's. Two or more give the count icon.
        if (uKeys == null || uKeys.length == 0) {
            drawableResId = R.drawable.img_clipart_replay;
        } else if (uKeys.length == 1) {
            if (!uKeys[0].equals(currentUserId)) {
                drawableResId = R.drawable.img_heart_full_red;
            } else {
                drawableResId = R.drawable.img_heart_empty_red;
            }
        } else {
            drawableResId = R.drawable.icon_number_2;
        }

        view.setImageResource(drawableResId);
        // The resource id is stored as a decimal string. react parses it back when offline, so the
        // tag and the icon must stay in step.
        view.setTag(drawableResId + "");
    }

    /**
     * Swipe state: the raw X at touch down, the raw X of the previous and current move events, and
     * the view's X before the gesture so it can be restored.
     */
    public float touchDownX = 0.0F;
    public float lastX = 0.0F;
    public float currentX = 0.0F;
    public float originX;

    /**
     * True while the messenger list has been told to stop scrolling, so the disable broadcast goes
     * out once per swipe.
     */
    public boolean scrollDisabled = false;

    // swiping the post to the left far enough starts a reply
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Both the start point and the previous point begin at the touch-down X, and the
                // view's position is saved for ACTION_UP.
                touchDownX = motionEvent.getRawX();
                lastX = touchDownX;
                originX = PrivatePost.this.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                currentX = motionEvent.getRawX();
                // Nothing moves until the finger is at least 30 px left of the touch-down point,
                // so rightward or small moves are ignored.
                if (!(touchDownX - currentX >= 30.0F)) {
                    break;
                }

                float toX;

                // The view moves by the distance since the last event. The first move past the
                // threshold starts from lastX = touchDownX, so the view jumps by the whole
                // distance: down at 500 and move at 460 shifts it 40 px left.
                if (currentX < lastX) {
                    toX = PrivatePost.this.getX() - Math.abs(currentX - lastX);
                } else {
                    toX = PrivatePost.this.getX() + Math.abs(currentX - lastX);
                }
                // Clamped so the post never moves right of x = 0.
                if (toX > 0.0F) {
                    toX = 0.0F;
                }

                PrivatePost.this.setX(toX);
                if (!scrollDisabled) {
                    Intent intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                    intent.putExtra("disabled", 1);
                    getContainer().sendBroadcast(intent);

                    scrollDisabled = true;
                }
                lastX = currentX;

                // A pull of 350 px from the touch-down point triggers a reply, for example down at
                // 500 and reached at 150. The view snaps to 0, touchDownX restarts from the
                // current point and scrolling is re-enabled.
                if (Math.abs(currentX - touchDownX) >= 350.0F) {
                    sendReplayBroadcast();
                    touchDownX = motionEvent.getRawX();
                    lastX = 0.0F;
                    currentX = 0.0F;
                    PrivatePost.this.setX(0.0F);

                    Intent intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                    intent.putExtra("enabled", 1);

                    getContainer().sendBroadcast(intent);
                    scrollDisabled = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // On up or cancel, the view returns to originX and list scrolling is re-enabled, even
            // if it was never disabled.
            case MotionEvent.ACTION_UP: {
                lastX = 0.0F;
                currentX = 0.0F;
                PrivatePost.this.setX(originX);
                Intent intent = new Intent("ir.androFalon.MessengerFragment.set.scroll.stat");
                intent.putExtra("enabled", 1);
                getContainer().sendBroadcast(intent);

                scrollDisabled = false;
                break;
            }
        }
        // Every event is consumed, including those that never reach the swipe threshold.
        return true;
    }
}
