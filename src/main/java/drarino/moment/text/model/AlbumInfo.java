/*
 * Serializable holder for an album's id, title, item count and image string. It has only plain
 * getters and setters and no logic; unset fields keep Java's defaults, 0 or null.
 */
package drarino.moment.text.model;

import java.io.Serializable;

public class AlbumInfo implements Serializable {
	private int id;
	private String title;
	private int count;
	private String image;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return this.image;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return this.count;
	}
}
