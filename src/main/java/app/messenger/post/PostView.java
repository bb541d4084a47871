/*
 * Renders one post JSON object into an inflated layout. bindPost or reloadPost store the post and
 * work out access and ownership; computeTitle then sorts every file and file-link entry into a
 * links map by media category, and refresh builds section views from that map. Media rows come
 * from the create methods, each picking a status icon through getFileIconRes and tagging its
 * sub-views with the file's link. The post and links fields are set only for the span of a bind or
 * reload and are cleared afterwards. Subclasses provide the layout id, tap handlers, link opening,
 * long-click listeners and nested attachment views.
 */
package app.messenger.post;

import app.attach.ItemsDatabase;
import app.attach.MediaStorage;
import app.attach.CompatUtils;

import raldalia.activities.LinkRouter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import android.text.Html;

import app.core.BaseApplication;
import app.core.BaseFragmentActivity;
import app.core.ComponentViewer;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public abstract class PostView extends RelativeLayout {
	/**
	 * Post code mirrored from the view tag by setTag; it is sent in both broadcasts and appended
	 * to fallon-scheme links.
	 */
	public String postCode;
	public String title;
	/**
	 * Post being rendered. It is non-null only between the start and end of bindPost or
	 * reloadPost, so anything reading it must run inside that span.
	 */
	public JSONObject post;
	/**
	 * Maps a category name, with a _LINKS suffix for external links, to an object whose keys are
	 * file ids. It is built by computeTitle, read by getLinkUrls and cleared after refresh.
	 */
	public JSONObject links;
	/**
	 * Replaced by a new instance each time a duration is read, and released after that read.
	 */
	public MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
	public boolean isOwnPost = false;
	/**
	 * Holds download, autoplay, edit, title and attach in that order. buildViews reads it by index
	 * and ignores arrays shorter than five.
	 */
	public boolean[] displayFlags;
	/**
	 * 0 means not yet checked, 1 viewable, -1 not viewable. bindPost and reloadPost always set it
	 * to 1 or -1.
	 */
	public int accessLevel = 0;
	/**
	 * Time of a pending first tap on the post text, or 0 when none is pending. The tap listener
	 * and its delayed check both read and reset it.
	 */
	public long lastClickTime = 0;
	public static final int NO_STATE = 0;


	public PostView(Context context) {
		super(context);
	}

	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Walks the file entries and then the file-link entries, files each key under the first
	 * category its type string contains, and records which categories occurred. The title then
	 * falls back from the item title to the text, a category label, the post code and finally a
	 * fixed label.
	 */
	public final void computeTitle() {
		links = new JSONObject();
		JSONObject activeLinks = new JSONObject();
		JSONObject files = ItemBase.getFilesEntry(post);
		JSONObject linksNode = ItemBase.getFileLinkEntry(post);
		String[] keys = JsonUtils.getKeys(files);
		if (keys != null) {
			for (String key : keys) {
				JSONObject obj = JsonUtils.getObject(key, files);
				if (obj != null) {
					String type = JsonUtils.getString("type", obj);
					if (type != null) {
						// Tests run in this order and the first match wins, so a type containing
						// both video and audio is filed as video. A type matching nothing is filed
						// as an unknown file, and a missing type adds no entry.
						if (type.indexOf("video") > -1) {
							addLinkEntry("video", key, false);
							// activeLinks holds one key per category seen, however many files fall
							// into it.
							activeLinks = JsonUtils.put(activeLinks, "video", 1);
						} else if (type.indexOf("audio") > -1) {
							addLinkEntry("audio", key, false);
							activeLinks = JsonUtils.put(activeLinks, "audio", 1);
						} else if (type.indexOf("image") > -1) {
							addLinkEntry("image", key, false);
							activeLinks = JsonUtils.put(activeLinks, "image", 1);
						} else if (type.indexOf("pdf") > -1) {
							addLinkEntry("pdf", key, false);
							activeLinks = JsonUtils.put(activeLinks, "pdf", 1);
						} else if (type.indexOf("application/vnd.android.package") > -1) {
							addLinkEntry("application/vnd.android.package", key, false);
							activeLinks = JsonUtils.put(activeLinks, "application/vnd.android.package", 1);
						} else if (type.indexOf("fallon_eqc") > -1) {
							addLinkEntry("fallon_eqc", key, false);
							activeLinks = JsonUtils.put(activeLinks, "fallon_eqc", 1);
						} else {
							addLinkEntry("application/x-unknown-file", key, false);
							activeLinks = JsonUtils.put(activeLinks, "application/x-unknown-file", 1);
						}
					}
				}
			}
		}
		// Same classification for external links, stored under the _LINKS variant of each
		// category.
		keys = JsonUtils.getKeys(linksNode);
		if (keys != null) {
			for (String key : keys) {
				JSONObject obj = JsonUtils.getObject(key, linksNode);
				if (obj != null) {
					String type = JsonUtils.getString("type", obj);
					if (type != null) {
						if (type.contains("video")) {
							addLinkEntry("video", key, true);
							activeLinks = JsonUtils.put(activeLinks, "video", 1);
						} else if (type.contains("audio")) {
							addLinkEntry("audio", key, true);
							activeLinks = JsonUtils.put(activeLinks, "audio", 1);
						} else if (type.contains("image")) {
							addLinkEntry("image", key, true);
							activeLinks = JsonUtils.put(activeLinks, "image", 1);
						} else if (type.contains("pdf")) {
							addLinkEntry("pdf", key, true);
							activeLinks = JsonUtils.put(activeLinks, "pdf", 1);
						} else if (type.contains("application/vnd.android.package")) {
							addLinkEntry("application/vnd.android.package", key, true);
							activeLinks = JsonUtils.put(activeLinks, "application/vnd.android.package", 1);
						} else if (type.contains("fallon_eqc")) {
							addLinkEntry("fallon_eqc", key, true);
							activeLinks = JsonUtils.put(activeLinks, "fallon_eqc", 1);
						} else {
							addLinkEntry("application/x-unknown-file", key, true);
							activeLinks = JsonUtils.put(activeLinks, "application/x-unknown-file", 1);
						}
					}
				}
			}
		}
		// Each fallback runs only while the title is still null, so an empty string from an
		// earlier step is kept.
		title = ItemBase.getItemTitle(post);
		if (title == null)
			title = ItemBase.getText(post);
		if (title == null)
		{
			// Counts distinct categories: one video plus one image gives 2 and the multiple-files
			// label, while three videos give 1 and the video label.
			if (activeLinks.length()>= 2) {
				title = "Multiple Files";
			} else if (activeLinks.has("video")) {
				title = "Video File(s)";
			} else if (activeLinks.has("image")) {
				title = "Picture File(s)";
			} else if (activeLinks.has("audio")) {
				title = "Audio File(s)";
			} else if (activeLinks.has("pdf")) {
				title = "PDF File(s)";
			} else if (activeLinks.has("application/vnd.android.package")) {
				title = "APK File(s)";
			} else if (activeLinks.has("fallon_eqc")) {
				title = "Exam File(s)";
			} else {
				title = ItemBase.getCode(post);
			}
		}
		if (title == null) {
			title = "Empty Message";
		}
	}

	/**
	 * Order matters. The layout must be inflated before refresh looks up holders, computeTitle
	 * must fill links before refresh reads it, and post and links are dropped only once the views
	 * exist.
	 */
	public void bindPost(JSONObject post, boolean download, boolean autoplay, boolean edit, boolean title ,boolean attach) throws IOException {
		if (isInEditMode()) {
			return;
		}
		int id = this.getDefaultPostLayout();
		if (id <= 0) {
			id = R.layout.fallon_messenger_pattern_post_view;
		}
		// Inflating into this view attaches the layout as children, so refresh can find the
		// holders by id.
		LayoutInflater.from(getContext()).inflate(id, this);
		this.post = post;
		// Fixing accessLevel here to 1 or -1 means isAccessible never needs the post later, when
		// it is null.
		this.accessLevel = getContainer().canViewPost(this.post) ? 1 : -1;
		this.isOwnPost = getDataManager().isWrittenBy(null, this.post);
		this.displayFlags = new boolean[]{download, autoplay, edit, title, attach};
		computeTitle();
		refresh();
		this.post = null;
		this.links = null;
	}

	public final void addLinkEntry(String type, String link, boolean ytb) {
		// Example: type video with ytb true writes links.video_LINKS.{link: 1}. Adding the same
		// link twice leaves one key.
		String jsonName = type + ((ytb) ? "_LINKS" : "");
		JSONObject obj = JsonUtils.getObject(jsonName, links);
		if (obj == null) {
			obj = new JSONObject();
		}
		obj = JsonUtils.put(obj, link, 1);
		links = JsonUtils.put(links, jsonName, obj);
	}

	public abstract int getDefaultPostLayout();

	public void refresh() throws IOException {
		buildViews(this.displayFlags);
	}

	/**
	 * Returns early on a null or short flags array. Otherwise it reads the five display flags and
	 * fills every holder of the inflated layout from post and links.
	 */
	public void buildViews(boolean[] flags) throws IOException {
		if (flags == null) {
			return;
		}
		if (flags.length < 5) {
			return;
		}

		boolean download = flags[0];
		boolean autoplay = flags[1];
		boolean edit = flags[2];
		boolean title = flags[3];
		boolean attach = flags[4];

		// The tag marks the view as built. setTag below stores the post code, so a second call
		// does nothing until reloadPost clears the tag through super.setTag.
		if (getTag() == null) {
			this.displayFlags = new boolean[]{download,autoplay,edit,title,attach};
			this.postCode = ItemBase.getCode(post);
			if (postCode == null) {
				// A post without a code still gets a generated one, so the tag used as the built
				// marker is set.
				postCode = ItemsDatabase.createUniqueCode("cod");
			}
			setTag(this.postCode);
			setContentDescription(ItemBase.getString2("edit", post));
			// Each holder is emptied and made visible first, then hidden below when it ends up
			// with nothing to show.
			LinearLayout filesHolder = findViewById(R.id.Lin_Post_Files_Holder);
			filesHolder.setVisibility(View.VISIBLE);
			LinearLayout videoHolder = findViewById(R.id.Lin_PostVideoHolder);
			videoHolder.removeAllViews();
			videoHolder.setVisibility(View.VISIBLE);
			LinearLayout miscHolder = findViewById(R.id.Lin_PostImageHolder);
			miscHolder.removeAllViews();
			miscHolder.setVisibility(View.VISIBLE);
			LinearLayout audioHolder = findViewById(R.id.Lin_PostAudioHolder);
			audioHolder.removeAllViews();
			audioHolder.setVisibility(View.VISIBLE);
			LinearLayout pdfHolder = findViewById(R.id.Lin_PostPdfHolder);
			pdfHolder.removeAllViews();
			pdfHolder.setVisibility(View.VISIBLE);
			LinearLayout apkHolder = findViewById(R.id.Lin_PostApkHolder);
			apkHolder.removeAllViews();
			apkHolder.setVisibility(View.VISIBLE);
			LinearLayout examsHolder = findViewById(R.id.Lin_PostExamFileHolder);
			examsHolder.removeAllViews();
			examsHolder.setVisibility(View.VISIBLE);
			LinearLayout customViewHolder = findViewById(R.id.Lin_PostCustomedViewHolder);
			customViewHolder.removeAllViews();
			customViewHolder.setVisibility(View.VISIBLE);
			LinearLayout attachHolder = findViewById(R.id.Lin_PostAttachHolder);
			attachHolder.removeAllViews();
			attachHolder.setVisibility(View.VISIBLE);
			String poster = ItemBase.getPosterFileIfExists(post,true);
			// Three cases. With no file entries only an optional poster image is shown; with files
			// but download off the whole files area is hidden; with files and download on, one
			// section is built per category.
			boolean hasFile = post.has("file") || post.has("file_link");
			if (!hasFile) {
				videoHolder.setVisibility(View.GONE);
				if (poster != null) {
					View view = View.inflate(getContext(), R.layout.fallon_messenger_view_image, null);
					ImageView buttonImageView = (ImageView) view.findViewById(R.id.ImgFileStat);
					buttonImageView.setVisibility(View.GONE);
					ImageView imageView = (ImageView) view.findViewById(R.id.ImgImage);
					imageView.setImageURI(Uri.parse(poster));
					miscHolder.addView(view);
				} else {
					miscHolder.setVisibility(View.GONE);
				}
				audioHolder.setVisibility(View.GONE);
				pdfHolder.setVisibility(View.GONE);
				apkHolder.setVisibility(View.GONE);
				examsHolder.setVisibility(View.GONE);
			} else if (hasFile && !download) {
				filesHolder.setVisibility(View.GONE);
			} else if (hasFile && download) {
				// real processing
				JSONObject files = ItemBase.getFilesEntry(post);
				JSONObject linkFiles = ItemBase.getFileLinkEntry(post);
				// getLinkUrls returns null for an absent category; when both the local and link
				// arrays are null the section is hidden.
				String[] videos = getLinkUrls("video", false);
				String[] videoLinks = getLinkUrls("video", true);

				if (videos == null && videoLinks == null) {
					videoHolder.setVisibility(View.GONE);
				} else {
					if (videos != null) {
						for (String uid : videos) {
							// resolveFileEntry or resolveFileLinkEntry turns the key into its
							// entry, and unresolved keys are skipped. The entry becomes the row's
							// tag.
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								View view = createVideoView(poster,suid,edit,autoplay);
								bindFileIcons(edit, view, suid, false);
								view.setTag(suid);
								videoHolder.addView(view);
							}
						}
					}
					if (videoLinks != null) {
						for (String uid : videoLinks) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								View view = createVideoView(poster,suid,edit,autoplay);
								bindFileIcons(edit, view, suid, true);
								view.setTag(suid);
								videoHolder.addView(view);
							}
						}
					}

				}
				String[] images = getLinkUrls("image", false);
				String[] linkImages = getLinkUrls("image", true);
				if (images == null && linkImages == null) {
					miscHolder.setVisibility(View.GONE);
				} else {
					if (images != null) {
						for (String uid : images) {
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								View view = createImageView(poster,suid,edit);
								bindFileIcons(edit, view, suid, false);
								view.setTag(suid);
								miscHolder.addView(view);
							}
						}
					}
					if (linkImages != null) {
						for (String uid : linkImages) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								View view = createImageView(poster,suid,edit);
								bindFileIcons(edit, view, suid, true);
								view.setTag(suid);
								miscHolder.addView(view);
							}
						}
					}
				}
				// audio
				String[] audios = getLinkUrls("audio", false);
				String[] linkAudios = getLinkUrls("audio", true);
				if (audios == null && linkAudios == null) {
					audioHolder.setVisibility(View.GONE);
				} else {
					if (audios != null) {
						for (String uid : audios) {
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								View view = createAudioView(suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, false);
									view.setTag(suid);
									audioHolder.addView(view);
								}
							}
						}
					}
					if (linkAudios != null) {
						for (String uid : linkAudios) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								View view = createAudioView(suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, true);
									view.setTag(suid);
									audioHolder.addView(view);
								}
							}
						}
					}
				}
				// application/x-unknown-file
				String[] files_only = getLinkUrls("application/x-unknown-file", false);
				String[] files_links = getLinkUrls("application/x-unknown-file", true);
				if (files_only == null && files_links == null) {
					pdfHolder.setVisibility(View.GONE);
				} else {
					if (files_only != null) {
						for (String uid : files_only) {
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								int icon = MediaStorage.getIconResId(JsonUtils.getString("path", suid), null);
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, false);
									view.setTag(suid);
									pdfHolder.addView(view);
								}
							}
						}
					}
					if (files_links != null) {
						for (String uid : files_links) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								int icon = MediaStorage.getIconResId(JsonUtils.getString("path", suid), null);
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, true);
									view.setTag(suid);
									pdfHolder.addView(view);
								}
							}
						}
					}
				}
				// pdf
				String[] pdfOnly = getLinkUrls("pdf", false);
				String[] pdfLinksv = getLinkUrls("pdf", true);
				if (pdfOnly == null && pdfLinksv == null) {
					pdfHolder.setVisibility(View.GONE);
				} else {
					if (pdfOnly != null) {
						for (String uid : pdfOnly) {
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								int icon = R.drawable.icon_pdf;
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, false);
									view.setTag(suid);
									pdfHolder.addView(view);
								}
							}
						}
					}
					if (pdfLinksv != null) {
						for (String uid : pdfLinksv) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								int icon = R.drawable.icon_pdf;
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, true);
									view.setTag(suid);
									pdfHolder.addView(view);
								}
							}
						}
					}
				}
				// show or hide pdf section
				if (pdfHolder.getChildCount() >= 1) {
					pdfHolder.setVisibility(View.VISIBLE);
				} else {
					pdfHolder.setVisibility(View.GONE);
				}
				// apk
				String[] apk = getLinkUrls("application/vnd.android.package", false);
				String[] linkApk = getLinkUrls("application/vnd.android.package", true);
				if (apk == null && linkApk == null) {
					apkHolder.setVisibility(View.GONE);
				} else {
					if (apk != null) {
						for (String uid : apk) {
							JSONObject suid = ItemBase.resolveFileEntry(uid, files);
							if (suid != null) {
								int icon = R.drawable.icon_android;
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, false);
									view.setTag(suid);
									apkHolder.addView(view);
								}
							}
						}
					}
					if (linkApk != null) {
						for (String uid : linkApk) {
							JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
							if (suid != null) {
								int icon = R.drawable.icon_android;
								View view = createFileView(icon, suid, edit);
								if (view != null) {
									bindFileIcons(edit, view, suid, true);
									view.setTag(suid);
									apkHolder.addView(view);
								}
							}
						}
					}
				}
				// exams
				if (edit) {
					if (!post.has("ptype_exam")) {
						String[] exams = getLinkUrls("fallon_eqc", false);
						String[] linkExams = getLinkUrls("fallon_eqc", true);
						if (exams == null && linkExams == null) {
							examsHolder.setVisibility(View.GONE);
						} else {
							if (exams != null) {
								for (String uid : exams) {
									JSONObject suid = ItemBase.resolveFileEntry(uid, files);
									if (suid != null) {
										int icon = R.drawable.icon_compose;
										View view = createFileView(icon, suid, edit);
										if (view != null) {
											view.setTag(suid);
											examsHolder.addView(view);
										}
									}
								}
							}
							if (linkExams != null) {
								for (String uid : linkExams) {
									JSONObject suid = ItemBase.resolveFileLinkEntry(uid, linkFiles);
									if (suid != null) {
										int icon = R.drawable.icon_compose;
										View view = createFileView(icon, suid, edit);
										if (view != null) {
											view.setTag(suid);
											examsHolder.addView(view);
										}
									}
								}
							}
						}
					} else {
						examsHolder.setVisibility(View.GONE);
					}
				}
			}

			// With edit on and title off, a custom view is picked by post type key, exam before
			// question, and a poll gets none. The exam and question Runnables are posted on the
			// new view to run later with this PostView.
			if (edit && !title) {
				customViewHolder.removeAllViews();
				View v = null;
				if (post.has("ptype_exam")) {
					v = View.inflate(getContext(), R.layout.fallon_messenger_pattern_exam_view, null);
					v.setTag("exam");
					v.post(new ExamPostRunnable(this));
					customViewHolder.addView(v);
				} else if (post.has("ptype_question")) {
					v = View.inflate(getContext(), R.layout.fallon_messenger_pattern_question_view, null);
					v.setTag("question");
					v.post(new QuestionPostRunnable(this));
					customViewHolder.addView(v);
				} else if (!post.has("ptype_poll")) {
					v = buildMessageView(edit, title);
					customViewHolder.addView(v);
				}
			} else {
				// In title mode the message view is built without links and the method returns, so
				// the attach section below is never reached.
				if (title) {
					View v = buildMessageView(edit, title);
					customViewHolder.addView(v);
					return;
				} else {
					customViewHolder.setVisibility(View.GONE);
				}
			}
			// show attach if need;
			if (attach) {
				JSONObject attachEntry = JsonUtils.getObject("attached", post);
				String[] attachIds = JsonUtils.getKeys(attachEntry);
				if (attachIds != null) {
					if (attachIds.length == 0) {
						attachHolder.setVisibility(View.GONE);
					} else {
						for (String attachId : attachIds) {
							JSONObject att = getDataManager().readRecord(attachId);
							if (att != null) {
								View view = createPostView(getActivity(), att);
								view.setBackgroundResource(R.drawable.shape_round_border_white_background_transparent);
								attachHolder.addView(view);
							}
						}
					}


					if (attachHolder.getChildCount() == 0) {
						attachHolder.setVisibility(View.GONE);
					}
				} else {
					attachHolder.setVisibility(View.GONE);
				}
			} else {
				attachHolder.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds an audio row. The name goes through the activity's buildMessage and is cut to 60
	 * characters, the size falls back to a placeholder, and when the file is fully local its
	 * duration is shown.
	 */
	public View createAudioView(JSONObject suid, boolean edit) throws IOException {
		View view = View.inflate(getContext(), R.layout.fallon_messenger_view_audio, null);
		view.setOnClickListener(new PostLinkClickListener(this));
		TextView textView = (TextView) view.findViewById(R.id.TxtAudioName);
		String name = JsonUtils.getString("name", suid);
		String fname = getContainer().buildMessage(name,null,post);
		if (fname == null) {
			fname = "Unknown Audio";
		}
		// Example: a 75-character name keeps its first 60 characters.
		if (fname.length() >= 60) {
			fname = fname.substring(0, 60);
		}
		textView.setText(fname);
		TextView infoText = (TextView) view.findViewById(R.id.TxtAudioIntel);
		String size = JsonUtils.getString("size", suid);
		infoText.setText((size == null) ? "-- MB" : FormatUtils.formatSize(size));
		ImageView buttonImageView = (ImageView) view.findViewById(R.id.ImgFileStat);
		int stat = getFileIconRes(suid, edit);
		buttonImageView.setImageResource(stat);
		// The play icon means the file exists at full size, so its duration can be read; a failed
		// setDataSource is swallowed here.
		if (stat == R.drawable.icon_media_play) {
			String path = JsonUtils.getString("path", suid);
			metadataRetriever = new MediaMetadataRetriever();
			try {
				metadataRetriever.setDataSource(path);
			} catch (Exception ignored) {

			}
			String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			Long duration2 = FormatUtils.parseLong(duration);
			// Duration metadata is in milliseconds: 185000 becomes 185 seconds before formatting.
			infoText.setText(FormatUtils.formatDuration(duration2 / 1000) + " / 00:00");
			metadataRetriever.release();
		}
		ProgressBar progBar = (ProgressBar) view.findViewById(R.id.ProgFileLoader);
		progBar.setMax(100);
		String link = JsonUtils.getString("link", suid);
		// Sub-view tags are derived from the link with distinct suffixes, so each row's progress
		// bar, status image and info text carry separate tags.
		if (link != null) {
			progBar.setTag(link);
			buttonImageView.setTag(link + "_STAT_IMAGE");
			infoText.setTag(link + "_FILE_INTEL");
		}
		// If the shared player is playing this same file, compared by the JSON text of its entry,
		// the row shows pause and takes over the shared seek bar and info text. The progress
		// ticker is then scheduled to run after 1000 ms.
		if (ComponentViewer.playingTag != null) {
			MediaPlayer mediaPlayer = SystemUtils.mediaPlayer;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (suid.toString().equals(ComponentViewer.playingTag.toString())) {
					SeekBar musicProgress = view.findViewById(R.id.SeekMusicPlayProgress);
					buttonImageView.setImageResource(R.drawable.icon_media_pause);
					musicProgress.setMax(SystemUtils.mediaPlayer.getDuration());
					musicProgress.setProgress(SystemUtils.mediaPlayer.getCurrentPosition());
					musicProgress.setOnSeekBarChangeListener(new MediaSeekBarListener());
					ComponentViewer.musicSeekBar = musicProgress;
					ComponentViewer.musicInfoText = infoText;
					SystemUtils.mainHandler.postDelayed(ComponentViewer.progressTicker, 1000);
				}
			}
		}
		return view;
	}


	public abstract View.OnLongClickListener getLinkLongClicked();

	/**
	 * Builds the title, text and link buttons. Script tags are turned into bracket text before the
	 * Html.fromHtml call. On API 24 and later, line breaks become <br> first; below that the raw text is
	 * shown.
	 */
	public final View buildMessageView(boolean editable, boolean title) {
		View view = View.inflate(getContext(), R.layout.fallon_messenger_pattern_message_view, null);
		TextView txtPostTitle = view.findViewById(R.id.TxtPostTitle);
		if (post.has("title")) {
			String _title = ItemBase.getItemTitle(post);
			txtPostTitle.setText(_title);
		} else {
			txtPostTitle.setVisibility(GONE);
		}
		TextView txtPostText = view.findViewById(R.id.TxtPostText);
		if (post.has("text")) {
			String text = ItemBase.getText(post);
			if (text == null) {
				text = "";
			}
			text = text.replace("<script>", "[script]");
			text = text.replace("</script>", "[/script]");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Both the platform separator and bare newlines become <br>, because Html.fromHtml
				// treats raw line breaks as plain whitespace.
				String lineBreak = System.lineSeparator();
				text = text.replace(lineBreak, "<br>");
				text = text.replace("\n", "<br>");
				// toString keeps only the plain text of the parsed HTML, so no markup styling is
				// shown.
				txtPostText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString());
			} else {
				txtPostText.setText(text);
			}
			if (editable) {
				// Tells single from double taps. The first click stores a time and schedules a 300
				// ms check; a second click in that window resets lastClickTime to 0, so the check
				// returns and onDoubleTap runs instead of onSingleTap.
				txtPostText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						long timePassedTime = 0;
						if (lastClickTime == 0) { // first click
							lastClickTime = SystemUtils.currentTimeSeconds();
							SystemUtils.mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (lastClickTime == 0) { // a second click already handled it
										return;
									}
									// 1st click + timeout of 300 ms
									lastClickTime = 0;
									onSingleTap(v);
								}
							}, 300);
							return;
						} else {
							timePassedTime = SystemUtils.currentTimeSeconds() - lastClickTime;
						}
						// A later click whose gap from the stored time is at most 545, in the
						// units SystemUtils.currentTimeSeconds returns, counts as the second tap.
						if (timePassedTime <= 545L) {
							// second click
							lastClickTime = 0;
							onDoubleTap(v);
						}
					}
				});
			}
		} else {
			txtPostText.setVisibility(View.GONE);
		}
		// Title mode stops before the link buttons.
		if (title) {
			return view;
		}
		// links
		String linkText = ItemBase.getString2("link", post);
		LinearLayout lin_LinkHolder = view.findViewById(R.id.Lin_PostLinkHolder);
		if (linkText == null) {
			lin_LinkHolder.setVisibility(View.GONE);
		} else {
			// The link field is either a JSON object of url to label, with each label falling back
			// to its url when empty, or plain text.
			JSONObject linkObj = JsonUtils.parseObject(linkText);
			String[] ids = JsonUtils.getKeys(linkObj);
			String[] names = new String[0];
			// An empty JSON object leaves names empty and adds no buttons. If the text does not
			// parse, linkObj is null, and when ids is also null each line becomes both id and
			// label.
			if (linkObj == null || linkObj.length() != 0) {
				if (ids != null) {
					names = new String[ids.length];
					int index = 0;
					for (String id : ids) {
						String name = JsonUtils.getString(id, linkObj);
						if (name == null || name.length() == 0) {
							name = id;
						}
						names[index] = name;
						index++;
					}
				} else {
					// plain text: one link per line
					ids = linkText.split("\n");
					names = linkText.split("\n");
				}
			}


			if (ids != null && ids.length > 0) {
				for (int i = 0; i <= ids.length - 1; i++) {
					Uri path = Uri.parse(ids[i]);
					BaseApplication.getInstance().loadPrefs();
					BaseApplication.getInstance().appId();
					View btn;
					TextView linkTXT ;
					String id;
					// Links in the fallon scheme become styled buttons, and others use the plain
					// link layout. The raw id becomes the tag that the click and long-click
					// listeners read.
					if (path != null && "fallon".equalsIgnoreCase(path.getScheme()) ) {
						btn = View.inflate(getContext(), R.layout.fallon_view_widget_button, null);
						btn.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
						linkTXT = (Button)btn;
						id = names[i];
					} else {
						btn = View.inflate(getContext(), R.layout.fallon_messenger_view_link, null);
						linkTXT = btn.findViewById(R.id.TxtLink);
						id = names[i];
					}
					linkTXT.setText(id);
					btn.setTag(ids[i]);
					if (editable) {
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String lzink = v.getTag().toString();
								Uri parsed = Uri.parse(lzink);
								if (parsed != null && "fallon".equalsIgnoreCase(parsed.getScheme())) {
									String s = CompatUtils.newStringBuilderWith(lzink,"&target=").append(getDataManager().getStoredName()).append("&item=").append(postCode).toString();
									Intent intent = new Intent(getContainer(), LinkRouter.class);
									intent.putExtra("link",s);
									getContainer().startActivity(intent);
								} else {
									openLink(lzink);
								}
							}
						});
					}
					if (editable) {
						// A subclass listener takes precedence; null falls back to the copy, share
						// and report dialog.
						View.OnLongClickListener listener = getLinkLongClicked();
						if (listener == null) {
							listener = new LinkLongClickListener(this);
						}
						btn.setOnLongClickListener(listener);
					}
					lin_LinkHolder.addView(btn);
				}
			}
		}
		return view;
	}

	public abstract void onSingleTap(View v);

	public abstract void onDoubleTap(View v);

	/**
	 * Casts the context, so this view must be created with a BaseFragmentActivity context or the
	 * cast fails.
	 */
	public BaseFragmentActivity getContainer() {
		return (BaseFragmentActivity) getContext();
	}

	public abstract View.OnLongClickListener getMediaLongClickListener() ;

	/**
	 * Long-click is wired only in edit mode. The secure badge stays only for entries with a secure
	 * key and the external badge only for link entries; a layout lacking a badge view ends in the
	 * caught exception. The type icon comes from the entry's MIME type.
	 */
	public final void bindFileIcons(boolean edit, View view, JSONObject file, boolean yout) {
		// set file listeners
		if (edit) {
			view.setOnLongClickListener(getMediaLongClickListener());
		}
		if (!file.has("secure")) {
			try {
				view.findViewById(R.id.ImgFileStatSecure).setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}
		if (!yout) {
			try {
				view.findViewById(R.id.ImgFileStatExternal).setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}
		int icon = MediaStorage.getIconResId(null, JsonUtils.getString("type", file));
		ImageView imageView = view.findViewById(R.id.ImgFileTypeIcon);
		if (imageView != null) {
			imageView.setImageResource(icon);
		}
	}

	public abstract void openLink(String link);
	/**
	 * Both broadcasts carry only the post code, under the code extra.
	 */
	public final void sendEditBroadcast() {
		Intent intent = new Intent("raldaLia.action.edit.post");
		intent.putExtra("code", postCode);
		getContainer().sendBroadcast(intent);
	}

	public final void sendReplayBroadcast() {
		Intent intent = new Intent("raldaLia.action.post.replay");
		intent.putExtra("code", postCode);
		getContainer().sendBroadcast(intent);
	}
	public BaseFragmentActivity getActivity() {
		return (BaseFragmentActivity) getContext();
	}



	/**
	 * Reads the ids stored by addLinkEntry for one category; callers treat a null result as no
	 * entries.
	 */
	public final String[] getLinkUrls(String type, boolean external) {
		type = type + ((external) ? "_LINKS" : "");
		String[] keys = JsonUtils.getKeys(JsonUtils.getObject(type, links));
		return keys;
	}

	/**
	 * Null tags are ignored, so the tag always mirrors a post code; reloadPost clears it through
	 * super.setTag.
	 */
	@Override
	public void setTag(Object tag) {
		if (tag == null) {
			return;
		}
		super.setTag(tag);
		this.postCode = tag.toString();
	}

	public abstract PostView createPostView(BaseFragmentActivity activity, JSONObject att) throws IOException;

	/**
	 * Builds a generic file row. The exam icon replaces the name with a fixed label, and the
	 * passed icon is shown only when the status is play and no pdf thumbnail exists.
	 */
	public View createFileView(int iconRes, JSONObject fileEntry, boolean edit) {
		View view = View.inflate(getContext(), R.layout.fallon_messenger_view_file, null);
		view.setOnClickListener(new PostClickListener(this));
		TextView textView = (TextView) view.findViewById(R.id.TxtFileName);
		String name = JsonUtils.getString("name", fileEntry);
		String fname = getContainer().buildMessage(name, "Unkonwn_File.x", post);
		textView.setText((iconRes == R.drawable.icon_compose) ? "Exam File" : fname);
		TextView infoText = view.findViewById(R.id.TxtFileIntel);
		String size = JsonUtils.getString("size", fileEntry);
		infoText.setText((size == null) ? "-- MB" : FormatUtils.formatSize(size));
		ImageView buttonImageView = (ImageView) view.findViewById(R.id.ImgFileStat);
		int stat = getFileIconRes(fileEntry, edit);

		// With a local pdf, a png of the same base name in the image folder is shown instead:
		// report.pdf looks for report.png.
		if (stat == R.drawable.icon_media_play) {
			String path = JsonUtils.getString("path", fileEntry);
			File file = new File(path);
			if (FileStorage.isPdf(path) && file.exists()) {
				String name2 = MediaStorage.getFileNameWithoutExtension(file.getName()) + ".png";
				String path2 = BaseApplication.fileStorage.imagePath(name2);
				File file2 = new File(path2);
				if (file2.exists()) {
					buttonImageView.setImageBitmap(BitmapFactory.decodeFile(file2.getAbsolutePath()));
					// -1: a thumbnail is already shown
					iconRes = -1;
				}
			}
		} else {
			// Any non-play status, such as locked, download or pause, replaces the category icon.
			iconRes = stat;
		}
		if (iconRes != -1) {
			buttonImageView.setImageResource(iconRes);
		}

		ProgressBar progBar = (ProgressBar) view.findViewById(R.id.ProgFileLoader);
		progBar.setMax(100);
		String link = JsonUtils.getString("link", fileEntry);
		if (link != null) {
			progBar.setTag(link);
			buttonImageView.setTag(link + "_STAT_IMAGE");
			infoText.setTag(link + "_FILE_INTEL");
		}

		return view;
	}

	/**
	 * Autoplay inflates a layout with a VideoView whose background is the poster or a default
	 * drawable; otherwise a static layout shows the poster through the data manager. The duration
	 * follows the play icon as in audio rows, but here a setDataSource failure propagates after
	 * release.
	 */
	public final View createVideoView(String poster, JSONObject fileEntry, boolean edit, boolean autoplay) throws IOException {
		Context context = getContext();
		View view;
		if (autoplay) {
			view = View.inflate(context, R.layout.fallon_messenger_view_video_real, null);
			VideoView videoPlayer = view.findViewById(R.id.VidVideoPlayer);
			if (poster != null) {
				videoPlayer.setBackground(Drawable.createFromPath(poster));
			} else {
				videoPlayer.setBackgroundResource(R.drawable.img_multimedia_poster);
			}
			videoPlayer.setTag("real_video_player");
		} else {
			view = View.inflate(context, R.layout.fallon_messenger_view_video, null);
		}
		view.setOnClickListener(new PostClickListener(this));
		TextView infoText = view.findViewById(R.id.TxtVideoIntel);
		String size = JsonUtils.getString("size", fileEntry);
		String sizeTEXT = (size == null) ? "-- MB" : FormatUtils.formatSize(size);
		infoText.setText("VIDEO | " + sizeTEXT);
		ImageView buttonImageView = view.findViewById(R.id.ImgFileStat);
		int stat = getFileIconRes(fileEntry, edit);
		buttonImageView.setImageResource(stat);
		// preview holder
		ProgressBar progBar = view.findViewById(R.id.ProgFileLoader);
		if (!autoplay) {
			ImageView previewImage = view.findViewById(R.id.ImgVideoPoster);
			if (poster != null) {
				getDataManager().loadImageFromPath(poster, null, previewImage, progBar);
			}
		}


		progBar.setMax(100);

		if (stat == R.drawable.icon_media_play) {
			String path = JsonUtils.getString("path", fileEntry);
			metadataRetriever = new MediaMetadataRetriever();
			try {
				metadataRetriever.setDataSource(path);
				String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				Long duration2 = FormatUtils.parseLong(duration);
				infoText.setText(FormatUtils.formatDuration(duration2 / 1000) + " | " + sizeTEXT);
			} finally {
				metadataRetriever.release();
			}
		}
		String link = JsonUtils.getString("link", fileEntry);
		if (link != null) {
			progBar.setTag(link);
			buttonImageView.setTag(link + "_STAT_IMAGE");
			infoText.setTag(link + "_FILE_INTEL");
		}
		return view;
	}


	/**
	 * Shows the poster first. For editors or viewers with access it then either displays the local
	 * file, hiding the status icon and switching to the local click listener, or starts a download
	 * when a link exists and the auto_download_image setting is on.
	 */
	public final View createImageView(String poster, JSONObject fileEntry, boolean edit) {
		View view = View.inflate(getContext(), R.layout.fallon_messenger_view_image, null);
		view.setOnClickListener(new PostClickListener(this));
		TextView infoText = (TextView) view.findViewById(R.id.TxtImageIntel);
		String type = JsonUtils.getString("size", fileEntry);
		String size = (type == null) ? "-- MB" : FormatUtils.formatSize(type);
		infoText.setText("IMAGE | " + size);
		ImageView buttonImageView = (ImageView) view.findViewById(R.id.ImgFileStat);
		int stat = getFileIconRes(fileEntry, edit);
		buttonImageView.setImageResource(stat);

		// imageHolder
		ProgressBar progBar = (ProgressBar) view.findViewById(R.id.ProgFileLoader);
		ImageView imageView = (ImageView) view.findViewById(R.id.ImgImage);


		if (poster != null) {
			getDataManager().loadImageFromPath(poster, null, imageView, progBar);
		}
		String link = JsonUtils.getString("link", fileEntry);
		if (link != null) {
			progBar.setTag(link);
			buttonImageView.setTag(link + "_STAT_IMAGE");
			infoText.setTag(link + "_FILE_INTEL");
		}
		// try to open file
		if (edit || isAccessible()) {
			String path = JsonUtils.getString("path", fileEntry);
			File file = new File(path);
			if (file.exists()) {
				buttonImageView.setVisibility(View.INVISIBLE);
				imageView.setImageURI(Uri.parse(file.getAbsolutePath()));
				view.setOnClickListener(new LocalImageClickListener());
			}
			else {
				if (link != null && BaseApplication.settingsStore.getLocalBoolean("auto_download_image")) {
					Downloader.download(link, path, null, new DownloadCallback(getContext(), file, buttonImageView, imageView));
				}
			}
		}
		return view;
	}

	/**
	 * Checks in order: locked for edit without access; pause while this link is the active
	 * download; download when the file is missing or shorter than the stored size; otherwise play.
	 * Example: size 2048 with a 1024-byte file gives the download icon.
	 */
	public final int getFileIconRes(JSONObject fileEntry, boolean edit) {
		String path = JsonUtils.getString("path", fileEntry);
		String link = JsonUtils.getString("link", fileEntry);
		long size = JsonUtils.getLong("size", fileEntry);
		int fileLockedIcon = R.drawable.icon_locked;
		int fileDownloadIcon = R.drawable.icon_download;
		int fileOpenedIcon = R.drawable.icon_media_play;
		if (edit && !isAccessible()) {
			 return fileLockedIcon;
		}
		// An empty path names no existing file, so a missing path yields the download icon.
		if (path == null) {
			path = "";
		}

		File file = new File(path);
		// A stale downloading link with no active task is cleared, so later calls stop showing
		// pause.
		if (ComponentViewer.downloadingLink != null && ComponentViewer.downloadingLink.equals(link)) {
			if (Downloader.activeTask != null) {
				return R.drawable.icon_media_pause;
			} else {
				ComponentViewer.downloadingLink = null;
				ComponentViewer.downloadingKey = null;
			}
		}
		if (!file.exists()) {
			return fileDownloadIcon;
		} else {
			if (file.exists() && size > file.length()) {
				return fileDownloadIcon;
			}
		}
		return fileOpenedIcon;
	}

	/**
	 * Untagged views are never accessible. The access check against the post runs only while
	 * accessLevel is still 0.
	 */
	public final boolean isAccessible() {
		Object p = getTag();
		if (p == null) {
			return false;
		}
		if (this.accessLevel == 0) {
			this.accessLevel = (getContainer().canViewPost(this.post) ? 1 : -1);
		}
		if (this.accessLevel >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Navigation model of the hosting activity; it supplies ownership checks, records, the stored
	 * name and image loading.
	 */
	public final ItemBase getDataManager() {
		return ((BaseFragmentActivity) getContext()).getNavigationModel();
	}

	/**
	 * Same steps as bindPost without inflating, and it reuses displayFlags from the last bind. The
	 * tag is cleared first through super.setTag so buildViews rebuilds, emptying the holders
	 * itself.
	 */
	public final void reloadPost(JSONObject post) throws IOException {
		if (isInEditMode()) {
			return;
		}
		this.post = post;
		this.accessLevel = getContainer().canViewPost(this.post) ? 1 : -1;
		this.isOwnPost = getDataManager().isWrittenBy(null, this.post);
		super.setTag(null);
		computeTitle();
		refresh();
		this.post = null;
		this.links = null;


	}
}
