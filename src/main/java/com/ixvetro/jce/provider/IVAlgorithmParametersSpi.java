/*
 * Keeps an initialization vector for a CBC cipher with a fixed object identifier, behind the JCA
 * AlgorithmParameters API. The IV lives inside a CBCAlgorithmIdentifier built from that identifier
 * plus either an IvParameterSpec or encoded bytes. Encoding writes back only the identifier's
 * parameters, and getIV, the spec and the text all derive from it. Each init first calls erase,
 * which zeroes the IV bytes and drops the identifier, so a null or failed init leaves no IV.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.CBCAlgorithmIdentifier;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

// This is a common superclas for all JCE
// AlgorithmParametersSpi for algorithms that use Initialization
// Vector as parameters
public abstract class IVAlgorithmParametersSpi
    extends IxvetroAlgorithmParametersSpi {
    /**
     * Null until an init succeeds or the package constructor supplies one.
     */
    private CBCAlgorithmIdentifier algID;
    private ASN1ObjectID oid;

    protected IVAlgorithmParametersSpi(String algName, ASN1ObjectID oid) {
	super(algName);
	this.oid = oid;
    }

    /**
     * Adopts an existing identifier. A CBCAlgorithmIdentifier is kept as is, any other is
     * re-parsed from its encoding, and a parse failure surfaces as NoSuchAlgorithmException.
     */
    IVAlgorithmParametersSpi(AlgorithmIdentifier algID)
	throws NoSuchAlgorithmException {
	this(oidToString(algID.getOID()), algID.getOID());

	if (algID instanceof CBCAlgorithmIdentifier) {
	    this.algID = (CBCAlgorithmIdentifier)algID;
	} else {
	    try {
		this.algID = new CBCAlgorithmIdentifier(Utils.toStream(algID));
	    } catch (IOException e) {
		throw new NoSuchAlgorithmException(e.toString());
	    }
	}

	oid = algID.getOID();
    }

    byte[] getIV() {
	return algID == null? null : algID.getIV();
    }

    protected byte[] engineGetEncoded() throws IOException {
	if (algID == null || algID.getParameters() == null)
	    return null;
	return Utils.toBytes(algID.getParameters());
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class c)
	throws InvalidParameterSpecException {
	// A request for any other class, or one made before an IV is set, fails.
	if (c.equals(IvParameterSpec.class) && getIV() != null) {
	    return new IvParameterSpec(getIV());
	} else {
	    throw new InvalidParameterSpecException("Invalid parameter: "+c);
	}
    }

    protected void engineInit(AlgorithmParameterSpec p)
      throws InvalidParameterSpecException {

	erase();

	if (p instanceof IvParameterSpec) {
	    algID = new CBCAlgorithmIdentifier(oid, ((IvParameterSpec)p).getIV());
	} else {
	    throw new InvalidParameterSpecException("Invalid parameter: "+p);
	}
    }

    protected void engineInit(byte[] params) throws IOException {
	erase();
	
	if (params == null) return;

	try {
	    // Here we assume that the only option: param is sequenence os
	    // octet string is the only thing encoded in params
	    ASN1Object seq = ASN1Utils.inputASN1Object(params);
	    algID = new CBCAlgorithmIdentifier(oid, seq);
	} catch (AlgorithmIdentifierException e) {
	    throw new IOException(e.toString());
	}
    }

    protected String engineToString() {
	// Returns an empty string rather than null while no IV is stored.
	return getIV() == null? "" : "IV="+Utils.toHexString(getIV());
    }

    private void erase() {
	if (getIV() != null) 
	    Utils.setArray(getIV(), (byte)0);
	algID = null;
    }
}
