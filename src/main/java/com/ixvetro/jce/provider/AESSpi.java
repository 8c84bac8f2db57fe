package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

// AES implementation
public class AESSpi extends IxvetroBlockCipherSpi {
     /**
      * AES cipher service; its base is given the AES ECB identifier.
      */
     public AESSpi() {
	 super(AlgID.aes128_ECB);
     }
}
