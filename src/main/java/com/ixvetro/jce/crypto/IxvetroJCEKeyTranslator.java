/*
 * Converts keys between the JCE interfaces and the com.ixvetro.crypto key classes. Going from JCE,
 * each ...ToIxvetroJCE method returns the key unchanged when it is already one of this package's
 * adapters. Otherwise it rebuilds a com.ixvetro.crypto key from the JCE key's encoding and wraps
 * it, and the matching ...ToIxvetro method then unwraps that adapter. Going to JCE, the
 * ixvetro...ToJCE methods only wrap the given key. The generic PrivateKey and PublicKey methods
 * dispatch by type in the order RSA, DH, DSA and throw IllegalStateException for anything else.
 */
package com.ixvetro.jce.crypto;

import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.SymmetricKey;

import java.math.BigInteger;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * This is a utility class used to convert between JCE and IxvetroJE keys
 */

public final class IxvetroJCEKeyTranslator
{

    /**
     * Adapters pass through untouched; any other DSA private key is re-parsed from its encoding.
     * An IOException from parsing is rethrown as a RuntimeException holding only that exception's
     * text, so the original cause is not chained.
     */
    public static DSAPrivateKey jceDSAPrivateKeyToIxvetroJCE(DSAPrivateKey key) {

        if(key instanceof DSAPrivateKeyImpl) return key;

        com.ixvetro.crypto.DSAPrivateKey ixvetroKey = null;
        try {
            ixvetroKey = new com.ixvetro.crypto.DSAPrivateKey(key.getEncoded());
        }catch (java.io.IOException e) { throw new RuntimeException(e.toString());}

        return new DSAPrivateKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.DSAPrivateKey 
      jceDSAPrivateKeyToIxvetro(DSAPrivateKey key)
    {

        // The cast cannot fail, because the method it calls returns either its argument, already a
        // DSAPrivateKeyImpl, or a new DSAPrivateKeyImpl.
        return ((DSAPrivateKeyImpl)jceDSAPrivateKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    public static DSAPublicKey jceDSAPublicKeyToIxvetroJCE(DSAPublicKey key)
    {

        // Same pass-through and re-parse path as the private-key case, applied to public keys.
        if(key instanceof DSAPublicKeyImpl) return key;

        com.ixvetro.crypto.DSAPublicKey ixvetroKey = null;
        try {
            ixvetroKey = new com.ixvetro.crypto.DSAPublicKey(key.getEncoded());
        }catch (java.io.IOException e) { throw new RuntimeException(e.toString());}

        return new DSAPublicKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.DSAPublicKey 
       jceDSAPublicKeyToIxvetro(DSAPublicKey key)
    {
        
        // The cast holds for the same reason as in jceDSAPrivateKeyToIxvetro.
        return ((DSAPublicKeyImpl)jceDSAPublicKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    public static RSAPrivateKey jceRSAPrivateKeyToIxvetroJCE(RSAPrivateKey key) {

        // Only RSAPrivateCrtKeyImpl passes through; an RSAPrivateKeyImpl, or any other RSA private
        // key, is re-parsed from its encoding and always comes back as a CRT adapter.
        if(key instanceof RSAPrivateCrtKeyImpl) return key;

        com.ixvetro.crypto.RSAPrivateKey ixvetroKey = null;
        try {
            ixvetroKey = new com.ixvetro.crypto.RSAPrivateKey(key.getEncoded());
        }catch (java.io.IOException e) { throw new RuntimeException(e.toString());}

        return new RSAPrivateCrtKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.RSAPrivateKey 
       jceRSAPrivateKeyToIxvetro(RSAPrivateKey key)
    {
        // Relies on the method above returning only RSAPrivateCrtKeyImpl instances.
        return ((RSAPrivateCrtKeyImpl)jceRSAPrivateKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    public static RSAPublicKey jceRSAPublicKeyToIxvetroJCE(RSAPublicKey key) {

        // RSAPublicKeyImpl passes through; anything else is re-parsed and wrapped.
        if(key instanceof RSAPublicKeyImpl) return key;

        com.ixvetro.crypto.RSAPublicKey ixvetroKey = null;
        try {
            ixvetroKey = new com.ixvetro.crypto.RSAPublicKey(key.getEncoded());
        }catch (java.io.IOException e) { throw new RuntimeException(e.toString());}

        return new RSAPublicKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.RSAPublicKey 
       jceRSAPublicKeyToIxvetro(RSAPublicKey key) {
           return ((RSAPublicKeyImpl)jceRSAPublicKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    /**
     * DH keys are parsed from a stream over the encoding; if that throws IOException, the key is
     * rebuilt from X and the spec's P and G instead of failing.
     */
    public static DHPrivateKey jceDHPrivateKeyToIxvetroJCE(DHPrivateKey key) {

        if(key instanceof DHPrivateKeyImpl) return key;

        com.ixvetro.crypto.DHPrivateKey ixvetroKey = null;
        try {
            ixvetroKey =
              new com.ixvetro.crypto.DHPrivateKey(new
                        java.io.ByteArrayInputStream(key.getEncoded()));
        }catch (java.io.IOException e) {
            // The third parameter is computed as (P-1)/2 with integer division; for example P = 23
            // gives 22 / 2 = 11. On this path getParams on the input must return a spec, or the P
            // lookup throws NullPointerException.
            DHParameterSpec params = key.getParams();
            com.ixvetro.crypto.DHParams dhParams = 
               new com.ixvetro.crypto.DHParams(params.getP(), params.getG(),
                     (params.getP()).subtract(BigInteger.ONE).
                                            divide(BigInteger.valueOf(2)));
            ixvetroKey =
              new com.ixvetro.crypto.DHPrivateKey(key.getX(), dhParams);
                    
        }


        return new DHPrivateKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.DHPrivateKey 
      jceDHPrivateKeyToIxvetro(DHPrivateKey key)
    {

        // The cast holds because the method above returns only DHPrivateKeyImpl instances.
        return ((DHPrivateKeyImpl)jceDHPrivateKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    public static DHPublicKey jceDHPublicKeyToIxvetroJCE(DHPublicKey key)
    {

        // Same two-stage path as the private DH case: a stream parse first, then, on IOException,
        // a rebuild from Y, P, G and (P-1)/2.
        if(key instanceof DHPublicKeyImpl) return key;

        com.ixvetro.crypto.DHPublicKey ixvetroKey = null;
        try {
            ixvetroKey = new com.ixvetro.crypto.DHPublicKey(new java.io.ByteArrayInputStream(key.getEncoded()));
        }catch (java.io.IOException e) {
           DHParameterSpec params = key.getParams();
            com.ixvetro.crypto.DHParams dhParams = 
               new com.ixvetro.crypto.DHParams(params.getP(), params.getG(),
                     (params.getP()).subtract(BigInteger.ONE).
                      divide(BigInteger.valueOf(2)));
            ixvetroKey =
              new com.ixvetro.crypto.DHPublicKey(key.getY(), dhParams);
                    
        }

        return new DHPublicKeyImpl(ixvetroKey);
    }

    public static com.ixvetro.crypto.DHPublicKey 
       jceDHPublicKeyToIxvetro(DHPublicKey key)
    {
        
        return ((DHPublicKeyImpl)jceDHPublicKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    /**
     * The instanceof chain is ordered RSA, DH, DSA. A null key matches none and throws
     * IllegalStateException, and a key implementing more than one of these interfaces takes the
     * first match.
     */
    public static PrivateKey jcePrivateKeyToIxvetro(java.security.PrivateKey key)
    {
        if(key instanceof RSAPrivateKey)
          return jceRSAPrivateKeyToIxvetro((RSAPrivateKey)key);
        else if(key instanceof DHPrivateKey)
          return jceDHPrivateKeyToIxvetro((DHPrivateKey)key);
        else if(key instanceof DSAPrivateKey)
          return jceDSAPrivateKeyToIxvetro((DSAPrivateKey)key);
        else
          throw new IllegalStateException("Key unknown");
    }

    /**
     * Same dispatch order and the same failure as jcePrivateKeyToIxvetro, applied to public keys.
     */
    public static PublicKey jcePublicKeyToIxvetro(java.security.PublicKey key)
    {
        if(key instanceof RSAPublicKey)
          return jceRSAPublicKeyToIxvetro((RSAPublicKey)key);
        else if(key instanceof DHPublicKey)
          return jceDHPublicKeyToIxvetro((DHPublicKey)key);
        else if(key instanceof DSAPublicKey)
          return jceDSAPublicKeyToIxvetro((DSAPublicKey)key);
        else
          throw new IllegalStateException("Key unknown");
    }

    /**
     * A foreign secret key is copied into a SymmetricKey from its encoded bytes and keeps its own
     * algorithm name; the SecretKeyImpl constructor used here sets the format to RAW.
     */
    public static SecretKey jceSecretKeyToIxvetroJCE(SecretKey key) {

        if(key instanceof SecretKeyImpl) return key;

        SymmetricKey ixvetroKey = new SymmetricKey(key.getEncoded());

        return new SecretKeyImpl(ixvetroKey, key.getAlgorithm());
    }

    public static SymmetricKey jceSecretKeyToIxvetro(SecretKey key)
    {
        // The cast holds because the method above returns only SecretKeyImpl instances.
        return ((SecretKeyImpl)jceSecretKeyToIxvetroJCE(key)).getIxvetroKey();
    }

    /**
     * The ixvetro-to-JCE methods only wrap: the adapter holds a reference to the given key, with
     * no parsing or copying done here.
     */
    public static DSAPrivateKeyImpl 
      ixvetroDSAPrivateKeyToJCE(com.ixvetro.crypto.DSAPrivateKey key)
    {
     
        return new DSAPrivateKeyImpl(key);
    }

    public static DSAPublicKeyImpl 
      ixvetroDSAPublicKeyToJCE(com.ixvetro.crypto.DSAPublicKey key)
    {
       
        return new DSAPublicKeyImpl(key);
    }

    /**
     * Always returns the CRT adapter, never RSAPrivateKeyImpl, so the result also passes through
     * jceRSAPrivateKeyToIxvetroJCE unchanged.
     */
    public static RSAPrivateCrtKeyImpl 
      ixvetroRSAPrivateKeyToJCE(com.ixvetro.crypto.RSAPrivateKey key)
    {

        return new RSAPrivateCrtKeyImpl(key);
    }

    public static RSAPublicKeyImpl
       ixvetroRSAPublicKeyToJCE(com.ixvetro.crypto.RSAPublicKey key)
    {
       
        return new RSAPublicKeyImpl(key);
    }

    public static DHPrivateKeyImpl
       ixvetroDHPrivateKeyToJCE(com.ixvetro.crypto.DHPrivateKey key)
    {

        return new DHPrivateKeyImpl(key);
    }

    public static DHPublicKeyImpl
       ixvetroDHPublicKeyToJCE(com.ixvetro.crypto.DHPublicKey key)
    {

        return new DHPublicKeyImpl(key);

    }

    /**
     * Dispatch order is RSA, DH, DSA; a null or unrecognised key throws IllegalStateException.
     */
    public static java.security.PrivateKey 
      ixvetroPrivateKeyToJCE(PrivateKey key)
    {
        if(key instanceof com.ixvetro.crypto.RSAPrivateKey)
          return ixvetroRSAPrivateKeyToJCE((com.ixvetro.crypto.RSAPrivateKey)key);
        else if(key instanceof com.ixvetro.crypto.DHPrivateKey)
          return ixvetroDHPrivateKeyToJCE((com.ixvetro.crypto.DHPrivateKey)key);
        else if(key instanceof com.ixvetro.crypto.DSAPrivateKey)
          return ixvetroDSAPrivateKeyToJCE((com.ixvetro.crypto.DSAPrivateKey)key);
        else
          throw new IllegalStateException("Key unknown");
    }

    /**
     * Mirror of ixvetroPrivateKeyToJCE, applied to public keys.
     */
    public static java.security.PublicKey 
        ixvetroPublicKeyToJCE(PublicKey key)
    {
        if(key instanceof com.ixvetro.crypto.RSAPublicKey)
          return ixvetroRSAPublicKeyToJCE((com.ixvetro.crypto.RSAPublicKey)key);
        else if(key instanceof com.ixvetro.crypto.DHPublicKey)
          return ixvetroDHPublicKeyToJCE((com.ixvetro.crypto.DHPublicKey)key);
        else if(key instanceof com.ixvetro.crypto.DSAPublicKey)
          return ixvetroDSAPublicKeyToJCE((com.ixvetro.crypto.DSAPublicKey)key);
        else
          throw new IllegalStateException("Key unknown");
    }
}
