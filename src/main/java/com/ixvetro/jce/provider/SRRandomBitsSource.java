package com.ixvetro.jce.provider;

import com.ixvetro.crypto.EntropySource;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.SecureRandom;

/**
 * Presents a JCA SecureRandom as a library RandomBitsSource, so a caller's SecureRandom can drive
 * the library Cipher.
 */
public final class SRRandomBitsSource extends RandomBitsSource
{
    /**
     * Number of seed bytes that seed(EntropySource) requests from the source.
     */
    public static int DEFAULT_SEED_SIZE = 20;

    private SecureRandom random;

    public SRRandomBitsSource(SecureRandom rand) {
	random = rand;
    }
    
    /*
     * Feeds seed bits to the underlying SecureRandom. Synchronized so only
     * one thread at a time seeds this source.
     *
     * @param seedBits Seed bits.
     */
    public synchronized void seed(byte[] seedBits) {
	// With a null SecureRandom this method does nothing.
	if (random != null)
	    random.setSeed(seedBits);
    }

    /*
     * Feeds seed bits to the underlying SecureRandom. Synchronized so only
     * one thread at a time seeds this source.
     *
     * @param source Bit source of seed bits
     */
    public synchronized void seed(EntropySource source) {
	byte[] seedBits = new byte[DEFAULT_SEED_SIZE];
	random.setSeed(source.generateBytes(seedBits));
    }

    /*
     * Get random bits.
     *
     * @param n Number of random bits to return.
     */
    public int next(int n) {
	// Reads whole bytes, joins them big-endian, then drops the surplus low bits. For n = 12 it
	// reads 2 bytes (16 bits) and shifts right by 4, giving 0..4095. For n = 32 all bits are kept,
	// so the result may be negative.
	int nBytes = (n+7)/8;
	byte[] bits = new byte[nBytes];
	random.nextBytes(bits);
	int result = 0;
	for (int i = 0; i < nBytes; i++) result=(result<<8)+(bits[i]&0xff);
	return result>>>(nBytes*8-n);
    }

    /**
     * Returns next random byte.
     *
     * @returns
     *    Next random byte.
     */
    public synchronized byte randomByte() {
	// next(8) gives 0..255, and the cast keeps those 8 bits as a signed byte.
	return (byte)next(8);
    }

    /**
     * Fills array with bytes generated from the random number source.
     *
     * @return
     *   Result array (note: 'result' is also mutated).
     *
     * @param result
     *   Result array to fill.
     */
    public synchronized byte[] randomBytes(byte result[]) {
	random.nextBytes(result);
	return result;
    }

    /**
     * Erase random number source.
     */
    public void clear() {
    }
    
}
