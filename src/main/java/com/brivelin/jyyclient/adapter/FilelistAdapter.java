/*
 * Binds a list of protocol file items to list rows, reusing each inflated row through a holder
 * kept in the view's tag. For each row it picks an icon from the item's type, joins name and
 * extension, parses the creation time as a date string, and shows the size. The list is the
 * caller's own object, so changes to it appear once the adapter is notified.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FilelistAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller; getCount, getItem and getView all read it directly, so positions
	 * must stay below its size.
	 */
	private ArrayList<EdmodoProtocol.JYYP_FileItem> list;

	public FilelistAdapter(Context context, ArrayList<EdmodoProtocol.JYYP_FileItem> list) {
		super();
		this.context = context;
		this.list = list;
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
		// The id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		// A recycled row brings its holder back through getTag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_filelist, null);
			viewHodler.iv_item_fileicon = (ImageView) convertView
					.findViewById(R.id.iv_item_fileicon);
			viewHodler.tv_item_filename = (TextView) convertView
					.findViewById(R.id.tv_item_filename);
			viewHodler.tv_item_filetime = (TextView) convertView
					.findViewById(R.id.tv_item_filetime);
			viewHodler.tv_item_filesize = (TextView) convertView
					.findViewById(R.id.tv_item_filesize);
			viewHodler.iv_item_arrow = (ImageView) convertView
					.findViewById(R.id.iv_item_filearrow);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Types with no case leave the icon a recycled row last showed; only the folder type gets
		// icon_dir.
		switch (list.get(position).getType()) {
		case Type_doc:
		case Type_audio:
		case Type_link:
		case Type_luke:
		case Type_tv:
			viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
			break;
		case Type_folder:
			viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_dir);
			break;
		case Type_nomal:
		case Type_pic:
		case Type_zip:
			viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
			break;
		default:
			break;
		}
		// ---- 组合文件名
		String name = list.get(position).getName();
		String ext = list.get(position).getExt();
		String fullname = null;
		// Only an exactly empty extension drops the dot: name "notes" with ext "txt" gives
		// "notes.txt", with ext "" gives "notes".
		if ("".equals(ext)) {
			fullname = name;
		} else {
			fullname = name + "." + ext;
		}
		viewHodler.tv_item_filename.setText(fullname);
		// ---- 设置文件的创建时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// The creation time is turned into its string form and parsed with the pattern; on
		// ParseException the time view keeps whatever text it held before.
		String str = String.valueOf(list.get(position).getCreateTime());
		try {
			Date date = df.parse(str);
			viewHodler.tv_item_filetime.setText(date.toString());
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		// --- 设置文件的大小
		viewHodler.tv_item_filesize.setText(String.valueOf(list.get(position)
				.getSize()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row needs no lookups.
	 */
	class ViewHodler {
		ImageView iv_item_fileicon;
		TextView tv_item_filename;
		TextView tv_item_filetime;
		TextView tv_item_filesize;
		ImageView iv_item_arrow;
	}

}
