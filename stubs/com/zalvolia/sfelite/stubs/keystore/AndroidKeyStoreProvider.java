// Stand-in for the Android Keystore on the JVM host: a provider named "AndroidKeyStore" that keeps
// its keys in memory. The keys are plain AES keys, so the JDK's own ciphers do the crypto.
package com.zalvolia.sfelite.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Offers KeyStore "AndroidKeyStore" and KeyGenerator "AES" (initialised with a
 * KeyGenParameterSpec). Generated keys are stored under the spec's alias and live as long as the
 * provider.
 */
public class AndroidKeyStoreProvider extends Provider {

	public static final String NAME = "AndroidKeyStore";

	private final Map<String, SecretKey> keys = new ConcurrentHashMap<String, SecretKey>();

	private AndroidKeyStoreProvider() {
		super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
		putService(new Service(this, "KeyStore", NAME, KeyStoreImpl.class.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) {
				return new KeyStoreImpl(keys);
			}
		});
		putService(new Service(this, "KeyGenerator", "AES", KeyGeneratorImpl.class.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) {
				return new KeyGeneratorImpl(keys);
			}
		});
	}

	/**
	 * Adds the provider once, last in the list as on Android, so only callers that name it get its
	 * services. A provider of the same name whose class came from another class loader (an earlier
	 * Robolectric sandbox) is replaced.
	 */
	public static synchronized void install() {
		Provider installed = Security.getProvider(NAME);
		if(installed instanceof AndroidKeyStoreProvider) {
			return;
		}
		if(installed != null) {
			Security.removeProvider(NAME);
		}
		Security.addProvider(new AndroidKeyStoreProvider());
	}

	static class KeyGeneratorImpl extends KeyGeneratorSpi {

		private final Map<String, SecretKey> keys;

		private KeyGenParameterSpec spec;

		private SecureRandom random;

		KeyGeneratorImpl(Map<String, SecretKey> keys) {
			this.keys = keys;
		}

		@Override
		protected void engineInit(java.security.spec.AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if(!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("Needs a KeyGenParameterSpec");
			}
			this.spec = (KeyGenParameterSpec) params;
			this.random = random;
		}

		@Override
		protected void engineInit(SecureRandom random) {
			throw new IllegalStateException("Cannot initialize without a KeyGenParameterSpec parameter");
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			throw new IllegalStateException("Cannot initialize without a KeyGenParameterSpec parameter");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			if(spec == null) {
				throw new IllegalStateException("Not initialized");
			}
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
				// Only the key size and alias are read from the spec. Its purposes, block modes,
				// paddings and user-authentication settings are neither kept with the key nor
				// enforced, whereas the Android Keystore refuses any use that the spec did not
				// allow.
				generator.init(spec.getKeySize(), random);
				// The key comes from SunJCE, so getEncoded returns its raw bytes. An Android
				// Keystore secret key returns null there, because its key material never leaves
				// the keystore.
				SecretKey key = generator.generateKey();
				keys.put(spec.getKeystoreAlias(), key);
				return key;
			} catch(java.security.GeneralSecurityException e) {
				throw new java.security.ProviderException(e);
			}
		}
	}

	static class KeyStoreImpl extends KeyStoreSpi {

		private final Map<String, SecretKey> keys;

		KeyStoreImpl(Map<String, SecretKey> keys) {
			this.keys = keys;
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public int engineSize() {
			return keys.size();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			// This stub returns null for every alias, whereas the Android Keystore returns the
			// time the entry was created.
			return null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
