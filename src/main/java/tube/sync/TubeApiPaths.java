/*
 * Builds the tube endpoint URLs. tubePath puts tube/ in front of a relative path through
 * Downloader.buildUrl. subjectsFileName forms a JSON file URL under the direct download base. The
 * overridden path methods build the purchase, show and execute endpoints for an item key.
 */
package tube.sync;

import app.attach.AppUtils;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ExamExporter;

public final class TubeApiPaths extends ExamExporter
{
    public static final int     DEFAULT_INDEX = 0;


    public static String tubePath( final String offset )
    {
        String path = offset;

        // One leading slash is dropped, so "/posts" and "posts" both become tube/posts.
        if ( path.startsWith( "/" ) )
        {
            path = path.substring( 1 );
        }

        return Downloader.buildUrl( "tube/" + path );
    }


    public static String subjectsFileName( final String reference )
    {
        // For example, the reference "subjects" gives the base followed by /Tube/subjects.json.
        return BaseApplication.directDownloadUrl + "/Tube/" + reference + ".json";
    }


    @Override
    public final String getExamPath( final String key )
    {
        return Downloader.getLmsUrl( "tube/" + AppUtils.concat2( "User/Purchase/item/", key ) );
    }


    @Override
    public final String getSubmitPath( final String key )
    {
        return Downloader.getLmsUrl( "tube/" + AppUtils.concat2( "show/item/", key ) );
    }


    @Override
    public final String getResultPath( final String key )
    {
        return tubePath( "User/Purchase/Execute/Ultimate/item:" + key );
    }


    @Override
    public final String getTargetId()
    {
        return "lms";
    }
}
