package com.rentario.worker.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs FadeInBitmapDisplayer.animate(imageView, 500) only for a URI not yet in displayedUrls. The list is static, so a URI
 * already shown by any instance is skipped here.
 */
public class FadeInDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Shared by every listener instance and wrapped as synchronized. It is only added to here, so
	 * each URI gets the animation at most once per process, apart from concurrent first displays.
	 */
	static final List<String> displayedUrls = Collections
			.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The view must be an ImageView, or this cast throws ClassCastException. A null bitmap
            // skips everything, so a failed load does not mark the URI as shown.
            ImageView imageView = (ImageView) view;
            // 仅在图片首次显示时执行渐显动画
            boolean firstDisplay = !displayedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedUrls.add(imageUri);
            }
        }
    }

}
