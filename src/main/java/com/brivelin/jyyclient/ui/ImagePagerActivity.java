/*
 * Shows remote images from the imageUrl array in a swipeable pager, starting at imageIndex, with a
 * "current of total" label. Each page is inflated only when the pager asks for it. Its image loads
 * in an AsyncTask through LoadPicTask, which hides that page's loading view when done. The label
 * follows page changes and is also set once at start.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.LoadPicTask;

/**
 * 图片浏览：按imageUrl中的地址逐页显示图片，从第imageIndex张开始
 * 
 */
public class ImagePagerActivity extends Activity {

	private ViewPager pager;

	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewpager);
		final String[] urls = getIntent().getStringArrayExtra("imageUrl");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key object, so an identity check matches a view to its
				// page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
				loadImage(view, urls[position]);
				// The view is added to the container and also returned as the key that destroyItem
				// later removes.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based; adding 1 shows the first page as 1 of N.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
			}
		});
		int index = getIntent().getIntExtra("imageIndex", 0);
		pager.setCurrentItem(index);
		// setCurrentItem(0) on a new pager does not change the page, so onPageSelected does not
		// fire. Setting the label here covers that case: index 0 of 3 shows 1 of 3.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.length));
	}

	private void loadImage(View view, final String url) {
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		final View loading = view.findViewById(R.id.loading);
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return LoadPicTask.getImageView(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				loading.setVisibility(View.GONE);
				// A failed download gives a null bitmap, which leaves the image empty and the
				// loading view hidden.
				image.setImageBitmap(result);
			}
		}.execute();
	}
}
