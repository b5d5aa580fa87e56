package drarino.moment.text.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so changing the fields breaks earlier serialized
 * copies. Width and height stay 0 when never set.
 */
public class Photo implements Serializable {
	private String name;
	private String thumbnail;
	private String url;
	private int width;
	private int height;

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int paramInt) {
		this.height = paramInt;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public String getName() {
		return this.name;
	}

	public void setWidth(int paramInt) {
		this.width = paramInt;
	}

	public void setUrl(String paramString) {
		this.url = paramString;
	}

	public int getWidth() {
		return this.width;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
