/*
 * Implements the JCE KeyFactory engine by converting between standard key specifications and keys
 * built on Ixvetro key objects. The two generate methods pick a branch by the runtime class of the
 * spec: encoded specs are parsed by CryptoUtils and turned into JCE keys by
 * IxvetroJCEKeyTranslator, while algorithm-specific specs are copied field by field into Ixvetro
 * RSA, DSA or DH objects and wrapped in the matching Impl class. engineGetKeySpec works the other
 * way, returning the first branch whose spec class and key interface both match.
 * engineTranslateKey returns the listed Impl keys unchanged and passes other RSA, DSA and DH keys
 * to the translator. No state is kept between calls.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAParams;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;
import com.ixvetro.jce.crypto.DHPrivateKeyImpl;
import com.ixvetro.jce.crypto.DHPublicKeyImpl;
import com.ixvetro.jce.crypto.DSAPrivateKeyImpl;
import com.ixvetro.jce.crypto.DSAPublicKeyImpl;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.RSAPrivateCrtKeyImpl;
import com.ixvetro.jce.crypto.RSAPrivateKeyImpl;
import com.ixvetro.jce.crypto.RSAPublicKeyImpl;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 *	Internal. Software component that implements a KeyFactorySpi required
 *	by the KeyFactory "engine" class.
 *
 *	@see java.security.KeyFactory
 */

public class IxvetroKeyFactorySpi extends KeyFactorySpi {

    /**
     *	The key factory has no instance data, no constructor is required.
     */

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // A PKCS#8 DER encoding is parsed by the Ixvetro reader; any IOException from it is reported
        // as InvalidKeySpecException so callers see only the KeyFactory contract exceptions.
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            // Both the stream read and the translation are inside the try, but only IOException is
            // caught; other exceptions from either call reach the caller unchanged.
            try {
                PKCS8EncodedKeySpec pks = (PKCS8EncodedKeySpec) keySpec;
                UnsyncByteArrayInputStream in = new UnsyncByteArrayInputStream(pks.getEncoded());
                // The bytes are read as a PKCS#8 structure, and the algorithm of the resulting
                // Ixvetro key decides which JCE key class the translator returns.
                com.ixvetro.crypto.PrivateKey pk = CryptoUtils.inputPrivateKey(in);
                // what if PrivateKey is null?
                return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(pk);
            } catch (IOException ex) {
                // Only the message of the cause is kept, without its class name, unlike the
                // public-key branch.
                throw new InvalidKeySpecException("Couldn't input private key from spec: " + ex.getMessage());
            }
        }
        // This test must come before the RSAPrivateKeySpec test because RSAPrivateCrtKeySpec
        // extends RSAPrivateKeySpec; if the order were reversed, a CRT spec would go into the
        // plain branch and lose its primes and CRT exponents.
        if (keySpec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec rsaSpec = ((RSAPrivateCrtKeySpec) keySpec);
            // The Ixvetro constructor takes the private exponent before the public one, the reverse
            // of RSAPrivateCrtKeySpec's own constructor order.
            RSAPrivateKey rsa = new RSAPrivateKey(
                    rsaSpec.getModulus(),
                    rsaSpec.getPrivateExponent(),
                    rsaSpec.getPublicExponent(),
                    rsaSpec.getPrimeP(),
                    rsaSpec.getPrimeQ(),
                    rsaSpec.getPrimeExponentP(),
                    rsaSpec.getPrimeExponentQ(),
                    rsaSpec.getCrtCoefficient());
            // The CRT wrapper lets engineGetKeySpec later return a full RSAPrivateCrtKeySpec for
            // this key.
            return new RSAPrivateCrtKeyImpl(rsa);
        }
        if (keySpec instanceof RSAPrivateKeySpec) {
            RSAPrivateKeySpec rsaSpec = ((RSAPrivateKeySpec) keySpec);
            // A plain private spec carries only the modulus and private exponent, so only these
            // two values reach the Ixvetro key.
            RSAPrivateKey rsa = new RSAPrivateKey(
                    rsaSpec.getModulus(),
                    rsaSpec.getPrivateExponent());
            return new RSAPrivateKeyImpl(rsa);
        }
        if (keySpec instanceof DSAPrivateKeySpec) {
            DSAPrivateKeySpec dsaSpec = ((DSAPrivateKeySpec) keySpec);
            // DSA domain parameters are passed in p, q, g order, which is also how the spec stores
            // them.
            DSAParams dsap = new DSAParams(dsaSpec.getP(), dsaSpec.getQ(), dsaSpec.getG());
            DSAPrivateKey dsa = new DSAPrivateKey(dsaSpec.getX(), dsap);
            return new DSAPrivateKeyImpl(dsa);
        }
        if (keySpec instanceof DHPrivateKeySpec) {
            DHPrivateKeySpec dhSpec = ((DHPrivateKeySpec) keySpec);
            // DHPrivateKeySpec has only p and g, so the third DHParams value is derived as (p - 1)
            // / 2 using truncating BigInteger division; for example p = 23 gives 22 / 2 = 11.
            DHParams dhp = new DHParams(dhSpec.getP(), dhSpec.getG(), dhSpec.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));
            DHPrivateKey dh = new DHPrivateKey(dhSpec.getX(), dhp);

            return new DHPrivateKeyImpl(dh);
        }
        // A null keySpec fails every instanceof test and reaches this line, where
        // keySpec.getClass() throws NullPointerException instead of InvalidKeySpecException.
        throw new InvalidKeySpecException("Unsupported KeySpec received: " + keySpec.getClass().getName());
    }

    /**
     *	Create a PublicKey object based on input data.
     */

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // The encoded bytes are read as an X.509 SubjectPublicKeyInfo structure, and the
        // translator chooses the JCE public key class from the parsed key.
        if (keySpec instanceof X509EncodedKeySpec) {
            try {
                X509EncodedKeySpec x509 = (X509EncodedKeySpec) keySpec;
                UnsyncByteArrayInputStream in = new UnsyncByteArrayInputStream(x509.getEncoded());
                com.ixvetro.crypto.PublicKey pk = CryptoUtils.inputSPKI(in);
                // what if PublicKey is null?
                return IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(pk);
            } catch (IOException ex) {
                // toString keeps the class name of the cause in the message, unlike the
                // private-key branch, which uses only getMessage.
                throw new InvalidKeySpecException("Couldn't input public key from spec: " + ex.toString());
            }
        }
        if (keySpec instanceof RSAPublicKeySpec) {
            RSAPublicKeySpec rsaSpec = ((RSAPublicKeySpec) keySpec);
            // An RSA public key needs only the modulus and public exponent, so no parameter object
            // is built, unlike the DSA and DH branches.
            RSAPublicKey rsa = new RSAPublicKey(rsaSpec.getModulus(), rsaSpec.getPublicExponent());
            return new RSAPublicKeyImpl(rsa);
        }
        if (keySpec instanceof DSAPublicKeySpec) {
            DSAPublicKeySpec dsaSpec = ((DSAPublicKeySpec) keySpec);
            DSAParams dsap = new DSAParams(dsaSpec.getP(), dsaSpec.getQ(), dsaSpec.getG());
            DSAPublicKey dsa = new DSAPublicKey(dsaSpec.getY(), dsap);
            return new DSAPublicKeyImpl(dsa);
        }
        if (keySpec instanceof DHPublicKeySpec) {
            DHPublicKeySpec dhSpec = ((DHPublicKeySpec) keySpec);
            // The third DH value is derived the same way as in engineGeneratePrivate, (p - 1) / 2,
            // because DHPublicKeySpec also lacks it.
            DHParams dhp = new DHParams(dhSpec.getP(), dhSpec.getG(), dhSpec.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));
            DHPublicKey dh = new DHPublicKey(dhSpec.getY(), dhp);

            return new DHPublicKeyImpl(dh);
        }
        throw new InvalidKeySpecException("Unsupported KeySpec received: " + keySpec.getClass().getName());

    }

    /**
     *	Return a KeySpec object of the specified class for the given Key object.
     */

    protected KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
        // isAssignableFrom is true when the requested class is PKCS8EncodedKeySpec or one of its
        // supertypes, so asking for KeySpec.class with an RSA or DSA private key returns a PKCS#8
        // spec here. DH keys are not listed, so they skip both encoded branches and reach the DH
        // spec branches.
        if ((keySpecClass.isAssignableFrom(PKCS8EncodedKeySpec.class)
                &&
                (key instanceof RSAPrivateCrtKey ||
                        key instanceof java.security.interfaces.DSAPrivateKey ||
                        key instanceof java.security.interfaces.RSAPrivateKey
                ))) {
            // The bytes come from the key's own getEncoded, so their format depends on the key
            // implementation passed in.
            return new PKCS8EncodedKeySpec(key.getEncoded());
        }
        if ((keySpecClass.isAssignableFrom(X509EncodedKeySpec.class)
                &&
                (key instanceof java.security.interfaces.RSAPublicKey ||
                        key instanceof java.security.interfaces.DSAPublicKey
                ))) {
            return new X509EncodedKeySpec(key.getEncoded());
        }
        // An RSA public key reaches this branch only when the requested class is not
        // X509EncodedKeySpec or a supertype, such as a request for RSAPublicKeySpec.class.
        if (keySpecClass.isAssignableFrom(RSAPublicKeySpec.class)
                &&
                key instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey) key;
            return new RSAPublicKeySpec(
                    rsaKey.getModulus(),
                    rsaKey.getPublicExponent());
        }
        // This test comes before the plain RSA private test, so a request for
        // RSAPrivateKeySpec.class with a CRT key returns the RSAPrivateCrtKeySpec subclass with
        // every CRT field filled in. A non-CRT key fails the instanceof test and falls through to
        // the next branch.
        if (keySpecClass.isAssignableFrom(RSAPrivateCrtKeySpec.class)
                &&
                key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
            // RSAPrivateCrtKeySpec takes the public exponent before the private one, the reverse
            // of the Ixvetro constructor in engineGeneratePrivate.
            return new RSAPrivateCrtKeySpec(
                    rsaKey.getModulus(),
                    rsaKey.getPublicExponent(),
                    rsaKey.getPrivateExponent(),
                    rsaKey.getPrimeP(),
                    rsaKey.getPrimeQ(),
                    rsaKey.getPrimeExponentP(),
                    rsaKey.getPrimeExponentQ(),
                    rsaKey.getCrtCoefficient());
        }
        if (keySpecClass.isAssignableFrom(RSAPrivateKeySpec.class)
                &&
                key instanceof java.security.interfaces.RSAPrivateKey) {
            java.security.interfaces.RSAPrivateKey rsaKey = (java.security.interfaces.RSAPrivateKey) key;
            return new RSAPrivateKeySpec(
                    rsaKey.getModulus(),
                    rsaKey.getPrivateExponent());
        }
        if (keySpecClass.isAssignableFrom(DSAPublicKeySpec.class)
                &&
                key instanceof java.security.interfaces.DSAPublicKey) {
            // The domain parameters come from the key's getParams, and DSAPublicKeySpec takes y
            // first and then p, q, g.
            java.security.interfaces.DSAParams dsaParams = ((java.security.interfaces.DSAPublicKey) key).getParams();
            return new DSAPublicKeySpec(
                    ((java.security.interfaces.DSAPublicKey) key).getY(),
                    dsaParams.getP(),
                    dsaParams.getQ(),
                    dsaParams.getG());
        }
        if (keySpecClass.isAssignableFrom(DSAPrivateKeySpec.class)
                &&
                key instanceof java.security.interfaces.DSAPrivateKey) {
            java.security.interfaces.DSAParams dsaParams = ((java.security.interfaces.DSAPrivateKey) key).getParams();
            return new DSAPrivateKeySpec(
                    ((java.security.interfaces.DSAPrivateKey) key).getX(),
                    dsaParams.getP(),
                    dsaParams.getQ(),
                    dsaParams.getG());
        }
        if (keySpecClass.isAssignableFrom(DHPublicKeySpec.class)
                &&
                key instanceof javax.crypto.interfaces.DHPublicKey) {
            // Only p and g are copied into the spec; the third value kept in DHParams is not
            // carried over, and engineGenerate* derives it again from p.
            DHParameterSpec dhParams = ((javax.crypto.interfaces.DHPublicKey) key).getParams();
            return new DHPublicKeySpec(
                    ((javax.crypto.interfaces.DHPublicKey) key).getY(),
                    dhParams.getP(),
                    dhParams.getG());
        }
        if (keySpecClass.isAssignableFrom(DHPrivateKeySpec.class)
                &&
                key instanceof javax.crypto.interfaces.DHPrivateKey) {
            DHParameterSpec dhParams = ((javax.crypto.interfaces.DHPrivateKey) key).getParams();
            return new DHPrivateKeySpec(
                    ((javax.crypto.interfaces.DHPrivateKey) key).getX(),
                    dhParams.getP(),
                    dhParams.getG());
        }
        // The key is added to the message through its toString.
        throw new InvalidKeySpecException("Inconsistent parameters: keySpec=" +
                keySpecClass.getName() + ", key=" + key);
    }

    /**
     *	Convert a key object of unknown or invalid type to a key object that can be processed by this
     *	provider. The provider will simply return the key if it is already recognized as one of its own,
     *	else try to convert from others.
     */

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Keys that are already one of these Impl classes are returned as the same object, without
        // copying.
        if (key instanceof RSAPrivateCrtKeyImpl ||
                key instanceof RSAPublicKeyImpl ||
                key instanceof DSAPrivateKeyImpl ||
                key instanceof DSAPublicKeyImpl ||
                key instanceof DHPrivateKeyImpl ||
                key instanceof DHPublicKeyImpl) {
            return key;
        } else if (key instanceof java.security.interfaces.RSAPrivateKey) {
            // Private-key interfaces are tested before public ones in each algorithm; each JCE
            // interface maps to one translator method that builds the matching Impl key.
            return IxvetroJCEKeyTranslator.jceRSAPrivateKeyToIxvetroJCE((java.security.interfaces.RSAPrivateKey) key);
        } else if (key instanceof java.security.interfaces.RSAPublicKey) {
            return IxvetroJCEKeyTranslator.jceRSAPublicKeyToIxvetroJCE((java.security.interfaces.RSAPublicKey) key);
        } else if (key instanceof java.security.interfaces.DSAPrivateKey) {
            return IxvetroJCEKeyTranslator.jceDSAPrivateKeyToIxvetroJCE((java.security.interfaces.DSAPrivateKey) key);
        } else if (key instanceof java.security.interfaces.DSAPublicKey) {
            return IxvetroJCEKeyTranslator.jceDSAPublicKeyToIxvetroJCE((java.security.interfaces.DSAPublicKey) key);
        } else if (key instanceof javax.crypto.interfaces.DHPrivateKey) {
            return IxvetroJCEKeyTranslator.jceDHPrivateKeyToIxvetroJCE((javax.crypto.interfaces.DHPrivateKey) key);
        } else if (key instanceof javax.crypto.interfaces.DHPublicKey) {
            return IxvetroJCEKeyTranslator.jceDHPublicKeyToIxvetroJCE((javax.crypto.interfaces.DHPublicKey) key);
        } else {
            // Any key that implements none of the six interfaces, such as a secret key or an
            // elliptic-curve key, ends up here.
            throw new InvalidKeyException("Key was neither a java.security.interfaces.RSA nor a java.security.interfaces.DSA key" +
                    " nor a javax.crypto.interfaces.DH key");
        }
    }
}
