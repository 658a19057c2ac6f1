/*
 * Holds one skin row. The id read back from getSkins is the key for getSkinById and, passed as
 * text, for deleteSkin.
 */
package cn.net.melrevik.portal.mobile.entity;

/**
 * A skin choice: its layout direction.
 */
public class Skin {

	private int id;
	private String direction;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
