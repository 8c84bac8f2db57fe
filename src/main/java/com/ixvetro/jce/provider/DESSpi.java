package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

// DES implementation
public class DESSpi extends IxvetroBlockCipherSpi {
     /**
      * DES cipher service; its base is given the DES ECB identifier.
      */
     public DESSpi() {
	 super(AlgID.desECB);
     }
}
