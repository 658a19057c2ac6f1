/*
 * Sets up HTTPS for a shared HttpUtils while it is being built. It reads the trust certificates
 * into an in-memory key store and, when a client certificate is given, also loads that as PKCS12.
 * It then installs an SSLSocketFactory built from them. Any exception during setup is printed and
 * leaves the HttpUtils with its default SSL handling. Both certificate streams are closed in every
 * case.
 */
package cn.net.melrevik.portal.mobile.dao;

import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class XUtils {

	private HttpUtils httpUtils;

	public XUtils(HttpUtils httpUtils, Certificate trustCertificate,
			Certificate clientCertificate) {
		super();

		this.httpUtils = httpUtils;

		// Setup runs inside the constructor, so getHttpUtils returns an already configured
		// instance.
		init(trustCertificate, clientCertificate);
	}

	private void init(Certificate trustCertificate,
			Certificate clientCertificate) {
		try {
			// Load CAs from an InputStream: "trust certificate" (the public certificate), from the network side
			CertificateFactory cf = CertificateFactory.getInstance("X.509"); 
			// generateCertificates reads every certificate in the stream, so one trust file may
			// carry a whole chain.
			Collection<? extends java.security.cert.Certificate> certificates = 
				cf.generateCertificates(trustCertificate.getCipherStream());
			if (certificates.isEmpty()) {
				throw new IllegalArgumentException("expected non-empty set of trusted certificates");
			}
			String cPwd;
			// A null or empty password falls back to a fixed word, which only protects this
			// in-memory store.
			if (trustCertificate.getPassword() == null || trustCertificate.getPassword().equals(""))
				cPwd = "password";
			else 
				cPwd = trustCertificate.getPassword();
			char[] password = cPwd.toCharArray();
			KeyStore caKeyStore = newEmptyKeyStore(password);
			// Aliases are just running numbers, "0", "1" and so on, which keeps each certificate's
			// entry unique.
			int index = 0;
			for (java.security.cert.Certificate certificate : certificates) {
				String certificateAlias = Integer.toString(index++);
				caKeyStore.setCertificateEntry(certificateAlias, certificate);
			}
	
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(caKeyStore, password);
			// End of 'trust certificate' installation
			
			// This second part is to manage clients when the server requires the client to send a certificate

			if (clientCertificate != null) {
				KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
				// The client password must not be null here; a null one throws, is caught below,
				// and leaves default SSL in place.
				clientKeyStore.load(clientCertificate.getCipherStream(), clientCertificate.getPassword().toCharArray());
		        KeyManagerFactory clientKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		        clientKeyManagerFactory.init(clientKeyStore, clientCertificate.getPassword().toCharArray());
		        // The client key store supplies the key sent to the server, while caKeyStore
		        // decides which servers are trusted.
		        SSLSocketFactory sslSF = new SSLSocketFactory (clientKeyStore, clientCertificate.getPassword(), caKeyStore);
				httpUtils.configSSLSocketFactory(sslSF);			
			} else {
				SSLSocketFactory sslSF = new SSLSocketFactory(caKeyStore);
				httpUtils.configSSLSocketFactory(sslSF);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// If an exception is caught, just leave the default SSL checking
		} finally {
			// Closing in finally frees both streams even when setup fails partway.
			if (trustCertificate != null && trustCertificate.getCipherStream() != null) {
				try {
					trustCertificate.getCipherStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (clientCertificate != null && clientCertificate.getCipherStream() != null) {
				try {
					clientCertificate.getCipherStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates an empty {@link KeyStore} protected by the given password.
	 */
	private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = null; // By convention, 'null' creates an empty key store.
			keyStore.load(in, password);
			return keyStore;
		} catch (IOException e) {
			// Loading with a null stream is not expected to fail on I/O. AssertionError is an
			// Error, so init's catch of Exception does not stop it, and it leaves the constructor.
			throw new AssertionError(e);
		}
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

}
