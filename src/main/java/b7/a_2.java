/*
 * Parameter spec that checks an OID against the static table of five OID-to-name entries, then
 * requires the mapped name, passed through d_2.c, to have an entry in z6.a_2.a; either miss throws
 * IllegalArgumentException. The found entry and then the given array are each handed to f7.a_2.a.
 */
package b7;

import b6.v_2;

import f7.d_2;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;

public final class a_2
    implements AlgorithmParameterSpec
{
    public static final HashMap a = new HashMap();

    static
    {
        a.put(f6.a_2.e, "E-A");
        a.put(f6.a_2.f, "E-B");
        a.put(f6.a_2.g, "E-C");
        a.put(f6.a_2.h, "E-D");
        a.put(o6.a_2.i, "Param-Z");
    }

    public a_2(v_2 oid, byte[] sbox)
    {
        String sboxName = (String)a.get(oid);
        if (sboxName == null)
        {
            throw new IllegalArgumentException("unknown OID: " + oid);
        }
        byte[] sboxParams = (byte[])z6.a_2.a.get(d_2.c(sboxName));
        if (sboxParams == null)
        {
            throw new IllegalArgumentException("Unknown S-Box - possible types: \"Default\", \"E-Test\", \"E-A\", \"E-B\", \"E-C\", \"E-D\", \"Param-Z\", \"D-Test\", \"D-A\".");
        }
        f7.a_2.a(sboxParams);
        f7.a_2.a(sbox);
    }
}
