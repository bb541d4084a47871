/*
 * Handles the option picked in the link long-press dialog from LinkLongClickListener, whose item
 * order sets the positions. Position 0 copies the title and link. Position 1 shares them with the
 * link URL-decoded. Position 2 opens a bug-report URL that carries the broken link. Copy and share
 * go through PostView's copyLink and shareText, which apply the fuel-or-ad gate.
 */
package solravia;

import app.attach.AppUtils;
import app.attach.CompatUtils;
import app.core2.BaseApplication;
import app.http.FormatUtils;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

class LinkActionListener
  implements android.content.DialogInterface.OnClickListener
{
  LinkActionListener( final LinkLongClickListener p_parent, final String p_link, final String p_title )
  {
    this.outer = p_parent;
    this.link = p_link;
    this.title = p_title;
  }

  public final void onClick( final DialogInterface dialogInterface, final int position )
  {
    if ( position == 2 )
    {
      String link = BaseApplication.getResourceString( R.string.development_bug_report_link );
      String text = BaseApplication.getResourceString( R.string.str_link_is_broken );
      final StringBuilder ssb = CompatUtils.newStringBuilder( link );
      // The report text is the broken-link message, a blank line and the link, URL-encoded as
      // UTF-8 and appended to the report link string.
      final String linkString = AppUtils.concat3( text, "\n\n", this.link );
      link = null;
      try
      {
        link = URLEncoder.encode( linkString, "utf-8" );
      }
      catch ( Exception e )
      {
      }
      ssb.append( link );
      FormatUtils.openUrl( this.outer.postView.getContainer(), ssb.toString() );
    }

    else if ( position == 1 )
    {
      final StringBuilder textBuilder = CompatUtils.newStringBuilderWith( this.title, "\n\n" );
      String decodedLink = null;
      try
      {
        // A link that cannot be decoded, such as one with a stray percent sign, is shared as it
        // is.
        decodedLink = URLDecoder.decode( this.link, "utf-8" );
      }
      catch ( Exception e )
      {
        decodedLink = this.link;
      }
      String text = textBuilder.append( decodedLink ).toString();
      PostView.shareText( text );
    }
    else
    {
      // Position 0, and any other value, copies the title, a blank line and the raw link.
      final String linkString = AppUtils.concat3( this.title, "\n\n", this.link );
      this.outer.postView.copyLink( linkString );
    }

  }

  private final String link;
  private final String title;
  private final LinkLongClickListener outer;
}
