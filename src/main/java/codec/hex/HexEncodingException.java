/*
 * Wraps an exception as an IllegalStateException with its own message and hands the wrapped
 * exception back through getCause.
 */
package codec.hex;

public final class HexEncodingException extends IllegalStateException
{
    public final Throwable cause;

    public HexEncodingException( final String message, final Exception e )
    {
        super( message );
        this.cause = e;
    }


    @Override
    public final Throwable getCause()
    {
        return cause;
    }
}
