/*
 * Supplies grid cells that each show a preview image for one attachment in the list. For each
 * position, getView builds a preview URL from the attachment's url plus a numeric suffix and cuts
 * a cache key out of that URL. It checks the ImageDownLoader cache with that key and, on a miss,
 * asks the downloader for the image. Any bitmap the listener delivers later is applied to the
 * cell, and a placeholder drawable fills the gap until then.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.util.ImageDownLoader;

import java.util.List;

public class PicAttachMentAdapter extends BaseAdapter {
	
	private Context context;
	private List<EdmodoProtocol.JYYP_Attachment> list;
	private LayoutInflater inflater;
	/**
	 * One downloader per adapter, built from the adapter's context; it serves both the cache
	 * lookup and the download.
	 */
	private ImageDownLoader mImageDownLoader;
	public PicAttachMentAdapter(Context context, List<EdmodoProtocol.JYYP_Attachment> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		mImageDownLoader = new ImageDownLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated on every call, so convertView is not reused and each call builds
		// its own image view and listener.
		convertView = inflater.inflate(R.layout.item_gv_picattachment, parent, false);
		
		final ImageView iv_picattachment = (ImageView) convertView.findViewById(R.id.album_image);
		
		// For example, a url of "/g1/abc.jpg" yields the base prefix followed by "/g1/abc.jpg/1".
		String picUrl = "http://www.appserver.example/fastdfs/prev"+list.get(position).getUrl()+"/"+1;
		
		// the cache key is the last path segment before the size suffix
		String avatarUrl_new = picUrl.substring(0, picUrl.lastIndexOf("/"));
		
		// Continuing the example: dropping "/1" leaves ".../g1/abc.jpg", and the text after the
		// last slash, "abc.jpg", is the key.
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1));
		if (bitmap!=null) {
			iv_picattachment.setImageBitmap(bitmap);
		}else {
			// The downloader may return a bitmap at once; otherwise the listener receives it later
			// and sets it on this cell's captured image view.
			bitmap = mImageDownLoader.downloadImage(picUrl, new ImageDownLoader.onImageLoaderListener() {
				
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (iv_picattachment!=null&&bitmap!=null) {
						iv_picattachment.setImageBitmap(bitmap);
					}
					
				}
			});
			if (bitmap!=null) {
				iv_picattachment.setImageBitmap(bitmap);
			}else {
				// Neither the cache nor the immediate download produced a bitmap, so the
				// placeholder shows until the listener fires.
				iv_picattachment.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_photo));
			}
		}
		
		
		
		return convertView;
	}
	

}
