package com.simple.collage.maker;

/**
 * One photo of an album; its URL is read back as the path of the thumbnail and as the URL returned
 * when it is picked.
 */
public class Photo {
	private String url;

	public void setImageUrl(String url) {
		this.url = url;
	}

	/**
	 * getPath and getUrl both return the one url field that setImageUrl sets.
	 */
	public String getPath() {
		return url;
	}

	public String getUrl() {
		return url;
	}
}
