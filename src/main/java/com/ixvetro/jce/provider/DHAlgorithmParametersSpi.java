/*
 * Holds Diffie-Hellman group parameters for the provider's AlgorithmParameters. They are filled
 * either from a DHParameterSpec or from encoded bytes, and can be handed back in either form. Only
 * the ASN.1 format, or no named format, is accepted.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman parameters, encoded as the PKCS#3 DHParameter.
 */
public final class DHAlgorithmParametersSpi extends AlgorithmParametersSpi {

    /**
     * Null until initialised, and while null every getter returns null or an empty string.
     */
    private DHParams params;

    protected byte[] engineGetEncoded() throws IOException {
	return params == null ? null : Utils.toBytes(params);
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
	if (format != null && !format.equalsIgnoreCase("ASN.1"))
	    throw new IOException("Format unsupported: "+format);
	return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class c)
      throws InvalidParameterSpecException {
	if (params == null) return null;
	// isAssignableFrom lets a caller ask for DHParameterSpec or any of its supertypes, such as
	// AlgorithmParameterSpec.
	if (c.isAssignableFrom(DHParameterSpec.class))
	    return new DHParameterSpec(params.getP(), params.getG());
	throw new InvalidParameterSpecException("Invalid parameter: "+c);
    }

    protected void engineInit(AlgorithmParameterSpec p)
      throws InvalidParameterSpecException {
	// Cleared first so that a rejected spec leaves the object uninitialised rather than holding
	// older values.
	params = null;
	if (!(p instanceof DHParameterSpec))
	    throw new InvalidParameterSpecException("Invalid parameter: "+p);
	params = new DHParams(((DHParameterSpec)p).getP(),
			      ((DHParameterSpec)p).getG(), null);
    }

    protected void engineInit(byte[] params) throws IOException {
	// Null bytes clear the parameters instead of failing.
	this.params = params == null ? null :
	    new DHParams(new ByteArrayInputStream(params));
    }

    protected void engineInit(byte[] params, String format) throws IOException {
	if (format != null && !format.equalsIgnoreCase("ASN.1"))
	    throw new IOException("Format unsupported: "+format);
	engineInit(params);
    }

    protected String engineToString() {
	return params == null ? "" :
	    "DH Parameter={p="+params.getP()+", g="+params.getG()+"}";
    }
}
