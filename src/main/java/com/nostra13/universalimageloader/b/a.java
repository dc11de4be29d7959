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
	private static ImageSize maxBitmapSize;
	static {
		// Calculate max image size according to OpenGL ES capabilities
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxSize = Math.max(maxTextureSize[0], 2048);
		// But single dimension should be no less than 2048 px
		maxBitmapSize = new ImageSize(maxSize, maxSize);
	}

	/**
	 * Raises scale until both sides, divided by it, fit maxBitmapSize. It doubles in power-of-2 mode and
	 * otherwise steps by 1. Example: 5000x3000 with a 2048 limit ends at 3, or at 4 in power-of-2
	 * mode. scale must be at least 1.
	 */
	private static int fitToMaxSize(int srcWidth, int srcHeight, int scale, boolean powerOf2Scale) {
		int powerOf2 = scale;
		int width = maxBitmapSize.getWidth();
		int height = maxBitmapSize.getHeight();
		while (true) {
			if (srcWidth / powerOf2 <= width && srcHeight / powerOf2 <= height) {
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
		int maxW = maxBitmapSize.getWidth();
		int maxH = maxBitmapSize.getHeight();

		// Ceiling of each side over the limit, taking the larger: 5000x3000 against 2048 gives
		// max(3, 2) = 3. The result is not rounded to a power of 2.
		return Math.max((int) Math.ceil((float) width / maxW), (int) Math.ceil((float) height / maxH));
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
		int srcWidth = imageSize.getWidth();
		int srcHeight = imageSize.getHeight();
		int targetWidth = scaleImageSize.getWidth();
		int targetHeight = scaleImageSize.getHeight();

		int scale = 1;
		// FIT_INSIDE keeps doubling while either side is too large, and CROP only while both are,
		// so a cropped result still covers the target. Halving the source keeps the decoded size
		// at or above the target: 4000x3000 into 1000x1000 gives 2. Other scale types keep 1.
		switch (scaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					int halfWidth = srcWidth / 2;
					int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					int halfWidth = srcWidth / 2;
					int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
		}
		// Integer division gives 0 when the source is smaller than the target. Clamping to 1 also
		// protects the division in the max-size check.
		if (scale < 1) {
			scale = 1;
		}
		// Whatever the scale type, the decoded bitmap must also fit maxBitmapSize.
		return fitToMaxSize(srcWidth, srcHeight, scale, powerOf2Scale);
	}

	/**
	 * A width or height of 0 or less is replaced by the matching side of defaultImageSize, each
	 * side separately.
	 */
	public static ImageSize a(ImageAware imageAware,
		ImageSize defaultImageSize) {
		int width = imageAware.getWidth();
		if (width <= 0) width = defaultImageSize.getWidth();
		int height = imageAware.getHeight();
		if (height <= 0) height = defaultImageSize.getHeight();
		return new ImageSize(width, height);
	}

	/**
	 * Computes scale of image depends on incoming parameters
	 *
	 * @param imgSize       Image real size
	 * @param targetSize    Image target size (View or ImageView)
	 * @param scaleType     Type of view scaling
	 * @param stretch Whether to scale also when the image is smaller than the target size
	 */
	public static float b(ImageSize imgSize, ImageSize targetSize, ViewScaleType scaleType, boolean stretch) {
		int srcWidth = imgSize.getWidth();
		int srcHeight = imgSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float widthScale = (float) srcWidth / targetWidth;
		float heightScale = (float) srcHeight / targetHeight;

		// Fits the source into the target while keeping its aspect ratio. Example: 400x200 into
		// 100x100 with FIT_INSIDE gives width scale 4 and height scale 2, so the target becomes
		// 100x50.
		if ((ViewScaleType.FIT_INSIDE == scaleType && widthScale >= heightScale) || (ViewScaleType.CROP == scaleType && widthScale < heightScale)) {
			targetHeight = (int) (srcHeight / widthScale);
		} else {
			targetWidth = (int) (srcWidth / heightScale);
		}


		float scale = 1;
		// Scale down if the image is greater than the target size, or scale whenever the sizes differ if stretch is set
		if ((!stretch && targetWidth < srcWidth && targetHeight < srcHeight) || (stretch && targetWidth != srcWidth && targetHeight != srcHeight)) {
			scale = (float) targetWidth / srcWidth;
		}

		return scale;
	}
}
