/*
 * Callback for a single channel fetch. It first passes the raw body to an optional delegate. It
 * then parses the body, and only when the parsed item's code equals channelId does it upsert the
 * record into the tube store's database. After the upsert it broadcasts a channel update intent
 * that carries the id under CID_UPDATE. TubeActivity's channel receiver compares that extra with
 * its current channel to decide whether to refresh.
 */
package tube.sync;

import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.core.LocalDataStore;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

public final class ChannelUpdateTask extends ResponseCallback
{
    public final String          channelId;

    public final ResponseCallback delegate;


    public ChannelUpdateTask( final Context context, final ResponseCallback delegate, final String channelId )
    {
        super( context );

        this.delegate = delegate;

        this.channelId = channelId;
    }


    /**
     * Raw byte responses are ignored; only string results are handled.
     */
    @Override
    public final void onBytes( final byte[] responseBody )
    {
    }


    @Override
    public final void onResult( final String responseBody ) throws IOException
    {
        if (delegate != null) {
            // The delegate gets the body even when parsing fails or the code does not match.
            delegate.onResult(responseBody);
        }

        final JSONObject root = Downloader.parseJson( responseBody );

        if ( root == null )
        {
            TubeApiPaths.subjectsFileName( channelId );

            return;
        }

        final String code = ItemBase.getCode( root );

        // A response for another channel, or one without a code, ends here with no store write and
        // no broadcast.
        if ( code == null || !code.equals( channelId ) )
        {
            return;
        }

        final LocalDataStore store = BaseApplication.tubeStore;

        if ( channelId != null )
        {
            final JSONObject record = ItemsDatabase.toItemRecord( root );

            if ( record != null )
            {
                // Only a record that toItemRecord could build is upserted; the broadcast below is
                // sent either way.
                store.database.upsertItem( null, record );
            }
        }

        final Intent intent = new Intent( "ir.fallon.Tube.channelupdate" );

        intent.putExtra( "CID_UPDATE", channelId );

        BaseApplication.broadcastIntent( null, intent );
    }
}
