/*
 * Acts as the tube item model for sync responses. processItem applies the response settings and
 * moves any channel_subjects object into an encrypted file. It then stores the channels, folders
 * and posts arrays. reloadSubjects reads that file back. When the file cannot be read, it starts
 * SubjectsSyncTask to download it; that task writes the same file and calls reloadSubjects again.
 * onLoaded reloads subjects before notifying data listeners. Two static helpers sort discussion
 * items by their category field.
 */
package tube.sync;

import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;

import android.content.ContentValues;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class ChannelSubjectsSync extends ItemBase
{
    @Override
    public final void onLoaded()
    {
        reloadSubjects();

        notifyDataChanged();
    }


    public final void reloadSubjects()
    {
        final String fileName = BaseApplication.fileStorage.tubeDir + "/channels_subjects.xml";

        // A null result starts a download and ends this call; the subjects are read again once
        // SubjectsSyncTask has written the file.
        final String mSubjectsContent = BaseApplication.fileStorage.readEncryptedFile( fileName );

        if ( mSubjectsContent == null )
        {
            // The download URL comes from subjectsFileName with the reference "subjects", so it
            // points at Tube/subjects.json under the direct download base.
            Downloader.createTask( new SubjectsSyncTask( BaseApplication.getAppContext() ) ).execute
                    ( TubeApiPaths.subjectsFileName( "subjects" ) );

            return;
        }

        JsonUtils.parseObject( mSubjectsContent );
    }


    @Override
    public final boolean canEdit( final JSONObject item )
    {
        // Every item counts as editable, whatever its content.
        return true;
    }


    @Override
    public final String getActionName()
    {
        return "ir.fallon.Tube.synced";
    }


    @Override
    public final String getStorageSubdir()
    {
        return "lms";
    }


    @Override
    public final boolean processItem( final JSONObject response )
    {
        // Settings are applied before subjects are extracted, so they see the full response,
        // including channel_subjects.
        applySettings( response );

        final JSONObject subjects = JsonUtils.getObject( "channel_subjects", response );

        // Subjects go to their own encrypted file and are removed from the response, so
        // storeItems never sees them.
        if ( subjects != null )
        {
            final String content = subjects.toString();

            BaseApplication.fileStorage.writeEncryptedFile( content,
                                                            BaseApplication.fileStorage.tubeDir + "/channels_subjects.xml" );

            reloadSubjects();

            response.remove( "channel_subjects" );
        }

        return storeItems( response, new String[]{ "channels", "folders",
                                                         "posts" }, null );
    }


    @Override
    public final boolean validateItem( final JSONObject item, final JSONObject newItem )
    {
        // Returns false for every pair of items, whatever their content.
        return false;
    }


    /**
     * Needs both a discussion and a category field to be present.
     */
    public static boolean isChannelDiscussion( final JSONObject discussionItem )
    {
        if (discussionItem == null) {
            return false;
        }

        final String discussionId = JsonUtils.getString( "discussion", discussionItem );

        final String category = JsonUtils.getString( "category", discussionItem );

        if ((discussionId == null) || (category == null)) {
            return false;
        }

        // The match ignores case, so "Channels" and "CHANNELS" both count, but "channel" does not.
        if ( category.toLowerCase().equals( "channels" ))
        {
            return true;
        }

        return false;
    }


    public static boolean isFolderCategory( final JSONObject discussionItem )
    {
        if (discussionItem == null) {
            return false;
        }

        final String category = JsonUtils.getString( "category", discussionItem );

        if (category == null) {
            return false;
        }

        // The match is case-sensitive: "Folders" counts, but "folders" does not.
        if ( category.equals( "Folders" ) )
        {
            return true;
        }

        return false;
    }
}
