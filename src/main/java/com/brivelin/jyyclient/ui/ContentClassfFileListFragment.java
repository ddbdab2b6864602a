/*
 * Shows a drill-down browser over group resources: the top level lists the user's groups for the
 * `classType` argument, tapping a group loads that group's root file list, and tapping a folder
 * loads its contents. Tapping a file opens a viewer activity, or for documents downloads the file
 * and hands it to another app. Navigation state is shared through fields. `level` is the depth.
 * `list` and `fileList` hold what is shown. `listMap`, `resourceIdMap` and `nameMap` keep, per
 * level, what to restore when the user goes back. `resourceId` and `groupId` decide which request
 * pull-to-refresh and load-more send. The title bar's left control opens the sliding menu at the
 * top level and becomes a back button once the user drills in.
 */
package com.brivelin.jyyclient.ui;

import static cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FolderType.Common_Folder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_S;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.task.FileListTask;
import com.brivelin.jyyclient.task.UserGroupGetTask;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.brivelin.jyyclient.ui.custom.XListView.IXListViewListener;
import com.brivelin.jyyclient.util.FileSizeUtil;
import com.brivelin.jyyclient.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ContentClassfFileListFragment
 * @Description: 班级资源库页面，通过传递过来的classType参数显示班级或协作组数据
 */
public class ContentClassfFileListFragment extends Fragment implements IXListViewListener{
	private TextView tvTitleText,tvTitleBtnLeft,tvTitleBtnRight; 
	private ImageView ivTitleBtnLeft,ivTitleBtnRight;
	/**
	 * Read from the fragment arguments; it picks the title text and is sent with the group
	 * request, so it must be set before `initTitleView` and `initData` run.
	 */
	private String classType;
	/**
	 * Replaced as a whole on every successful group load, and `MyAdapter` reads this field
	 * directly, so it must be non-null before that adapter is attached.
	 */
	private ArrayList<JYYP_GroupItem> list;//顶层列表的数据集合
	/**
	 * Created once each time a group is opened; folder loads, refreshes and backs reuse it and
	 * only notify it, because it reads the current `fileList` field on every call.
	 */
	private FilelistAdapter filelistAdapter;//文件列表适配器
	private MyAdapter adapter;
	/**
	 * New loads reassign this field rather than clearing it, except load-more, which appends to
	 * it.
	 */
	private ArrayList<JYYP_FileItem> fileList;//中间层文件列表
	private XListView mListView;
	/**
	 * Size of `fileList` after the last load or back, used only to decide whether
	 * pull-to-load-more stays on.
	 */
	private int count = 0;
	/**
	 * Page of the current folder listing, taken from each successful response, raised by one
	 * before a load-more request and lowered again if that request fails.
	 */
	private int pageNo = 1;
	/**
	 * Keyed by the level the user was at when drilling in, so going back to level n restores entry
	 * n.
	 */
	private HashMap<Integer,ArrayList<?>> listMap;
	/**
	 * 0 means the group list; each group or folder tap adds one and each back subtracts one.
	 */
	private int level = 0;
	/**
	 * Id of the folder being shown; 0 makes refresh and load-more ask for the group's root by
	 * `groupId` instead of by folder id.
	 */
	private long resourceId;
	/**
	 * Name of the last opened group, used as the title when going back to a group root, because
	 * group taps never write to `nameMap`.
	 */
	private String saveName;
	/**
	 * Folder id saved per level alongside `listMap`, restored into `resourceId` on back.
	 */
	private HashMap<Integer,Long> resourceIdMap;
	/**
	 * Folder names keyed by the level reached after the tap, used as the title when going back to
	 * that level.
	 */
	private HashMap<Integer,String> nameMap;
	/**
	 * Sent with requests only while `resourceId` is 0.
	 */
	private long groupId;//打开的群组ID
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated before any field it holds is looked up. `classType` is read before
		// `initTitleView`, because the title depends on it.
		View view = inflater.inflate(R.layout.frag_content_class_filelist, null);
		classType = getArguments().getString("classType");
		initTitleView(view);
		// The navigation maps must exist before any row can be tapped, since click handlers write
		// to them.
		listMap = new HashMap<Integer, ArrayList<?>>();
		nameMap = new HashMap<Integer, String>();
		resourceIdMap = new HashMap<Integer, Long>();
		// Starts the group request before `mListView` is assigned. This works because
		// `onPostExecute` runs on the main thread only after `onCreateView` has returned.
		initData();
		mListView =(XListView) view.findViewById(R.id.xlv_classFilelist);
		// Load-more stays off until a result of at least 30 rows turns it on.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		return view;
	}
	
	/**
	 * Loads the group list in two calls: an error probe, then the real request only if the probe
	 * found nothing. Results are shown on the main thread. It also serves as the level-0
	 * pull-to-refresh.
	 */
	private void initData() {
		new AsyncTask<Void, Void, JYYP_UserGroupGet_S>(){
			private JYYP_UserError_S userError_S;

			@Override
			protected JYYP_UserGroupGet_S doInBackground(Void... params) {
				UserGroupGetTask userGroupGetTask = new UserGroupGetTask(
						getActivity());
				// A non-null probe result makes `doInBackground` return null, so the error toast
				// and the data branch never both run.
				userError_S = userGroupGetTask
						.getUserError_S("http://www.school-portal.example/client/app/user/group/get",
								classType, false);
				if (userError_S == null) {
					return userGroupGetTask
							.getUserGroupGet_S(
									"http://www.school-portal.example/client/app/user/group/get",
									classType, false);
				} else {
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(JYYP_UserGroupGet_S result) {
				super.onPostExecute(result);
				
				// Only the three listed error codes produce a message; any other code is ignored
				// silently.
				if (userError_S != null) {
					switch (userError_S.getCode()) {
					case TIME_WRONG:
						Toast.makeText(getActivity(), "时间错误，客户端和服务器时间不一致导致",
								Toast.LENGTH_SHORT).show();
						break;
					case PASSWD_WRONG:
						Toast.makeText(getActivity(), "密码已被修改", Toast.LENGTH_SHORT)
								.show();
						break;
					case SERVER_ERROR:
						Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}
				
				if (result != null) {
					switch (result.getResCode()) {
					case SUCCESS:
						// Items are copied out of the response into a new list, so the previous
						// list object is not changed.
						list = new ArrayList<JYYP_GroupItem>(); 
						for (JYYP_GroupItem item : result.getItemListList()) {
							list.add(item);
						}
						// Thirty rows or more counts as a possibly full page: 30 groups turns
						// load-more on, 29 turns it off. `onLoadMore` acts only when `level` is
						// above 0.
						if (list.size()>=30) {
							mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);
						}
						//设置适配器
						adapter = new MyAdapter();
						mListView.setAdapter(adapter);
						onLoad();
						break;
					case FAIL:
						onLoad();
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}else{
					// A null result, from a reported error or a failed request, still stops the
					// refresh indicator.
					onLoad();
				}
			}
		}.execute();
		
	}

	/**
	 * Binds the title bar. Only the left icon is visible at the top level. A `classType` other
	 * than the two known values leaves the title text as the layout set it.
	 */
	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.GONE);
		tvTitleBtnRight.setVisibility(View.GONE);
		if ("CLASS_GROUP".equals(classType)) {
			tvTitleText.setText("班级资源库");
		}else if("COOPERATIVE_GROUP".equals(classType)){
			tvTitleText.setText("协作组资源库");
		}
		ivTitleBtnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity must be `MainActivity`, or this cast throws when the icon is
				// tapped.
				SlidingMenu sm = ((MainActivity) getActivity()).getSlidingMenu();
				sm.toggle();
			}
		});
	}

	/**
	 * @ClassName: MyAdapter
	 * @Description: 1.顶层的列表项适配器 2.嵌套一个子项的适配器
	 */
	public class MyAdapter extends BaseAdapter{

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

		/**
		 * Rows reuse recycled views through the holder stored in the view tag, so every field set
		 * here must be set on each call to clear values from an earlier row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = 
						LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_grouplist, null);
				viewHodler.iv_item_group_icon = (ImageView) convertView.findViewById(R.id.iv_item_group_icon);
				viewHodler.tv_item_group_name = (TextView) convertView.findViewById(R.id.tv_item_group_name);
				viewHodler.iv_item_group_arrow = (ImageView) convertView.findViewById(R.id.iv_item_group_arrow);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			
			// When group info is missing, the row is returned without updating its text, icon or
			// click handler.
			JYYP_GroupInfoShort groupInfo = list.get(position).getGroupInfo();
			if (groupInfo != null) {
				final long gid = groupInfo.getGid();
				final String classname = groupInfo.getName();
				final String avatarUrl = groupInfo.getAvatarUrl();
				final JYYP_GroupType type = groupInfo.getType();
				final boolean enable = groupInfo.getCanChangeGroupFolder();
				
				viewHodler.tv_item_group_name.setText(classname);
				// `CLASS_GROUP` gets the class icon; every other group type gets the other icon.
				switch (type) {
				case CLASS_GROUP:
					viewHodler.iv_item_group_icon.setImageResource(R.drawable.icon_group);
					break;
				default:
					viewHodler.iv_item_group_icon.setImageResource(R.drawable.icon_zu);
					break;
				}
				
				// Opening a group saves the current list and `resourceId` under the current level,
				// raises the level, records the group name and id, and swaps the title bar to a
				// back button. It then fetches the group's root listing.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//先保存当前的list和resourceId
						listMap.put(level, list);
						//依次存储
						resourceIdMap.put(level,resourceId);
						//页面跳转
						level++;
						//标题显示
						tvTitleText.setText(classname);
						// Kept so a later back to this group's root can restore its title, since
						// `nameMap` gets no entry for group levels.
						saveName =classname;
						groupId = gid;
						//更换按钮显示和事件
						ivTitleBtnLeft.setVisibility(View.GONE);
						tvTitleBtnLeft.setVisibility(View.VISIBLE);
						tvTitleBtnLeft.setText("返回");
						// Back from a group root needs no refetch. `list` and `adapter` are still
						// the group list, so it only reattaches them and restores the pull-load
						// state and title.
						tvTitleBtnLeft.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								level--;
								if (list.size()>=30) {
									mListView.setPullLoadEnable(true);
								}else{
									mListView.setPullLoadEnable(false);
								}
								mListView.setAdapter(adapter);
								tvTitleBtnLeft.setVisibility(View.GONE);
								ivTitleBtnLeft.setVisibility(View.VISIBLE);
								tvTitleText.setText("COOPERATIVE_GROUP".equals(classType) ? "协作组资源库" : "班级资源库");
							}
						});
						//跳转到子项列表页面
						new AsyncTask<Void, Void, JYYP_FileList_S>(){
							private JYYP_UserError_S userError_SByGid;
							@Override
							protected JYYP_FileList_S doInBackground(
									Void... params) {
								FileListTask fileListTask = new FileListTask(getActivity());
								// Same probe-then-fetch pattern as `initData`; an error from the
								// probe makes the result null.
								userError_SByGid = fileListTask.getUserError_SByGid("http://www.school-portal.example/client/app/file/filelist", 1, false, gid,0);
								if (userError_SByGid==null) {
									return fileListTask.getFileList_SByGid("http://www.school-portal.example/client/app/file/filelist", 1, false, gid,0);
								}else{
									return null;
								}
							}
							@Override
							protected void onPostExecute(JYYP_FileList_S result) {
								super.onPostExecute(result);
								//显示错误信息提示
								if (userError_SByGid!=null) {
									switch (userError_SByGid.getCode()) {
									case TIME_WRONG:
										Toast.makeText(getActivity(), "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
										break;
									case PASSWD_WRONG:
										Toast.makeText(getActivity(), "密码已被修改", Toast.LENGTH_SHORT).show();
										break;
									case SERVER_ERROR:
										Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
								//处理并显示数据
								if (result!=null) {
									List<JYYP_FileItem> fileItemList = result.getItemListList();
									fileList = new ArrayList<JYYP_FileItem>();
									for (JYYP_FileItem item : fileItemList) {
										fileList.add(item);
									}
									//判断是否能够上拉加载
									if (fileList.size()>=30) {
										mListView.setPullLoadEnable(true);
									}else{
										mListView.setPullLoadEnable(false);
									}
									// A new file adapter is made on every group open, and later
									// folder navigation notifies this one.
									filelistAdapter = new FilelistAdapter();
									mListView.setAdapter(filelistAdapter);
									
								}
							}
						}.execute();
					}
				});
			}
			return convertView;
		} 

		class ViewHodler {
			ImageView iv_item_group_icon, iv_item_group_arrow;
			TextView tv_item_group_name;
		}
	}

	/**
	 * @ClassName: FilelistAdapter
	 * @Description: 1.子项列表适配器
	 */
	public class FilelistAdapter extends BaseAdapter{

		/**
		 * Every method reads the `fileList` field at call time, so reassigning the field and
		 * notifying is enough to show a new listing.
		 */
		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_filelist, null);
				viewHodler.iv_item_fileicon = (ImageView) convertView.findViewById(R.id.iv_item_fileicon);
				viewHodler.tv_item_filename = (TextView) convertView.findViewById(R.id.tv_item_filename);
				viewHodler.tv_item_filetime = (TextView) convertView.findViewById(R.id.tv_item_filetime);
				viewHodler.tv_item_filesize = (TextView) convertView.findViewById(R.id.tv_item_filesize);
				viewHodler.iv_item_arrow = (ImageView) convertView.findViewById(R.id.iv_item_filearrow);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			
			// The arrow shows only for folders. A type missing from this switch keeps the icon and
			// arrow of the recycled view.
			switch (fileList.get(position).getType()) {
			case Type_nomal:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
				break;
			case Type_pic:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
				break;
			case Type_doc:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				// The document icon is chosen by extension. `doc` and `docx` match
				// case-sensitively and the rest ignore case. An extension matching none of them
				// keeps the recycled icon.
				if ("pdf".equalsIgnoreCase(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
				}
				if ("doc".equals(fileList.get(position).getExt())
						|| "docx".equals(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_doc);
				}
				if ("ppt".equalsIgnoreCase(fileList.get(position).getExt())
						|| "pptx".equalsIgnoreCase(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_ppt);
				}
				if ("txt".equalsIgnoreCase(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_txt);
				}
				if ("xlsx".equalsIgnoreCase(fileList.get(position).getExt())
						|| "xls".equalsIgnoreCase(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_excel);
				}
				break;
			case Type_link:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_link);
				break;
			case Type_audio:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				if ("mp3".equalsIgnoreCase(fileList.get(position).getExt())) {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_mp3);
				}else {
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_audio);
				}
				break;
			case Type_tv:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_video);
				break;
			case Type_zip:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_rar);
				break;
			case Type_folder:
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_folder);
				viewHodler.iv_item_arrow.setVisibility(View.VISIBLE);
				break;
			case Type_luke:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_weike);
				break;
			}
			//显示文件名的位置
			String name = fileList.get(position).getName();
			// The extension is appended only when it is not empty: name "report" with ext "pdf"
			// shows "report.pdf"; with ext "" it shows "report".
			String ext = fileList.get(position).getExt();
			String fullname = "";
			if ("".equals(ext)) {
				fullname = name;
			}else{
				fullname = name +"."+ext;
			}
			viewHodler.tv_item_filename.setText(fullname);
			//显示文件时间的位置
			long createTime = fileList.get(position).getCreateTime();
			// Times and sizes are formatted by the project utilities, and the raw values from the
			// item are passed in unchanged.
			String formatTime = TimeUtils.getFormatTime(createTime);
			viewHodler.tv_item_filetime.setText(formatTime);
			//显示文件大小
			long size = fileList.get(position).getSize();
			String formetFileSize = FileSizeUtil.FormetFileSize(size);
			viewHodler.tv_item_filesize.setText(formetFileSize);
			
			//给每一项添加点击事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (fileList.get(position).getType()) {
					//页面跳转，根据文件类型跳转到对应的页面
					case Type_nomal:
						toast("该类型文件无法直接打开");
						break;
					case Type_pic:
						String name_pic = fileList.get(position).getName();
						String idUri_pic = fileList.get(position).getIdUri();
						Intent intent_pic = new Intent(getActivity(), PicActivity.class);
						// Preview URLs are built by placing the item's id URI between a fixed
						// prefix and a "/0" suffix; audio and video use the same wrapping.
						idUri_pic = "http://www.school-portal.example/fastdfs/prev"+idUri_pic+"/0";
						intent_pic.putExtra("idUrl", idUri_pic);
						intent_pic.putExtra("name", name_pic);
						Log.i("tag", idUri_pic);
						getActivity().startActivity(intent_pic);
						break;
					case Type_doc:  //文档下载到sd卡中的pdf/Read.pdf，再以pdf类型交给其他应用打开
						String pdfName = fileList.get(position).getName();
						String pdfidUri = fileList.get(position).getIdUri();
						// Final so the background task can capture it.
						final String idUri_doc = "http://www.school-portal.example/fastdfs/prev"+pdfidUri+"/0";
						Log.i("tag", idUri_doc);
						new AsyncTask<Void, Void, File>() {

							@Override
							protected File doInBackground(Void... params) {
								// `mkdir` creates only the last directory and does nothing if it
								// already exists. Each document goes to the same file, and
								// `FileOutputStream` truncates it first, so each download replaces
								// the previous one.
								String dir = Environment.getExternalStorageDirectory().toString();
								File folder = new File(dir,"pdf");
								folder.mkdir();
								File file = new File(folder,"Read.pdf");
								try {
									file.createNewFile();
									FileOutputStream oStream = new FileOutputStream(file);
									URL url = new URL(idUri_doc);
									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									connection.setRequestMethod("GET");
									connection.connect();
									InputStream in = connection.getInputStream();
									byte b[] = new byte[1024];
									int n;
									// Copies in 1024-byte chunks until `read` returns -1 at end of
									// stream.
									while ((n=in.read(b))!=-1) {
										oStream.write(b,0,n);
									}
									oStream.close();
									return file;
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(File result) {
								super.onPostExecute(result);
								if (result==null) {
									toast("加载失败");
									return;
								}
								//下载完成打开文件
								try {
									PackageManager pm = getActivity().getPackageManager();
									Intent test = new Intent(Intent.ACTION_VIEW);
									test.setType("application/pdf");
									// The path is rebuilt the same way the download wrote it. If
									// no installed app handles `application/pdf`, `startActivity`
									// throws and the catch shows the no-app message.
									Intent intent_pdf=new Intent();
									intent_pdf.setAction( "android.intent.action.VIEW"); 
									File file = new File(Environment.getExternalStorageDirectory()+"/pdf/Read.pdf"); 
									Uri uri = Uri.fromFile(file); 
									intent_pdf.setDataAndType(uri, "application/pdf"); 
									startActivity(intent_pdf);
								} catch (Exception e) {
									Toast.makeText(getActivity(), "抱歉没能找到打开文档的应用", Toast.LENGTH_SHORT).show();
								}
							}
							
						}.execute();
						break;
					case Type_link:
						// Links pass the id URI unchanged as the URL, with type 1; the luke case
						// below uses the same activity with type 2.
						Intent intent_link = new Intent(getActivity(), LinkActivity.class);
						String linkUrl = fileList.get(position).getIdUri();
						String linkTitle = fileList.get(position).getName();
						intent_link.putExtra("linkUrl", linkUrl);
						intent_link.putExtra("linkTitle", linkTitle);
						intent_link.putExtra("type", 1);
						getActivity().startActivity(intent_link);
						break;
					case Type_audio:
						String audioTitle = fileList.get(position).getName();
						String audioUrl = fileList.get(position).getIdUri();
						Intent intent_audio = new Intent(getActivity(), AudioActivity.class);
						audioUrl = "http://www.school-portal.example/fastdfs/prev"+audioUrl+"/0";
						intent_audio.putExtra("audioUrl", audioUrl);
						intent_audio.putExtra("audioTitle", audioTitle);
						Log.i("tag", audioTitle);
						getActivity().startActivity(intent_audio);
						break;
					case Type_tv:
						String name_tv = fileList.get(position).getName();
						String idUri_tv = fileList.get(position).getIdUri();
						Intent intent_tv = new Intent(getActivity(), VideoActivity.class);
						idUri_tv = "http://www.school-portal.example/fastdfs/prev"+idUri_tv+"/0";
						intent_tv.putExtra("idUrl", idUri_tv);
						intent_tv.putExtra("name", name_tv);
						Log.i("tag", idUri_tv);
						getActivity().startActivity(intent_tv);
						break;
					case Type_zip:
						toast("该类型文件无法直接打开");
						break;
					// Entering a folder saves the shown list and `resourceId` under the current
					// level, then raises the level. The folder name is stored under the new level,
					// and the back handler is installed before the contents load.
					case Type_folder:				
						//先保存当前的list和resourceId
						listMap.put(level, fileList);
						//依次存储
						resourceIdMap.put(level,resourceId);
						//页面跳转
						level++;
						nameMap.put(level, fileList.get(position).getName());
						//标题显示
						tvTitleText.setText(fileList.get(position).getName());
						//更换按钮显示和事件
						ivTitleBtnLeft.setVisibility(View.GONE);
						tvTitleBtnLeft.setVisibility(View.VISIBLE);
						tvTitleBtnLeft.setText("返回");
						// Example of going back: opening group A (0→1) then folder F (1→2) leaves
						// listMap {0: groups, 1: A's root} and nameMap {2: F}. Back to level 1
						// restores A's root list. The title falls back to `saveName` "A" because
						// nameMap has no key 1, and `resourceId` is restored from
						// resourceIdMap[1].
						tvTitleBtnLeft.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								level--;
								if (level==0) {
									// At level 0 the group adapter is reattached, because the file
									// adapter cannot show groups.
									mListView.setAdapter(adapter);
									if (list.size()>=30) {
										mListView.setPullLoadEnable(true);
									}else{
										mListView.setPullLoadEnable(false);
									}
									tvTitleBtnLeft.setVisibility(View.GONE);
									ivTitleBtnLeft.setVisibility(View.VISIBLE);
									tvTitleText.setText("COOPERATIVE_GROUP".equals(classType) ? "协作组资源库" : "班级资源库");
								}else{
									fileList = (ArrayList<JYYP_FileItem>) listMap.get(level);
									// Invalidating makes the list rebind from the restored
									// `fileList`.
									filelistAdapter.notifyDataSetInvalidated();
									count = fileList.size(); 
									if (count>=30) {
										mListView.setPullLoadEnable(true);
									}else{
										mListView.setPullLoadEnable(false);
									} 
									tvTitleText.setText(nameMap.get(level)==null?saveName:nameMap.get(level));
									resourceId = resourceIdMap.get(level);
								}
							}
						});
						//跳转到子项列表页面
						new AsyncTask<Void, Void, JYYP_FileList_S>(){

							private JYYP_UserError_S userError_S;

							@Override
							protected JYYP_FileList_S doInBackground(Void... params) {
								FileListTask fileListTask = new FileListTask(getActivity());
								// Folder listings always ask for page 1 with these fixed query
								// settings; only the folder id varies.
								FileListInfo fileListInfo = new FileListInfo();
								fileListInfo.setResourceType("View_all");
								fileListInfo.setOrderBy(5);
								fileListInfo.setPageNo(1);
								fileListInfo.setAd(0);
								fileListInfo.setNoChange(false);
								fileListInfo.setFolderType(Common_Folder);
								//从当前位置获取ID
								resourceId = fileList.get(position).getResourceId();
								fileListInfo.setCurDid(resourceId);
								userError_S = fileListTask.getUserError_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
								if (userError_S==null) {
									return fileListTask.getFileList_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
								}else{
									return null;
								}
							}
							@Override
							protected void onPostExecute(JYYP_FileList_S result) {
								super.onPostExecute(result);
								//显示错误信息提示
								if (userError_S!=null) {
									switch (userError_S.getCode()) {
									case TIME_WRONG:
										Toast.makeText(getActivity(), "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
										break;
									case PASSWD_WRONG:
										Toast.makeText(getActivity(), "密码已被修改", Toast.LENGTH_SHORT).show();
										break;
									case SERVER_ERROR:
										Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
								//处理并显示数据
								if (result!=null) {
									switch(result.getResCode()){
									case SUCCESS:
										// On success the listing replaces `fileList`, and the page
										// number comes from the response, so load-more continues
										// from it.
										fileList = new ArrayList<JYYP_FileItem>(); 
										for (JYYP_FileItem item : result.getItemListList()) {
											fileList.add(item);
										}
										pageNo = result.getPageNo();
										int pageSize = result.getPageSize();
										filelistAdapter.notifyDataSetChanged();
										count = fileList.size();
										if (count>=30) {
											mListView.setPullLoadEnable(true);
										}else{
											mListView.setPullLoadEnable(false);
										}
										break;
									// A failure only shows a message. The level, title and back
									// button have already changed to the new folder.
									case FAIL:
										Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}
						}.execute();
						break;
		
					case Type_luke:
						Intent intent_luke = new Intent(getActivity(), LinkActivity.class);
						String lukeUrl = fileList.get(position).getIdUri();
						String lukeTitle = fileList.get(position).getName();
						lukeUrl =  "http://static.school-portal.example/static_src/showluke/LuWeiKeFlash.html?url=http://www.school-portal.example/fastdfs/prev"+lukeUrl;
						intent_luke.putExtra("linkUrl", lukeUrl);
						intent_luke.putExtra("linkTitle", lukeTitle);
						intent_luke.putExtra("type", 2);
						getActivity().startActivity(intent_luke);
						break;
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHodler{
			ImageView iv_item_fileicon, iv_item_arrow;
			TextView tv_item_filename, tv_item_filesize, tv_item_filetime;
		}
		
	}
	
	/**
	 * Pull-to-refresh. Inside a group it reloads page 1 of the current listing: by group id when
	 * `resourceId` is 0, otherwise by folder id. At the top level it reruns `initData`.
	 */
	@Override
	public void onRefresh() {
		if (level>0) {
			new AsyncTask<Void, Void, JYYP_FileList_S>(){
				private JYYP_UserError_S userError_S;

				@Override
				protected JYYP_FileList_S doInBackground(Void... params) {
					FileListTask fileListTask = new FileListTask(getActivity());
					FileListInfo fileListInfo = new FileListInfo();
					fileListInfo.setResourceType("View_all");
					fileListInfo.setOrderBy(5);
					fileListInfo.setPageNo(1);
					fileListInfo.setAd(0);
					fileListInfo.setNoChange(false);
					fileListInfo.setFolderType(Common_Folder);
					fileListInfo.setCurDid(resourceId);
					// A `resourceId` of 0 marks a group root, which this request addresses only by
					// `groupId`.
					if (resourceId==0) {
						userError_S = fileListTask.getUserError_SByGid("http://www.school-portal.example/client/app/file/filelist", 1, false, groupId,0);
						if (userError_S==null) {
							return fileListTask.getFileList_SByGid("http://www.school-portal.example/client/app/file/filelist", 1, false, groupId,0);
						}else{
							return null;
						}
					}else{
						userError_S = fileListTask.getUserError_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
						if (userError_S==null) {
							return fileListTask.getFileList_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
						}else{
							return null;
						}
					}
				}
				@Override
				protected void onPostExecute(JYYP_FileList_S result) {
					super.onPostExecute(result);
					//显示错误信息提示
					if (userError_S!=null) {
						switch (userError_S.getCode()) {
						case TIME_WRONG:
							Toast.makeText(getActivity(), "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
							break;
						case PASSWD_WRONG:
							Toast.makeText(getActivity(), "密码已被修改", Toast.LENGTH_SHORT).show();
							break;
						case SERVER_ERROR:
							Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
					//处理并显示数据
					if (result!=null) {
						switch(result.getResCode()){
						case SUCCESS:
							fileList = new ArrayList<JYYP_FileItem>(); 
							for (JYYP_FileItem item : result.getItemListList()) {
								fileList.add(item);
							}
							pageNo = result.getPageNo();
							int pageSize = result.getPageSize();
							filelistAdapter.notifyDataSetChanged();
							// `onLoad` runs on success, FAIL and null results so the refresh
							// header always stops on those paths.
							onLoad();
							count = fileList.size();
							if (count>=30) {
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
							break;
						case FAIL:
							onLoad();
							Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						onLoad();
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}else {
			initData();
		}
	}
	
	/**
	 * Load-more for the current listing; at the top level it sends nothing.
	 */
	@Override
	public void onLoadMore() {
		if (level>0) {
			new AsyncTask<Void, Void, JYYP_FileList_S>(){

				private JYYP_UserError_S userError_S;

				@Override
				protected JYYP_FileList_S doInBackground(Void... params) {
					// The page is raised before the request. Failure paths undo it, so from page 1
					// a failed request for page 2 returns `pageNo` to 1 and the next attempt asks
					// for page 2 again.
					pageNo+=1;
					FileListTask fileListTask = new FileListTask(getActivity());
					FileListInfo fileListInfo = new FileListInfo();
					fileListInfo.setResourceType("View_all");
					fileListInfo.setOrderBy(5);
					fileListInfo.setPageNo(pageNo);
					fileListInfo.setAd(0);
					fileListInfo.setNoChange(false);
					fileListInfo.setCurDid(resourceId);
					fileListInfo.setFolderType(Common_Folder);
					if (resourceId==0) {
						userError_S = fileListTask.getUserError_SByGid("http://www.school-portal.example/client/app/file/filelist", pageNo, false, groupId,0);
						if (userError_S==null) {
							return fileListTask.getFileList_SByGid("http://www.school-portal.example/client/app/file/filelist", pageNo, false, groupId,0);
						}else{
							return null;
						}
					}else{
						userError_S = fileListTask.getUserError_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
						if (userError_S==null) {
							return fileListTask.getFileList_S("http://www.school-portal.example/client/app/file/filelist", fileListInfo);
						}else{
							return null;
						}
					}
				}
				@Override
				protected void onPostExecute(JYYP_FileList_S result) {
					super.onPostExecute(result);
					//显示错误信息提示
					if (userError_S!=null) {
						switch (userError_S.getCode()) {
						case TIME_WRONG:
							Toast.makeText(getActivity(), "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
							break;
						case PASSWD_WRONG:
							Toast.makeText(getActivity(), "密码已被修改", Toast.LENGTH_SHORT).show();
							break;
						case SERVER_ERROR:
							Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
					//处理并显示数据
					if (result!=null) {
						switch(result.getResCode()){
						case SUCCESS:
							pageNo = result.getPageNo();
							int pageSize = result.getPageSize();
							// With no rows already loaded, the new page is not appended and the
							// user is told there is no more data.
							if (fileList==null || fileList.size()==0) {
								onLoad();
								Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
							}else{
								// New rows are appended to the existing list instead of replacing
								// it, so earlier pages stay visible.
								for (JYYP_FileItem item : result.getItemListList()) {
									fileList.add(item);
								}
								filelistAdapter.notifyDataSetChanged();
								onLoad();
								count = fileList.size();
							}
							break;
						case FAIL:
							pageNo-=1;
							onLoad();
							Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						pageNo-=1;
						onLoad();
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Stops both the refresh header and the load-more footer, whichever is active, and sets the
	 * refresh time label to "刚刚".
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	private void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page-start call here pairs with the page-end call in `onPause` under the same page
		// name, for analytics.
		MobclickAgent.onPageStart("ContentClassfFileListFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentClassfFileListFragment");
	}
	
}
