/*
 * Registers a fixed table of standard JCA service names, each mapped to the fully qualified name
 * of an implementation class in this package, plus alias entries that point extra names at those
 * services. The constructor passes the name, version and info to Provider and then fills the whole
 * table through initialize, so every entry exists before the instance can be added to Security.
 * The framework reads the table only when getInstance is called, loading and instantiating the
 * named class at that point, so no implementation class is touched during construction.
 */
package com.ixvetro.jce.provider;

import java.security.Provider;

/**
 * Provider mapping standard JCA service names to the classes below; it must be added with
 * Security.addProvider or insertProviderAt before getInstance(..., "Ixvetro") can find it.
 */
public final class Ixvetro extends Provider
{
	/**
	 * Also the name by which Security.getProvider finds this provider once it has been added.
	 */
	public static final String PROVIDER_NAME = "Ixvetro";
	/**
	 * Passed to Provider as its version number; nothing else in this class reads it.
	 */
	public static final double VERSION = 1.2;
	public static final String INFO = "Ixvetro JCE Provider";
	
	public Ixvetro()
	{
		// The name given here is what getInstance(algorithm, "Ixvetro") matches against.
		super(PROVIDER_NAME, VERSION, INFO);
	
		// Runs right after super, so the table is complete when construction returns; nothing is
		// registered later.
		initialize();
	}
	
	/**
	 * Each put stores a "Type.Algorithm" key whose value is a class name, and each
	 * "Alg.Alias.Type.Name" key names the algorithm it stands for within the same type. Class
	 * names are only strings here, so a misspelt or absent class goes unnoticed until getInstance
	 * tries to load it and fails with NoSuchAlgorithmException.
	 */
	private void initialize()
	{
		// KeyStore.getInstance("PKCS8", "Ixvetro") yields PKCS8KeyStoreSpi, defined below, which
		// holds at most one private key.
		put("KeyStore.PKCS8", "com.ixvetro.jce.provider.PKCS8KeyStoreSpi");
		put("KeyStore.PKCS12", "com.ixvetro.jce.provider.PKCS12KeyStoreSpi");
		put("CertificateFactory.X.509", 
			"com.ixvetro.jce.provider.IxvetroX509CertificateFactorySpi");
		// HmacMD5 and HmacSHA1 also appear under SecretKeyFactory and KeyGenerator below; each
		// type is a separate namespace, so each needs its own entry.
		put("Mac.HmacMD5", "com.ixvetro.jce.provider.HmacMD5Spi");
		put("Mac.HmacSHA1", "com.ixvetro.jce.provider.HmacSHA1Spi");
		put("MessageDigest.MD2", "com.ixvetro.jce.provider.MD2Spi");
		put("MessageDigest.MD5", "com.ixvetro.jce.provider.MD5Spi");
		put("MessageDigest.SHA", "com.ixvetro.jce.provider.SHASpi");
		// Aliases resolve within the MessageDigest type: getInstance("SHA-1") or
		// getInstance("SHA1") looks up "SHA" and so gets SHASpi. The alias value must match a
		// registered algorithm name, not a class name.
		put("Alg.Alias.MessageDigest.SHA-1", "SHA");
		put("Alg.Alias.MessageDigest.SHA1", "SHA");
		put("MessageDigest.SHA-256", "com.ixvetro.jce.provider.SHA256Spi");
		put("MessageDigest.SHA-384", "com.ixvetro.jce.provider.SHA384Spi");
		put("MessageDigest.SHA-512", "com.ixvetro.jce.provider.SHA512Spi");
		// The same IxvetroSecretKeyFactorySpi class is registered for all eight of these names,
		// and the table passes it nothing that says which name was requested.
		put("SecretKeyFactory.AES",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.Blowfish",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.DES",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.DESede",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.RC2",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.RC4",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.HmacMD5",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		put("SecretKeyFactory.HmacSHA1",
			"com.ixvetro.jce.provider.IxvetroSecretKeyFactorySpi");
		// Each PBE secret-key factory name gets its own class, unlike the matching Cipher entries
		// below, where one class covers several names.
		put("SecretKeyFactory.PBEWithMD2AndDES",
			"com.ixvetro.jce.provider.PBEWithMD2AndDESSpi");
		put("SecretKeyFactory.PBEWithMD2AndRC2",
			"com.ixvetro.jce.provider.PBEWithMD2AndRC2Spi");
		put("SecretKeyFactory.PBEWithMD5AndDES",
			"com.ixvetro.jce.provider.PBEWithMD5AndDESSpi");
		put("SecretKeyFactory.PBEWithMD5AndRC2",
			"com.ixvetro.jce.provider.PBEWithMD5AndRC2Spi");
		put("SecretKeyFactory.PBEWithSHA1AndDES",
			"com.ixvetro.jce.provider.PBEWithSHA1AndDESSpi");
		put("SecretKeyFactory.PBEWithSHA1AndRC2",
			"com.ixvetro.jce.provider.PBEWithSHA1AndRC2Spi");
		// The registered names say "SHA" while the class names say SHA1; only the key string is
		// what callers pass to getInstance.
		put("SecretKeyFactory.PBEWithSHAAnd3-KeyTripleDES-CBC",
			"com.ixvetro.jce.provider.PBEWithSHA1AndDES3edeCBCSpi");
		put("SecretKeyFactory.PBEWithSHAAnd2-KeyTripleDES-CBC",
			"com.ixvetro.jce.provider.PBEWithSHA1AndDES2edeCBCSpi");
		put("SecretKeyFactory.PBEWithSHAAnd128BitRC4",
			"com.ixvetro.jce.provider.PBEWithSHA1AndRC4128Spi");
		put("SecretKeyFactory.PBEWithSHAAnd40BitRC4",
			"com.ixvetro.jce.provider.PBEWithSHA1AndRC440Spi");
		put("SecretKeyFactory.PBEWithSHAAnd128BitRC2-CBC",
			"com.ixvetro.jce.provider.PBEWithSHA1AndRC2128CBCSpi");
		put("SecretKeyFactory.PBEWithSHAAnd40BitRC2-CBC",
			"com.ixvetro.jce.provider.PBEWithSHA1AndRC240CBCSpi");
		//------------------------------ KeyFactory --------------------------
		put("KeyFactory.DSA",
			"com.ixvetro.jce.provider.IxvetroKeyFactorySpi");
		// Both dotted identifiers are made aliases of DSA, so a KeyFactory requested by either
		// string resolves to the DSA entry and its IxvetroKeyFactorySpi.
		put("Alg.Alias.KeyFactory.1.3.14.3.2.12", "DSA");
		put("Alg.Alias.KeyFactory.1.2.840.10040.4.1", "DSA");
		// DSA, RSA and DiffieHellman share one KeyFactory class, as the secret-key factories above
		// share theirs.
		put("KeyFactory.RSA",
			"com.ixvetro.jce.provider.IxvetroKeyFactorySpi");
		put("KeyFactory.DiffieHellman",
			"com.ixvetro.jce.provider.IxvetroKeyFactorySpi");
		put("Alg.Alias.KeyFactory.DH", "DiffieHellman");
		//------------------------- KeyGenerator -----------------------------
		put("KeyGenerator.AES",
			"com.ixvetro.jce.provider.AESKeyGeneratorSpi");
		put("KeyGenerator.Blowfish",
			"com.ixvetro.jce.provider.BlowfishKeyGeneratorSpi");
		put("KeyGenerator.DES",
			"com.ixvetro.jce.provider.DESKeyGeneratorSpi");
		put("KeyGenerator.DESede",
			"com.ixvetro.jce.provider.DESedeKeyGeneratorSpi");
		// Lets KeyGenerator.getInstance("TripleDES") return DESedeKeyGeneratorSpi; the Cipher type
		// gets its own TripleDES alias further down because aliases don't cross types.
		put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
		put("KeyGenerator.RC2",
			"com.ixvetro.jce.provider.RC2KeyGeneratorSpi");
		put("KeyGenerator.RC4",
			"com.ixvetro.jce.provider.RC4KeyGeneratorSpi");
		put("KeyGenerator.HmacMD5",
			"com.ixvetro.jce.provider.HmacMD5SecretKeyGeneratorSpi");
		put("KeyGenerator.HmacSHA1",
			"com.ixvetro.jce.provider.HmacSHA1SecretKeyGeneratorSpi");
		//--------------------------- KeyPairGenerator -----------------------
		put("KeyPairGenerator.RSA",
			"com.ixvetro.jce.provider.RSAKeyPairGeneratorSpi");
		// These aliases come before the KeyPairGenerator.DSA entry they point to; order within
		// initialize doesn't matter, because aliases are resolved when a lookup happens, not when
		// put runs.
		put("Alg.Alias.KeyPairGenerator.OID.1.2.840.10040.4.1", "DSA");
		put("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1", "DSA");
		put("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12", "DSA");
		put("KeyPairGenerator.DSA",
			"com.ixvetro.jce.provider.DSAKeyPairGeneratorSpi");
		put("KeyPairGenerator.DiffieHellman",
			"com.ixvetro.jce.provider.DHKeyPairGeneratorSpi");
		put("Alg.Alias.KeyPairGenerator.DH", "DiffieHellman");
		//---------------------------- AlgorithmParameters -------------------
		put("AlgorithmParameters.AES",
			"com.ixvetro.jce.provider.AESAlgorithmParametersSpi");
		// The cipher asks for its parameters by the name of its identifier, which for AES names
		// the key length.
		put("Alg.Alias.AlgorithmParameters.AES128", "AES");
		put("Alg.Alias.AlgorithmParameters.AES192", "AES");
		put("Alg.Alias.AlgorithmParameters.AES256", "AES");
		put("AlgorithmParameters.Blowfish",
			"com.ixvetro.jce.provider.BlowfishAlgorithmParametersSpi");
		put("AlgorithmParameters.DES",
			"com.ixvetro.jce.provider.DESAlgorithmParametersSpi");
		put("AlgorithmParameters.DESede",
			"com.ixvetro.jce.provider.DESedeAlgorithmParametersSpi");
		put("AlgorithmParameters.RC2",
			"com.ixvetro.jce.provider.RC2AlgorithmParametersSpi");
		put("AlgorithmParameters.DSA",
			"com.ixvetro.jce.provider.DSAAlgorithmParametersSpi");
		put("Alg.Alias.AlgorithmParameters.OID.1.2.840.10040.4.1", "DSA");
		put("Alg.Alias.AlgorithmParameters.1.2.840.10040.4.1", "DSA");
		put("Alg.Alias.AlgorithmParameters.1.3.14.3.2.12", "DSA");
		put("AlgorithmParameters.DiffieHellman",
			"com.ixvetro.jce.provider.DHAlgorithmParametersSpi");
		put("Alg.Alias.AlgorithmParameters.DH", "DiffieHellman");
		//------------------------ AlgorithmParameterGenerator ---------------
		put("AlgorithmParameterGenerator.DSA",
			"com.ixvetro.jce.provider.DSAAlgorithmParameterGeneratorSpi");
		put("Alg.Alias.AlgorithmParameterGenerator.OID.1.2.840.10040.4.1",
			"DSA");
		put("Alg.Alias.AlgorithmParameterGenerator.1.2.840.10040.4.1", "DSA");
		put("Alg.Alias.AlgorithmParameterGenerator.1.3.14.3.2.12", "DSA");
		put("AlgorithmParameterGenerator.DiffieHellman",
			"com.ixvetro.jce.provider.DHAlgorithmParameterGeneratorSpi");
		put("Alg.Alias.AlgorithmParameterGenerator.DH", "DiffieHellman");
		//------------------------------- Signature --------------------------
		put("Signature.SHA1withRSA",
			"com.ixvetro.jce.provider.RSAwithSHASpi");
		// Signature.getInstance("RSA") resolves through this alias to RSAwithSHASpi, while
		// Cipher.getInstance("RSA") uses the separate Cipher.RSA entry and gets RSACipherSpi.
		put("Alg.Alias.Signature.RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.SHA/RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.SHA-1/RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.SHA1/RSA", "SHA1withRSA");
		put("Alg.Alias.Signature.SHAwithRSA", "SHA1withRSA");
		put("Alg.Alias.Signature.RSAWithSHA1", "SHA1withRSA");
		put("Alg.Alias.Signature.RSAWithSHA", "SHA1withRSA");
		put("Signature.MD5withRSA",
			"com.ixvetro.jce.provider.RSAwithMD5Spi");
		put("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");
		put("Alg.Alias.Signature.RSA/MD5", "MD5withRSA");
		put("Alg.Alias.Signature.RSAWithMD5", "MD5withRSA");
		put("Signature.MD2withRSA",
			"com.ixvetro.jce.provider.RSAwithMD2Spi");
		put("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");
		put("Alg.Alias.Signature.RSA/MD2", "MD2withRSA");
		put("Alg.Alias.Signature.RSAWithMD2", "MD2withRSA");
		put("Signature.SHA1withDSA",
			"com.ixvetro.jce.provider.DSASignatureSpi");
		// As with RSA, a bare "DSA" signature request means SHA-1 with DSA; each spelling in this
		// block is its own alias entry.
		put("Alg.Alias.Signature.DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA-1/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA1/DSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHAwithDSA", "SHA1withDSA");
		put("Alg.Alias.Signature.SHA-1withDSA", "SHA1withDSA");
		put("Alg.Alias.Signature.DSAWithSHA1", "SHA1withDSA");
		put("Alg.Alias.Signature.DSAWithSHA", "SHA1withDSA");
		//------------------------------ SecureRandom ------------------------
		put("SecureRandom.MD5PRNG",
			"com.ixvetro.jce.provider.MD5SecureRandomSpi");
		// None of the three random generators has an alias, so each is found only by the exact
		// name registered here.
		put("SecureRandom.SHA1PRNG",
			"com.ixvetro.jce.provider.SHA1SecureRandomSpi");
		put("SecureRandom.DSAPRNG",
			"com.ixvetro.jce.provider.DSASecureRandomSpi");
		//---------------------------- KeyAgreement --------------------------
		put("KeyAgreement.DiffieHellman",
			"com.ixvetro.jce.provider.DHKeyAgreementSpi");
		put("Alg.Alias.KeyAgreement.DH", "DiffieHellman");
		//------------------------------ Cipher ------------------------------
		put("Cipher.AES",
			"com.ixvetro.jce.provider.AESSpi");
		put("Cipher.Blowfish",
			"com.ixvetro.jce.provider.BlowfishSpi");
		put("Cipher.DES",
			"com.ixvetro.jce.provider.DESSpi");
		put("Cipher.DESede",
			"com.ixvetro.jce.provider.DESedeSpi");
		// Mirrors the KeyGenerator alias, so Cipher.getInstance("TripleDES") returns DESedeSpi.
		put("Alg.Alias.Cipher.TripleDES", "DESede");
		put("Cipher.RC2",
			"com.ixvetro.jce.provider.RC2Spi");
		put("Cipher.RC4",
			"com.ixvetro.jce.provider.RC4Spi");
		// PBEDESSpi is registered for three PBE names, PBERC2Spi for five, and PBEDESedeSpi and
		// PBERC4Spi for two each, so the class name alone doesn't fix the digest or key length
		// those names spell out.
		put("Cipher.PBEWithMD2AndDES",
			"com.ixvetro.jce.provider.PBEDESSpi");
		put("Cipher.PBEWithMD2AndRC2",
			"com.ixvetro.jce.provider.PBERC2Spi");
		put("Cipher.PBEWithMD5AndDES",
			"com.ixvetro.jce.provider.PBEDESSpi");
		put("Cipher.PBEWithMD5AndRC2",
			"com.ixvetro.jce.provider.PBERC2Spi");
		put("Cipher.PBEWithSHA1AndDES",
			"com.ixvetro.jce.provider.PBEDESSpi");
		put("Cipher.PBEWithSHA1AndRC2",
			"com.ixvetro.jce.provider.PBERC2Spi");
		put("Cipher.PBEWithSHAAnd3-KeyTripleDES-CBC",
			"com.ixvetro.jce.provider.PBEDESedeSpi");
		put("Cipher.PBEWithSHAAnd2-KeyTripleDES-CBC",
			"com.ixvetro.jce.provider.PBEDESedeSpi");
		put("Cipher.PBEWithSHAAnd128BitRC4",
			"com.ixvetro.jce.provider.PBERC4Spi");
		put("Cipher.PBEWithSHAAnd40BitRC4",
			"com.ixvetro.jce.provider.PBERC4Spi");
		put("Cipher.PBEWithSHAAnd128BitRC2-CBC",
			"com.ixvetro.jce.provider.PBERC2Spi");
		put("Cipher.PBEWithSHAAnd40BitRC2-CBC",
			"com.ixvetro.jce.provider.PBERC2Spi");
		// RSA is the only public-key cipher in this table; the Signature aliases named RSA above
		// don't reach it.
		put("Cipher.RSA",
			"com.ixvetro.jce.provider.RSACipherSpi");
	}
}
