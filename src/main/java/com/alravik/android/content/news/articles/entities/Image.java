package com.alravik.android.content.news.articles.entities;

/**
 * This is the base class used for images.
 * Extends the asset (asset.java).
 */
public interface Image extends Asset {
    /**
     *  Crop name constants.
     */

    public static final String CROP_4x3 = "4_3";
    /**
     * Crop names passed to getCrop() follow the pattern width_height. For example, CROP_16x9 is
     * "16_9" and CROP_9x16 is "9_16".
     */
    public static final String CROP_3x4 = "3_4";
    public static final String CROP_16x9 = "16_9";
    public static final String CROP_9x16 = "9_16";
    public static final String CROP_1x1 = "1_1";

    /**
     * Orientation of an image asset.
     */
    public enum Orientation {
        /**
         * HORIZONTAL means wider than tall and VERTICAL means taller than wide. There are only
         * these two values, so a square image still has to report one of them.
         */
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Identify this image as horizontal (wider than it is tall) or
     * vertical (taller than it is wide).
     */
    Orientation getOrientation();

    /**
     * Get the url for the specified crop.
     *
     * @param name      Name of the crop.
     *
     * @return          Url for the crop.
     */
    String getCrop(String name);

    /**
     * Gets the image caption
     *
     * @return caption
     */
    public String getCaption();

    /**
     * Gets the image credit.
     *
     * @return  Name for the credit
     */
    public String getCredit();

    /**
     * Gets the title
     *
     * @return title
     */
    public String getTitle();

    /**
     * Gets the height of the image
     *
     * @return height in pixels
     */
    public String getHeight();

    /**
     * Gets the thumbnail url.
     *
     * @return url for the thumbnail version of this image
     */
    public String getThumbUrl();

    /**
     * Gets the width of the image.
     *
     * @return width in pixels
     */
    public String getWidth();

    /**
	 * Checks to see if theres a caption field and content
	 *
	 * @return true if yes, false otherwise
	 */
    public boolean hasCaption();

	/**
	 * Checks to see if theres a credit field and content
	 *
	 * @return true if yes, false otherwise
	 */
    public boolean hasCredit();

}
