/*
 * Checks Ixvetro message digests against published known answers for "abc" and checks how the
 * digest methods behave. One loop covers every algorithm in the ABC table. A second pass checks
 * that MD5 resets after digest, that single bytes and array slices make up the same input, and
 * that digest can write into an offset of a larger buffer. A buffer length shorter than the digest
 * must be refused and must leave the pending input untouched.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.security.DigestException;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageDigestTest
{
    @BeforeClass
    public static void setUp()
    {
        TestSupport.addProvider();
    }

    // Known answers for "abc" (RFC 1319, RFC 1321, FIPS 180-2)
    private static final String[][] ABC = {
        { "MD2", "da853b0d3f88d99b30283a69e6ded6bb" },
        { "MD5", "900150983cd24fb0d6963f7d28e17f72" },
        { "SHA", "a9993e364706816aba3e25717850c26c9cd0d89d" },
        { "SHA-256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad" },
        { "SHA-384", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
            + "8086072ba1e7cc2358baeca134c825a7" },
        { "SHA-512", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
            + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f" }
    };

    @Test
    public void digestsGiveTheStandardAnswers() throws Exception
    {
        // Each row holds the algorithm name and its expected digest of "abc" in hexadecimal.
        for (String[] c : ABC) {
            MessageDigest md = MessageDigest.getInstance(c[0], "Ixvetro");
            assertArrayEquals(c[0], TestSupport.hex(c[1]), md.digest("abc".getBytes("US-ASCII")));
        }
        // the digest resets itself, and byte-wise input gives the same; one base serves them all
        MessageDigest md = MessageDigest.getInstance("MD5", "Ixvetro");
        // Digesting three zero bytes must reset the state, so nothing from it reaches the next
        // digest.
        md.digest(new byte[3]);
        md.update((byte)'a');
        // Offset 1 and length 2 take "bc" from "xbcx", so with the 'a' before it the input is
        // "abc" and the MD5 row's answer applies.
        md.update("xbcx".getBytes("US-ASCII"), 1, 2);
        byte[] buf = new byte[19];
        // The 16-byte result goes to buf[3..18], and the return value is the number of bytes
        // written.
        assertEquals(16, md.digest(buf, 3, 16));
        assertArrayEquals(TestSupport.hex(ABC[1][1]), java.util.Arrays.copyOfRange(buf, 3, 19));
    }

    @Test
    public void digestIntoTooShortLengthIsRefused() throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256", "Ixvetro");
        md.update(new byte[10]);
        try {
            // SHA-256 gives 32 bytes, so a length of 31 must fail with DigestException even though
            // the array itself has room.
            md.digest(new byte[64], 0, 31);
            fail("a partial digest was written");
        }
        catch (DigestException expected) {
        }
        // the refusal leaves the data in place
        assertArrayEquals(MessageDigest.getInstance("SHA-256", "SUN").digest(new byte[10]),
            md.digest());
    }
}
