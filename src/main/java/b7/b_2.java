/*
 * Parameter spec whose constructor hands the given array, then null, to f7.a_2.a.
 */
package b7;

import f7.a_2;

import java.security.spec.AlgorithmParameterSpec;

public final class b_2
        implements AlgorithmParameterSpec
{
    public b_2(byte[] params)
    {
        a_2.a(params);
        a_2.a(null);
    }
}
