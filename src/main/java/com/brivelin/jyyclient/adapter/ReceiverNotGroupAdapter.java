/*
 * Lists recipients as rows with an avatar, a name and a selection marker, and lets the user toggle
 * each row. Selection state lives in the map passed to the constructor, keyed by the user object.
 * Because that map is the caller's own object, every toggle made here is visible wherever the map
 * is held. Avatars come from the ImageDownLoader cache first, then from a download whose listener
 * fills the image in later, with a default avatar shown meanwhile. Tapping a row calls
 * selectedItem, which flips that user's map entry and redraws only that row's marker.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.util.ImageDownLoader;

import java.util.List;
import java.util.Map;

/**
 * 没有班组可以选择的收件人
 */
public class ReceiverNotGroupAdapter extends BaseAdapter {
	private Context context;
	private List<EdmodoProtocol.JYYP_UserInfoShort> mList;
	private LayoutInflater inflater;
	/**
	 * Users with no entry, or with a null value, count as not selected, because every read goes
	 * through Boolean.TRUE.equals.
	 */
	private Map<EdmodoProtocol.JYYP_UserInfoShort,Boolean> map;
	private ImageDownLoader mImageDownLoader;
	public ReceiverNotGroupAdapter(Context context, List<EdmodoProtocol.JYYP_UserInfoShort> list,
			Map<EdmodoProtocol.JYYP_UserInfoShort,Boolean> map) {
		super();
		this.context = context;
		mList = list;
		this.inflater = LayoutInflater.from(context);
		this.map = map;
		mImageDownLoader = new ImageDownLoader(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on each call with no parent, so the state of each row is set
		// entirely from mList and map below.
		convertView = inflater.inflate(R.layout.item_lv_receiver, null);
		
		final CircularImage cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
		TextView tv_groupname = (TextView) convertView.findViewById(R.id.tv_groupname);
		final ImageView iv_isselected = (ImageView) convertView.findViewById(R.id.iv_isselected);
		
		if (Boolean.TRUE.equals(map.get(mList.get(position)))) {
			iv_isselected.setImageResource(R.drawable.gender_selected);
		}else {
			iv_isselected.setImageResource(R.drawable.gender_unselected);
		}
		String name = mList.get(position).getName();
		
		// For example, an avatar url ".../u/42.png" becomes ".../u/42.png/0" for the download.
		String avatarUrl = mList.get(position).getAvatarUrl()+"/"+0;
		
		tv_groupname.setText(name);
		
		String avatarUrl_new = avatarUrl.substring(0, avatarUrl.lastIndexOf("/"));
		
		// Continuing the example: removing "/0" and taking the text after the last slash gives the
		// cache key "42.png".
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1));
		if (bitmap!=null) {
			cover_user_photo.setImageBitmap(bitmap);
		}else {
			// The full suffixed URL is downloaded; a null return means the image arrives later
			// through the listener, if at all.
			Bitmap bitmap1 = mImageDownLoader.downloadImage(avatarUrl, new ImageDownLoader.onImageLoaderListener() {
				
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if (cover_user_photo!=null&&bitmap!=null) {
						cover_user_photo.setImageBitmap(bitmap);
					}
					
				}
			});
			if (bitmap1!=null) {
				cover_user_photo.setImageBitmap(bitmap1);
			}else {
				cover_user_photo.setImageDrawable(context.getResources().getDrawable(R.drawable.touxiang));
			}
			
		}
		// The listener captures this row's position and marker view, so a tap updates the row that
		// was tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedItem(position, iv_isselected);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Flips the stored choice for the user at position and updates the given marker directly,
	 * without notifyDataSetChanged. Calling it twice on the same row returns it to its first
	 * state.
	 */
	public void selectedItem(int position,ImageView iv_isselected) {
		boolean isSelected = Boolean.TRUE.equals(map.get(mList.get(position)));
		
		// Keys follow the map's equality rules, so two list entries that are equal as keys share
		// one selection state.
		map.put(mList.get(position), !isSelected);
		if (!isSelected) {
			iv_isselected.setImageResource(R.drawable.gender_selected);
		}else {
			iv_isselected.setImageResource(R.drawable.gender_unselected);
		}

	}

}
