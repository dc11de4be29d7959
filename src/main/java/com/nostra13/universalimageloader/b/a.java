package com.nostra13.universalimageloader.b;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Provides calculations with sizes of images
 */
public final class a {
	/**
	 * Square limit for decoded bitmaps, set once when the class loads. If the GL query leaves the
	 * array untouched, its initial 0 gives 2048.
	 */
	private static ImageSize a_4;
	static {
		// Calculate max image size according to OpenGL ES capabilities
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxSize = Math.max(maxTextureSize[0], 2048);
		// But single dimension should be no less than 2048 px
		a_4 = new ImageSize(maxSize, maxSize);
	}

	/**
	 * Raises scale until both sides, divided by it, fit a_4. It doubles in power-of-2 mode and
	 * otherwise steps by 1. Example: 5000x3000 with a 2048 limit ends at 3, or at 4 in power-of-2
	 * mode. scale must be at least 1.
	 */
	private static int a(int srcIotWidth, int srcIetHeight, int scale, boolean powerOf2Scale) {
		int powerOf2 = scale;
		int width = a_4.getWidth();
		int height = a_4.getHeight();
		while (true) {
			if (srcIotWidth / powerOf2 <= width && srcIetHeight / powerOf2 <= height) {
				break;
			}
			if (powerOf2Scale) {
				powerOf2 *= 2;
			} else {
				powerOf2++;
			}
		}
		return powerOf2;
	}

	/**
	 * Computes the minimal scale at which the image fits into the max image size this system's GL can handle.
	 *
	 * @return The scale needed to fit the image into the max image size.
	 */
	public static int a(ImageSize img) {

		int width = img.getWidth();
		int height = img.getHeight();
		int maxW = a_4.getWidth();
		int maxH = a_4.getHeight();

		// Ceiling of each side over the limit, taking the larger: 5000x3000 against 2048 gives
		// max(3, 2) = 3. The result is not rounded to a power of 2.
		int scale = Math.max((int) Math.ceil((float) width / maxW), (int) Math.ceil((float) height / maxH));

		return scale;
	}

	/**
	 * Computes sample size for down-scaling during image loading.</br> Returns sample size as power of 2 (1, 2, 4, 8, 16...)
	 * if powerOf2Scale is set.
	 *
	 * @param imageSize      Original image size
	 * @param scaleImageSize Target image size after scaling
	 * @return Computed sample size
	 */
	public static int a(ImageSize imageSize, ImageSize scaleImageSize, ViewScaleType scaleType, boolean powerOf2Scale) {
		int srcIotWidth = imageSize.getWidth();
		int srcIetHeight = imageSize.getHeight();
		int destiotWidth = scaleImageSize.getWidth();
		int destIetHeight = scaleImageSize.getHeight();

		int scale = 1;
		// FIT_INSIDE keeps doubling while either side is too large, and CROP only while both are,
		// so a cropped result still covers the target. Halving the source keeps the decoded size
		// at or above the target: 4000x3000 into 1000x1000 gives 2. Other scale types keep 1.
		switch (scaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					int halfWidth = srcIotWidth / 2;
					int halfHeight = srcIetHeight / 2;
					while ((halfWidth / scale) > destiotWidth || (halfHeight / scale) > destIetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.max(srcIotWidth / destiotWidth, srcIetHeight / destIetHeight);
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					int halfWidth = srcIotWidth / 2;
					int halfHeight = srcIetHeight / 2;
					while ((halfWidth / scale) > destiotWidth && (halfHeight / scale) > destIetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(srcIotWidth / destiotWidth, srcIetHeight / destIetHeight);
				}
				break;
		}
		// Integer division gives 0 when the source is smaller than the target. Clamping to 1 also
		// protects the division in the max-size check.
		if (scale < 1) {
			scale = 1;
		}
		// Whatever the scale type, the decoded bitmap must also fit a_4.
		scale = a(srcIotWidth, srcIetHeight, scale, powerOf2Scale);
		return scale;
	}

	/**
	 * A width or height of 0 or less is replaced by the matching side of defualtImageSize, each
	 * side separately.
	 */
	public static ImageSize a(ImageAware imageAware,
		ImageSize defualtImageSize) {
		int width = imageAware.getWidth();
		if (width <= 0) width = defualtImageSize.getWidth();
		int height = imageAware.getHeight();
		if (height <= 0) height = defualtImageSize.getHeight();
		return new ImageSize(width, height);
	}

	/**
	 * Computes scale of image depends on incoming parameters
	 *
	 * @param imgSize       Image real size
	 * @param targetSize    Image target size (View or ImageView)
	 * @param scaleType     Type of view scaling
	 * @param fotsBigger Whether to scale also when the image is smaller than the target size
	 */
	public static float b(ImageSize imgSize, ImageSize targetSize, ViewScaleType scaleType, boolean fotsBigger) {
		int srcIotWidth = imgSize.getWidth();
		int srcIetHeight = imgSize.getHeight();
		int destiotWidth = targetSize.getWidth();
		int destIetHeight = targetSize.getHeight();

		float widthScale = (float) srcIotWidth / destiotWidth;
		float heightScale = (float) srcIetHeight / destIetHeight;

		// Fits the source into the target while keeping its aspect ratio. Example: 400x200 into
		// 100x100 with FIT_INSIDE gives width scale 4 and height scale 2, so the target becomes
		// 100x50.
		if ((ViewScaleType.FIT_INSIDE == scaleType && widthScale >= heightScale) || (ViewScaleType.CROP == scaleType && widthScale < heightScale)) {
			destIetHeight = (int) (srcIetHeight / widthScale);
		} else {
			destiotWidth = (int) (srcIotWidth / heightScale);
		}


		float scale = 1;
		// Scale down if the image is greater than the target size, or scale whenever the sizes differ if fotsBigger is set
		if ((!fotsBigger && destiotWidth < srcIotWidth && destIetHeight < srcIetHeight) || (fotsBigger && destiotWidth != srcIotWidth && destIetHeight != srcIetHeight)) {
			scale = (float) destiotWidth / srcIotWidth;
		}

		return scale;
	}
}
