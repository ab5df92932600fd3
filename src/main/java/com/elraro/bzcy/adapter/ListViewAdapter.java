/*
 * Shows a list of Item objects in rows inflated from list_item, in one of two modes chosen at
 * construction. In mode 0 each row shows name, description and an image. Images whose string
 * starts with "http:" are fetched through a Volley ImageLoader, backed by an LRU memory cache and
 * one static request queue. Any other image string is resolved to a drawable resource through a
 * chain of fallbacks. In mode 1 only the name shows, split at "#" into text and a left-side
 * drawable. Recycled rows keep their child views in a ViewHolder tag.
 */
package com.elraro.bzcy.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.elraro.bzcy.R;
import com.elraro.core.model.Item;

import java.io.File;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class ListViewAdapter extends BaseAdapter {
	
	private LinkedList<Item> data; 
	private FragmentActivity context;

	private BitmapImageCache mImageCache;
	/**
	 * Static, so it outlives any one adapter: the first call of the three-argument-free
	 * constructor creates and starts it, and later adapters reuse it.
	 */
	private static RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private DisplayMetrics dm ;
	
	private int mode = 0; // mode--> 0 main-listview; 1 other-listview
	
	public ListViewAdapter(LinkedList<Item> data, FragmentActivity context) {
		
		this.data = data;
		
		mImageCache = new BitmapImageCache();
		
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		
		// Volley's disk cache goes in an "images" folder under the app's data directory; the
		// memory cache below sits in front of it. One started queue serves all list adapters.
		if (mQueue == null) {
			DiskBasedCache diskBasedCache = new DiskBasedCache(
					new File("/data/data/" + context.getPackageName(), "images"));
			BasicNetwork basicNetwork = new BasicNetwork(new HurlStack());
			mQueue = new RequestQueue(diskBasedCache , basicNetwork);
			mQueue.start();
		}
		mImageLoader = new ImageLoader(mQueue, mImageCache); 
		
		dm = context.getResources().getDisplayMetrics();
	}
	
	/**
	 * Mode 1 rows never reach the image loader, so this constructor builds no cache, queue or
	 * loader.
	 */
	public ListViewAdapter(LinkedList<Item> data, FragmentActivity context, int mode) {
		
		this.data = data;
		
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		
		dm = context.getResources().getDisplayMetrics();
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return data == null ? 0 : data.size() ;
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		final Item item = data.get(position);
		View view = convertView;
		
		// The list hands back a recycled row as convertView; its tag already holds the ViewHolder,
		// so the child lookups run only once per row view.
		if(convertView == null) {
			view = mInflater.inflate(R.layout.list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIvImg = (ImageView)view.findViewById(R.id.iv_img);
			viewHolder.mTvName = (TextView)view.findViewById(R.id.tv_name);
			viewHolder.mTvDesc = (TextView)view.findViewById(R.id.tv_desc);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		if( mode == 0 ) {
			viewHolder.mTvDesc.setText(item.desc);
			viewHolder.mTvName.setText(item.name);

			// Only strings starting with "http:" go to the network; every other value is treated
			// as a drawable name.
			if( item.img.startsWith("http:"))  {
				int r_id = 0;
				// 网络图片加载前后使用的占位图
				r_id = context.getResources().getIdentifier("ic_" + item.type, "drawable",context.getPackageName());
				if (r_id == 0)
					r_id = R.drawable.ic_default;
				// The same resource serves as the placeholder while loading and as the image shown
				// on error.
				mImageLoader.get(item.img, ImageLoader.getImageListener(viewHolder.mIvImg, r_id, r_id));
			} else {
				int r_id = 0;
				// Turns a file name into a resource name and writes it back into the item, so the
				// next bind skips this step; e.g. "Home.png" becomes "home".
				if( item.img.contains(".png") ) {
					item.img = item.img.replace(".png", "").toLowerCase();
				}
				// getIdentifier returns 0 when nothing matches, so the lookup tries the image
				// name, then the type as is, then "ic_" plus the type, then ic_default.
				r_id = context.getResources().getIdentifier(item.img, "drawable",context.getPackageName());
				
				if( r_id == 0 ) {
					r_id = context.getResources().getIdentifier("" + item.type, "drawable",context.getPackageName());
				}

				if( r_id == 0 ) {
					r_id = context.getResources().getIdentifier("ic_" + item.type, "drawable",context.getPackageName());
				}
				
				if( r_id == 0 ) {
					r_id = R.drawable.ic_default;
				}
				viewHolder.mIvImg.setImageResource(r_id);
			}
		} else if(mode == 1) {		// 0#ic_home
			viewHolder.mIvImg.setVisibility(View.GONE);
			viewHolder.mTvDesc.setVisibility(View.GONE);
			viewHolder.mTvName.setTextColor(context.getResources().getColor(R.color.list_item_textview_color));
			
			// Names in this mode need a "#": "Home#ic_home" shows the text "Home" with drawable
			// ic_home, and a name without a second part fails at name[1]. An unknown drawable
			// gives 0, which leaves the text without an icon.
			String[] name = item.name.split("#");
			int r_d = context.getResources().getIdentifier(name[1], "drawable",context.getPackageName());
			
			viewHolder.mTvName.setText(name[0]);
			// Converts 10 dp to pixels: at density 2.0 the padding is 20 px.
			viewHolder.mTvName.setCompoundDrawablePadding((int)(10 * dm.density ));
			viewHolder.mTvName.setCompoundDrawablesWithIntrinsicBounds(r_d, 0, 0, 0);
		}
		return view;
	}
	
	/**
	 * Keeps the three child views of a row so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		
		public ImageView mIvImg;
		public TextView mTvName;
		public TextView mTvDesc;
	}
	
	/**
	 * Memory cache in front of Volley's disk cache, keyed by whatever string the ImageLoader
	 * passes.
	 */
	private class BitmapImageCache implements ImageLoader.ImageCache {
		
		public LruCache<String, Bitmap> mCache;

		/**
		 * A byte budget, 5,242,880, because sizeOf below measures each bitmap in bytes.
		 */
		private static final int MAX_CACHE_SIZE = 5 * 1024 * 1024;
		
		public BitmapImageCache() {
			mCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {

				@Override
				protected int sizeOf(String key, Bitmap value) {

					// Bytes of the pixel data: a 200×200 ARGB_8888 bitmap has 800 bytes per row,
					// so 160,000 bytes, and 32 of them fit in the budget.
					return value.getRowBytes() * value.getHeight() ;
				}
				
			};
		}
		
		@Override
		public Bitmap getBitmap(String url) {

			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
			
		}
	}

}
