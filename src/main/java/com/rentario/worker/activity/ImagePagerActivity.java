/*
 * Shows a set of image URLs full screen in a swipeable pager, starting at a given index, with a
 * one-based "current/total" counter. The caller passes the URLs as the "IMAGES" string-list extra
 * and the start index as "POSITION". Tapping any image closes the screen, and each page change
 * updates the counter.
 */
package com.rentario.worker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.image.FadeInDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private TextView positionText;
	
	private ViewPager viewPager;
	
	/**
	 * Taken from the "IMAGES" extra; onCreate and onPageSelected call size() on it, so callers
	 * must supply that extra.
	 */
	private ArrayList<String> imageUrls;
	
	@Override
	public void onClick(View v) {
		// Every image page uses this activity as its click listener, so a tap on any image closes
		// the viewer.
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		
		// Built before the adapter is attached, because instantiateItem passes these options to
		// the image loader.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.order_detail_problem_img)
		.showImageOnFail(R.drawable.order_detail_problem_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		positionText = (TextView) this.findViewById(R.id.position);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		imageUrls = this.getIntent().getStringArrayListExtra("IMAGES");
		// Defaults to the first image when no start index is passed.
		int position = this.getIntent().getIntExtra("POSITION", 0);
		ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
		viewPager.setAdapter(adapter);
		viewPager.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		// Sets the start page before the first counter text, which is written directly because
		// onPageSelected may not fire for it.
		viewPager.setCurrentItem(position);
		// Shows a one-based counter, e.g. start index 2 of 5 URLs shows "3/5".
		positionText.setText((position+1)+"/"+imageUrls.size());
	}

	class ImagePagerAdapter extends PagerAdapter {
		
		public ArrayList<String> imageUrls;
		private ImageLoadingListener loadingListener = new FadeInDisplayListener();
		
		public ImagePagerAdapter(ArrayList<String> urls) {
			imageUrls = urls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view from the pager itself; the container passed in is that pager.
			viewPager.removeView((ImageView)object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions, loadingListener);
			imageView.setOnClickListener(ImagePagerActivity.this);
			// Appended without an index; the pager lays pages out by position, not by child order.
			viewPager.addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Converts the zero-based page index to the one-based counter, e.g. page 0 of 3 shows
		// "1/3".
		positionText.setText((position+1)+"/"+imageUrls.size());
	}
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;
	
}
