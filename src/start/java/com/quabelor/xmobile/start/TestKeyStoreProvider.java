/*
 * Registers a key-store type named BKS that holds only secret keys in an insertion-ordered map and
 * writes them in its own binary layout. install() puts the provider first in the JVM's provider
 * list, so any later KeyStore.getInstance("BKS") resolves to Spi. Each such KeyStore gets its own
 * Spi and map, and its entries outlive it only through engineStore and engineLoad. Passwords and
 * protection parameters are accepted and ignored throughout.
 */
package com.quabelor.xmobile.start;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's "BKS" key store, which this host lacks (utils/CipherUtil stores the tokens in it): Android's accepts
 * secret-key entries without a password, the JVM's BouncyCastle does not. Keeps AES secret keys and writes them to the key-store file the app names.
 */
public final class TestKeyStoreProvider extends Provider {

    public TestKeyStoreProvider() {
        // The provider framework creates Spi reflectively from this class name, so Spi must stay a
        // public static nested class with a no-argument constructor.
        super("TestBKS", "1.0", "BKS key store as on Android");
        put("KeyStore.BKS", Spi.class.getName());
    }

    public static void install() {
        // Position 1 is the highest preference, ahead of any built-in BKS; the name check means a
        // repeated call adds nothing.
        if (Security.getProvider("TestBKS") == null) Security.insertProviderAt(new TestKeyStoreProvider(), 1);
    }

    public static final class Spi extends KeyStoreSpi {
        /**
         * Insertion order decides the order of engineAliases and of the entries in the stored
         * file.
         */
        private final Map<String, SecretKey> keys = new LinkedHashMap<>();

        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * No creation time is kept: a known alias reports the moment of the call.
         */
        @Override public Date engineGetCreationDate(String alias) { return keys.containsKey(alias) ? new Date() : null; }
        /**
         * Only secret keys fit here: any other Key fails the cast with a ClassCastException.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, (SecretKey) key); }
        /**
         * Raw key bytes are taken as an AES key; the certificate chain is ignored.
         */
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { keys.put(alias, new SecretKeySpec(key, "AES")); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public int engineSize() { return keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            // This is the password-free path: protection may be null, but entry must be a
            // SecretKeyEntry or the cast throws.
            keys.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            SecretKey key = keys.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            DataOutputStream out = new DataOutputStream(stream);
            // Layout: an int entry count, then per entry a writeUTF alias, an int byte length and
            // the key's encoded bytes; one alias "k" with a 16-byte key gives 4 + (2+1) + 4 + 16 =
            // 27 bytes.
            out.writeInt(keys.size());
            for (Map.Entry<String, SecretKey> e : keys.entrySet()) {
                out.writeUTF(e.getKey());
                byte[] encoded = e.getValue().getEncoded();
                out.writeInt(encoded.length);
                out.write(encoded);
            }
            // Flushed but not closed; the caller owns the stream.
            out.flush();
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            // Clearing first makes a load replace the contents rather than merge them; a null
            // stream, as passed when creating a new store, leaves the store empty.
            keys.clear();
            if (stream == null) return;
            DataInputStream in = new DataInputStream(stream);
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String alias = in.readUTF();
                byte[] encoded = new byte[in.readInt()];
                in.readFully(encoded);
                // The file carries no algorithm name, so every key comes back as AES; a truncated
                // stream ends in an EOFException from the Data readers.
                keys.put(alias, new SecretKeySpec(encoded, "AES"));
            }
        }
    }
}
