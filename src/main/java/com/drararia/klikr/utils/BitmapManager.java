package com.drararia.klikr.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches bitmaps by key and remembers insertion order so clearAll can recycle each one.
 */
public class BitmapManager {
	private LruCache<String, Bitmap> mMemoryCache;
	private List<String> keyList;

	public BitmapManager() {
		init();
	}

	private void init() {
		keyList = new ArrayList<String>();
		// The capacity is in the units sizeOf returns, so 10000 means 10000 kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(10000) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				int rowSize = value.getRowBytes();
				int height = value.getHeight();
				// Bytes per row times rows, in kilobytes; a 100 by 100 ARGB_8888 bitmap gives 400 * 100 / 1024 = 39.
				return rowSize * height / 1024;
			}
		};
	}

	/**
	 * 回收图片
	 * 
	 * @param picPath
	 */
	public void recyclePic(String picPath) {
		Bitmap bitmap = getBitmapFromMemCache(picPath);
		if (bitmap != null) {
			bitmap.recycle();
		}
		System.gc();
		mMemoryCache.remove(picPath);
	}

	/**
	 * 清理
	 */
	public void clearAll() {
		// Drains keyList from the front; keys already evicted are passed over by recyclePic's null
		// check.
		while (!keyList.isEmpty()) {
			String pic = keyList.remove(0);
			recyclePic(pic);
		}
	}

	/**
	 * 增加bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A key already cached is not put again, so the first bitmap stored for it stays.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
			keyList.add(key);
		}
	}

	/**
	 * 获得bitmap
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

}
