package drarino.moment.text.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so adding or removing fields breaks reading
 * instances serialized earlier.
 */
public class AlbumInfo implements Serializable {
	private int id;
	private String title;
	private int count;
	private String image;

	public int getId() {
		return this.id;
	}

	public void setId(int paramInt) {
		this.id = paramInt;
	}

	public String getImage() {
		return this.image;
	}

	public void setCount(int paramInt) {
		this.count = paramInt;
	}

	public void setImage(String paramString) {
		this.image = paramString;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public int getCount() {
		return this.count;
	}
}
