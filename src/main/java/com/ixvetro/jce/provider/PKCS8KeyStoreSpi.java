/*
 * Presents one PKCS#8 private key as a KeyStore with at most one entry, handing encoding and
 * password handling to a PrivateKeyPKCS8 object. engineLoad or engineSetKeyEntry fills that
 * object, a password may be given at load, at setKeyEntry or at store, and engineGetKey decrypts
 * with the password passed in that call. Certificate, deletion and raw-byte entry operations throw
 * instead of working.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PrivateKeyPKCS8;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class PKCS8KeyStoreSpi extends KeyStoreSpi
{
	/**
	 * Holds the key and its password between calls; every load, store and getKey goes through it.
	 */
	private PrivateKeyPKCS8 pkcs8;
	private PrivateKey key;
	private byte[] contents;
	private byte[] encKey;
	private String label;
	
	public PKCS8KeyStoreSpi()
	{
		// Default alias, so engineAliases and engineContainsAlias("Key") answer before any entry
		// is set; engineLoad never changes it.
		label = "Key";
		pkcs8 = new PrivateKeyPKCS8();
	}
		
	public Key engineGetKey(String alias, char[] password) 
		throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		// A null alias matches too, whereas engineContainsAlias(null) returns false. The password
		// must be non-null, since new String on a null char array throws NullPointerException.
		if( alias == null || label.equals(alias) )
		{
			return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(
				pkcs8.getKey(new String(password)));
		}
		
		return null;
	}

	public Certificate[] engineGetCertificateChain(String alias)
	{
		throw new RuntimeException("Method not supported");
	}

	public Certificate engineGetCertificate(String alias)
	{
		throw new RuntimeException("Method not supported");
	}

	public Date engineGetCreationDate(String alias)
	{
		throw new RuntimeException("This method is not supported");
	}

	public void engineSetKeyEntry(String alias, Key key,
		char[] password, Certificate[] chain) throws KeyStoreException
	{
		if( !(key instanceof PrivateKey) )
		{
			throw new KeyStoreException("The key is not a private key");
		}
		
		// A new entry replaces the previous one and renames the single alias; a null password
		// keeps whatever password the PKCS8 object already had.
		this.label = alias;
		this.key = (PrivateKey) key;
		pkcs8.setPrivateKey(
			IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey) key));
		if( password != null )
		{
			pkcs8.setPassword(new String(password));
		}
	}

	public void engineSetKeyEntry(String alias, byte[] key,
		Certificate[] chain) throws KeyStoreException
	{
		throw new KeyStoreException("This method is not supported");
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException
	{
		throw new KeyStoreException("This method is not supported");
	}

	public void engineSetCertificateEntry(String alias, Certificate c)
		throws KeyStoreException
	{
		throw new KeyStoreException("Operation not supported");
	}

	/**
	 * Always exactly one alias, even when engineSize returns 0.
	 */
	public Enumeration engineAliases()
	{
		Vector vec = new Vector();
		vec.addElement(label);
		
		return vec.elements();
	}

	public boolean engineContainsAlias(String alias)
	{
		return (label.equals(alias));
	}

	public int engineSize()
	{
		// key is set only by engineSetKeyEntry and encKey only by engineLoad, so either one marks
		// the store non-empty; after load(null, pw), both stay null and the size is 0.
		if( key == null && encKey == null )
		{
			return 0;	
		} else {
			return 1;
		}
	}

	/**
	 * True for any alias, known or not.
	 */
	public boolean engineIsKeyEntry(String alias)
	{
		return true;
	}

	public boolean engineIsCertificateEntry(String alias)
	{
		return false;
	}

	public String engineGetCertificateAlias(Certificate c)
	{
		return null;
	}

	public void engineStore(OutputStream stream, char[] password) 
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		// A non-null password here overrides the one from load or setKeyEntry before the key is
		// written.
		if( password != null )
		{
			pkcs8.setPassword(new String(password));
		}
		
		pkcs8.output(stream);
	}

	public void engineLoad(InputStream stream, char[] password)
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		// KeyStore.load(null, ...) is the usual way to start an empty store; returning here leaves
		// nothing loaded.
		if( stream == null )
		{
			return;
		}
		
		// The encrypted key is kept as read, so the store knows it holds one.
		encKey = stream.readAllBytes();
		pkcs8.input(new ByteArrayInputStream(encKey));
		if( password != null )
		{
			pkcs8.setPassword(new String(password));
		}
	}
}
