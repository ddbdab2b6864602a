/*
 * Builds a preview URL for each image attachment and opens ImagePagerActivity at the chosen image.
 */
package com.brivelin.jyyclient.util;

import android.content.Context;
import android.content.Intent;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jyyclient.ui.ImagePagerActivity;

import java.util.List;

/**
 * 图片浏览
 * 
 */
public class ImageBrowerUtil {
	public static void imageBrower(Context context, int position, List<EdmodoProtocol.JYYP_Attachment> picAttachMentList) {
		// The array is filled in list order, so position points at the same picture in both. Each
		// stored path gets a fixed prefix and a "/0" suffix.
		String[] urls = new String[picAttachMentList.size()];
		int i = 0;
		for (EdmodoProtocol.JYYP_Attachment attachment : picAttachMentList) {
			String url = attachment.getUrl();
			urls[i++] = "http://service.example/fastdfs/prev" + url + "/0";
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("imageUrl", urls);
		intent.putExtra("imageIndex", position);
		context.startActivity(intent);
	}

}
