/*
 * Holds the stored user; once a user is stored, its token goes on download URLs as the c_s_t query
 * parameter.
 */
package cn.net.melrevik.portal.mobile.entity;

/**
 * A logged-in user and the token that its requests carry.
 */
public class User {

	private int id;
	private String token;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
