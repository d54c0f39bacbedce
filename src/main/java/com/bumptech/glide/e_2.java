package com.bumptech.glide;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import q1.AuthScheme;
import q1.AuthSchemeMap;
import q1.HttpRequestBase;
import q1.PlainHttpRequest;
import q1.SignedHttpRequest;

/**
 * The program's helpers: request factory, file reading and deleting, digests and the pinned trust
 * manager. c(n, s) stands in for the hidden-string table: it decodes nothing and returns a
 * placeholder made of this class's name, '#', the number and the text as given.
 */
public final class e_2 {
    private e_2() {
    }

    public static String c(int n, String s) {
        return "e_2#" + n + s;
    }

    /** A request of the given scheme: a plain one for HTTP, a signed one for HTTPDIGEST. */
    public static HttpRequestBase e(AuthScheme scheme) {
        switch (AuthSchemeMap.$SwitchMap$q1$AuthScheme[scheme.ordinal()]) {
            case 1:
                return new PlainHttpRequest();
            case 2:
                return new SignedHttpRequest();
            default:
                throw new IllegalArgumentException(String.valueOf(scheme));
        }
    }

    public static HttpRequestBase f(AuthScheme scheme) {
        return e(scheme);
    }

    /** Upper-case hex MD5 of the bytes. */
    public static String g(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Upper-case hex MD5 of a file's content, or null when it cannot be read. */
    public static String h(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The whole content of a file; a read failure is thrown unchecked. */
    public static byte[] j(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void b(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                b(child);
            }
        }
        file.delete();
    }

    /**
     * The system's trust manager; with pins ("sha256/" and the Base64 SHA-256 of a certificate's
     * public key), a chain is trusted only when one of its certificates matches one of them.
     */
    public static X509TrustManager i(final String[] pins) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager system = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                system = (X509TrustManager) tm;
            }
        }
        final X509TrustManager base = system;
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                base.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                base.checkServerTrusted(chain, authType);
                if (pins == null) {
                    return;
                }
                for (X509Certificate cert : chain) {
                    try {
                        byte[] hash = MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded());
                        String pin = Base64.encodeToString(hash, Base64.NO_WRAP);
                        for (String p : pins) {
                            if (p != null && (p.equals(pin) || p.equals("sha256/" + pin))) {
                                return;
                            }
                        }
                    } catch (GeneralSecurityException e) {
                        throw new CertificateException(e);
                    }
                }
                throw new CertificateException("no pinned key in " + Arrays.toString(pins));
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return base.getAcceptedIssuers();
            }
        };
    }
}
