/*
 * Feeds a ViewPager with one MyFragment page per Item, passing the item to the page as a
 * Serializable argument. Because it is a state pager adapter, the pager can rebuild pages from
 * those arguments alone. Each page is a full-size ImageView showing the item's image. A string
 * starting with "http:" is loaded through one static Volley ImageLoader with an LRU memory cache.
 * Any other string is resolved to a drawable by the same fallback chain the list adapter uses.
 * Tapping a page opens WebViewActivity with the item's url.
 */
package com.elraro.bzcy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.elraro.bzcy.R;
import com.elraro.bzcy.WebViewActivity;
import com.elraro.core.model.Item;

import java.util.LinkedList;

public class MyFragmentAdapter extends FragmentStatePagerAdapter {
	
	private LinkedList<Item> data;
	/**
	 * Static: the first adapter builds it with its own request queue and cache, and the context
	 * given to later adapters is not used for it.
	 */
	private static ImageLoader mImageLoader;
	
	public MyFragmentAdapter(FragmentManager fm, LinkedList<Item> data, Context context) {
		super(fm);
		
		this.data = data;
		if (mImageLoader == null) mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapImageCache());
	}

	@Override
	public int getCount() {
		// With no data the pager still has 3 pages; getItem then hands each a null item, which
		// shows an empty image and ignores taps.
		return data == null ? 3 :data.size();
	}

	@Override
	public Fragment getItem(int pos) {
		
		// The bundle set below replaces the one newInstance sets, so a page carries only
		// "position" and "item".
		Fragment fragment = newInstance("myfragment");
		
		Bundle args = new Bundle();
		args.putInt("position", pos);
		args.putSerializable("item", data == null ? null :  data.get(pos));
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {

		// Reports every page as gone, so notifyDataSetChanged makes the pager rebuild all pages
		// rather than keep stale ones.
		return PagerAdapter.POSITION_NONE;
	}
	
	public final Fragment newInstance(String key) {
		
		Fragment f = new MyFragment();
		
		Bundle args = new Bundle();
		args.putString("key", key);
		f.setArguments(args);
		
		return f;
	}

	/**
	 * Static, so the fragment manager can create a page again when the activity is rebuilt. Pages
	 * share the one image loader of all pager adapters.
	 */
	public static class MyFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			
			Bundle args = getArguments();
			ImageView imageView = new ImageView(container.getContext());
			
			ViewGroup.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(relLayoutParams);
			// Stretches the image to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			final Item item = (Item) args.getSerializable("item");
			if (item != null) {
				// Only strings starting with "http:" are fetched; the placeholder is "ic_" plus
				// the type, else ic_default, and it also serves as the error image.
				if(item.img.startsWith("http:")) {
					int r_id = 0;
					// 网络图片加载前后使用的占位图
					r_id = getResources().getIdentifier("ic_" + item.type, "drawable",getActivity().getPackageName());
					if (r_id == 0)
						r_id = R.drawable.ic_default;
					mImageLoader.get(item.img, ImageLoader.getImageListener(imageView, r_id, r_id));
				} else {
					int r_id = 0;
					
					// Strips ".png" and lowercases, e.g. "Banner.png" becomes "banner". Lookup
					// then tries that name, the type, "ic_" plus the type, and finally ic_default.
					if( item.img.contains(".png") ) {
						item.img = item.img.replace(".png", "").toLowerCase();
					}
					
					r_id = getResources().getIdentifier(item.img, "drawable",getActivity().getPackageName());
					
					if( r_id == 0 ) {
						r_id = getResources().getIdentifier("" + item.type, "drawable",getActivity().getPackageName());
					}
					if( r_id == 0 ) {
						r_id = getResources().getIdentifier("ic_" + item.type, "drawable",getActivity().getPackageName());
					}
					
					if( r_id == 0 ) {
						r_id = R.drawable.ic_default;
					}
					imageView.setImageResource(r_id);
				}
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is captured once when the view is built, so a page made without an
					// item stays inert.
					if (item == null) {
						return;
					}
					Intent it = new Intent(getActivity() , WebViewActivity.class);
					it.putExtra("url", item.url);
					getActivity().startActivity(it);
				}
			});
			
			return imageView;
		}

	}
	
	/**
	 * One instance lives inside the static loader, so all pager adapters share its entries.
	 */
	private static class BitmapImageCache implements ImageLoader.ImageCache {
		
		int maxSize  = 4 * 1024 * 1024;
		
		private LruCache<String, Bitmap> mLruCache;
		
		public BitmapImageCache() {
			mLruCache = new LruCache<String, Bitmap>(maxSize);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mLruCache.get(url);
		}
		
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mLruCache.put(url, bitmap);
		}
	}
}
