/*
 * Supplies RSA key pair generation by handing IxvetroKeyPairGeneratorSpi a library generator
 * created for AlgID.rsaEncryption.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.KeyPairGenerator;

public class RSAKeyPairGeneratorSpi
    extends IxvetroKeyPairGeneratorSpi
{
    public RSAKeyPairGeneratorSpi()
	throws AlgorithmIdentifierException
    {
	super(KeyPairGenerator
              .getInstance(AlgID.rsaEncryption));
    }
}
