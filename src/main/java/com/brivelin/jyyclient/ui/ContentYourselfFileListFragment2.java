/*
 * Shows the user's files in a pull-to-refresh ListView, fetching them from a file-list service on
 * background AsyncTasks. initData loads page one of the root and installs a new adapter. Tapping a
 * row loads page one of that item's folder into the same adapter. Scrolling onto the footer row
 * sends message 0 to mHandler, which fetches the next page and appends it. The three paths share
 * the list, pageNo, resourceId and count fields, and each fetch asks for the list only when the
 * user-error request returns null.
 */
package com.brivelin.jyyclient.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileList_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.FileListInfo;
import com.brivelin.jyyclient.task.FileListTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentYourselfFileListFragment2 extends Fragment implements OnRefreshListener,
		OnScrollListener {

	private SwipeRefreshLayout swipe_container;
	private ListView mListView;
	/**
	 * Rows behind MyAdapter. Page-one loads reassign this list and next-page loads append to it,
	 * so the adapter must read this field on each call and not keep its own copy.
	 */
	private ArrayList<JYYP_FileItem> list;
	private MyAdapter adapter;
	/**
	 * Footer row shown while a next page loads. It also places one extra position after the last
	 * file row, which the end-of-list check in onScrollStateChanged depends on.
	 */
	private View footView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_content_yourself_filelist2,
				null);
		swipe_container = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mListView = (ListView) view.findViewById(R.id.lv_yourselfFilelist);
		footView = View.inflate(getActivity(), R.layout.layout_footview_filelist, null);
		// Starts the first load. Passing false turns the refresh spinner off once the result
		// arrives.
		initData(false);
		swipe_container.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipe_container.setOnRefreshListener(this);

		mListView.setOnScrollListener(this);
		

		return view;
	}

	@Override
	public void onRefresh() {
		// A pull reloads page one of the root, which drops any folder opened by a tap. Passing
		// false stops the spinner when the load finishes.
		initData(false);
	}

	/**
	 * Every method reads the fragment's list field directly. Reassigning list and then calling
	 * notifyDataSetChanged is therefore enough to show the new rows.
	 */
	public class MyAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHodler kept as the view's tag, so findViewById runs
		 * only when a new row is inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_item_filelist, null);
				// 子视图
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

			// Folders get the folder icon, and every other listed type shares one file icon.
			switch (list.get(position).getType()) {
			case Type_folder:
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_dir);
				break;
			case Type_audio:
			case Type_doc:
			case Type_link:
			case Type_luke:
			case Type_nomal:
			case Type_pic:
			case Type_tv:
			case Type_zip:
				viewHodler.iv_item_fileicon.setImageResource(R.drawable.icon_pdf);
				break;
			}
			String name = list.get(position).getName();

			String ext = list.get(position).getExt();

			String fullname = "";
			// An empty extension shows the bare name. Otherwise, for example, name report with ext
			// pdf becomes report.pdf.
			if (("").equals(ext)) {
				fullname = name;
			} else {
				fullname = name + "." + ext;
			}

			viewHodler.tv_item_filename.setText(fullname);

			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			// The creation time is turned into text and parsed with the pattern. If it does not
			// match, the ParseException is caught and this row's time text is not set.
			String ctime = String.valueOf(list.get(position).getCreateTime());
			try {
				Date d = format.parse(ctime);
				viewHodler.tv_item_filetime.setText(d.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHodler.tv_item_filesize.setText(String.valueOf(list.get(
					position).getSize()));
			
			// A tap fetches page one of the tapped item's folder and shows it in place of the
			// current rows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, JYYP_FileList_S>() {
						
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
							// Kept in the fragment so that later next-page loads from mHandler ask
							// for this folder instead of the root.
							resourceId = list.get(position).getResourceId();
							fileListInfo.setCurDid(resourceId);
							fileListInfo.setFolderType(list.get(position).getFolderType());
							userError_S = fileListTask.getUserError_S("http://www.filecloud.example/client/app/file/filelist", fileListInfo);
								// The list is requested only when no user error came back, so at
								// most one of userError_S and the result is non-null.
								if (userError_S == null) {
									return fileListTask.getFileList_S("http://www.filecloud.example/client/app/file/filelist", fileListInfo);
								}
								return null;
						}
						
						@Override
						protected void onPostExecute(JYYP_FileList_S fileList_S) {
							super.onPostExecute(fileList_S);
							// Each known error code shows its own short message, and any other
							// code shows nothing.
							if (userError_S != null) {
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
							if (fileList_S != null) {
								switch (fileList_S.getResCode()) {
								case SUCCESS:
									// The adapter sees this new list because it reads the field.
									list = new ArrayList<EdmodoProtocol.JYYP_FileItem>();
									List<JYYP_FileItem> itemList = fileList_S.getItemListList();
									for (JYYP_FileItem fileItem : itemList) {
										list.add(fileItem);
									}
									// Remembered so that the next end-of-list load asks for pageNo
									// + 1.
									pageNo = fileList_S.getPageNo();
									fileList_S.getPageSize();
									if (mListView.getFooterViewsCount() == 0) {
										mListView.addFooterView(footView);
									}
									adapter.notifyDataSetChanged();
									// count must equal the number of file rows for the end-of-list
									// test to line up with the footer position.
									count = list.size();
									break;
								case FAIL:
									Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						}
					}.execute();
				}
			});
			return convertView;
		}

		class ViewHodler {
			ImageView iv_item_fileicon;
			TextView tv_item_filename;
			TextView tv_item_filetime;
			TextView tv_item_filesize;
			ImageView iv_item_arrow;
		}
	}

	/**
	 * Position of the last visible item, as last reported by onScroll.
	 */
	private int lastItem;
	private int pageNo;
	/**
	 * Folder the shown rows belong to. 0 means the root, and mHandler then uses the page-number
	 * request.
	 */
	private long resourceId;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With count file rows, the footer sits at position count, so lastItem == count means the
		// footer is on screen. Only an idle scroll state starts the load, so one fling sends a
		// single message.
		if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
			footView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(0);
		}
	}

	private int count = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible position. For example, first visible 5 with 6 visible gives
		// 10, which with 10 rows is the footer.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Loads page one of the root. The refreshing flag is handed to setRefreshing when the result
	 * arrives, so false hides the spinner.
	 */
	public void initData(final boolean refreshing) {
		new AsyncTask<Void, Void, JYYP_FileList_S>() {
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
				// Page 1 of the root is requested through the overload that takes the page number
				// directly; the FileListInfo built above is not passed.
				userError_S = fileListTask.getUserError_S("http://www.filecloud.example/client/app/file/filelist", 1,false,0);
					if (userError_S == null) {
						return fileListTask.getFileList_S("http://www.filecloud.example/client/app/file/filelist", 1,false,0);
					}
					return null;
			}

			@Override
			protected void onPostExecute(JYYP_FileList_S fileList_S) {
				super.onPostExecute(fileList_S);
				swipe_container.setRefreshing(refreshing);
				if (userError_S != null) {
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
				if (fileList_S != null) {
					switch (fileList_S.getResCode()) {
					case SUCCESS:
						list = new ArrayList<EdmodoProtocol.JYYP_FileItem>();
						List<JYYP_FileItem> itemList = fileList_S.getItemListList();
						for (JYYP_FileItem fileItem : itemList) {
							list.add(fileItem);
						}
						pageNo = fileList_S.getPageNo();
						// The adapter is created and set only here. Taps and next-page loads reuse
						// it afterwards.
						adapter = new MyAdapter();
						
						
						// Resets to the root so that following next-page loads use the page-number
						// request and not the folder request.
						resourceId = 0;
						// The footer is added before setAdapter, which older ListView versions
						// require.
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(footView);
						}
						mListView.setAdapter(adapter);
						count = list.size();
						break;
					case FAIL:
						Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}

		}.execute();
	}

	/**
	 * Message 0 is the only one handled. It loads the next page of the folder shown (resourceId 0
	 * is the root) and appends it to the current list rather than replacing it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				new AsyncTask<Void, Void, JYYP_FileList_S>() {
					private JYYP_UserError_S userError_S;
					@Override
					protected JYYP_FileList_S doInBackground(Void... params) {
						FileListTask fileListTask = new FileListTask(getActivity());
						FileListInfo fileListInfo = new FileListInfo();
						fileListInfo.setResourceType("View_all");
						fileListInfo.setOrderBy(5);
						fileListInfo.setPageNo(pageNo + 1);
						fileListInfo.setAd(0);
						fileListInfo.setNoChange(false);
						fileListInfo.setCurDid(resourceId);
						fileListInfo.setFolderType(EdmodoProtocol.JYYP_FolderType.Common_Folder);
						// The root is paged through the page-number overload, while a folder
						// opened by a tap is paged through FileListInfo with its id and
						// Common_Folder type.
						if (resourceId == 0) {
							userError_S = fileListTask.getUserError_S("http://www.filecloud.example/client/app/file/filelist", pageNo + 1,false,0);
							if (userError_S == null) {
								return fileListTask.getFileList_S("http://www.filecloud.example/client/app/file/filelist", pageNo + 1,false,0);
							}
						} else {
							userError_S = fileListTask.getUserError_S("http://www.filecloud.example/client/app/file/filelist", fileListInfo);
							if (userError_S == null) {
								return fileListTask.getFileList_S("http://www.filecloud.example/client/app/file/filelist", fileListInfo);
							}
						}
							return null;
						}

					@Override
					protected void onPostExecute(JYYP_FileList_S fileList_S) {
						super.onPostExecute(fileList_S);
						if (userError_S != null) {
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
						if (fileList_S != null) {
							switch (fileList_S.getResCode()) {
							case SUCCESS:
								// Stores the page the server returned, so each further load asks
								// for one more.
								pageNo = fileList_S.getPageNo();
								fileList_S.getPageSize();
								List<JYYP_FileItem> newlist = fileList_S.getItemListList();

								// New items are appended to the existing list instead of replacing
								// it.
								for (JYYP_FileItem item : newlist) {
									list.add(item);
								}

								if (mListView.getFooterViewsCount() == 0) {
									mListView.addFooterView(footView);
								}
								adapter.notifyDataSetChanged();
								count = list.size();
								break;
							case FAIL:
								Toast.makeText(getActivity(), "获取资源库信息失败", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						} else {
							Toast.makeText(getActivity(), "木有更多数据！", Toast.LENGTH_SHORT).show();
							mListView.removeFooterView(footView);
						}
						// The footer is hidden after every attempt, whatever the outcome.
						footView.setVisibility(View.GONE);
					}

				}.execute();
				break;
			}
		}
	};
}
