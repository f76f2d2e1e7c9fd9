package com.evvivo.common.util.internal;

/**
 * Defines a width and height object.
 */
public final class Size {

	private int width;
	private int height;

	public Size(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the height
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * @return the width
	 */
	public final int getWidth() {
		return width;
	}
}
