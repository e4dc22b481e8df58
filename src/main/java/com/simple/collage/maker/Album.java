package com.simple.collage.maker;

/**
 * One album of the user: id, name, photo count as text and the URL of its cover.
 */
public class Album {
	private String id;
	private String name;
	private String count;
	private String coverUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Read back under other names than their setters: getPhotoCount returns count and getCoverPath
	 * returns coverUrl.
	 */
	public String getPhotoCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCoverPath() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
