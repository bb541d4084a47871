/*
 * Handles the channel subjects download. On a response that parses, it overwrites the encrypted
 * subjects file. It then makes the tube store reread that file through
 * ChannelSubjectsSync.reloadSubjects. Last, it broadcasts the subjects update action.
 */
package tube.sync;

import app.core.BaseApplication;
import app.core.Downloader;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import org.json.JSONObject;

public final class SubjectsSyncTask extends ResponseCallback
{
    public SubjectsSyncTask( final Context context )
    {
        super( context );
    }


    @Override
    public final void onBytes( final byte[] responseBody )
    {
    }


    @Override
    public final void onResult( final String responseBody )
    {
        final JSONObject response = Downloader.parseJson( responseBody );

        if ( response == null )
        {
            TubeApiPaths.subjectsFileName( "subjects" );

            return;
        }

        // The file is written before the reload because reloadSubjects starts another download
        // when the file still cannot be read.
        BaseApplication.fileStorage.writeEncryptedFile( response.toString(),
                                                        BaseApplication.fileStorage.tubeDir + "/channels_subjects.xml" );

        (( ChannelSubjectsSync ) BaseApplication.tubeStore).reloadSubjects();

        BaseApplication.broadcastIntent( null,
                                      new Intent( "ir.fallon.Tube.subjectsupdate" ) );
    }
}
