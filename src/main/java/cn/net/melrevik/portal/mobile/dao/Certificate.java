/*
 * Pairs a stream with a password for XUtils: the tests pass either a bare certificate to trust, or
 * a PKCS12 store plus its password to present as the client.
 */
package cn.net.melrevik.portal.mobile.dao;

import java.io.InputStream;

/**
 * A certificate or key store stream and its password.
 */
public class Certificate {

	private InputStream cipherStream;
	private String password;

	public InputStream getCipherStream() {
		return cipherStream;
	}

	public void setCipherStream(InputStream cipherStream) {
		this.cipherStream = cipherStream;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
