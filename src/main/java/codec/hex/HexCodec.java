/*
 * Turns a byte array into ASCII hex digits by looking up each half-byte in the shared ENCODER
 * table and collecting the output in an in-memory stream. The caller passes how many leading bytes
 * to encode. A zero or negative length gives an empty array. Any exception raised while encoding
 * is rethrown as HexEncodingException with the original as its cause.
 */
package codec.hex;

import h3.EncodingTable;

import java.io.ByteArrayOutputStream;

public final class HexCodec
{
    public static final EncodingTable ENCODER = new EncodingTable( 3 );


    public static byte[] encode( final byte[] bytes, final int length )
    {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try
        {
            if ( length >= 0 )
            {
                // Encodes in chunks of up to 36 input bytes, two hex digits per byte
                final byte[] buffer = new byte[72];

                int remaining = length;

                int inputOffset = 0;

                while ( remaining > 0 )
                {
                    // For example, length 100 gives chunks of 36, 36 and 28 bytes, which write 72,
                    // 72 and 56 digits.
                    final int chunkLength = Math.min( 36, remaining );

                    final int chunkEnd = chunkLength + inputOffset;

                    int outputLength = 0;

                    for ( ; inputOffset < chunkEnd; inputOffset++ )
                    {
                        // Masking with 0xff makes the byte unsigned, so -1 becomes 255 and both
                        // table indexes are 15 instead of negative.
                        final int value = bytes[inputOffset] & 0xff;

                        final byte[] table = ( byte[] ) ENCODER.table;

                        // The high half-byte is written first, so 0xA5 comes out as the digit for
                        // 10 followed by the digit for 5.
                        buffer[outputLength++] = table[value >>> 4];

                        buffer[outputLength++] = table[value & 0xf];
                    }

                    byteArrayOutputStream.write( buffer, 0, outputLength );

                    remaining -= chunkLength;

                    inputOffset = chunkEnd;
                }
            }
        }
        catch ( final Exception e )
        {
            // A length larger than bytes.length fails with an index error inside the loop and ends
            // up here.
            throw new HexEncodingException( "exception encoding Hex string: " + e.getMessage(), e );
        }

        return byteArrayOutputStream.toByteArray();
    }
}
