/*
 * Callback for a post details request. It first gives the delegate the whole parsed body, then
 * takes the "post" object out of the response. It saves that object in the tube store under the
 * post id plus "_details.xj" and broadcasts a details pull intent. Finally it gives the delegate
 * the post on its own, so on success the delegate's onJson runs twice. When the post object is
 * missing, the store write and the broadcast are skipped.
 */
package tube.sync;

import raldalia.com_tube.TubePostView;

import app.core.BaseApplication;
import app.core.Downloader;

import android.content.Context;
import android.content.Intent;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class PostDetailsTask extends ResponseCallback
{
    public final String baseName;

    public final ResponseCallback delegate;


    public PostDetailsTask( final Context context,     final ResponseCallback delegate,
                            final String pid )
    {
        super( context );

        this.delegate = delegate;

        // The post id is the prefix of the storage key; for example, id 42 is stored as
        // 42_details.xj.
        baseName = pid;
    }


    @Override
    public final void onBytes( final byte[] responseBody )
    {
    }


    @Override
    public final void onResult( final String responseBody ) throws IOException
    {
        if (delegate != null) {
            final JSONObject jsonRoot = JsonUtils.parseObject(responseBody);

            delegate.onJson(jsonRoot);
        }

        final JSONObject root = Downloader.parseJson( responseBody );

        final JSONObject post = JsonUtils.getObject("post", root);

        if ( post == null )
        {
            TubeApiPaths.tubePath( "posts/details" );

            return;
        }

        BaseApplication.tubeStore.writeStoredValue( post.toString(), baseName + "_details.xj" );

        BaseApplication.broadcastIntent( null,
                                      new Intent( "ir.fallon.Tube.details.pull" ) );

        if (delegate != null) {
            delegate.onJson(post);
        }
    }
}
