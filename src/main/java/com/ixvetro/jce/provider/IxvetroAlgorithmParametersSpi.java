/*
 * Provides a base for algorithm-parameter engines reachable through
 * java.security.AlgorithmParameters, plus static lookup tables keyed by ASN.1 object identifiers.
 * Subclasses pass an algorithm name to the constructor, and engineToString reports it. The
 * byte-encoding entry points throw IOException for any input. The static helpers each walk a chain
 * of equals tests against AlgID constants to map an OID to its CBC or ECB identifier, its provider
 * name, its block size or its key size in bytes, or to map a name back to an OID. An OID or name
 * outside a helper's table raises NoSuchAlgorithmException, and each table accepts a different set
 * of algorithms.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;

/**
 * IxvetroAlgorithmParametersSpi extends
 * AlgorithmParametersSpi, allowing Ixvetro algorithm parameters
 * to be accessed through the java.security.AlgorithmParameters
 * class.
 */

public   abstract class IxvetroAlgorithmParametersSpi
		extends AlgorithmParametersSpi

{

  /**
   * Name chosen by the subclass. Within the shown code it is read only by engineToString.
   */
  protected String algName;

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  IxvetroAlgorithmParametersSpi(String s)
  { 
    algName=s;
  }
  

protected byte[] engineGetEncoded(String format)throws IOException
{
  // Thrown whatever the format argument is, including null, so callers cannot get a byte encoding
  // from this base class.
  throw new IOException("Method not supported");
}


protected  void engineInit(byte[] paramsb,String format)
    throws IOException
{
    // Raw-byte initialisation is rejected for every format, so parameters must arrive through the
    // other engineInit overloads that subclasses provide.
    throw new IOException("Method not supported");

}

protected  String engineToString()
{ 
  // For example, an algName of "DES" gives "Algorithm=DES". A null algName gives "Algorithm=null",
  // because StringBuffer appends null as that text.
  return new StringBuffer().append("Algorithm=").append(algName).toString();
}


  /** Get the CBC form of the algorithm associated with
  * the specified ASN.1 OID. 
  */

  static  AlgorithmIdentifier getCBCOID(ASN1ObjectID oid)
      throws NoSuchAlgorithmException
  {
      // Both the ECB and CBC OIDs of each cipher map to the CBC identifier, and Blowfish's generic
      // OID maps there too. RC2 is matched only by its CBC OID. RC4 and the RSA OIDs are absent,
      // so they throw. A null oid fails with NullPointerException on the first equals call.
      if (oid.equals(AlgID.desECB.getOID())||
          oid.equals(AlgID.desCBC.getOID()))
	  return AlgID.desCBC;


      else  
	  if 
	      (oid.equals(AlgID.DES_EDE3_ECB.getOID())||
	       oid.equals(AlgID.DES_EDE3_CBC.getOID()))
	      return AlgID.DES_EDE3_CBC;
	  else

	      if 
		  (oid.equals(AlgID.aes128_ECB.getOID())||
		   oid.equals(AlgID.aes128_CBC.getOID()))
		  return AlgID.aes128_CBC;

	      else if
		  (oid.equals(AlgID.aes192_ECB.getOID())||
		   oid.equals(AlgID.aes192_CBC.getOID()))
		  return AlgID.aes192_CBC;
	  
	      else if 
		  (oid.equals(AlgID.aes256_ECB.getOID())||
		   oid.equals(AlgID.aes256_CBC.getOID()))
		  return AlgID.aes256_CBC;

	      else if
		  (oid.equals(AlgID.BLOWFISH.getOID())||
		   oid.equals(AlgID.blowfishECB.getOID()) ||
		   oid.equals(AlgID.blowfishCBC.getOID()) )
		  return AlgID.blowfishCBC;
	      else if (oid.equals(AlgID.RC2_CBC.getOID()) )
		return AlgID.RC2_CBC; 

	else throw 
	  new NoSuchAlgorithmException("Invalid algID: "+oid);
  }

  // convert cipher in CBC mode into ECB form  
  /** Get the ECB form of the algorithm associated with
  * the specified ASN.1 OID. 
  */

  static  AlgorithmIdentifier getECBOID(ASN1ObjectID oid)
      throws NoSuchAlgorithmException
  {
      // This is the mirror of getCBCOID, except that the RC2 OID is absent here and throws. RC4,
      // rsaEncryption and rsaWithOAEPEncoding are returned unchanged because they have no ECB or
      // CBC variants. For example, aes256_CBC gives aes256_ECB.
      if (oid.equals(AlgID.desECB.getOID())||
          oid.equals(AlgID.desCBC.getOID()))
	  return AlgID.desECB;


      else  
	  if 
	      (oid.equals(AlgID.DES_EDE3_ECB.getOID())||
	       oid.equals(AlgID.DES_EDE3_CBC.getOID()))
	      return AlgID.DES_EDE3_ECB;
	  else

	      if 
		  (oid.equals(AlgID.aes128_ECB.getOID())||
		   oid.equals(AlgID.aes128_CBC.getOID()))
		  return AlgID.aes128_ECB;

	      else if
		  (oid.equals(AlgID.aes192_ECB.getOID())||
		   oid.equals(AlgID.aes192_CBC.getOID()))
		  return AlgID.aes192_ECB;
	  
	      else if 
		  (oid.equals(AlgID.aes256_ECB.getOID())||
		   oid.equals(AlgID.aes256_CBC.getOID()))
		  return AlgID.aes256_ECB;

	      else if
		  (oid.equals(AlgID.BLOWFISH.getOID())||
		   oid.equals(AlgID.blowfishECB.getOID()) ||
		   oid.equals(AlgID.blowfishCBC.getOID()) )
		  return AlgID.blowfishECB;
	      
	      else if
		  (oid.equals(AlgID.RC4.getOID()) )
		  return AlgID.RC4;

	      else if
		  (oid.equals(AlgID.rsaEncryption.getOID()) )
		  return AlgID.rsaEncryption;
	  
	      else if
		  (oid.equals(AlgID.rsaWithOAEPEncoding.getOID()) )
		  return AlgID.rsaWithOAEPEncoding;

        
	else throw 
	  new NoSuchAlgorithmException("Invalid algID: "+oid);
  }

    // Map an algorithm OID to its provider algorithm name.
    static  String  oidToString(ASN1ObjectID oid)
	throws NoSuchAlgorithmException {

        // The mode is discarded, so aes192_ECB and aes192_CBC both give "AES192". Both RSA OIDs
        // collapse to "RSA", so the result cannot tell OAEP apart from plain RSA.
        if (oid.equals(AlgID.desECB.getOID())||
          oid.equals(AlgID.desCBC.getOID()))
	  return "DES";


      else  
	  if 
	      (oid.equals(AlgID.DES_EDE3_ECB.getOID())||
	       oid.equals(AlgID.DES_EDE3_CBC.getOID()))
	      return "DESede" ;
	  else

	      if 
		  (oid.equals(AlgID.aes128_ECB.getOID())||
		   oid.equals(AlgID.aes128_CBC.getOID()))
		  return "AES128";

	      else if
		  (oid.equals(AlgID.aes192_ECB.getOID())||
		   oid.equals(AlgID.aes192_CBC.getOID()))
		  return "AES192";
	  
	      else if 
		  (oid.equals(AlgID.aes256_ECB.getOID())||
		   oid.equals(AlgID.aes256_CBC.getOID()))
		  return "AES256";

	      else if
		  (oid.equals(AlgID.BLOWFISH.getOID())||
		   oid.equals(AlgID.blowfishECB.getOID()) ||
		   oid.equals(AlgID.blowfishCBC.getOID()) )
		  return "Blowfish";
	      
	      else if (oid.equals(AlgID.RC2_CBC.getOID()) )
		return  "RC2";
	          
	      else if (oid.equals(AlgID.RC4.getOID()) )
		return  "RC4";
	  
	      else if
		  (oid.equals(AlgID.rsaEncryption.getOID()) ||
	       oid.equals(AlgID.rsaWithOAEPEncoding.getOID())) 
		  return "RSA";

        
	else throw 
	  new NoSuchAlgorithmException("Invalid algID: "+oid);
       
    }
    // Map a provider algorithm name to the OID of its CBC (or default) form.
    static ASN1ObjectID stringToOid(String s)
	throws NoSuchAlgorithmException {
 	    // Matching is case-sensitive, so "aes" throws. The plain name "AES" is treated as
 	    // "AES128". The names that have modes map to their CBC OID, so a round trip is lossy:
 	    // oidToString(desECB) gives "DES", and stringToOid("DES") then gives the desCBC OID. "RSA"
 	    // always comes back as rsaEncryption, never OAEP. A null name throws NullPointerException.
 	    if (s.equals("DES")) return AlgID.desCBC.getOID(); 
        else if (s.equals("DESede")) return AlgID.DES_EDE3_CBC.getOID();
        else if (s.equals("AES128") || s.equals("AES")) return AlgID.aes128_CBC.getOID();
        else if (s.equals("AES192")) return AlgID.aes192_CBC.getOID();
        else if (s.equals("AES256")) return AlgID.aes256_CBC.getOID();
        else if (s.equals("Blowfish")) return AlgID.blowfishCBC.getOID();
        else if (s.equals("RC4")) return AlgID.RC4.getOID();
        else if (s.equals("RC2")) return AlgID.RC2_CBC.getOID();
	else if (s.equals("RSA")) return AlgID.rsaEncryption.getOID();
	else 
	    throw new NoSuchAlgorithmException("Invalid algID: "+s);
       
    }

    /**
     * Returns 1 for the stream cipher RC4 and 0 for RSA, so a caller that divides by or pads to
     * this value must check for those first. AES has 16-byte blocks whatever its key length.
     */
    static int getBlockSize(ASN1ObjectID oid)
	throws NoSuchAlgorithmException  {

        // The block size depends only on the cipher, not on its mode. DES, triple DES, Blowfish
        // and RC2 use 8 bytes. For example, both aes256_ECB and aes256_CBC give 16.
        if (oid.equals(AlgID.desECB.getOID())||
          oid.equals(AlgID.desCBC.getOID()))
	    return 8;


      else  
	  if 
	      (oid.equals(AlgID.DES_EDE3_ECB.getOID())||
	       oid.equals(AlgID.DES_EDE3_CBC.getOID()))
	      return 8;
	  else

	      if 
		  (oid.equals(AlgID.aes128_ECB.getOID())||
		   oid.equals(AlgID.aes128_CBC.getOID()))
		  return 16;

	      else if
		  (oid.equals(AlgID.aes192_ECB.getOID())||
		   oid.equals(AlgID.aes192_CBC.getOID()))
		  return 16;
	  
	      else if 
		  (oid.equals(AlgID.aes256_ECB.getOID())||
		   oid.equals(AlgID.aes256_CBC.getOID()))
		  return 16;

	      else if
		  (oid.equals(AlgID.BLOWFISH.getOID())||
		   oid.equals(AlgID.blowfishECB.getOID()) ||
		   oid.equals(AlgID.blowfishCBC.getOID()) )
		  return 8;
	      
	      else if (oid.equals(AlgID.RC2_CBC.getOID()) )
		return  8;
	          
	      else if (oid.equals(AlgID.RC4.getOID()) )
		return 1;

	      else if 
		  (oid.equals(AlgID.rsaEncryption.getOID()) ||
		   oid.equals(AlgID.rsaWithOAEPEncoding.getOID()))
		  return 0;
        
        else throw 
           new NoSuchAlgorithmException("Invalid algID: "+oid);
	
    }

    // Returns 0 for algorithms whose key size is not fixed.
    static int getKeySize(ASN1ObjectID oid)
	throws NoSuchAlgorithmException  {

        // Sizes are in bytes. DES is 8, triple DES is 24 (three 8-byte keys), and AES is 16, 24 or
        // 32 for its 128, 192 and 256-bit forms. Blowfish, RC2, RC4 and both RSA OIDs return 0.
        if (oid.equals(AlgID.desECB.getOID())||
          oid.equals(AlgID.desCBC.getOID()))
	    return 8;


      else  
	  if 
	      (oid.equals(AlgID.DES_EDE3_ECB.getOID())||
	       oid.equals(AlgID.DES_EDE3_CBC.getOID()))
	      return 24;
	  else

	      if 
		  (oid.equals(AlgID.aes128_ECB.getOID())||
		   oid.equals(AlgID.aes128_CBC.getOID()))
		  return 16;

	      else if
		  (oid.equals(AlgID.aes192_ECB.getOID())||
		   oid.equals(AlgID.aes192_CBC.getOID()))
		  return 24;
	  
	      else if 
		  (oid.equals(AlgID.aes256_ECB.getOID())||
		   oid.equals(AlgID.aes256_CBC.getOID()))
		  return 32;

	      else if
		  (oid.equals(AlgID.BLOWFISH.getOID())||
		   oid.equals(AlgID.blowfishECB.getOID()) ||
		   oid.equals(AlgID.blowfishCBC.getOID()) )
		  return 0;
	      
	      else if (oid.equals(AlgID.RC2_CBC.getOID()) )
		return  0;
	          
	      else if (oid.equals(AlgID.RC4.getOID()) )
		return 0;

	      else if (oid.equals(AlgID.rsaEncryption.getOID()) ||
		       oid.equals(AlgID.rsaWithOAEPEncoding.getOID()))
		  return 0;
        
        else throw 
           new NoSuchAlgorithmException("Invalid algID: "+oid);
	
    }

}
