/*
 * Base fragment that lists the posts of one category and opens their attached files, handling
 * downloads, playback and purchases. loadPostsInternal builds one view per item through the
 * subclass hooks createItemView and decorateItemView. A click on an item goes through openItem,
 * which checks access, starts or cancels a download via startDownload, decrypts secure files, or
 * hands a complete file to openFile for video, image, audio, PDF, package or exam handling. Static
 * fields hold the single active download and the single loaded audio track, so every instance
 * shares them. downloadProgressReceiver updates the downloading row from broadcasts, and purchases
 * flow from purchaseItem to showPurchaseDialog and its listener classes.
 */
package app.core;

import raldalia.activities.ExamTaker;
import raldalia.activities.PdfViewer;
import raldalia.activities.VideoPlayer;
import raldalia.views.BouncableScrollView;

import app.attach.AttachmentDialogs;
import app.attach.MediaStorage;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.messenger.post.PostView;
import app.question2.ExamTakerFragment;
import app.ui.handlers.FragmentViewerRouter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.FragmentTransaction;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public abstract class ComponentViewer extends BaseFragment {

    /**
     * Static state shared by every instance: currentItemKey is the code of the category loaded
     * last, and the downloading fields describe the one download in progress. An empty
     * downloadingLink means no download, which startDownload checks so that only one runs at a
     * time.
     */
    public static String currentItemKey, downloadingKey = "", downloadingLink = "";
    /**
     * downloadingTag is the JSON tag of the row being downloaded, read for its size when progress
     * is shown; playingTag is the tag of the audio row last started from scratch, used to
     * recognise the same file on a different row view.
     */
    public static JSONObject downloadingTag, playingTag;
    /**
     * Controls of the row whose audio is loaded in the shared player; progressTicker and
     * SeekListener act only on these.
     */
    public static SeekBar musicSeekBar;
    public static TextView musicInfoText;
    public static ImageView playingStatusIcon;
    /**
     * Refreshes the bound seek bar and time text once a second while the shared player is playing.
     * It reposts itself only while playing, so the chain stops once playback pauses or the player
     * is null, and openFile posts it again on resume. The text reads duration / position, both
     * formatted from whole seconds (milliseconds divided by 1000).
     */
    public static final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (SystemUtils.mediaPlayer == null) {
                return;
            }
            if (!SystemUtils.mediaPlayer.isPlaying()) {
                return;
            }
            if (musicSeekBar != null) {
                musicSeekBar.setProgress(SystemUtils.mediaPlayer.getCurrentPosition());
                String finalString = FormatUtils.formatDuration(FormatUtils.padNumber(SystemUtils.mediaPlayer.getDuration() / 1000 + "")) + " / " +
                        FormatUtils.formatDuration(FormatUtils.padNumber(SystemUtils.mediaPlayer.getCurrentPosition() / 1000 + ""));
                if (musicInfoText != null)
                    musicInfoText.setText(finalString);
                musicSeekBar.setProgress(SystemUtils.mediaPlayer.getCurrentPosition());
            }
            SystemUtils.mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Set while a secure file is being decrypted; openItem refuses a second secure file while it
     * is true.
     */
    public static boolean decrypting;

    public BouncableScrollView postsScrollView;
    public FrameLayout actionExecutorFrame;
    public RelativeLayout editLayout;
    public TextView collectionNameText;
    public LinearLayout postsHolder;
    /**
     * Id of the fragment shown by showPreviewFragment; zero means none, which hidePreviewFragment
     * treats as nothing to remove.
     */
    public int fragmentId;

    /**
     * Post tags already reported as viewed; reset on every load so each post is reported at most
     * once per load.
     */
    public JSONObject viewedPosts = new JSONObject();

    /**
     * Unregisters both receivers registered in onStart, so broadcasts stop reaching this fragment
     * while it is stopped.
     */
    @Override
    public void onStop() {
        unregisterReceiverCompat(downloadProgressReceiver);
        unregisterReceiverCompat(refreshReceiver);
        super.onStop();
    }

    /**
     * Tracks the active download from progress broadcasts. Only the row found through
     * downloadingKey is updated, and only if its progress bar and status image still carry the
     * tags set in startDownload; broadcasts whose link matches no tagged bar are dropped. An
     * ordered broadcast is aborted so lower-priority receivers do not also handle it.
     */
    public final BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOrderedBroadcast()) abortBroadcast();

            String link = intent.getExtras().getString("link");
            if (link != null) {
                // status 0 means in progress, 1 finished and 2 aborted, chosen by which extra the
                // intent carries.
                int status = 0, progress = 0;
                if (intent.hasExtra("download_finish") || intent.hasExtra("progress_finish"))
                    status = 1;
                else if (intent.hasExtra("download_abort") || intent.hasExtra("progress_abort"))
                    status = 2;

                if (intent.hasExtra("progress_update"))
                    progress = Integer.valueOf(intent.getExtras().getString("progress_update") != null
                            ? intent.getExtras().getString("progress_update") : "0");

                // A progress of 100 also counts as finished and a negative progress as aborted, so
                // either outcome can arrive through the progress extra alone.
                boolean finished = (status == 1 || progress == 100), aborted = (status == 2 || progress < 0);

                String key;
                View postView;
                ProgressBar progressBar;
                ImageView imageView;
                // Each lookup must succeed in turn: the current download's row, its bar tagged
                // with the link, and its status image tagged link + _STAT_IMAGE. If any is
                // missing, for example because the row is not in this list, nothing is updated.
                if ((key = downloadingKey) == null || (postView = postsHolder.findViewWithTag(key)) == null
                        || (progressBar = postView.findViewWithTag(link)) == null || (imageView = postView.findViewWithTag(link + "_STAT_IMAGE")) == null)
                    return;

                TextView sizeText = (TextView) postView.findViewWithTag(link + "_FILE_INTEL");
                String fileSize = FormatUtils.formatSize(JsonUtils.getString("size", downloadingTag));

                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);

                // Starts the spinning animation and the pause icon only once, so a row rebuilt
                // during a download regains its in-progress look.
                if (progressBar.getAnimation() == null) {
                    Animation rotation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.rotation);
                    rotation.setFillAfter(true);
                    progressBar.startAnimation(rotation);
                    imageView.setImageResource(R.drawable.icon_media_pause);
                }

                // On an end state the bar is reset and hidden, and the static download state is
                // cleared so startDownload can accept the next download.
                if (finished || aborted) {
                    progressBar.setProgress(0);
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.INVISIBLE);

                    if (aborted)
                        imageView.setImageResource(R.drawable.icon_download);
                    else {
                        imageView.setImageResource(R.drawable.icon_media_play);
                        if (sizeText != null)
                            sizeText.setText(fileSize + " | 100%");

                        // After a finished download the status icon follows the file type: video
                        // keeps the play icon, an image hides the icon, and any other type shows
                        // its own icon.
                        int iconResId = MediaStorage.getIconResId(link, null);
                        if (iconResId != R.drawable.icon_video) {
                            if (iconResId == R.drawable.icon_image) {
                                imageView.setVisibility(View.INVISIBLE);
                            } else {
                                imageView.setImageResource(iconResId);
                            }
                        }
                    }

                    downloadingKey = "";
                    downloadingLink = "";
                    downloadingTag = null;
                } else if (progress >= 5 && downloadingLink.length() != 0) {
                    if (sizeText != null)
                        sizeText.setText(fileSize + " | " + progress + "%");
                    progressBar.setProgress(progress);
                }
            }
        }
    };

    /**
     * Redisplays the current category when a refresh broadcast arrives: if its record can still be
     * read, openStoredItem reopens it, otherwise the host activity reloads the whole fragment.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOrderedBroadcast()) abortBroadcast();

            JSONObject jsonObject;

            if ((jsonObject = getDataStore().readRecord(currentItemKey)) != null) {
                try {
                    openStoredItem(jsonObject);
                } catch (IOException ignored) {
                }
            } else {
                getBaseActivity().reloadFragment();
            }
        }
    };

    /**
     * The host activity is cast to BaseFragmentActivity, so this fragment must be hosted by one.
     */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getHostActivity();
    }

    /**
     * Reports on-screen posts as viewed. Each child's tag is the post key, and its content
     * description holds the numeric id passed to markViewed. A child counts as visible when it
     * lies fully inside the scrolled window, or when its top or bottom edge does: with scroll 400
     * and height 800 the window is 400 to 1200, so a child spanning 1100 to 1500 counts. With two
     * or fewer children, or when the holder's height equals the window bottom, every child counts.
     */
    public void showVisiblePosts(String key) {
        int scrollViewTop = postsScrollView.getScrollY(), scrollViewBottom = scrollViewTop + postsScrollView.getMeasuredHeight();
        int len = postsHolder.getChildCount() - 1;

        for (int i = 0; i <= len; i++) {
            try {
                View view = postsHolder.getChildAt(i);

                Object tag = view.getTag();
                if (tag == null) return;
                else
                    tag = tag.toString();

                if (viewedPosts.has((String) tag))
                    return;

                boolean inBounds = false;

                if (postsHolder.getChildCount() > 2 && postsHolder.getMeasuredHeight() != scrollViewBottom) {
                    if ((scrollViewTop <= view.getTop() && view.getBottom() <= scrollViewBottom) ||
                            (scrollViewTop <= view.getTop() && scrollViewBottom >= view.getTop()) ||
                            ((scrollViewTop <= view.getBottom()) && (view.getBottom() <= scrollViewBottom)))
                        inBounds = true;
                } else
                    inBounds = true;

                if (inBounds) {
                    // Recording the tag keeps a later call from reporting the same post again.
                    viewedPosts = JsonUtils.put(viewedPosts, (String) tag, "1");
                    getDataStore().markViewed(key, Long.valueOf((String) view.getContentDescription()));
                }
            } catch (Exception e) {
                BaseApplication.showToastMessage("ShowPosts Exception : " + e.toString());
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fallon_messenger_fragment_component_viewer;
    }

    @Override
    public void setupViews() throws IOException {
        actionExecutorFrame = (FrameLayout) findView(R.id.FrameActionExecutor);
        actionExecutorFrame.setVisibility(View.INVISIBLE);

        collectionNameText = (TextView) findView(R.id.TxtCollectionName);

        editLayout = (RelativeLayout) findView(R.id.RelEditLayout);
        editLayout.setVisibility(View.GONE);

        postsScrollView = (BouncableScrollView) findView(R.id.ScrollPostsHolder);
        postsScrollView.setRefreshingLayout((LinearLayout) findView(R.id.LinHoldRefreshCollectionSign));
        postsScrollView.setRunOnScrollUpBounce(getScrollBounceAction());

        // Child Views .
        postsHolder = (LinearLayout) postsScrollView.findViewById(R.id.LinearPostsHolder);
    }

    /**
     * Reopens the category record when a refresh broadcast finds it still stored.
     */
    public abstract void openStoredItem(JSONObject storedItem) throws IOException;

    public abstract Runnable getScrollBounceAction();

    /**
     * Called by purchaseItem when the data store does not validate the item together with its
     * post, instead of showing the purchase dialog.
     */
    public abstract void onPurchaseRequired(JSONObject item, JSONObject storedItem);

    /**
     * Handles a click on an attachment row. The view's tag must be a JSON description with link,
     * path, type and size; a row without one is rejected. A stored item the user cannot view goes
     * to purchaseItem. A click on the row that is downloading cancels that download online, or
     * only clears the download state offline. A missing file, or one shorter than size bytes, is
     * downloaded again; a complete secure file is decrypted; any other complete file goes to
     * openFile.
     */
    public void openItem(View view, String keyCode1) {
        JSONObject tag = null;

        try {
            tag = (JSONObject) view.getTag();
        } catch (Exception ignored) {
        }

        JSONObject storedItem = getDataStore().readRecord(keyCode1);

        if (tag == null) {
            BaseApplication.showToastMessage("View Not Verified");
            return;
        }

        if (storedItem != null) {
            if (!getBaseActivity().canViewPost(storedItem)) {
                purchaseItem(storedItem);
                return;
            }
        }

        final String link = JsonUtils.getString("link", tag);
        if (downloadingKey != null && downloadingKey.equals(keyCode1)) {
            if (!SystemUtils.isNetworkConnected()) {
                downloadingKey = "";
                downloadingLink = "";
                downloadingTag = null;
                BaseApplication.toastRes(R.string.str_please_turn_on_internet);
                return;
            }
            Downloader.cancelDownload(link);
            return;
        }

        final String path = JsonUtils.getString("path", tag);
        final String type = JsonUtils.getString("type", tag);

        File file = new File(path);

        int size = JsonUtils.getInt("size", tag);

        if (!file.isFile()) {
            startDownload(keyCode1, view, link, path, size);
            return;
        }

        final String filePath = file.getAbsolutePath();

        // A partial file, such as 300 of 1000 bytes, is handed to startDownload, which shows 30
        // percent for it.
        if (file.length() < size) {
            startDownload(keyCode1, view, link, path, size);
            return;
        }

        boolean secure = tag.has("secure");

        if (secure) {
            if (decrypting) {
                BaseApplication.toastRes(R.string.str_already_decrypting_another_file);
                return;
            }
            // The dialog offering to delete the file is prepared here and passed to DecryptTask,
            // which is posted to the main handler with the file, the target path for its mime type
            // and the row.
            final File f = file;
            final View v = view;
            final String mimeType = type, ePath = MediaStorage.pathForMimeType(mimeType);
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setIcon(R.drawable.icon_check).setTitle(R.string.str_decryption_error_title)
                    .setMessage(R.string.str_decryption_failed_ask_delete_file)
                    .setPositiveButton(R.string.str_yes, new DeleteFileClickListener(f, v))
                    .setNegativeButton(R.string.str_no, new NoOpClickListener());
            SystemUtils.mainHandler.post(new DecryptTask(this, f, ePath, mimeType, path, v, builder));
            return;
        }

        openFile(type, path, filePath, view, secure);
    }

    /**
     * Opens a complete local file by type, tested in the order video, image, audio, PDF, Android
     * package, then anything else; each test accepts either the attachment type string or the type
     * derived from the file path. path is the recorded attachment path, used for names, and
     * filePath the absolute path actually opened.
     */
    public final void openFile(final String type, final String path, final String filePath, final View view, final boolean secure) {
        File file0 = new File(filePath);

        if (type.contains("video") || FileStorage.mimeTypeContains(filePath, "video")) {
            // Audio playing in the shared player is paused before a video starts, and its row
            // shows the play icon again.
            if (SystemUtils.mediaPlayer != null)
                if (SystemUtils.mediaPlayer.isPlaying()) {
                    getBaseActivity().pauseNotificationAudio();
                    if (playingStatusIcon != null)
                        playingStatusIcon.setImageResource(R.drawable.icon_media_play);
                }
            // A row with an inline player plays in place and hides its status icon and loader;
            // that icon becomes playingStatusIcon so VideoClickListener can show it again on
            // pause. Rows without an inline player open the full-screen VideoPlayer activity.
            if (view.findViewWithTag("real_video_player") != null) {
                VideoView vd = (VideoView) view.findViewWithTag("real_video_player");
                if (vd.isPlaying())
                    return;
                ImageView status = (ImageView) view.findViewById(R.id.ImgFileStat);
                playingStatusIcon = status;
                if (status != null)
                    status.setVisibility(View.GONE);

                ProgressBar loader = (ProgressBar) view.findViewById(R.id.ProgFileLoader);
                if (loader != null)
                    loader.setVisibility(View.GONE);

                vd.setBackgroundResource(android.R.color.transparent);
                vd.setVideoPath(filePath);
                vd.setOnClickListener(new VideoClickListener());
                vd.start();
            } else {
                Intent intent = new Intent(getHostActivity(), VideoPlayer.class);
                intent.putExtra("FilePath", filePath);
                startActivity(intent);
            }
        } else if (type.contains("image") || FileStorage.isImage(filePath)) {
            ImageView image = (ImageView) view.findViewById(R.id.ImgImage);
            if (image == null) return;
            image.setImageURI(Uri.parse(file0.getAbsolutePath()));
            View statusImage = view.findViewById(R.id.ImgFileStat);
            // An invisible status icon, as left after an image download finishes, makes the click
            // also perform a long click on the row.
            if (statusImage.getVisibility() == View.INVISIBLE)
                view.performLongClick();
        } else if (type.contains("audio") || FileStorage.mimeTypeContains(filePath, "audio")) {
            // Audio clicks toggle the shared player. While it plays, a click on the bound row, or
            // on a row whose tag equals playingTag, pauses. While it is paused, the same rows
            // resume: the bound row seeks to its seek bar position, and a matching tag on another
            // row carries over the old player's position. Any other case stops the loaded track
            // and starts this file.
            final ImageView statusImage;
            final SeekBar seekBar;
            final TextView timeInfoText;
            seekBar = (SeekBar) view.findViewById(R.id.SeekMusicPlayProgress);
            seekBar.setOnSeekBarChangeListener(new SeekListener());
            statusImage = (ImageView) view.findViewById(R.id.ImgFileStat);
            timeInfoText = (TextView) view.findViewById(R.id.TxtAudioIntel);
            JSONObject tag = (JSONObject) view.getTag();
            if (SystemUtils.mediaPlayer != null && SystemUtils.mediaPlayer.isPlaying()) {
                if (seekBar.equals(ComponentViewer.musicSeekBar)
                        || statusImage.equals(ComponentViewer.playingStatusIcon)) {
                    getBaseActivity().pauseNotificationAudio();
                    statusImage.setImageResource(R.drawable.icon_media_play);
                    return;
                } else if (tag != null && ComponentViewer.playingTag != null
                        && tag.toString().equals(ComponentViewer.playingTag.toString())) {
                    getBaseActivity().pauseNotificationAudio();
                    statusImage.setImageResource(R.drawable.icon_media_play);
                    return;
                }
            } else if (SystemUtils.mediaPlayer != null && !SystemUtils.mediaPlayer.isPlaying()) {
                if (seekBar.equals(ComponentViewer.musicSeekBar)
                        || statusImage.equals(ComponentViewer.playingStatusIcon)) {
                    // A paused player is released and recreated from the file, so the completion
                    // listener and the seek bar maximum are set again before seeking.
                    SystemUtils.mediaPlayer.release();
                    SystemUtils.mediaPlayer = MediaPlayer.create(getHostActivity(), Uri.parse(filePath));
                    SystemUtils.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
                    ComponentViewer.musicInfoText = timeInfoText;
                    ComponentViewer.playingStatusIcon = statusImage;
                    statusImage.setImageResource(R.drawable.icon_media_pause);
                    ComponentViewer.musicSeekBar = seekBar;
                    seekBar.setMax(SystemUtils.mediaPlayer.getDuration());
                    SystemUtils.mediaPlayer.seekTo(ComponentViewer.musicSeekBar.getProgress());
                    getBaseActivity().showNotificationAudio(new File(path).getName());
                    // The ticker stopped when playback paused, so it is posted again here.
                    SystemUtils.mainHandler.postDelayed(ComponentViewer.progressTicker, 1000);
                    return;
                } else if (tag != null && ComponentViewer.playingTag != null
                        && tag.toString().equals(ComponentViewer.playingTag.toString())) {
                    // The position is read before release, since the new player starts at zero.
                    int pausedPosition = SystemUtils.mediaPlayer.getCurrentPosition();
                    SystemUtils.mediaPlayer.release();
                    SystemUtils.mediaPlayer = MediaPlayer.create(getHostActivity(), Uri.parse(filePath));
                    SystemUtils.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
                    ComponentViewer.musicInfoText = timeInfoText;
                    ComponentViewer.playingStatusIcon = statusImage;
                    statusImage.setImageResource(R.drawable.icon_media_pause);
                    ComponentViewer.musicSeekBar = seekBar;
                    seekBar.setMax(SystemUtils.mediaPlayer.getDuration());
                    ComponentViewer.musicSeekBar.setProgress(pausedPosition);
                    SystemUtils.mediaPlayer.seekTo(ComponentViewer.musicSeekBar.getProgress());
                    getBaseActivity().showNotificationAudio(new File(path).getName());
                    SystemUtils.mainHandler.postDelayed(ComponentViewer.progressTicker, 1000);
                    return;
                }
            }

            // Stop the track that is loaded now and reset its controls
            if (SystemUtils.mediaPlayer != null) {
                SystemUtils.mediaPlayer.stop();
                SystemUtils.mediaPlayer.release();
                try {
                    if (musicSeekBar != null) musicSeekBar.setProgress(0);

                    if (playingStatusIcon != null)
                        playingStatusIcon.setImageResource(R.drawable.icon_media_play);
                } catch (Exception ignored) {
                }
            }

            SystemUtils.mediaPlayer = MediaPlayer.create(getHostActivity(), Uri.parse(filePath));
            SystemUtils.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());

            ComponentViewer.musicInfoText = timeInfoText;
            ComponentViewer.musicSeekBar = seekBar;
            // The row's seek bar may still be scaled to another duration, so its position is
            // rescaled to this track: progress 50 of max 100 on a 200000 ms track gives 100000 ms.
            int progress = seekBar.getProgress();
            if (SystemUtils.mediaPlayer.getDuration() != seekBar.getMax()) {
                progress = ((progress) * SystemUtils.mediaPlayer.getDuration()) / seekBar.getMax();
            }
            ComponentViewer.musicSeekBar.setMax(SystemUtils.mediaPlayer.getDuration());
            ComponentViewer.musicSeekBar.setProgress(progress);

            ComponentViewer.playingStatusIcon = statusImage;
            statusImage.setImageResource(R.drawable.icon_media_pause);
            // Only this path records playingTag; the resume paths above keep the earlier one.
            ComponentViewer.playingTag = tag;

            SystemUtils.mediaPlayer.seekTo(progress);
            getBaseActivity().showNotificationAudio(new File(path).getName());

            SystemUtils.mainHandler.postDelayed(ComponentViewer.progressTicker, 1000);
        } else if (type.contains("pdf") || FileStorage.isPdf(filePath)) {
            final String pdf = file0.getAbsolutePath();
            // The first page is rendered once into a 70 by 70 PNG named after the file in image
            // storage; an existing PNG is reused.
            String pathForCopy = BaseApplication.fileStorage.imagePath(MediaStorage.getFileNameWithoutExtension(path) + ".png");

            File file = new File(pathForCopy);
            if (!file.isFile()) {
                Bitmap bitmap = null;
                PdfRenderer renderer = null;
                try {
                    renderer = new PdfRenderer(ParcelFileDescriptor.open(file0,
                            ParcelFileDescriptor.MODE_READ_ONLY));
                } catch (Exception ignored) {
                }
                try {
                    if (renderer != null) {
                        final int pageCount = renderer.getPageCount();
                        // pageCount - pageCount is 0, so the loop renders only page 0 and then
                        // closes the renderer.
                        for (int i = 0; i <= pageCount - pageCount; i++) {
                            PdfRenderer.Page page = renderer.openPage(i);
                            bitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            page.close();
                            renderer.close();
                        }
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    BaseApplication.showToast(Toast.LENGTH_LONG, BaseApplication.appContext, e.toString());
                }
            }

            // PdfViewer is used only when no other viewer class was set in BaseApplication.
            if (BaseApplication.pdfViewerClass == null) {
                BaseApplication.pdfViewerClass = PdfViewer.class;
            }
            // If the viewer activity cannot be started, the system opens the PDF with its mime
            // type instead.
            try {
                Intent intent = new Intent(getHostActivity(), BaseApplication.pdfViewerClass);
                intent.putExtra("pdf", pdf);
                if (secure) intent.putExtra("secure", true);
                getHostActivity().startActivity(intent);
            } catch (Exception e) {
                SystemUtils.openFile(getHostActivity(), pdf, FileStorage.getMimeType(pdf));
            }
        } else if (type.contains("application/vnd.android.package") || FileStorage.mimeTypeContains(filePath, "application/vnd.android.package")) {
            Context context = getHostActivity();
            // Launches the system package installer for the file; NO_HISTORY keeps that screen out
            // of the back stack.
            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file0), "application/vnd.android.package-archive");
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(promptInstall);
        } else {
            // Exam files are parsed as JSON and split into questions by code; a parse failure or
            // zero questions counts as a corrupted file. The questions go into ExamTakerFragment's
            // static field, and ExamTaker starts only when the row's tag names an Exam record,
            // whose data is read and prefetched. The current navigation target and list adapter
            // class are first saved in FragmentViewerRouter.
            if (MediaStorage.isFallonEqc(path)) {
                JSONObject[] jsonQuestions = ItemBase.splitItemsByCode(JsonUtils.parseObject(FileStorage.readTextFile(filePath)));
                if (jsonQuestions == null) {
                    BaseApplication.toastRes(R.string.messenger_exam_file_corrupted);
                    return;
                }
                if (jsonQuestions.length == 0) {
                    BaseApplication.toastRes(R.string.messenger_exam_file_corrupted);
                    return;
                }
                if (SystemUtils.mediaPlayer != null)
                    if (SystemUtils.mediaPlayer.isPlaying()) {
                        getBaseActivity().pauseNotificationAudio();
                        if (playingStatusIcon != null)
                            playingStatusIcon.setImageResource(R.drawable.icon_media_play);
                    }

                ExamTakerFragment.questions = jsonQuestions;
                JSONObject tag = JsonUtils.toObject(view.getTag());
                Intent intent = new Intent(getBaseActivity(), ExamTaker.class);
                if (tag != null && tag.has("Exam")) {
                    String key1 = getBaseActivity().getNavigationModel().getStoredName();
                    String sourceDir = getBaseActivity().getListAdapter().getClass().getName();
                    FragmentViewerRouter.savedTargetName = key1;
                    FragmentViewerRouter.savedClassName = sourceDir;
                    String examKey = JsonUtils.getString("Exam", tag);
                    JSONObject exam = getDataStore().readRecord(examKey);
                    Downloader.prefetch(examKey);
                    ExamTakerFragment.examData = exam;

                    startActivity(intent);
                }
            } else
                SystemUtils.openFile(getHostActivity(), filePath, type);
        }
    }

    /**
     * Starts downloading link to filePath and marks the row as downloading. Being offline, or a
     * non-empty downloadingLink, rejects the request. The bar starts at 6 percent, or at the share
     * already on disk when that is higher: 300 of 1000 bytes gives 30. A size of 0 or less skips
     * that division.
     */
    public final void startDownload(String keyCode1, View view, String link, String filePath, int size) {
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }

        if (downloadingLink.length() != 0) {
            BaseApplication.toastRes(R.string.str_currently_downloading_try_later);
            return;
        }
        try {
            int percentage = 6;

            File file0 = new File(filePath);
            if (file0.isFile() && size > 0) {
                int progressVal = (int) (file0.length() * 100 / size);
                if (progressVal >= 6) percentage = progressVal;
            }

            ProgressBar bar = (ProgressBar) view.findViewById(R.id.ProgFileLoader);
            bar.setProgress(percentage);
            downloadingTag = (JSONObject) view.getTag();
            downloadingKey = keyCode1;
            downloadingLink = link;

            Animation rotation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.rotation);
            rotation.setFillAfter(true);
            bar.startAnimation(rotation);
            bar.setVisibility(View.VISIBLE);
            // These tags are what downloadProgressReceiver searches for, so they must equal the
            // link the download broadcasts report.
            bar.setTag(link);
            ImageView imageView = (ImageView) view.findViewById(R.id.ImgFileStat);
            imageView.setImageResource(R.drawable.icon_media_pause);
            imageView.setTag(link + "_STAT_IMAGE");
        } catch (Exception ignored) {
        }

        // The download is requested even when updating the row failed, since those errors are
        // swallowed above.
        Downloader.download(link, filePath, null, null);
    }

    /**
     * Decides how to offer an item: one the user can already view is reported as not needing
     * purchase, one the data store validates together with its discussion post gets the purchase
     * dialog, and any other goes to onPurchaseRequired.
     */
    public final void purchaseItem(JSONObject storedItem) {
        JSONObject postItem = getDataStore().readRecord(ItemBase.getDiscussion(storedItem));
        if (storedItem == null) {
            BaseApplication.toastRes(R.string.str_item_purchase_error);
            return;
        }
        if (getBaseActivity().canViewPost(storedItem)) {
            BaseApplication.toastRes(R.string.str_item_purchase_not_required);
            return;
        }
        if (getDataStore().validateItem(storedItem, postItem))
            showPurchaseDialog(storedItem, postItem, null);
        else
            onPurchaseRequired(storedItem, postItem);
    }

    /**
     * Builds and shows the non-cancelable purchase dialog. The price comes from the item, less
     * off_cent percent when that is at least 1: price 2000 with off_cent 25 becomes 2000 - 500 =
     * 1500, using integer division. The user's gold balance, 0 when absent, picks the buttons:
     * above the price, a direct purchase through OnlinePurchaseListener; otherwise a charge button
     * plus a token payment through TokenPurchaseListener. A non-null purchaseMsg1 replaces the
     * default message.
     */
    public final void showPurchaseDialog(final JSONObject item, final JSONObject postItem, String purchaseMsg1) {
        final String itemKey = ItemBase.getCode(item);
        String purchaseMsg;
        final String priceText, title = ItemBase.getItemTitle(item);

        long price = item.has("price")
                ? Long.valueOf(ItemBase.getPriceString(item)) : 0;

        long offCent = item.has("off_cent")
                ? Long.valueOf(ItemBase.getString2("off_cent", postItem)) : 0;

        if (offCent >= 1)
            price -= (offCent * price) / 100;

        if (purchaseMsg1 != null)
            purchaseMsg = purchaseMsg1;
        else
            purchaseMsg = BaseApplication.getResourceString(R.string.str_item_purchasable);

        String gold = JsonUtils.getString("gold", BaseApplication.userProfile.userIntel);
        gold = gold != null ? gold : "0";
        // A balance below the price adds the low budget line; a balance equal to the price adds no
        // line but still takes the charge branch below.
        if (Long.valueOf(gold) < price) {
            purchaseMsg = new StringBuilder(purchaseMsg).append('\n').append(BaseApplication.getResourceString(R.string.str_low_budget)).toString();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity());
        dialog.setIcon(R.drawable.icon_purchase);
        dialog.setTitle(R.string.str_check_access);
        dialog.setCancelable(false);

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fallon_dialog_purchase_item, null);

        dialog.setView(dialogLayout);

        final Button onlinePurchaseButton, chargeButton, exitBtn;
        final ProgressBar progressBar;
        final TextView purchaseMsgText, itemSign, itemNameText, itemPriceSignText, itemPriceText;

        onlinePurchaseButton = (Button) dialogLayout.findViewById(R.id.BtnRequestLoginToken);
        chargeButton = (Button) dialogLayout.findViewById(R.id.BtnRequestCharge);
        exitBtn = (Button) dialogLayout.findViewById(R.id.BtnRequestCancel);

        progressBar = (ProgressBar) dialogLayout.findViewById(R.id.PrgRequestToken);

        purchaseMsgText = (TextView) dialogLayout.findViewById(R.id.TxtItemPurchaseMessage);
        itemSign = (TextView) dialogLayout.findViewById(R.id.TxtItemNameSign);
        itemNameText = (TextView) dialogLayout.findViewById(R.id.TxtItemName);
        itemPriceSignText = (TextView) dialogLayout.findViewById(R.id.TxtItemPriceSign);
        itemPriceText = (TextView) dialogLayout.findViewById(R.id.TxtItemPrice);

        itemNameText.setText(title);
        itemPriceText.setText(price + " " + BaseApplication.getResourceString(R.string.sign_toman) + " ");
        purchaseMsgText.setText(purchaseMsg);

        bindPurchaseLabels(itemSign, itemPriceSignText, item);

        // The discounted price as text, which TokenPurchaseCallback puts into the payment URL.
        priceText = String.valueOf(price);
        final AlertDialog alertDialog = dialog.create();

        exitBtn.setOnClickListener(new DismissListener(alertDialog));
        if (Long.valueOf(gold) > price) {
            onlinePurchaseButton.setText(R.string.str_purchase_exec);

            onlinePurchaseButton.setVisibility(View.VISIBLE);
            chargeButton.setVisibility(View.GONE);
            exitBtn.setVisibility(View.VISIBLE);

            onlinePurchaseButton.setOnClickListener(new OnlinePurchaseListener(this, onlinePurchaseButton,
                    exitBtn, progressBar, itemKey, alertDialog));
        } else {
            onlinePurchaseButton.setVisibility(View.VISIBLE);
            chargeButton.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);

            chargeButton.setOnClickListener(new ChargeClickListener(alertDialog));

            onlinePurchaseButton.setText(R.string.str_purchase_online);

            onlinePurchaseButton.setOnClickListener(new TokenPurchaseListener(this, onlinePurchaseButton,
                    chargeButton, exitBtn, progressBar, alertDialog, priceText));
        }
        alertDialog.show();
    }

    public abstract void bindPurchaseLabels(TextView itemSign, TextView itemPriceSignText, JSONObject item);

    public abstract PostView decorateItemView(PostView view);

    public abstract PostView createItemView(JSONObject item) throws IOException;

    public abstract void onBeforeLoad(JSONObject postsCategory) throws IOException;

    public abstract void onPostsLoaded(JSONObject postsCategory);

    /**
     * Plain reload: clears the list, runs onBeforeLoad and shows the items in order from the
     * first.
     */
    public final void loadPosts(JSONObject[] items, JSONObject postsCategory) throws IOException {
        loadPostsInternal(items, postsCategory, false, false, false, false);
    }

    /**
     * Fills postsHolder with one view per item. Unless scrollToCurrentPost is set, the holder is
     * cleared and onBeforeLoad and onPostsLoaded run around the load. The item views are built in
     * a task posted to the main handler, so onPostsLoaded runs before they exist. last walks the
     * array from the end, searchMode inserts each view at the top, and nDArrivals goes with the
     * scroll target to ItemScrollTask.
     */
    public final void loadPostsInternal(final JSONObject[] items, final JSONObject postsCategory, final boolean last, final boolean scrollToCurrentPost, final boolean searchMode, final boolean nDArrivals) throws IOException {
        if (!scrollToCurrentPost) {
            postsHolder.removeAllViews();
            onBeforeLoad(postsCategory);
        }
        // viewedPosts resets so showVisiblePosts reports the new list's posts again.
        viewedPosts = new JSONObject();
        if (items == null || items.length == 0) {
            postsHolder.addView(getNoPostErrorView());
        } else {
            // A loading placeholder stays in the list until the posted task has added every item
            // view.
            View loader = getInflater().inflate(R.layout.fallon_view_loading, null);
            postsHolder.addView(loader);
            // currentItemKey changes only when items exist, so after an empty load the refresh
            // receiver still reopens the previous category.
            final String key = currentItemKey = ItemBase.getCode(postsCategory);
            SystemUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PostView view;
                    // With last set the walk runs from length-1 down to 0, otherwise from 0 up;
                    // the loop ends after handling endPosition, so a single item gives one pass.
                    int position = last ? items.length - 1 : 0;
                    final int endPosition = last ? 0 : items.length - 1;
                    boolean trigger = true;
                    int step = last ? -1 : 1;
                    String keyToScroll = null;

                    while (trigger) {
                        if (position == endPosition)
                            trigger = false;
                        JSONObject jsonObject = items[position];
                        String keyCode1 = ItemBase.getCode(jsonObject);

                        try {
                            // An IOException from the subclass is rethrown unchecked, ending the
                            // posted task before later items are added.
                            view = createItemView(jsonObject);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }

                        view = decorateItemView(view);

                        if (keyCode1 != null) {
                            // The item code becomes the view's tag, which is how the download
                            // receiver and showVisiblePosts find and identify rows.
                            view.setTag(keyCode1);
                            ItemBase dataStore = getDataStore();
                            // An item has new changes when its edit time is newer than its last view
                            boolean hasNewChanges = false;
                            if (jsonObject.has("edit")) {
                                long lastView = dataStore.getLocalLong(ItemBase.getCode(jsonObject) + "_LastView");
                                long editTime = -1L;
                                try {
                                    editTime = Long.parseLong(ItemBase.getString2("edit", jsonObject));
                                } catch (Exception ignored) {
                                }
                                // The edit time is compared with the item's own last view, or, if
                                // that is below 1, with its parent category's last view: edit 1700
                                // against last view 1500 counts as changed. A missing or
                                // unparsable edit time stays -1 and never counts.
                                hasNewChanges = editTime > 0L && (lastView >= 1L ? editTime > lastView
                                        : editTime > dataStore.getLocalLong(ItemBase.getParentCategory(jsonObject) + "_LastView"));
                            }
                            // The last visited item with new changes becomes the scroll target; if
                            // none has changes, the final visited item is used.
                            if (hasNewChanges || (keyToScroll == null && position == endPosition)) {
                                keyToScroll = keyCode1;
                            }
                        }

                        if (searchMode)
                            postsHolder.addView(view, 0);
                        else
                            postsHolder.addView(view);
                        position += step;
                    }

                    try {
                        postsHolder.removeView(loader);
                    } catch (Exception ignored) {
                    }

                    // Scrolling is posted to the scroll view so it runs after the new children
                    // have been added.
                    postsScrollView.post(new ItemScrollTask(ComponentViewer.this, key, searchMode,
                            items.length, nDArrivals, keyToScroll));
                }
            });
        }
        if (!scrollToCurrentPost)
            onPostsLoaded(postsCategory);
    }

    /**
     * Shows fragment in the overlay frame, adds the transaction to the back stack under tag, and
     * records the id that hidePreviewFragment removes.
     */
    public final void showPreviewFragment(BaseFragment fragment, String tag) {
        actionExecutorFrame.setVisibility(View.VISIBLE);
        FragmentTransaction execTransaction = getFragmentManager().beginTransaction();
        execTransaction.add(actionExecutorFrame.getId(), fragment, tag);
        execTransaction.addToBackStack(tag);
        execTransaction.commit();
        fragmentId = fragment.getId();
    }

    /**
     * Removes the recorded preview fragment, hides the frame and resets the id; does nothing when
     * no id is recorded.
     */
    public final void hidePreviewFragment() {
        if (fragmentId == 0) return;
        FragmentTransaction removingFragment = getFragmentManager().beginTransaction();
        removingFragment.remove((BaseFragment) getFragmentManager().findFragmentById(fragmentId));
        removingFragment.commit();
        actionExecutorFrame.setVisibility(View.GONE);
        fragmentId = 0;
    }

    /**
     * Returns whatever fragment occupies the overlay frame, or null when there is none.
     */
    public final BaseFragment getPreviewFragment() {
        return (BaseFragment) getFragmentManager().findFragmentById(actionExecutorFrame.getId());
    }

    public View getNoPostErrorView() {
        View view = AttachmentDialogs.createErrorView(getHostActivity(), BaseApplication.getResourceString(R.string.str_no_response),
                BaseApplication.getResourceString(R.string.messenger_no_post_error));
        // The fixed tag marks this view as the error row rather than a post.
        view.setTag("NO_POST_ERROR");
        return view;
    }

    @Override
    public void onStart() {
        // Registers the two receivers that onStop removes: Downloader progress broadcasts and the
        // refresh action.
        super.onStart();
        IntentFilter filter = new IntentFilter(Downloader.ACTION_DOWNLOAD_PROGRESS);
        registerReceiverCompat(downloadProgressReceiver, filter);
        filter = new IntentFilter("ir.raldaLia.messengerFragment.refresh_current_view");
        registerReceiverCompat(refreshReceiver, filter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes sure the shared player exists and resets after a track completes, before any row
        // can play audio.
        super.onCreate(savedInstanceState);
        if (SystemUtils.mediaPlayer == null) {
            SystemUtils.mediaPlayer = new MediaPlayer();
        }

        SystemUtils.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
    }

    /**
     * Posts and records are read through the host activity's navigation model.
     */
    public ItemBase getDataStore() {
        return getBaseActivity().getNavigationModel();
    }

}
