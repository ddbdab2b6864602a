/*
 * Shows the user's personal resource library as a pull-to-refresh list of server file items that
 * the user can browse into folder by folder. initData loads page 1 on a background AsyncTask and
 * installs a new MyAdapter. onRefresh repeats that load, and onLoadMore fetches the next page and
 * appends it to the shared list field. Tapping a row either opens a viewer activity for the item's
 * type, downloads a document to external storage for an outside viewer, or descends into a folder.
 * Before descending, the current list and resourceId are saved in maps keyed by level, and the
 * title-bar back button restores them. The list, pageNo, resourceId and level fields are shared by
 * all of these tasks, and some are written inside doInBackground.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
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

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FolderType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.task.FileListTask;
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

public class ContentYourselfFileListFragment extends Fragment implements IXListViewListener{

	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	
	private XListView mListView;
	/**
	 * Rows the adapter reads. A page-1 load or a folder descent replaces the whole list, and
	 * onLoadMore appends to it in place.
	 */
	private ArrayList<JYYP_FileItem> list;
	/**
	 * Folder type from the last successful page-1 load. onRefresh reloads with it.
	 */
	private JYYP_FolderType curFolderType;
	/**
	 * Page number last reported by the server. onLoadMore raises it before requesting the next
	 * page.
	 */
	private int pageNo;
	private MyAdapter adapter;
	/**
	 * Row count after the last update. A value of 30 or more turns on pull-to-load-more.
	 */
	private int count=0;
	/**
	 * Id of the folder being shown. 0 selects the root request overloads that take a page number
	 * instead of a FileListInfo.
	 */
	private long resourceId;
	/**
	 * Folder depth. 0 is the root library.
	 */
	private int level=0;
	/**
	 * Row lists saved per level before a descent, so the back button can restore them without a
	 * request.
	 */
	private HashMap<Integer,ArrayList<JYYP_FileItem>> listMap;
	/**
	 * resourceId values saved per level, restored together with listMap on back.
	 */
	private HashMap<Integer,Long> resourceIdMap;
	/**
	 * Folder names keyed by the level they open. Level 0 has no entry, so the title falls back to
	 * the library name.
	 */
	private HashMap<Integer,String> nameMap;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_content_yourself_filelist,
				null);

		initTitleView(view);
		
		listMap = new HashMap<Integer, ArrayList<JYYP_FileItem>>();
		nameMap = new HashMap<Integer,String>();
		resourceIdMap = new HashMap<Integer, Long>();
		
		// The load can start before mListView is looked up because onPostExecute runs on the UI
		// thread, and it only runs after onCreateView has returned.
		initData(JYYP_FolderType.Common_Folder);
		mListView = (XListView)view.findViewById(R.id.xlv_yourselfFilelist);
		// Load-more stays off until a page with at least 30 rows arrives.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		
		return view;
	}

	/**
	 * Binds the title bar. Only the left icon starts visible, and it toggles the sliding menu; the
	 * left text button is shown later, as a back button inside folders.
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
		tvTitleText.setText("个人资源库");
		ivTitleBtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Assumes the host activity is MainActivity; any other host fails this cast on
				// click.
				SlidingMenu sm =((MainActivity)getActivity()).getSlidingMenu();
				sm.toggle();
				
			}
			});
	}


	
	/**
	 * Fetches page 1 of the folder given by resourceId and folderType, then replaces list and the
	 * adapter with the result.
	 */
	private void initData(final JYYP_FolderType folderType){
		
		new AsyncTask<Void, Void, JYYP_FileList_S>() {

			// Set in doInBackground and read in onPostExecute. A non-null value means the file
			// list itself was never requested.
			private JYYP_UserError_S userError_S;

		
		protected cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S doInBackground(Void... params) {
			FileListTask fileListTask = new FileListTask(getActivity());
			FileListInfo fileListInfo = new FileListInfo();
			EdmodoProtocol.JYYP_FileList_S fileList_s = null;
			fileListInfo.setResourceType("View_all");
			fileListInfo.setOrderBy(5);
			fileListInfo.setPageNo(1);
			fileListInfo.setAd(0);
			fileListInfo.setNoChange(false);
			fileListInfo.setCurDid(resourceId);
			fileListInfo.setFolderType(folderType);
			// The root folder (resourceId 0) uses the overload with an explicit page number; any
			// other folder sends the full FileListInfo.
			if(resourceId==0){
				userError_S = fileListTask.getUserError_S("http://www.eduhub.example/client/app/file/filelist", 1, false, 0);
				if(userError_S==null){
						fileList_s = fileListTask.getFileList_S("http://www.eduhub.example/client/app/file/filelist", 1, false, 0);		
				}
			}else{
				userError_S = fileListTask.getUserError_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);
				if(userError_S==null){
					fileList_s = fileListTask.getFileList_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);
				}
			}
			return fileList_s;
		};	
		
		 protected void onPostExecute(cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S t) {
			super.onPostExecute(t);
			
			// A user error shows its toast, but t is null in that case, so the "load failed" toast
			// below is shown as well.
			if(userError_S!=null){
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
			if(t!=null){
				switch (t.getResCode()) {
				case SUCCESS:
					// Saved so that onRefresh reloads the same folder type.
					curFolderType = t.getFolderType();
					list = new ArrayList<EdmodoProtocol.JYYP_FileItem>();
					for(JYYP_FileItem fileItem:t.getItemListList()){
						list.add(fileItem);
					}
					pageNo = t.getPageNo();
					
					// A new adapter is built on every page-1 load. Later updates only notify it,
					// because it reads the list field directly.
					adapter = new MyAdapter();
					mListView.setAdapter(adapter);
					onLoad();
					count = list.size();
					// Exactly 30 rows enables load-more; 29 rows disables it.
					if(count>=30){
						mListView.setPullLoadEnable(true);
					}else{
						mListView.setPullLoadEnable(false);
					}
					break;
				case FAIL:
					onLoad();
					Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
					break;
				
				default:
					break;
				}
			}else{
				onLoad();
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
			
		};
			
		}.execute();
	}

		
	

	
	
	
	
	
	
	/**
	 * Stops both the refresh header and the load-more footer, whichever one started the request,
	 * and stamps the refresh label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 for the current resourceId with the folder type from the last successful
		// load.
		initData(curFolderType);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after pageNo and appends its rows to list.
		new AsyncTask<Void, Void, JYYP_FileList_S>(){

			private JYYP_UserError_S userError_S;

			protected cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S doInBackground(Void... params) {
				// pageNo is raised before the request is built. On success, the server's page
				// number replaces it; on failure, it is lowered again.
				pageNo = pageNo+1;
				FileListTask fileListTask = new FileListTask(getActivity());
				FileListInfo fileListInfo = new FileListInfo();
				EdmodoProtocol.JYYP_FileList_S fileList_s = null;
				fileListInfo.setResourceType("View_all");
				fileListInfo.setOrderBy(5);
				fileListInfo.setPageNo(pageNo);
				fileListInfo.setAd(0);
				fileListInfo.setNoChange(false);
				fileListInfo.setCurDid(resourceId);
				fileListInfo.setFolderType(JYYP_FolderType.Common_Folder);
				if(resourceId==0){
					userError_S = fileListTask.getUserError_S("http://www.eduhub.example/client/app/file/filelist", pageNo, false, 1);
					if(userError_S==null){
							fileList_s = fileListTask.getFileList_S("http://www.eduhub.example/client/app/file/filelist", pageNo, false, 0);		
					}
				}else{
					userError_S = fileListTask.getUserError_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);
					if(userError_S==null){
						fileList_s = fileListTask.getFileList_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);
					}
				}
				return fileList_s;
			};
			
			 protected void onPostExecute(cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S t) {
				super.onPostExecute(t);
				if(userError_S!=null){
				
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
				
				if(t!=null){
					switch (t.getResCode()) {
					case SUCCESS:
						
						// The server's page number replaces the locally raised one.
						pageNo = t.getPageNo();
						t.getPageSize();
						List<JYYP_FileItem> fileList = t.getItemListList();
						// An empty page leaves list unchanged and only stops the footer.
						if (fileList==null||fileList.size()==0) {
							
							onLoad();
							Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
							break;
						} 
						for(JYYP_FileItem fileItem:t.getItemListList()){
							list.add(fileItem);
						}
						
						// The same adapter is notified because the rows were appended to the list
						// it already reads.
						adapter.notifyDataSetChanged();
						onLoad();
						count = list.size();
						break;
					case FAIL:
						// Undoes the increment made in doInBackground. For example, if a request
						// for page 3 fails, pageNo goes back to 2, so the next pull asks for page
						// 3 again.
						pageNo = pageNo-1;
						onLoad();
						Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
						break;
					
					default:
						break;
					}
				}else{
					pageNo = pageNo-1;
					onLoad();
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}
				
			};
			
		}.execute();
	}
	
	
	/**
	 * Every call reads the outer list field. Reassigning list and notifying the adapter therefore
	 * swaps the rows shown.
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
			// The row position serves as the id; items carry no stable id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler = null;
			// A recycled row reuses the subviews cached in its tag, so findViewById runs only once
			// per row view.
			if(convertView==null){
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_filelist, null);
				viewHodler.iv_item_fileicon = (ImageView)convertView.findViewById(R.id.iv_item_fileicon);
				viewHodler.tv_item_filename = (TextView)convertView.findViewById(R.id.tv_item_filename);
				viewHodler.tv_item_filetime = (TextView)convertView.findViewById(R.id.tv_item_filetime);
				viewHodler.tv_item_filesize = (TextView)convertView.findViewById(R.id.tv_item_filesize);
				viewHodler.iv_item_arrow = (ImageView)convertView.findViewById(R.id.iv_item_filearrow);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler)convertView.getTag();
			}
			
			
			// Picks the icon from the item type. Only folders show the arrow.
			switch (list.get(position).getType()) {
			case Type_doc:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				
				// pdf, ppt, txt and the Excel extensions match case-insensitively; doc and docx
				// must match exactly.
				if("pdf".equalsIgnoreCase(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
					
				};
				if("doc".equals(list.get(position).getExt())||"docx".equals(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_doc);
					
				}
				if("ppt".equalsIgnoreCase(list.get(position).getExt())||"pptx".equalsIgnoreCase(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_ppt);
				}
				if("txt".equalsIgnoreCase(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_txt);
				}
				if("xlsx".equalsIgnoreCase(list.get(position).getExt())||"xls".equalsIgnoreCase(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_excel);
				}
				break;
			case Type_pic:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
				break;
			case Type_audio:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				if("mp3".equalsIgnoreCase(list.get(position).getExt())){
					viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_mp3);
				}else{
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
			case Type_nomal:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_other);
				break;
			case Type_luke:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_weike);
				break;
			case Type_link:
				viewHodler.iv_item_arrow.setVisibility(View.GONE);
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_link);
				break;
			case Type_folder:
				
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_folder);
				viewHodler.iv_item_arrow.setVisibility(View.VISIBLE);
			
				break;

			default:
				break;
			}
			
			String name = list.get(position).getName();
			String ext = list.get(position).getExt();
			String fullname;
			// With an empty extension, only the name is shown. Otherwise, for example, name
			// "notes" and ext "txt" give "notes.txt".
			if("".equals(ext)){
				fullname  = name;
			}else{
				fullname = name+"."+ext;
			}
			
			viewHodler.tv_item_filename.setText(fullname);
			
			long time = list.get(position).getCreateTime();
			
			String creatTime = TimeUtils.getFormatTime(time);
			viewHodler.tv_item_filetime.setText(creatTime);
			
			long size = list.get(position).getSize();
			
			
			String formetFileSize = FileSizeUtil.FormetFileSize(size);
			
			viewHodler.tv_item_filesize.setText(formetFileSize);
			
			
			
			
			// A new listener is set on every bind and captures position. It reads list at click
			// time, so it acts on whatever list holds when the row is tapped.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (list.get(position).getType()) {
					case Type_pic:
						
						String name_pic = list.get(position).getName();
						String idUri_pic = list.get(position).getIdUri();
						Intent intent_pic = new Intent(getActivity(),PicActivity.class);
						// The preview address is the preview path prefix, then the item's idUri,
						// then "/0". The audio and video cases build it the same way.
						idUri_pic = "http://www.eduhub.example/fastdfs/prev"+idUri_pic+"/"+0;
						intent_pic.putExtra("idUrl", idUri_pic);
						intent_pic.putExtra("name", name_pic);
						Log.i("tag",idUri_pic);
						getActivity().startActivity(intent_pic);
						break;

					case Type_audio:
						String audioTitle = list.get(position).getName();
						Intent intent_audio = new Intent(getActivity(),AudioActivity.class);
						String audioUrl = list.get(position).getIdUri();
						audioUrl = "http://www.eduhub.example/fastdfs/prev"+audioUrl+"/"+0;
						intent_audio.putExtra("audioUrl", audioUrl);
						intent_audio.putExtra("audioTitle", audioTitle);
						Log.i("tag",audioTitle);
						getActivity().startActivity(intent_audio);
						break;
						
					case Type_tv:
						String name_tv = list.get(position).getName();
						String idUri_tv = list.get(position).getIdUri();
						Intent intent_tv = new Intent(getActivity(),VideoActivity.class);
						idUri_tv = "http://www.eduhub.example/fastdfs/prev"+idUri_tv+"/"+0;
						intent_tv.putExtra("idUrl", idUri_tv);
						intent_tv.putExtra("name", name_tv);
						Log.i("tag",idUri_tv);
						getActivity().startActivity(intent_tv);
						break;
						
					// Downloads the document to a fixed Read.pdf under the external storage
					// directory, then asks another app to view it.
					case Type_doc:
						list.get(position).getName();
						final String idUri_doc = "http://www.eduhub.example/fastdfs/prev"+list.get(position).getIdUri()+"/"+0;
						
						Log.i("tag",idUri_doc);
						new AsyncTask<Void, Void, File>(){

							@Override
							protected File doInBackground(Void... arg0) {
								
								String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
								File folder = new File(extStorageDirectory, "pdf");
								// The mkdir result is ignored, so an existing folder is simply
								// reused.
								folder.mkdir();
								File pdfFile = new File(folder,"Read.pdf" );
								
								
								try {
	
									// If the file already exists, createNewFile does nothing, and
									// the FileOutputStream truncates it. Each download therefore
									// overwrites the previous one.
									pdfFile.createNewFile();
									FileOutputStream fileOutputStream= new FileOutputStream(pdfFile);
									
									
									
									URL url = new URL(idUri_doc);
									
									HttpURLConnection conn = (HttpURLConnection)url.openConnection();
									conn.setRequestMethod("GET");
									conn.connect();
									InputStream inputStream = conn.getInputStream();
								
									byte [] b = new byte[1024];
									int len;

									
		
									// Copies the response in 1 KB chunks until read returns -1 at
									// end of stream.
									while((len=inputStream.read(b))!=-1){
		
										fileOutputStream.write(b, 0, len);
									}
									
									
									fileOutputStream.close();
									return pdfFile;
		
								} catch (IOException e) {
									e.printStackTrace();
									return null;
								}
							}

							@Override
							protected void onPostExecute(File result) {
								super.onPostExecute(result);
								if(result==null){
									toast("加载失败");
									return;
								}
								try {
									getActivity().getPackageManager();
									Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
									pdfIntent.setType("application/pdf");
									Intent intent2 = new Intent();
									intent2.setAction(Intent.ACTION_VIEW);
									// Opens the file by rebuilding its fixed path rather than by
									// using result. The two point to the same file.
									File pdfFile_get = new File(Environment.getExternalStorageDirectory()+"/pdf/Read.pdf");
									Uri uri_get = Uri.fromFile(pdfFile_get);
									intent2.setDataAndType(uri_get, "application/pdf");
									
									// The view intent is typed application/pdf whatever the real
									// extension. If no installed app handles it, startActivity
									// throws, and the catch below shows a toast.
									startActivity(intent2);
									
								} catch (Exception e) {
									Toast.makeText(getActivity(), "抱歉没能找到打开文档的应用", Toast.LENGTH_SHORT).show();
								}
							}
					
							
							
						}.execute();
						
					
						
						break;
					// Archives and generic files can't be opened; tapping one only shows a toast.
					case Type_zip:
					case Type_nomal:
						toast("该类型文件无法直接打开");
						break;
					case Type_luke:
						Intent intent_luke = new Intent(getActivity(),LinkActivity.class);
						String lukeUrl = list.get(position).getIdUri();
						String lukeTitle = list.get(position).getName();
						// A micro-lecture is opened by wrapping its preview path in the flash
						// player page, and LinkActivity receives type 2.
						lukeUrl = "http://s.eduhub.example/static_src/showluke/LuWeiKeFlash.html?url=http://www.eduhub.example/fastdfs/prev"+lukeUrl;
						intent_luke.putExtra("linkUrl", lukeUrl);
						intent_luke.putExtra("linkTitle", lukeTitle);
						intent_luke.putExtra("type", 2);
						getActivity().startActivity(intent_luke);
						
						break;
					case Type_link:
						Intent intent_link = new Intent(getActivity(),LinkActivity.class);
						// A link item's idUri is already the target address, so it is passed
						// unchanged with type 1.
						String linkUrl = list.get(position).getIdUri();
						String linkTitle = list.get(position).getName();
						intent_link.putExtra("linkUrl", linkUrl);
						intent_link.putExtra("linkTitle", linkTitle);
						intent_link.putExtra("type", 1);
						getActivity().startActivity(intent_link);
						
						break;
						
						
					case Type_folder:
						//调用获取文件列表的方法
						
						listMap.put(level,list);
						
						// Saves the current state under the old level, then moves one level down.
						// For example, from the root, level 0 keeps the root list and id, and
						// level 1 gets the tapped folder's name.
						resourceIdMap.put(level, resourceId);
						++level;
						nameMap.put(level, list.get(position).getName());
						tvTitleText.setText(list.get(position).getName());
						ivTitleBtnLeft.setVisibility(View.GONE);
						tvTitleBtnLeft.setVisibility(View.VISIBLE);
						tvTitleBtnLeft.setText("返回");
						// The back button restores the previous level from the maps without a
						// request. Going back from level 1 to 0 puts the library title and the
						// menu icon back.
						tvTitleBtnLeft.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								--level;
								list = listMap.get(level);
								// Invalidated rather than changed, because list now refers to a
								// different ArrayList.
								adapter.notifyDataSetInvalidated();
								count = list.size();
								if(count>=30){
									mListView.setPullLoadEnable(true);
								}else{
									mListView.setPullLoadEnable(false);
								}
								tvTitleText.setText(nameMap.get(level)==null?"个人资源库":nameMap.get(level));
								resourceId = resourceIdMap.get(level);
								if(level==0){
									tvTitleBtnLeft.setVisibility(View.GONE);
									ivTitleBtnLeft.setVisibility(View.VISIBLE);
								}
							}
						});
						// Fetches page 1 of the tapped folder, always through the FileListInfo
						// overload.
						new AsyncTask<Void, Void, JYYP_FileList_S>() {
							private JYYP_UserError_S userError_S;

							@Override
							protected cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S doInBackground(Void... params) {
								FileListTask fileListTask = new FileListTask(getActivity());
								FileListInfo fileListInfo = new FileListInfo();
								EdmodoProtocol.JYYP_FileList_S fileList_s = null;
								fileListInfo.setResourceType("View_all");
								fileListInfo.setOrderBy(5);
								fileListInfo.setPageNo(1);
								fileListInfo.setAd(0);
								fileListInfo.setNoChange(false);
								JYYP_FolderType folderType = list.get(position).getFolderType();
								fileListInfo.setFolderType(folderType);
								// resourceId is switched to the child folder here, so later
								// refresh and load-more requests target that folder.
								resourceId = list.get(position).getResourceId();
								fileListInfo.setCurDid(resourceId);
								userError_S = fileListTask.getUserError_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);
								if(userError_S==null){
									fileList_s = fileListTask.getFileList_S("http://www.eduhub.example/client/app/file/filelist", fileListInfo);		
								}
								return fileList_s;
							};
							
							 protected void onPostExecute(cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S t) {
								super.onPostExecute(t);
								
								if(userError_S!=null){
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
								
								if(t!=null){
									switch (t.getResCode()) {
									case SUCCESS:
										curFolderType = t.getFolderType();
										list = new ArrayList<EdmodoProtocol.JYYP_FileItem>();
										for(JYYP_FileItem fileItem:t.getItemListList()){
											list.add(fileItem);
										}
										
										pageNo = t.getPageNo();
										t.getPageSize();
										
										// The existing adapter picks up the new list on this
										// notify because it reads the list field directly.
										adapter.notifyDataSetChanged();
										count = list.size();
										if(count>=30){
											mListView.setPullLoadEnable(true);
										}else{
											mListView.setPullLoadEnable(false);
										}

										
										break;
									case FAIL:
										Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
										break;
									
									default:
										break;
									}
								}else{
									Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
								}
								
							}
						}.execute();
						
						break;

					default:
						break;
					}
					
				}
			});
			
			
			return convertView;
		}
		
		
		/**
		 * Holds a row's subviews so that recycled rows skip the lookups.
		 */
		class ViewHodler{
			ImageView iv_item_fileicon;
			TextView tv_item_filename;
			TextView tv_item_filetime;
			TextView tv_item_filesize;
			ImageView iv_item_arrow;
		}

	}
	
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts page-time analytics under a name that onPause ends with the same string, so the
		// two calls must stay paired.
		MobclickAgent.onPageStart("ContentYourselfFileFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentYourselfFileFragment");
	}
	
	/**
	 * Short toast on the host activity.
	 */
	private void toast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
