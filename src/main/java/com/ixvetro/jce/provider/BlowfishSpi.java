/*
 * Provides Blowfish in ECB mode through the shared block-cipher base.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

// Blowfish implementation
public class BlowfishSpi extends IxvetroBlockCipherSpi {
     public BlowfishSpi() {
	 super(AlgID.blowfishECB);
     }
}
