package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

// triple DES (DESede) implementation
public class DESedeSpi extends IxvetroBlockCipherSpi {
     /**
      * Triple DES cipher service; its base is given the EDE3 ECB identifier.
      */
     public DESedeSpi() {
	 super(AlgID.DES_EDE3_ECB);
     }
}
