/*
 * Shows each attachment as one list row, with an icon picked by type and extension and the title
 * as text. Tapping a row dispatches on the type. Documents are downloaded in the background to a
 * fixed file on external storage and handed to a PDF viewer. Links, "luke" items, audio and video
 * open their own activities, using a URL built from the attachment's path. Other types only show a
 * toast.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.AudioActivity;
import com.brivelin.jyyclient.ui.LinkActivity;
import com.brivelin.jyyclient.ui.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AttachMentAdapter extends BaseAdapter
{
	/**
	 * The list passed in is stored by reference, not copied. getCount and getView read it directly
	 * each time they run.
	 */
	private List<EdmodoProtocol.JYYP_Attachment> list;
	private LayoutInflater inflater;
	private Context context;

	public AttachMentAdapter(Context context, List<EdmodoProtocol.JYYP_Attachment> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Every call inflates a new row and ignores convertView, so a row never carries state from
		// another position.
		View view = inflater.inflate(R.layout.item_lv_attachment, null);
		final ImageView iv_icon_attachment = (ImageView) view
				.findViewById(R.id.iv_icon_attachment);
		TextView tv_title_attachment = (TextView) view
				.findViewById(R.id.tv_title_attachment);
		// Declared final so the click listener below captures this row's attachment.
		final EdmodoProtocol.JYYP_Attachment attachment = list.get(position);
		setIcon(iv_icon_attachment, attachment);
		tv_title_attachment.setText(attachment.getTitle());
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (attachment.getType())
				{
					case Type_doc:
						final String titleUri = list.get(position).getTitle();
						// The preview URL is a fixed prefix, then the attachment's url path, then
						// "/0". For example, a path "/g1/abc" becomes the prefix followed by
						// "/g1/abc/0".
						final String idUri = "http://www.edu-cloud.example/fastdfs/prev"+list.get(position).getUrl()+"/0";
						Log.i("tag",idUri);

						new AsyncTask<Void, Void, File>()
						{
							// Downloads the document to pdf/Read.pdf on external storage
							@Override
							protected File doInBackground(Void... params)
							{
								// Every document is saved as pdf/Read.pdf, whatever its extension,
								// so each download overwrites the previous one.
								String extStorageDirectory = Environment.getExternalStorageDirectory().toString();  
					            File folder = new File(extStorageDirectory, "pdf");  
					            // The result of mkdir is ignored. If the folder already exists,
					            // writing simply proceeds into it.
					            folder.mkdir();  
								
								File f = new File (folder,"Read.pdf");
								try
								{
									f.createNewFile();
									FileOutputStream f1 = new FileOutputStream(f);
									URL u = new URL(idUri);
									HttpURLConnection c = (HttpURLConnection) u
											.openConnection();
									c.setRequestMethod("GET");
									c.connect();
									InputStream in = c.getInputStream();
									int len1 = 0;
									byte[] data = new byte[1024];
									// Copies the response in 1024-byte chunks until read returns
									// -1 at the end of the stream.
									while ((len1 = in.read(data)) != -1)
									{
										f1.write(data, 0, len1);
									}
									f1.close();
								} catch (IOException e)
								{
									e.printStackTrace();
									// Returning null signals failure to onPostExecute, which then
									// shows a load-failed toast instead of opening anything.
									return null;
								}

								return f;

							}

							@Override
							protected void onPostExecute(File result)
							{
								super.onPostExecute(result);
								if (result == null)
								{
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
									return;
								}
								try
								{
									PackageManager pckManager = context.getPackageManager();
									Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
									Intent it = new Intent(); 
									it.setAction(Intent.ACTION_VIEW);
									// The path is rebuilt here instead of using result, so it must
									// stay identical to the one built in doInBackground.
									File file=new File(Environment.getExternalStorageDirectory()+"/pdf/Read.pdf");
									Uri uri=Uri.fromFile(file);
									it.setDataAndType(uri, "application/pdf");
									// If no installed app handles the PDF intent, startActivity
									// throws. The catch below turns that into a toast.
									context.startActivity(it);
								} catch (Exception e)
								{
									Toast.makeText(context, "抱歉没能找到打开文档的应用",
											Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();

						break;
					// Folder, zip and nomal types cannot be opened and only show a toast.
					case Type_folder:
						Toast.makeText(context, "该类型文件无法直接打开",
								Toast.LENGTH_SHORT).show();
						break;
					case Type_zip:
						Toast.makeText(context, "该类型文件无法直接打开",
								Toast.LENGTH_SHORT).show();
						break;
					case Type_link:
						Intent intent_link = new Intent(context,
								LinkActivity.class);
						final String linkUrl = attachment.getUrl();
						String linkTitle = attachment.getTitle();
						intent_link.putExtra("linkUrl", linkUrl);
						intent_link.putExtra("linkTitle", linkTitle);
						// The "type" extra tells LinkActivity a plain link (1) from a luke item
						// (2). A plain link's url is passed through unchanged.
						intent_link.putExtra("type",1);
						context.startActivity(intent_link);
						break;
					case Type_luke:
						Intent intent_luke = new Intent(context,
								LinkActivity.class);
						String lukeUrl = attachment.getUrl();
						String lukeTitle = attachment.getTitle();
						// The attachment path is embedded as the url parameter of a player page.
						// Unlike the doc, audio and video cases, no "/0" suffix is added.
						lukeUrl = "http://s.edu-cloud.example/static_src/showluke/LuWeiKeFlash.html?url=http://www.edu-cloud.example/fastdfs/prev"
								+ lukeUrl;
						intent_luke.putExtra("linkUrl", lukeUrl);
						intent_luke.putExtra("linkTitle", lukeTitle);
						intent_luke.putExtra("type",2);
						context.startActivity(intent_luke);
						break;
					case Type_audio:
						Intent intent_audio = new Intent(context,
								AudioActivity.class);
						String audioUrl = attachment.getUrl();
						audioUrl = "http://www.edu-cloud.example/fastdfs/prev"
								+ audioUrl + "/0";
						String audioTitle = attachment.getTitle();
						intent_audio.putExtra("audioUrl", audioUrl);
						intent_audio.putExtra("audioTitle", audioTitle);
						context.startActivity(intent_audio);
						break;
					case Type_tv:
						Intent intent_tv = new Intent(context,
								VideoActivity.class);
						String tvUrl = attachment.getUrl();
						tvUrl = "http://www.edu-cloud.example/fastdfs/prev" + tvUrl
								+ "/0";
						String tvTitle = attachment.getTitle();
						// Video uses the extra keys "idUrl" and "name", while audio uses
						// "audioUrl" and "audioTitle". The keys differ for each target activity.
						intent_tv.putExtra("idUrl", tvUrl);
						intent_tv.putExtra("name", tvTitle);
						context.startActivity(intent_tv);
						break;
					case Type_nomal:
						Toast.makeText(context, "该类型文件无法直接打开",
								Toast.LENGTH_SHORT).show();
					// Type_nomal has no break and falls into default, which only breaks.
					default:
						break;
				}
			}
		});
		return view;
	}

	/**
	 * For documents, the extension checks are separate ifs rather than else-ifs. They test
	 * distinct extensions, so at most one applies. "doc" and "docx" are matched case-sensitively,
	 * while the other extensions ignore case. An unmatched extension leaves the image the view
	 * already has.
	 */
	private void setIcon(ImageView iv_icon_attachment, EdmodoProtocol.JYYP_Attachment attachment)
	{
		switch (attachment.getType())
		{
			case Type_doc:
				if ("pdf".equalsIgnoreCase(attachment.getExt()))
				{
					iv_icon_attachment.setImageResource(R.drawable.icon_pdf);
				}if ("doc".equals(attachment.getExt())||"docx".equals(attachment.getExt()))
				{
					iv_icon_attachment.setImageResource(R.drawable.icon_doc);
				}
				if("ppt".equalsIgnoreCase(attachment.getExt())||"pptx".equalsIgnoreCase(attachment.getExt())){
					iv_icon_attachment.setImageResource(R.drawable.icon_ppt);
				}if("txt".equalsIgnoreCase(attachment.getExt())){
					iv_icon_attachment.setImageResource(R.drawable.icon_txt);
				}if("xlsx".equalsIgnoreCase(attachment.getExt())||"xls".equalsIgnoreCase(attachment.getExt())){
					iv_icon_attachment.setImageResource(R.drawable.icon_excel);
					}
				
				break;
			case Type_link:
				iv_icon_attachment.setImageResource(R.drawable.icon_link);
				break;
			case Type_luke:
				iv_icon_attachment.setImageResource(R.drawable.icon_weike);
				break;
			case Type_audio:
				// Only an mp3 extension gets its own icon; every other audio extension uses the
				// generic audio icon.
				if("mp3".equalsIgnoreCase(attachment.getExt())){
					iv_icon_attachment.setImageResource(R.drawable.icon_mp3);
				}else{
					iv_icon_attachment.setImageResource(R.drawable.icon_audio);
				}
				break;
			case Type_tv:
				iv_icon_attachment.setImageResource(R.drawable.icon_video);
				break;
			case Type_zip:
				iv_icon_attachment.setImageResource(R.drawable.icon_rar);
				break;
			case Type_folder:
				iv_icon_attachment.setImageResource(R.drawable.icon_folder);
				break;
			case Type_nomal:

				iv_icon_attachment.setImageResource(R.drawable.icon_other);
				break;
			// Any other type leaves the icon untouched.
			default:
				break;
		}
	}
}
