/*
 * Extends LmsPostView to shape a post's views and actions. Audio and file views get favorite
 * hearts or are hidden by settings. Link rows are filtered and given share, copy and downloads
 * buttons, and an optional button builds HTML for a PDF of the post text. It also runs the
 * downloads dialog, the file long-press menu, the PDF page and image share dialogs, and link
 * opening, copying and sharing. Several of these actions spend one fuel unit from
 * TeachMeBankConfig or show an ad when none is left. Settings come from
 * BaseApplication.settingsStore, and favorites come from InviteAppBase.profileStore keyed by
 * CipherUtils.encodeKey of the link.
 */
package solravia;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.FileShareHelper;
import app.attach.MediaStorage;

import app.crypto.CipherUtils;

import raldalia.activities.PdfCreator;
import raldalia.activities.PhotoEditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.adivery.sdk.Adivery;

import app.lms.views.LmsPostView;
import app.lms.views.LmsRouterActivity;

import app.obrivo.FavoriteDebouncedClickHandler;
import app.obrivo.FavoriteDebouncedClickListener;
import app.obrivo.FavoriteImageClickHandler;
import app.obrivo.FavoriteImageClickListener;

import app.core.BaseApplication;
import app.core.ComponentViewer;
import app.core.ItemBase;
import app.core.LocalDataStore;

import app.core2.SystemUtils;

import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.PdfUtil;

import app.invites.InviteAppBase;

import app.profile.UserProfile;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

import ixvoto.activities.PdfViewer;

import app.json.JsonUtils;

public class PostView extends LmsPostView
{
  public static final int NONE = 0;
  /**
   * Set from the post's copy_enabled value in buildViews; it gates copy and share in showPopupMenu
   * and decides whether the PDF-creation button is added.
   */
  public boolean copyEnabled;
  /**
   * Decided in buildViews before the base views are built; createAudioView and createFileView read
   * it to add favorite hearts.
   */
  public boolean favoritesEnabled = false;
  public long lastTime = 0;

  public PostView( FragmentActivity container, JSONObject post ) throws IOException
  {
    super( container, post );
  }

  @Override
  public final View createAudioView( JSONObject file, boolean justIcon ) throws IOException
  {
    // The base view is built before the hide check, so with tmb_hide_audio_files set the view is
    // still created but null is returned in its place.
    View fileView = super.createAudioView( file, justIcon );

    if ( BaseApplication.settingsStore.getLocalString( "tmb_hide_audio_files" ) != null )
      return null;

    if ( this.favoritesEnabled )
    {
      // The heart's tag holds the raw link, which toggleFavorite later reads back and encodes the
      // same way to find the stored flag.
      String link = JsonUtils.getString( "link", file );
      ImageView imgFav = (ImageView)fileView.findViewById( R.id.ImgFavorite );
      imgFav.setTag( link );

      String favKey = CipherUtils.encodeKey( link );

      // Only a stored favorite changes the heart here; otherwise it keeps the visibility and image
      // from the layout.
      if ( InviteAppBase.profileStore.isFavorite( favKey ) )
      {
        imgFav.setVisibility( View.VISIBLE );
        imgFav.setImageResource( R.drawable.img_heart_full_red );
      }

      imgFav.setOnClickListener( new FavoriteImageClickListener( this ) );
      fileView.setOnClickListener( new FavoriteDebouncedClickListener( this ) );
    }

    return fileView;
  }

  /**
   * Flips the favorite flag for the link in the heart's tag and updates the heart. A new favorite
   * shows the full red heart; a removed one sets the empty heart and hides the view. A heart
   * without a tag is left alone.
   */
  public static void toggleFavorite( ImageView imgFav ) throws IOException
  {
    Object tag = imgFav.getTag();

    if ( tag == null )
      return;

    String link = tag.toString();
    String favKey = CipherUtils.encodeKey( link );

    if ( InviteAppBase.profileStore.isFavorite( favKey ) )
    {
      InviteAppBase.profileStore.setFavorite( favKey, false );
      imgFav.setImageResource( R.drawable.img_heart_empty );
      imgFav.setVisibility( View.GONE );
    }
    else
    {
      InviteAppBase.profileStore.setFavorite( favKey, true );
      imgFav.setImageResource( R.drawable.img_heart_full_red );
      imgFav.setVisibility( View.VISIBLE );
    }
  }

  @Override
  public final View createFileView( int position, JSONObject fileItem, boolean justIcon )
  {
    View extView = super.createFileView( position, fileItem, justIcon );
    String targetLink = JsonUtils.getString( "link", fileItem );

    // With tmb_hide_ext_files set, a file whose link contains -ext- or _ext_ is dropped by
    // returning null, after its base view has been built.
    if ( BaseApplication.settingsStore.getLocalString( "tmb_hide_ext_files" ) != null )
    {
      if ( (targetLink.contains( "-ext-" )) || (targetLink.contains( "_ext_" ) ) )
        return null;
    }

    if ( this.favoritesEnabled )
    {
      ImageView imgFavorite = (ImageView)extView.findViewById( R.id.ImgFavorite );
      imgFavorite.setTag( targetLink );
      String storedValue = CipherUtils.encodeKey( targetLink );

      if ( InviteAppBase.profileStore.isFavorite( storedValue ) )
      {
        imgFavorite.setVisibility( View.VISIBLE );
        imgFavorite.setImageResource( R.drawable.img_heart_full_red );
      }

      // Same heart wiring as createAudioView, but with the handler classes used for file views.
      imgFavorite.setOnClickListener( new FavoriteImageClickHandler( this ) );
      extView.setOnClickListener( new FavoriteDebouncedClickHandler( this ) );
    }

    return extView;
  }

  @Override
  public final void buildViews( boolean[] displayFlags ) throws IOException
  {
    // Favorites are allowed only when the post's discussion record exists and the item tmb_g +
    // subject index + _delete_ads is not available. For example, index 3 checks tmb_g3_delete_ads.
    // A missing record turns them off.
    String summary = ItemBase.getDiscussion( this.post );
    JSONObject subject = getDataManager().readRecord( summary );
    if ( subject != null )
    {
      String profilePreference = "tmb_g" + CourseHomeFragment.findSubjectIndex( subject ) + "_delete_ads";
      if ( !TeachMeBankConfig.isItemAvailable( profilePreference ) )
      {
        this.favoritesEnabled = true;
      }
      else
      {
        this.favoritesEnabled = false;
      }
    }
    else
    {
      this.favoritesEnabled = false;
    }

    super.buildViews( displayFlags );
    String profilePeference = "copy_enabled";

    // copyEnabled changes only when the post has copy_enabled. A present key that JsonUtils.hasKey
    // rejects turns copying on; otherwise the stored boolean is used. An absent key leaves the
    // current value.
    if ( this.post.has( profilePeference ) )
    {
      if ( !JsonUtils.hasKey( profilePeference, this.post ) )
        this.copyEnabled = true;
      else
        this.copyEnabled = JsonUtils.getBoolean( profilePeference, this.post );
    }

    LinearLayout linkHolder = (LinearLayout)findViewById( R.id.Lin_PostLinkHolder );
    LocalDataStore settingsStore = BaseApplication.settingsStore;
    // Link rows are shown only when tmb_android_show_links is set. tmb_android_hide_links_filters
    // holds dash-separated fragments, so abc-xyz hides links containing abc or xyz.
    boolean actionValue = settingsStore.getLocalString( "tmb_android_show_links" ) != null;
    String filterValue = settingsStore.getLocalString( "tmb_android_hide_links_filters" );
    String[] filterArray = filterValue == null ? null : filterValue.split( "-" );

    for ( int idx = 0; idx <= linkHolder.getChildCount() - 1; idx++ )
    {
      View linkItem = linkHolder.getChildAt( idx );

      // Only children with a tag, which holds the link, are handled as link rows.
      if ( linkItem.getTag() != null )
      {
        if ( !actionValue )
        {
          linkItem.setVisibility( View.GONE );
        }
        else
        {
          String targetLink = linkItem.getTag().toString();

          if ( filterArray != null )
          {
            String[] runnableArray = filterArray;
            int predicateResult = filterArray.length;

            // Every fragment is tested even after a match, and a hidden row still has its buttons
            // wired below.
            for ( int jdx = 0; jdx < predicateResult; jdx++ )
            {
              String filterItem = runnableArray[jdx];
              if ( targetLink.contains( filterItem ) )
                linkItem.setVisibility( View.GONE );
            }
          }

          TextView linkText = (TextView)linkItem.findViewById( R.id.TxtLink );
          // A fallon: link is a bare button row, with no share or copy buttons to wire.
          if ( linkText == null )
            continue;
          // Share and copy both use the title, a blank line and the link.
          String shareText = linkText.getText().toString() + "\n\n" + targetLink;

          View shareButton = (ImageView)linkItem.findViewById( R.id.ImgLinkShare );
          shareButton.setTag( shareText );
          shareButton.setOnClickListener( new android.view.View.OnClickListener()
          {
            public final void onClick( View targetView )
            {
              // Sharing goes through shareText, which may spend fuel or show an ad first.
              String textPayload = targetView.getTag().toString();
              PostView.shareText( textPayload );
            }
          }
            );
          View copyButton = (ImageView)linkItem.findViewById( R.id.ImgLinkCopy );
          copyButton.setTag( shareText );
          copyButton.setOnClickListener( new android.view.View.OnClickListener()
          {
            public final void onClick( View targetView )
            {
              // copyLink applies the same fuel-or-ad gate before copying.
              String copyText = targetView.getTag().toString();
              PostView.this.copyLink( copyText );
            }
          }
            );
          ImageView fileButton = (ImageView)linkItem.findViewById( R.id.ImgLinkDownloadedFiles );

          // The downloads button appears only when a non-empty download record exists under the
          // sanitized link name, and it opens showDownloads for that link.
          if ( fileButton != null )
          {
            String fileKey = AttachmentDialogs.sanitizeFileName( targetLink );
            String fileValue = BaseApplication.fileStorage.readDownloadJson( fileKey );
            JSONObject fileObject = JsonUtils.parseObject( fileValue );

            if ( (fileObject != null) && (fileObject.length() != 0) )
            {
              fileButton.setTag( targetLink );
              fileButton.setOnClickListener( new android.view.View.OnClickListener()
              {
                public final void onClick( View targetView )
                {
                  String fileTag = targetView.getTag().toString();
                  PostView.this.showDownloads( fileTag );
                }
              }
                );
              fileButton.setVisibility( View.VISIBLE );
            }
          }
        }
      }
    }

    // The PDF button is added only for posts that allow copying, as the last child of the link
    // holder.
    if ( copyEnabled )
    {
      View inflatedButton = View.inflate( getContext(), R.layout.fallon_view_widget_button, null );
      Button createButton = (Button)inflatedButton;
      createButton.setBackgroundResource( R.drawable.widget_button_round_border_black_background_brightblue );
      createButton.setText( R.string.str_create_post_pdf_file );
      createButton.setOnClickListener( new android.view.View.OnClickListener()
      {
        public final void onClick( View unused )
        {
          Intent pdfIntent = new Intent( PostView.this.getContainer(), PdfCreator.class );

          // The post, its category and its discussion are read fresh from the data manager each
          // time the button is pressed.
          JSONObject itemPost = PostView.this.getDataManager().readRecord( PostView.this.postCode );
          JSONObject subject = PostView.this.getDataManager().readRecord( ItemBase.getCategory( itemPost ) );
          JSONObject lesson = PostView.this.getDataManager().readRecord( ItemBase.getDiscussion( itemPost ) );
          UserProfile targetProfile = BaseApplication.userProfile;
          Object userGradeObject = targetProfile.getProfileValue( "grade" );
          int gradeValue;
          String gradeLabel;
          StringBuilder headerBuilderLocal;

          // The grade comes from the user profile only when there is no discussion record and the
          // profile has a grade; otherwise it is the subject index of the discussion record.
          if ( (lesson == null) && (userGradeObject != null) )
          {
            String gradeString = userGradeObject.toString();
            gradeValue = FormatUtils.parseInt( gradeString );

            gradeLabel = BaseApplication.getResourceString( R.string.str_grade );
            headerBuilderLocal = new StringBuilder();
          }
          else
          {
            gradeValue = CourseHomeFragment.findSubjectIndex( lesson );

            gradeLabel = BaseApplication.getResourceString( R.string.str_grade );
            headerBuilderLocal = new StringBuilder();
          }

          headerBuilderLocal.append( gradeLabel ).append( " " );
          int gradeResId = -1;
          // Grades 1 to 6 select the matching ordinal string, so grade 4 gives the grade label, a
          // space and the sign_fourth text.
          if ( gradeValue == 6 )
          {
            gradeResId = R.string.sign_sixth;
          }
          else if ( gradeValue == 5 )
          {
            gradeResId = R.string.sign_fifth;
          }
          else if ( gradeValue == 4 )
          {
            gradeResId = R.string.sign_fourth;
          }
          else if ( gradeValue == 3 )
          {
            gradeResId = R.string.sign_third;
          }
          else if ( gradeValue == 2 )
          {
            gradeResId = R.string.sign_second;
          }
          else if ( gradeValue == 1 )
          {
            gradeResId = R.string.sign_first;
          }

          gradeLabel = headerBuilderLocal.append( BaseApplication.getResourceString( gradeResId ) ).toString();

          String schoolValue = "";
          // A missing school leaves an empty string in the header.
          Object itemSchool = targetProfile.getProfileValue( "school" );

          if ( itemSchool != null )
          {
            schoolValue = itemSchool.toString();
          }

          String metaInfo = "";

          // The meta line is the subject title, a dash and the post title, or empty when the
          // category record is missing.
          if ( subject != null )
          {
            metaInfo = CompatUtils.newStringBuilderWith( ItemBase.getTitle( subject ), " - " ).append( ItemBase.getTitle( itemPost ) ).toString();
          }

          // The header HTML comes from TeachMeSarbargSazActivity.buildSimpleTemplate, and the
          // __img_tmb_bat__ token is removed from it.
          String defaultHeader = "" + TeachMeSarbargSazActivity.buildSimpleTemplate( gradeLabel, schoolValue, metaInfo );
          defaultHeader = defaultHeader.replace( "__img_tmb_bat__", "" );
          String bodyContent = ((TextView)findViewById( R.id.TxtPostText )).getText().toString();
          String splitToken = BaseApplication.getResourceString( R.string.str_list_sign_splitter );
          // The splitter with its spaces removed is the fallback match when the exact splitter is
          // not in the text.
          String compactSplitToken = splitToken.replace( " ", "" );
          String[] splitSections = null;

          // Only the text after the list header line goes into the PDF body
          if ( bodyContent.indexOf( splitToken ) >= 0 )
          {
            splitSections = bodyContent.split( splitToken, 2 );
          }
          else if ( bodyContent.indexOf( compactSplitToken ) >= 0 )
          {
            splitSections = bodyContent.split( compactSplitToken, 2 );
          }

          if ( splitSections != null )
          {
            // The rest of the splitter's line is dropped too. For example, text Intro, then a
            // splitter line ending in Items, then A and B gives a body of just A and B. With no
            // newline after the splitter, the full text stays.
            splitSections = splitSections[1].split( "\n", 2 );
            if ( (splitSections != null) && (splitSections.length >= 2) )
            {
              bodyContent = splitSections[1];
            }
          }

          String[] bodyLines = bodyContent.split( "\n" );

          if ( bodyLines != null )
          {
            // Lines of 66 characters or more count as long, and the table layout below is used
            // only when they make up at most half the lines.
            int longLineCount = 0;

            for ( int kdx = 0; kdx <= bodyLines.length - 1; kdx++ )
            {
              String lineItem = bodyLines[kdx];

              if ( lineItem.length() >= 66 )
                longLineCount++;
            }

            // Short lines are laid out in table columns of 15 lines, long lines follow below the table
            if ( longLineCount <= bodyLines.length / 2 )
            {
              // The division is done on ints before ceil, so 40 lines with 5 long give 35 / 15 = 2
              // columns, and at least one column is always kept.
              int chunkLimit = (int)Math.ceil( ( bodyLines.length - longLineCount ) / 15 );
              if ( chunkLimit <= 0 )
                chunkLimit++;
              String[] chunkArray = new String[chunkLimit];

              for ( int ldx = 0; ldx <= chunkArray.length - 1; ldx++ )
              {
                chunkArray[ldx] = "";
              }

              int lineCounter = 0;
              String longLines = "";

              for ( int mdx = 0; mdx <= bodyLines.length - 1; mdx++ )
              {
                String lineText = bodyLines[mdx];

                if ( lineText.length() <= 65 )
                {
                  int segmentIndex = (int)Math.floor( (double) lineCounter / 15 );

                  if ( segmentIndex >= chunkArray.length )
                    segmentIndex--;

                  StringBuilder chunkBuilder = new StringBuilder().append( chunkArray[segmentIndex] );
                  // Each short line is followed by a space and a br tag in its column's cell.
                  chunkArray[segmentIndex] = CompatUtils.appendTwo( chunkBuilder, lineText, " <br>" );
                  lineCounter++;
                }
                else
                {
                  // Lines over 65 characters are collected in order for a div placed below the
                  // table.
                  longLines = CompatUtils.appendTwo( CompatUtils.newStringBuilder( longLines ), lineText, " <br>" );
                }
              }

              // The table has a single row with one th cell per column.
              String htmlSnippet = "<div><table class='data'><tbody><tr>";

              for ( int tdx = 0; tdx <= chunkArray.length - 1; tdx++ )
              {
                StringBuilder chunkHead = CompatUtils.newStringBuilder( htmlSnippet ).append( "<th>" );
                htmlSnippet = CompatUtils.appendTwo( chunkHead, chunkArray[tdx], "</th>" );
              }

              StringBuilder builder2 = CompatUtils.newStringBuilder( htmlSnippet );
              builder2 = builder2.append( "</tr></tbody></table></div><div>" );
              bodyContent = builder2.append( longLines ).append( "</div>" ).toString();
            }
          }

          // The final HTML is the basic style string, then the header, a spacer div and the body
          // div; PdfCreator receives it under pdf_creator_html_identifier.
          StringBuilder contentBuilder = new StringBuilder( defaultHeader );
          contentBuilder.append( "<div><br></div><div>" );
          contentBuilder = contentBuilder.append( bodyContent ).append( "</div>" );
          String htmlSnippet = contentBuilder.toString();
          String styleContent = BaseApplication.getResourceString( R.string.str_basic_style );
          htmlSnippet = styleContent + htmlSnippet;
          pdfIntent.putExtra( "pdf_creator_html_identifier", htmlSnippet );
          PostView.this.getContainer().startActivity( pdfIntent );
        }
      }
    );
      linkHolder.addView( inflatedButton );
    }

    // The holder is made visible once it has at least one child, whether a link row or the PDF
    // button.
    if ( linkHolder.getVisibility() != View.VISIBLE && linkHolder.getChildCount() >= 1 )
    {
      linkHolder.setVisibility( View.VISIBLE );
    }
  }

  /**
   * Shows a dialog of the files downloaded for a link. It first prunes download JSON entries whose
   * saved file is missing or whose length differs from the recorded filesize. With no record it
   * shows a toast. With records but nothing left after pruning, it opens the link as a web page
   * instead.
   */
  public final void showDownloads( final String link )
  {
    final String sanitizedKey = AttachmentDialogs.sanitizeFileName( link );
    MediaStorage fileStorage = BaseApplication.fileStorage;
    String downloadValue = fileStorage.readDownloadJson( sanitizedKey );
    final JSONObject downloadJson = JsonUtils.parseObject( downloadValue );

    // A null key list is taken to mean there is no download record for this link.
    String[] fileKeys = JsonUtils.getKeys( downloadJson );

    if ( fileKeys == null )
    {
      BaseApplication.showToastMessage( "No Downloaded Files Founded" );
      return;
    }

    int[] iconIds = new int[fileKeys.length];
    int keptCount = 0;
    JSONObject downloadObject = new JSONObject();
    // labels starts as the same array as fileKeys and is overwritten in place with the display
    // names of kept entries, with keptCount marking the next free slot; fileKeys is re-read from
    // the pruned JSON afterwards.
    String[] labels = fileKeys;

    for ( int idx = 0; idx <= labels.length - 1; idx++ )
    {
      downloadObject = JsonUtils.getObject( labels[idx], downloadJson );

      String displayName = JsonUtils.getString( "filename", downloadObject );
      String savedFileName = JsonUtils.getString( "filesave", downloadObject );
      long expectedSize = JsonUtils.getLong( "filesize", downloadObject );

      MediaStorage storageHelper = BaseApplication.fileStorage;
      savedFileName = storageHelper.resolveFilePath( savedFileName, null );
      File savedFile = new File( savedFileName );

      // Missing or incomplete files are dropped from the download list
      boolean shouldRemove = !savedFile.exists() || savedFile.length() != expectedSize;

      // Each removal saves the pruned JSON right away under the same sanitized key.
      if ( shouldRemove )
      {
        downloadJson.remove( fileKeys[idx] );
        MediaStorage cleanupHelper = BaseApplication.fileStorage;
        String cleanKey = AttachmentDialogs.sanitizeFileName( link );
        String cleanValue = downloadJson.toString();
        cleanupHelper.saveDownloadJson( cleanKey, cleanValue );
      }
      else
      {
        int resolvedIcon = MediaStorage.getIconResId( displayName, FileStorage.getMimeType( displayName ) );

        iconIds[keptCount] = resolvedIcon;
        // Names of 25 characters or more are cut to their first 25 and followed by three dots, so
        // a 30-character name shows as 28 characters.
        if ( displayName.length() >= 25 )
        {
          displayName = new StringBuilder( displayName.substring( 0, 25 ) ).append( "..." ).toString();
        }

        labels[keptCount++] = displayName;
      }
    }

    // Both arrays are trimmed to the kept entries, so 4 entries with 1 removed leave 3 labels and
    // 3 icons.
    labels = Arrays.copyOf( labels, keptCount );
    iconIds = Arrays.copyOf( iconIds, keptCount );
    fileKeys = JsonUtils.getKeys( downloadJson );

    // A null key list after pruning sends the user to the link as a web page instead of showing an
    // empty list.
    if ( fileKeys == null )
    {
      FileShareHelper.openWebPage( getContext(), link );
      return;
    }

    final AlertDialog dlg = new AlertDialog.Builder( getContainer() ).create();
    ArrayAdapter<String> listAdapter = new ArrayAdapter<>( getContainer(), R.layout.fallon_adaptor_pattern_item_two_img, R.id.TxtListViewItem, labels );

    View dialogView = View.inflate( getContext(), R.layout.fallon_dialog_subjects, null );
    final ListView downloadListView = (ListView)dialogView.findViewById( R.id.ListSubjects );
    downloadListView.setAdapter( listAdapter );
    DownloadsListPopulator postTask = new DownloadsListPopulator( this, downloadListView, fileKeys, labels, iconIds, sanitizedKey, dlg, link );

    // Row decoration is queued on the list rather than run now, because DownloadsListPopulator
    // works on child views that exist only after layout.
    downloadListView.post( postTask );
    downloadListView.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener()
    {
      public final void onItemClick( AdapterView<?> parent, View view, int position, long id )
      {
        // Row tags are set by DownloadsListPopulator; a row without one shows an error toast.
        if ( view.getTag() == null )
        {
          BaseApplication.showToastMessage( "Item Corrupted" );
          return;
        }

        // The JSON is read again on each click, so an entry deleted in the meantime is not opened.
        String currentDownloadRaw = BaseApplication.fileStorage.readDownloadJson( sanitizedKey );
        JSONObject currentDownload = JsonUtils.parseObject( currentDownloadRaw );

        if ( (currentDownload != null) && currentDownload.has( view.getTag().toString() ) )
        {
          JSONObject viewObj = JsonUtils.getObject( view.getTag().toString(), currentDownload );
          String fileName = JsonUtils.getString( "filesave", viewObj );
          MediaStorage nextFileStorage = BaseApplication.fileStorage;
          String filePath = nextFileStorage.resolveFilePath( fileName, null );
          boolean isPdf = FileStorage.isPdf( filePath );

          // PDFs open in PdfViewer and images in PhotoEditor by path; other types go to an
          // external app chosen by MIME type.
          if ( isPdf )
          {
            Intent openPdfIntent = new Intent( getActivity(), PdfViewer.class );
            openPdfIntent.putExtra( "pdf", filePath );
            PostView.this.getActivity().startActivity( openPdfIntent );
          }
          else
          {
            isPdf = FileStorage.isImage( filePath );

            if ( !isPdf )
            {
              String mimeType = FileStorage.getMimeType( filePath );
              SystemUtils.openFile( getActivity(), filePath, mimeType );
            }
            else
            {
              Intent photoIntent = new Intent( getActivity(), PhotoEditor.class );
              photoIntent.putExtra( "photo", filePath );
              PostView.this.getActivity().startActivity( photoIntent );
            }
          }

          dlg.dismiss();
        }
        else
        {
          BaseApplication.showToastMessage( "No Downloaded Files Founded" );
        }
      }
    }
      );
    dlg.setTitle( R.string.str_downloads );
    dlg.setView( dialogView );
    dlg.show();
  }

  @Override
  public View.OnLongClickListener getLinkLongClicked()
  {
    return new LinkLongClickListener( this );
  }

  /**
   * Shares text unless the free-use gate stops it. When TeachMeBankConfig reports no unpurchased
   * items, one fuel unit is spent. If no fuel is left and a network is connected, an ad is shown
   * and the share is skipped. Offline with no fuel, the text is still shared.
   */
  public static void shareText( String shareText )
  {
    boolean hasUnpurchased = TeachMeBankConfig.hasUnpurchasedItems();

    if ( !hasUnpurchased )
    {
      int fuelMask = TeachMeBankConfig.getFuelLeft();

      if ( fuelMask >= 1 )
      {
        TeachMeBankConfig.consumeFuel( 1 );
      }
      else if ( SystemUtils.isNetworkConnected() )
      {
        Adivery.showAd( "YOUR_ADIVERY_PLACEMENT_ID" );
        BaseApplication.toastRes( R.string.str_action_will_activate_after_ads_or_purchase );
        return;
      }
    }

    SystemUtils.shareLink( shareText );
  }

  /**
   * Offers two actions for an image file: option 0 shares it as it is, and option 1 opens it in
   * PhotoEditor by absolute path.
   */
  public final void showShareDialog( final String filePath )
  {
    final File targetFile = new File( filePath );
    String[] options = new String[2];
    int shareText = R.string.str_share;
    String shareOption = BaseApplication.getResourceString( shareText );
    shareText = R.string.str_edit_then_share;
    String editShareOption = BaseApplication.getResourceString( shareText );
    options[0] = shareOption;
    options[1] = editShareOption;

    AlertDialog.Builder dialogBuilder = AttachmentDialogs.createListDialog( getContainer(), options, new android.content.DialogInterface.OnClickListener()
    {
      public final void onClick( DialogInterface dialog, int pressed )
      {
        File shareFile = targetFile;

        if ( pressed == 0 )
        {
          FileShareHelper.shareFile( PostView.this.getActivity(), shareFile );
        }
        else
        {
          Intent layout = new Intent( getActivity(), PhotoEditor.class );
          layout.putExtra( "photo", shareFile.getAbsolutePath() );
          PostView.this.getActivity().startActivity( layout );
        }
      }
    }
      );
    dialogBuilder.create().show();
  }

  /**
   * Builds the PDF options list that PageOptionsListener handles. getPageCount can throw
   * IOException, and callers catch it to share the whole file instead.
   */
  public final void showPageDialog( String filePath ) throws IOException
  {
    File targetFile = new File( filePath );

    int pageCount = PdfUtil.getPageCount( targetFile );
    int offset = 2;
    // With at most seven options, only slots 2 to 6 are filled, taking the first five page labels.
    String[] strArray = new String[6];
    int resourceId = R.string.str_page_1;
    String firstPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_page_2;
    String secondPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_page_3;
    String thirdPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_page_4;
    String fourthPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_page_5;
    String fifthPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_page_6;
    String sixthPage = BaseApplication.getResourceString( resourceId );
    strArray[0] = firstPage;
    strArray[1] = secondPage;
    strArray[2] = thirdPage;
    strArray[3] = fourthPage;
    strArray[4] = fifthPage;
    strArray[5] = sixthPage;

    // Full file and page number entry, followed by up to five single pages
    int optionCount = pageCount >= 5 ? 7 : pageCount + offset;

    // With 3 pages there are 5 options: full file, page number and pages 1 to 3. With 10 pages
    // there are 7, and with 0 pages only the first two.
    String[] options = new String[optionCount];
    resourceId = R.string.str_full_file;
    firstPage = BaseApplication.getResourceString( resourceId );
    resourceId = R.string.str_enter_page_number;
    secondPage = BaseApplication.getResourceString( resourceId );
    options[0] = firstPage;
    options[1] = secondPage;

    // Page labels fill the slots from index 2, so options[idx] takes strArray[idx - 2].
    for ( int idx = offset; idx <= options.length - 1; idx++ )
    {
      thirdPage = strArray[idx - offset];
      options[idx] = thirdPage;
    }

    AlertDialog.Builder dialogBuilder = AttachmentDialogs.createListDialog( getContainer(), options, new PageOptionsListener( this, targetFile, pageCount ) );

    dialogBuilder.create().show();
  }

  @Override
  public final void openLink( String link )
  {
    String postCode = this.postCode;

    // This post's code becomes the scroll target in the static overload.
    openLink( this.getContainer(), link, postCode );
  }

  /**
   * Opens a post link after the network check and the free-use gate. It then chooses between
   * opening externally, showing the access dialog and using the internal browser, based on a
   * stored file, the link's content and settings. With no fuel and interstitial ads enabled, the
   * link is parked in CourseHomeFragment.selectedCourseCode and nothing is opened here.
   */
  public static void openLink( final FragmentActivity content, String link, final String postCode )
  {
    if ( !SystemUtils.isNetworkConnected() )
    {
      int toastResId = R.string.str_please_turn_on_internet;
      BaseApplication.toastRes( toastResId );
      return;
    }

    boolean hasUnpurchased = TeachMeBankConfig.hasUnpurchasedItems();

    if ( hasUnpurchased )
    {
      // Concatenating an empty string leaves the link unchanged.
      link = CompatUtils.concat( link, "" );
    }
    else
    {
      int fuelLeft = TeachMeBankConfig.getFuelLeft();

      if ( fuelLeft >= 1 )
      {
        int fuelLimit = 1;
        TeachMeBankConfig.consumeFuel( fuelLimit );
      }
      else
      {
        if ( BaseApplication.settingsStore.getLocalBoolean( "android_interstitial_ads" ) )
        {
          CourseHomeFragment.selectedCourseCode = link;
          // The ad SDK's interstitial is shown when it is loaded; otherwise CourseHomeFragment
          // shows its own interstitial.
          boolean isInterstitialLoaded = Adivery.isLoaded( "YOUR_ADIVERY_INTERSTITIAL_ID" );
          if ( isInterstitialLoaded )
            Adivery.showAd( "YOUR_ADIVERY_INTERSTITIAL_ID" );
          else
            CourseHomeFragment.showInterstitialAd( content, true );
          return;
        }
        else
        {
          // Without interstitial ads enabled, a placement ad is shown with a message, and the link
          // is not opened.
          Adivery.showAd( "YOUR_ADIVERY_PLACEMENT_ID" );
          int ctaMessageId = R.string.str_action_will_activate_after_ads_or_purchase;
          BaseApplication.toastRes( ctaMessageId );
          return;
        }
      }
    }

    // When logB.dat can be read from the files dir, the link goes straight to FormatUtils.openUrl;
    // the checks below apply only when it cannot be read.
    boolean overrideExternal = FileStorage.readTextFromFilesDir( "logB.dat" ) == null;

    if ( !overrideExternal )
    {
      FormatUtils.openUrl( content, link );
      return;
    }

    // Links of video hosting sites are opened directly in the external browser
    final String[] externalPlatforms = { "aparat", "ifilo", "mp4.ir", "dalfak", "tebyan", "tamasha", "namasha", "dideo" };
    boolean externalLinkFound = false;

    for ( int idx = 0; idx < externalPlatforms.length; idx++ )
    {
      String platform = externalPlatforms[idx];
      // The link is lowercased before each match, so the host fragments match in any case, and any
      // single match sets the flag.
      if ( link.toLowerCase().contains( platform ) )
        externalLinkFound = true;
    }

    if ( externalLinkFound || link.contains( "learnsite" ) )
    {
      // A direct=1 parameter is appended, joined with an ampersand when the link already has a
      // query: x?a=1 becomes x?a=1&direct=1, and x becomes x?direct=1.
      link = link.concat( link.contains( "?" ) ? "&direct=1" : "?direct=1" );

      final String courseId = LmsRouterActivity.currentCourseId;
      JSONObject subjectInfo = BaseApplication.lmsStore.findItemByCode( courseId );

      // The learnsite match is case-sensitive. Such links go to the access dialog when
      // shouldShowAd returns true for them with the current course's config.
      if ( link.contains( "learnsite" ) )
      {
        if ( TeachMeBankConfig.shouldShowAd( link, subjectInfo ) )
        {
          TeachMeLMSRouter.showAccessDialog( content );
          return;
        }
      }

      // Platform links open externally, while learnsite links that pass the check continue to the
      // browser choice with direct=1 added.
      if ( externalLinkFound )
      {
        FormatUtils.openUrl( content, link );
        return;
      }
    }

    // The post code is stored in CourseHomeFragment.pendingScrollTag before the link is opened.
    CourseHomeFragment.pendingScrollTag = postCode;
    boolean internalBrowserEnabled = BaseApplication.settingsStore.getLocalString( "tmb_android_internal_browser" ) != null;

    // The internal web page is used only when tmb_android_internal_browser is set and logB.dat is
    // still unreadable; otherwise the link goes to FormatUtils.openUrl.
    if ( internalBrowserEnabled )
    {
      overrideExternal = FileStorage.readTextFromFilesDir( "logB.dat" ) == null;

      if ( overrideExternal )
      {
        FileShareHelper.openWebPage( content, link );
        return;
      }
    }

    FormatUtils.openUrl( content, link );
  }

  @Override
  public final void showPopupMenu( View view )
  {
    // The view must be a TextView. Option 0 copies its text and option 1 shares it, each only when
    // copyEnabled is set; otherwise a disabled-message toast is shown.
    final TextView textView = (TextView)view;
    String[] options = { BaseApplication.getResourceString( R.string.str_copy_text ), BaseApplication.getResourceString( R.string.str_share ) };

    AttachmentDialogs.createListDialog( getContainer(), options, new android.content.DialogInterface.OnClickListener()
    {
      public final void onClick( DialogInterface dialog, int pressed )
      {
        int messageResId;

        if ( pressed == 0 )
        {
          if ( PostView.this.copyEnabled )
          {
            SystemUtils.copyToClipboard( "Post Text", textView.getText().toString() );
            BaseApplication.toastResource( R.string.str_text_copyed );
            return;
          }

          messageResId = R.string.str_copy_disabled;
        }
        else
        {
          if ( PostView.this.copyEnabled )
          {
            SystemUtils.shareText( "Post Text", textView.getText().toString() );
            return;
          }

          messageResId = R.string.str_share_disabled;
        }

        BaseApplication.toastRes( messageResId );
      }
    }
      ).create().show();
  }

  @Override
  public final View.OnLongClickListener getMediaLongClickListener()
  {
    return new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick( View targetView )
      {
        // Both the post and the pressed file view must carry tags, and the file view's tag must be
        // the file JSON.
        if ( PostView.this.getTag() == null)
          return true;

        String key = PostView.this.getTag().toString();

        if(targetView.getTag()==null)
          return true;

        JSONObject fileObject = (JSONObject)targetView.getTag();
        String filePath = JsonUtils.getString( "path", fileObject );
        long fileSize = JsonUtils.getLong( "size", fileObject );
        String fileType = JsonUtils.getString( "type", fileObject );

        // While this post's key is the one downloading, no menu is shown and the long press is not
        // consumed.
        if ( ComponentViewer.downloadingKey.equals( key ))
          return false;

        PopupMenu fileMenu = new PopupMenu( PostView.this.getContainer(), targetView );
        fileMenu.getMenuInflater().inflate( R.menu.fallon_postview_file_menu, fileMenu.getMenu() );
        Menu loggedFileMenu = fileMenu.getMenu();

        // Inaccessible posts lose download, open, open with, file sharing, link copying, saving
        // and deletion.
        if ( !isAccessible() )
        {
          loggedFileMenu.removeItem( R.id.fllfm_download );
          loggedFileMenu.removeItem( R.id.fllfm_open );
          loggedFileMenu.removeItem( R.id.fllfm_openwith );
          loggedFileMenu.removeItem( R.id.fllfm_share_file );
          loggedFileMenu.removeItem( R.id.fllfm_copy_link );
          loggedFileMenu.removeItem( R.id.fllfm_save );
          loggedFileMenu.removeItem( R.id.fllfm_delete_file );
        }
        else
        {
          loggedFileMenu.removeItem( R.id.fllfm_purchase );
          // File.length() is 0 for a missing file, so a file counts as downloaded once its length
          // reaches the recorded size; a downloaded image also loses Open.
          File fileManager = new File( filePath );

          // A fully downloaded file can no longer be downloaded
          if ( fileManager.length() >= fileSize )
          {
            loggedFileMenu.removeItem( R.id.fllfm_download );
            if(fileType!=null && fileType.indexOf( "image" )>-1)
              loggedFileMenu.removeItem( R.id.fllfm_open );
          }
          else
          {
            // An incomplete file cannot be opened, opened with another app, shared as a file,
            // saved or deleted.
            loggedFileMenu.removeItem( R.id.fllfm_open );
            loggedFileMenu.removeItem( R.id.fllfm_openwith );
            loggedFileMenu.removeItem( R.id.fllfm_share_file );
            loggedFileMenu.removeItem( R.id.fllfm_save );
            loggedFileMenu.removeItem( R.id.fllfm_delete_file );
          }

          // Secure files also lose open with, copy link and save, whatever their download state.
          if ( fileObject.has( "secure" ) )
          {
            loggedFileMenu.removeItem( R.id.fllfm_openwith );
            loggedFileMenu.removeItem( R.id.fllfm_copy_link );
            loggedFileMenu.removeItem( R.id.fllfm_save );
          }
        }

        // FileMenuListener carries out the chosen item.
        fileMenu.setOnMenuItemClickListener( PostView.this.getFileMenuListener( fileObject, targetView ) );
        fileMenu.show();
        return true;
      }
    };
  }

  /**
   * Copies text to the clipboard under the label Post Link, after the same fuel-or-ad gate as
   * shareText.
   */
  public final void copyLink( String text )
  {
    boolean hasUnpurchased = TeachMeBankConfig.hasUnpurchasedItems();

    if ( !hasUnpurchased )
    {
      int fuelMask = TeachMeBankConfig.getFuelLeft();

      if ( fuelMask >= 1 )
      {
        TeachMeBankConfig.consumeFuel( 1 );
      }
      else if ( SystemUtils.isNetworkConnected() )
      {
        Adivery.showAd( "YOUR_ADIVERY_PLACEMENT_ID" );
        int toastResId = R.string.str_action_will_activate_after_ads_or_purchase;
        BaseApplication.toastRes( toastResId );
        return;
      }
    }

    String copyLabel = "Post Link";
    SystemUtils.copyToClipboard( copyLabel, text );
    int messageResId = R.string.str_link_copyed;
    BaseApplication.toastResource( messageResId );
  }

  /**
   * Builds the FileMenuListener for a file, taking the path, link and type from the file JSON and
   * the post key from this view's tag, which must be set.
   */
  public final PopupMenu.OnMenuItemClickListener getFileMenuListener( JSONObject fileDataObject, View clickedView )
  {
    String key = getTag().toString();
    String path = JsonUtils.getString( "path", fileDataObject );
    String link = JsonUtils.getString( "link", fileDataObject );
    String type = JsonUtils.getString( "type", fileDataObject );
    return new FileMenuListener( this, fileDataObject, key, path, type, link, clickedView );
  }

  /**
   * Decides whether a local file is locked by passing TeachMeBankConfig.shouldShowAd a signature
   * built from its absolute path followed by its length, together with the current course's
   * config. For example, /d/a.pdf at 2048 bytes is encoded from /d/a.pdf2048. A true result sends
   * PageOptionsListener to the access dialog.
   */
  public static boolean isFileLocked( PostView postView, File targetFile )
  {
    String key = LmsRouterActivity.currentCourseId;
    JSONObject subAppConfig = BaseApplication.lmsStore.findItemByCode( key );
    String signature = CipherUtils.encodeKey( targetFile.getAbsolutePath() + targetFile.length() );

    return TeachMeBankConfig.shouldShowAd( signature, subAppConfig );
  }
}
