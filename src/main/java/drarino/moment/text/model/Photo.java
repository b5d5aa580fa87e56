package drarino.moment.text.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so changing the fields breaks earlier serialized
 * copies. The id and the favorite flag stay 0 when never set.
 */
public class Photo implements Serializable {
	private String image;
	private String thumbnail;
	private String url;
	private int id;
	private int favorite;

	public int getFavorite() {
		return this.favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return this.image;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return this.id;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
