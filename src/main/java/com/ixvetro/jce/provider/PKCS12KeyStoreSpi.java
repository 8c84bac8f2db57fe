/*
 * Keeps key entries in memory in a table from alias to Entry, and writes them to or reads them
 * from a PFX byte stream. Entries are made only by engineSetKeyEntry and by engineLoad.
 * engineStore encodes each entry as a shrouded key bag and cert bags, encrypts the cert bags and
 * puts a MAC over the result; engineLoad undoes this in read and then rebuilds the chains. The
 * helpers at the end build the ASN.1 structures (seq, explicit, contentInfo, bag, attribute) or
 * take them apart (inner, pbe), and salt supplies random salts and key ids.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1Any;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1Set;
import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.MAC;
import com.ixvetro.crypto.PBEAlgorithmIdentifier;
import com.ixvetro.crypto.PrivateKeyPKCS8;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.utils.Utils;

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
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Key store in a PKCS#12 PFX (RFC 7292) in password integrity mode: private keys in shrouded key
 * bags under pbeWithSHAAnd3-KeyTripleDES-CBC, their certificate chains in cert bags encrypted
 * under pbeWithSHAAnd40BitRC2-CBC, and an HMAC-SHA1 MAC over the whole. A key is joined to the
 * first certificate of its chain by its localKeyId (or else its friendlyName, which is the alias);
 * the rest of the chain is found by issuer name. Trusted certificate entries and secret keys are
 * not held: such bags are skipped on load.
 */
public class PKCS12KeyStoreSpi extends KeyStoreSpi
{
	/**
	 * Object identifiers written into the PFX; read compares parsed elements with them through
	 * equals.
	 */
	private static final ASN1ObjectID data = new ASN1ObjectID("1.2.840.113549.1.7.1");
	private static final ASN1ObjectID encryptedData = new ASN1ObjectID("1.2.840.113549.1.7.6");
	private static final ASN1ObjectID shroudedKeyBag = new ASN1ObjectID("1.2.840.113549.1.12.10.1.2");
	private static final ASN1ObjectID certBag = new ASN1ObjectID("1.2.840.113549.1.12.10.1.3");
	private static final ASN1ObjectID x509Certificate = new ASN1ObjectID("1.2.840.113549.1.9.22.1");
	private static final ASN1ObjectID friendlyName = new ASN1ObjectID("1.2.840.113549.1.9.20");
	private static final ASN1ObjectID localKeyId = new ASN1ObjectID("1.2.840.113549.1.9.21");

	// iteration count of the salts written here for the certificates and the MAC
	private static final int ITERATIONS = 10000;

	/**
	 * One key entry: the key kept as an EncryptedPrivateKeyInfo, its chain and the key id that
	 * joins the two in the PFX. Any id unique in the store will do; the JDK uses a time stamp.
	 */
	private static class Entry
	{
		/**
		 * key stays encrypted under the entry's own password until engineGetKey; chain is null for
		 * a loaded key whose certificate was not found; keyId is the localKeyId written beside the
		 * key and its first certificate.
		 */
		PrivateKeyPKCS8 key;
		Certificate[] chain;
		byte[] keyId;
		Date date = new Date();
	}

	/**
	 * From alias to Entry, replaced as a whole by engineLoad; Hashtable rejects a null alias with
	 * a NullPointerException.
	 */
	private Hashtable entries = new Hashtable();

	public Key engineGetKey(String alias, char[] password)
		throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		// An unknown alias gives null rather than an exception.
		Entry e = (Entry) entries.get(alias);
		if( e == null )
			return null;
		if( password == null )
			throw new UnrecoverableKeyException("A password is needed to recover the key");
		// The stored key is decrypted with the given password and translated to a JCE private key.
		return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(e.key.getKey(new String(password)));
	}

	public Certificate[] engineGetCertificateChain(String alias)
	{
		Entry e = (Entry) entries.get(alias);
		// A clone, so callers cannot change the stored array; the certificates in it are shared.
		return (e == null || e.chain == null) ? null : e.chain.clone();
	}

	public Certificate engineGetCertificate(String alias)
	{
		Entry e = (Entry) entries.get(alias);
		// The first certificate of the chain, the one joined to the key.
		return (e == null || e.chain == null) ? null : e.chain[0];
	}

	/**
	 * A PFX keeps no dates: this is when the entry was set or loaded.
	 */
	public Date engineGetCreationDate(String alias)
	{
		Entry e = (Entry) entries.get(alias);
		// Cloned because Date is mutable.
		return (e == null) ? null : (Date) e.date.clone();
	}

	/**
	 * The key is kept under its own password; the store password only guards the certificates
	 * and the MAC.
	 */
	public void engineSetKeyEntry(String alias, Key key,
		char[] password, Certificate[] chain) throws KeyStoreException
	{
		if( !(key instanceof PrivateKey) )
			throw new KeyStoreException("The key is not a private key");
		// These checks come before anything is built, so a refused call leaves any entry already
		// under the alias untouched.
		if( chain == null || chain.length == 0 || password == null )
			throw new KeyStoreException("A private key needs a password and a certificate chain");
		for( int i = 0; i < chain.length; i++ )
			if( !(chain[i] instanceof X509Certificate) )
				throw new KeyStoreException("Only X.509 certificates are supported");
		Entry e = new Entry();
		e.key = new PrivateKeyPKCS8();
		e.keyId = salt();
		try {
			// Translation failures are runtime exceptions; they become the KeyStoreException this
			// method declares.
			e.key.setPrivateKey(IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey) key));
		} catch( RuntimeException x ) {
			throw new KeyStoreException("Cannot protect the key: " + x.getMessage());
		}
		e.key.setPassword(new String(password));
		e.chain = chain.clone();
		// An entry already under the same alias is replaced.
		entries.put(alias, e);
	}

	public void engineSetKeyEntry(String alias, byte[] key,
		Certificate[] chain) throws KeyStoreException
	{
		throw new KeyStoreException("This method is not supported");
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException
	{
		// Removing an alias that is absent does nothing.
		entries.remove(alias);
	}

	public void engineSetCertificateEntry(String alias, Certificate c)
		throws KeyStoreException
	{
		throw new KeyStoreException("Operation not supported");
	}

	public Enumeration engineAliases()
	{
		return entries.keys();
	}

	public boolean engineContainsAlias(String alias)
	{
		return entries.containsKey(alias);
	}

	public int engineSize()
	{
		return entries.size();
	}

	public boolean engineIsKeyEntry(String alias)
	{
		// Every entry here is a key entry, so this only tests presence, and
		// engineIsCertificateEntry is always false.
		return entries.containsKey(alias);
	}

	public boolean engineIsCertificateEntry(String alias)
	{
		return false;
	}

	public String engineGetCertificateAlias(Certificate c)
	{
		// A linear scan in the table's order; only the first certificate of each chain is
		// compared, and the first alias found wins.
		for( Enumeration en = entries.keys(); en.hasMoreElements(); )
		{
			String alias = (String) en.nextElement();
			Entry e = (Entry) entries.get(alias);
			if( e.chain != null && e.chain[0].equals(c) )
				return alias;
		}
		return null;
	}

	public void engineStore(OutputStream stream, char[] password)
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		if( password == null )
			throw new IOException("A password is needed to store a PKCS12 key store");

		// keys collects one shrouded key bag per entry; certs collects every certificate of every
		// chain, to be encrypted as one block.
		ASN1Sequence keys = new ASN1Sequence();
		ASN1Sequence certs = new ASN1Sequence();
		for( Enumeration en = entries.keys(); en.hasMoreElements(); )
		{
			String alias = (String) en.nextElement();
			Entry e = (Entry) entries.get(alias);
			// The key bag holds the key as stored, already encrypted under its own password.
			keys.addElement(bag(shroudedKeyBag, e.key.toASN1Sequence(), alias, e.keyId));
			for( int i = 0; e.chain != null && i < e.chain.length; i++ )
			{
				ASN1Sequence cb = seq(new ASN1Object[] { x509Certificate,
					explicit(new ASN1OctetString(e.chain[i].getEncoded())) });
				// Only the first certificate carries the name and key id that join it to the key.
				certs.addElement(i == 0 ? bag(certBag, cb, alias, e.keyId) : bag(certBag, cb, null, null));
			}
		}

		String pw = new String(password);
		ASN1Sequence authSafe = new ASN1Sequence();
		// The key safe is written as plain data because each key bag inside it is already
		// encrypted.
		authSafe.addElement(contentInfo(data, new ASN1OctetString(Utils.toBytes(keys))));
		try {
			// A fresh random salt on every store; the same store password encrypts the
			// certificates here and keys the MAC below.
			PBEAlgorithmIdentifier alg = PBEAlgorithmIdentifier.getInstance(
				PBEAlgorithmIdentifier.pbeWithSHAAnd40BitRC2_CBC.getOID(), salt(), ITERATIONS);
			// EncryptedData ::= SEQUENCE { version 0, SEQUENCE { data, alg, [0] IMPLICIT octets } }
			ASN1Sequence eci = seq(new ASN1Object[] { data, alg,
				new ASN1Any(0x80, Cipher.getInstance(alg, pw).encrypt(Utils.toBytes(certs))) });
			authSafe.addElement(contentInfo(encryptedData,
				seq(new ASN1Object[] { new ASN1Integer(0), eci })));
		} catch( Exception x ) {
			throw new IOException("Cannot encrypt the certificates: " + x.getMessage());
		}
		// The MAC covers these exact DER bytes, which are also written unchanged as the octets of
		// the outer content.
		byte[] content = Utils.toBytes(authSafe);

		// MacData ::= SEQUENCE { DigestInfo, macSalt, iterations }
		byte[] macSalt = salt();
		ASN1Sequence macData = seq(new ASN1Object[] {
			seq(new ASN1Object[] { AlgID.sha_1,
				new ASN1OctetString(mac(content, macSalt, ITERATIONS, pw)) }),
			new ASN1OctetString(macSalt), new ASN1Integer(ITERATIONS) });
		// Version 3, then the authSafe as data, then the MacData; read looks for them at these
		// same positions.
		seq(new ASN1Object[] { new ASN1Integer(3),
			contentInfo(data, new ASN1OctetString(content)), macData }).output(stream);
		stream.flush();
	}

	/**
	 * A wrong password fails the MAC (or the decryption of the certificates): an IOException with
	 * an UnrecoverableKeyException cause. A null password skips the MAC and encrypted contents.
	 */
	public void engineLoad(InputStream stream, char[] password)
		throws IOException, NoSuchAlgorithmException, CertificateException
	{
		// Filled apart from entries so that the current entries survive a load that fails; a null
		// stream gives an empty store.
		Hashtable loaded = new Hashtable();
		try {
			if( stream != null )
				read(new ASN1Sequence(stream), password, loaded);
		} catch( RuntimeException x ) {
			// a cast or an index that fails: the structure is not what it should be
			throw new IOException("Malformed PKCS12 data: " + x);
		}
		entries = loaded;
	}

	private void read(ASN1Sequence pfx, char[] password, Hashtable loaded)
		throws IOException, CertificateException
	{
		// Element 0 is the version, element 1 the authSafe ContentInfo and element 2, when
		// present, the MacData.
		ASN1Sequence authSafe = (ASN1Sequence) pfx.elementAt(1);
		if( !((ASN1Integer) pfx.elementAt(0)).equals(3) || !data.equals(authSafe.elementAt(0)) )
			throw new IOException("Not a version 3 PFX in password integrity mode");
		byte[] content = ((ASN1OctetString) inner(authSafe.elementAt(1))).getValue();
		String pw = (password == null) ? null : new String(password);

		if( pw != null && pfx.size() > 2 )
		{
			ASN1Sequence macData = (ASN1Sequence) pfx.elementAt(2);
			ASN1Sequence digestInfo = (ASN1Sequence) macData.elementAt(0);
			if( !AlgID.sha_1.getOID().equals(((ASN1Sequence) digestInfo.elementAt(0)).elementAt(0)) )
				throw new IOException("Only a SHA-1 integrity MAC is supported");
			// A MacData without its iterations field means a count of 1.
			int iterations = (macData.size() > 2) ?
				((ASN1Integer) macData.elementAt(2)).getValue().intValue() : 1;
			// The MAC is recomputed from the received content, salt and count under the given
			// password and compared with the stored digest.
			if( !java.security.MessageDigest.isEqual(((ASN1OctetString) digestInfo.elementAt(1))
				.getValue(), mac(content, ((ASN1OctetString) macData.elementAt(1)).getValue(),
				iterations, pw)) )
				throw (IOException) new IOException("Keystore password was incorrect")
					.initCause(new UnrecoverableKeyException("Password verification failed"));
		}

		// Gather the bags: keys and certificates, each as { friendlyName, localKeyId, value }.
		Vector keys = new Vector();
		Vector certs = new Vector();
		IxvetroX509CertificateFactorySpi factory = new IxvetroX509CertificateFactorySpi();
		// The authSafe content is a sequence of ContentInfos, each holding one SafeContents.
		ASN1Sequence safes = (ASN1Sequence) ASN1Utils.inputASN1Object(content);
		for( int i = 0; i < safes.size(); i++ )
		{
			ASN1Sequence ci = (ASN1Sequence) safes.elementAt(i);
			byte[] safe;
			// Plain data safes are read directly, encryptedData safes are skipped when there is no
			// password, and any other content type stops the load.
			if( data.equals(ci.elementAt(0)) )
				safe = ((ASN1OctetString) inner(ci.elementAt(1))).getValue();
			else if( !encryptedData.equals(ci.elementAt(0)) )
				throw new IOException("Unsupported safe contents type " + ci.elementAt(0));
			else if( pw == null )
				continue;
			else {
				// Inside the [0] is EncryptedData { version, EncryptedContentInfo }; elements 1
				// and 2 of the latter are the algorithm and the [0] IMPLICIT encrypted octets.
				ASN1Sequence eci = (ASN1Sequence) ((ASN1Sequence) inner(ci.elementAt(1))).elementAt(1);
				try {
					// The scheme, salt and iteration count are taken from the file rather than
					// assumed.
					safe = Cipher.getInstance(pbe(eci.elementAt(1)), pw)
						.decrypt(((ASN1Any) eci.elementAt(2)).getContent());
				} catch( AlgorithmIdentifierException x ) {
					throw new IOException("Unsupported encryption: " + x.getMessage());
				} catch( CipherException x ) {
					throw (IOException) new IOException("Keystore password was incorrect")
						.initCause(new UnrecoverableKeyException("Cannot decrypt the safe contents"));
				}
			}

			ASN1Sequence bags = (ASN1Sequence) ASN1Utils.inputASN1Object(safe);
			for( int j = 0; j < bags.size(); j++ )
			{
				ASN1Sequence bag = (ASN1Sequence) bags.elementAt(j);
				// item is { friendlyName, localKeyId, value }; an attribute that is absent stays
				// null.
				Object[] item = new Object[3];
				// Attributes are optional, hence the size check; only the first value of each
				// attribute is read, and other attributes are ignored.
				for( int k = 0; bag.size() > 2 && k < ((ASN1Set) bag.elementAt(2)).size(); k++ )
				{
					ASN1Sequence attr = (ASN1Sequence) ((ASN1Set) bag.elementAt(2)).elementAt(k);
					ASN1Object value = ((ASN1Set) attr.elementAt(1)).elementAt(0);
					if( friendlyName.equals(attr.elementAt(0)) )
						item[0] = ((ASN1String) value).getValue();
					else if( localKeyId.equals(attr.elementAt(0)) )
						item[1] = ((ASN1OctetString) value).getValue();
				}
				ASN1Object value = inner(bag.elementAt(1));
				if( shroudedKeyBag.equals(bag.elementAt(0)) )
				{
					PrivateKeyPKCS8 key = new PrivateKeyPKCS8();
					// The key is parsed but not decrypted; it stays under its own password.
					key.input(Utils.toStream(value));
					item[2] = key;
					keys.addElement(item);
				} else if( certBag.equals(bag.elementAt(0))
					&& x509Certificate.equals(((ASN1Sequence) value).elementAt(0)) ) {
					item[2] = factory.engineGenerateCertificate(new ByteArrayInputStream(
						((ASN1OctetString) inner(((ASN1Sequence) value).elementAt(1))).getValue()));
					certs.addElement(item);
				}
			}
		}

		// Join each key to its certificate, then follow the issuers up the chain.
		for( int i = 0; i < keys.size(); i++ )
		{
			Object[] key = (Object[]) keys.elementAt(i);
			Entry e = new Entry();
			e.key = (PrivateKeyPKCS8) key[2];
			// A key without a localKeyId gets a fresh random id, so a later engineStore has one to
			// write.
			e.keyId = (key[1] != null) ? (byte[]) key[1] : salt();
			// The scan starts again after each certificate found: the key's, then its issuer's.
			Vector chain = new Vector();
			for( int j = 0; j < certs.size(); j++ )
			{
				Object[] cert = (Object[]) certs.elementAt(j);
				X509Certificate c = (X509Certificate) cert[2];
				// The first certificate matches by localKeyId when the key has one, else by
				// friendlyName; each later one must not be in the chain yet and must have as
				// subject the issuer of the last certificate added.
				if( chain.isEmpty() ? ((key[1] != null) ? Utils.areEqual((byte[]) key[1],
					(byte[]) cert[1]) : (key[0] != null && key[0].equals(cert[0])))
					: (!chain.contains(c) && c.getSubjectX500Principal().equals(
						((X509Certificate) chain.lastElement()).getIssuerX500Principal())) )
				{
					chain.addElement(c);
					// Restarts the scan at 0 after the loop's increment. Say the leaf is at j=3,
					// its issuer at j=0 and a self-signed root at j=5: the root matches its own
					// issuer, but it is already in the chain, so the scan ends.
					j = -1;
				}
			}
			// When no certificate matched, the chain stays null.
			if( chain.size() > 0 )
			{
				e.chain = new Certificate[chain.size()];
				chain.copyInto(e.chain);
			}
			// A key without a friendlyName is named "key" plus its index; a later key with the
			// same name replaces an earlier one.
			loaded.put((key[0] != null) ? (String) key[0] : "key" + i, e);
		}
	}

	/**
	 * The element inside an EXPLICIT [0].
	 */
	private static ASN1Object inner(ASN1Object o) throws IOException
	{
		// 0xA0 is the identifier octet of a constructed context-specific [0]; any other tag stops
		// the load.
		if( ((ASN1Any) o).getIdentifier() != 0xA0 )
			throw new IOException("Expected [0], got identifier " + ((ASN1Any) o).getIdentifier());
		return ASN1Utils.inputASN1Object(((ASN1Any) o).getContent());
	}

	private static PBEAlgorithmIdentifier pbe(ASN1Object o) throws AlgorithmIdentifierException
	{
		ASN1Sequence s = (ASN1Sequence) o;
		// The parameters are passed on in encoded form, as read from the file.
		return new PBEAlgorithmIdentifier((ASN1ObjectID) s.elementAt(0), Utils.toBytes(s.elementAt(1)), 0);
	}

	private static byte[] mac(byte[] content, byte[] salt, int iterations, String password)
		throws IOException
	{
		try {
			// The MAC key is derived from the password, salt and count, and the HMAC then runs
			// over the whole content.
			MAC mac = MAC.getInstance(AlgID.hmacSHA, new SymmetricKey(
				PBEAlgorithmIdentifier.deriveMacKey(password, salt, iterations)));
			mac.update(content, 0, content.length);
			return mac.computeMAC();
		} catch( AlgorithmIdentifierException x ) {
			throw new IOException(x.getMessage());
		}
	}

	private static byte[] salt()
	{
		// Twenty random bytes from the default source, used for salts and for new key ids.
		return RandomBitsSource.getDefault().randomBytes(new byte[20]);
	}

	private static ASN1Sequence seq(ASN1Object[] elements)
	{
		ASN1Sequence seq = new ASN1Sequence();
		for( int i = 0; i < elements.length; i++ )
			seq.addElement(elements[i]);
		return seq;
	}

	private static ASN1Any explicit(ASN1Object inner)
	{
		// The encoding of the inner object becomes the content of a [0] EXPLICIT wrapper.
		return new ASN1Any(0xA0, Utils.toBytes(inner));
	}

	private static ASN1Sequence contentInfo(ASN1ObjectID type, ASN1Object content)
	{
		// ContentInfo ::= SEQUENCE { contentType, [0] EXPLICIT content }.
		return seq(new ASN1Object[] { type, explicit(content) });
	}

	/**
	 * SafeBag ::= SEQUENCE { bagId, [0] EXPLICIT bagValue, bagAttributes }; the friendlyName
	 * and localKeyId attributes are written when a name is given.
	 */
	private static ASN1Sequence bag(ASN1ObjectID type, ASN1Object value, String name, byte[] keyId)
	{
		ASN1Sequence bag = seq(new ASN1Object[] { type, explicit(value) });
		// With no name no attribute set is added, so such bags have only two elements, which read
		// allows for.
		if( name != null )
		{
			ASN1Set attrs = new ASN1Set();
			attrs.addElement(attribute(friendlyName, new ASN1String(30, name)));
			attrs.addElement(attribute(localKeyId, new ASN1OctetString(keyId)));
			bag.addElement(attrs);
		}
		return bag;
	}

	private static ASN1Sequence attribute(ASN1ObjectID type, ASN1Object value)
	{
		// Each attribute holds a SET with exactly one value.
		ASN1Set values = new ASN1Set();
		values.addElement(value);
		return seq(new ASN1Object[] { type, values });
	}
}
