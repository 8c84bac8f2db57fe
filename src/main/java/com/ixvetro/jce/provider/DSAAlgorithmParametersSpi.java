/*
 * Holds DSA domain parameters p, q and g for the JCA AlgorithmParameters API. They are set from a
 * DSAParameterSpec or decoded from bytes, and are returned as encoded bytes, a spec or text. Every
 * read goes through the single params field, and while it is null the encoding, the spec and the
 * text all come back null.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DSAParams;
import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class DSAAlgorithmParametersSpi extends AlgorithmParametersSpi {

    /**
     * Null until an init succeeds; each init clears it first.
     */
    private DSAParams params;

    protected byte[] engineGetEncoded() throws IOException {
	if (params != null)
	    return Utils.toBytes(params);
	else {
	    return null;
	}
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
	// Only "ASN.1" is accepted, in any letter case. Any other format throws the unchecked
	// InvalidParameterException rather than IOException, and a null format throws
	// NullPointerException.
	if (!format.equalsIgnoreCase("ASN.1"))
	    throw new InvalidParameterException("Format unsupported: "+format);

	return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class c)
      throws InvalidParameterSpecException {
	if (params == null) return null;
	
	if (c.equals(DSAParameterSpec.class)) {
	    return new DSAParameterSpec(params.getP(), params.getQ(),
					params.getG());
	} else {
	    throw new InvalidParameterSpecException("Invalid parameter: "+c);
	}
    }

    protected void engineInit(AlgorithmParameterSpec p)
      throws InvalidParameterSpecException {
	// Cleared first so that a rejected spec leaves none of the earlier parameters behind.
	params = null;
	
	if (p instanceof DSAParameterSpec) {
	    DSAParameterSpec s = (DSAParameterSpec)p;
	    params = new DSAParams(s.getP(), s.getQ(), s.getG());
	} else {
	    throw new InvalidParameterSpecException("Invalid parameter: "+p);
	}
    }

    protected void engineInit(byte[] params) throws IOException {
	this.params = null;
	
	// A null array leaves the object empty instead of failing.
	if (params == null) return;

	this.params = new DSAParams(new ByteArrayInputStream(params));
    }
    
    protected void engineInit(byte[] params, String format) throws IOException {
	if (!format.equalsIgnoreCase("ASN.1"))
	    throw new InvalidParameterException("Format unsupported: "+format);
	else
	    engineInit(params);
    }

    protected String engineToString() {
	// Null, as for the parameter spec, while no parameters are stored.
	if (params == null) return null;
        return "DSA Parameter={p="+ params.getP()+
           "q="+ params.getQ()+"g="+ params.getG()+"}";
    }
}
