/*
 * Lets the user compose a text feed post, pick its receivers and attach files, then send it.
 * Tapping the receiver row opens a picker activity with the six current selection maps;
 * onActivityResult stores the maps and receiver list it returns and shows the receiver names.
 * Attachments come from the camera or gallery, which go through the async upload in pushPhoto, or
 * from the cloud library, whose items are converted directly. All of them are appended to the
 * shared attachmentList that AddAttachmentAdapter renders, and a row delete goes through the
 * handler to refresh the list. The send button checks receivers and content, starts sendFeed in
 * the background, sets the result and finishes without waiting for the reply.
 */
package com.brivelin.jyyclient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileUpload_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.UploadInfo;
import com.brivelin.jyyclient.task.FeedSetTask;
import com.brivelin.jyyclient.task.FileUploadTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.BottomPop;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.util.ImageCompressUtil;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.brivelin.jyyclient.util.PicPathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述:发送文本界面
 */
public class SetTextActivity extends ShowActivity implements View.OnClickListener {
	
	/**
	 * Request code for the receiver picker, matched in onActivityResult.
	 */
	private static final int RECEIVER_REQUEST=2;
	private static final int RECEIVER_RESULT=1;
	/**
	 * Result code handed back to the caller once a post has been submitted.
	 */
	private static final int SEEDFEEDTEXT_RESULT = 102;
	
	/**选择发送人的控件**/
	private LinearLayout ll_sendto;
	private TextView tv_receiver;//接收人
	/**
	 * These six maps round-trip through the receiver picker: they are sent as extras and replaced
	 * by the extras it returns. They stay null until the picker first returns, so the first launch
	 * passes null extras.
	 */
	private Map<JYYP_GroupInfoShort, Boolean> map_class;//班级
	private Map<JYYP_GroupInfoShort, Boolean> map_parent;//家长
	private Map<JYYP_GroupInfoShort, Boolean> map_notGroup;//非组群
	private Map<JYYP_GroupInfoShort, Boolean> map_cooperative;//协作
	private Map<JYYP_GroupInfoShort, Boolean> map_littleGroup;//分组
	private Map<JYYP_GroupInfoShort, Boolean> map_school;//学校公告
	/**
	 * Filled only from the picker's result. On send, only null is rejected.
	 */
	private List<Receiver> receiverList;
	/**选择发送人的控件**/
	
	
	/**选择附件的控件**/
	private LinearLayout rl_addattachment;
	/**
	 * Message code for the handler, not a request code. It shares the value 10 with
	 * SELECT_PIC_BY_PICK_PHOTO, but the two travel on different channels, so they do not collide.
	 */
	private static final int NOTIFY_ATTACH = 10;
	/**
	 * Request codes for the three attachment sources, each dispatched to its own branch in
	 * onActivityResult.
	 */
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 20;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 10;
	private static final int SELECT_PIC_BY_PICK_RESOURCE = 30;
	private NoScrollListview lv_addattachment;
	private BottomPop bottomPop;
	/**
	 * Created once in onCreate and passed by reference to the adapter, so adds and removes here
	 * show up in the list after notifyDataSetChanged.
	 */
	private List<JYYP_Attachment> attachmentList;//附件list
	/**
	 * Created lazily when the first attachment arrives, either from an upload or from the cloud
	 * library.
	 */
	private AddAttachmentAdapter addAttachmentAdapter;
	/**选择附件的控件**/
	
	/**选择的附件的控件**/
	private TextView tv_addattachment;//选择的附件
	
	/**文本内容输入框**/
	private EditText et_content;
	
	/**图片工具**/
	private ProgressDialog dialog;
	/**
	 * Set just before the camera is launched. The camera writes to this file through EXTRA_OUTPUT,
	 * and the camera branch of onActivityResult reads the photo back from this path.
	 */
	private String picFileFullName;
	
	
	/**班级ID**/
	private long groupId;
	/**
	 * The layout must be set before the title view and the findViewById lookups below can find
	 * their views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settext);
		overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		initTitleView("发送文本");
		
		// The shared title bar's right button is reused as the send button.
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setText("发送");
		tvTitleBtnRight.setOnClickListener(this);
		
		// Tints the button text while it is pressed. Returning false leaves the event unconsumed,
		// so the click listener still fires.
		tvTitleBtnRight.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvTitleBtnRight.setTextColor(getResources().getColor(R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP:
					tvTitleBtnRight.setTextColor(getResources().getColor(R.color.white));
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		
		ll_sendto=(LinearLayout) this.findViewById(R.id.ll_sendto);
		rl_addattachment=(LinearLayout) this.findViewById(R.id.rl_addattachment);
		
		lv_addattachment=(NoScrollListview) this.findViewById(R.id.lv_addattachment);
		tv_receiver=(TextView) this.findViewById(R.id.tv_receiver);
		tv_addattachment=(TextView) this.findViewById(R.id.tv_addattachment);
		et_content=(EditText) this.findViewById(R.id.et_content);
		
		
		// Both rows route to onClick, which dispatches on the view id.
		ll_sendto.setOnClickListener(this);
		rl_addattachment.setOnClickListener(this);
		
		
		// Must exist before any attachment result or adapter binding, since both add to or read
		// this list.
		attachmentList=new ArrayList<JYYP_Attachment>();
		
		Intent intent=getIntent();
		// Defaults to 0 when the caller supplied no groupId. It is only forwarded to the receiver
		// picker.
		groupId=intent.getLongExtra("groupId", 0);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sendto://发送人
			// Passes the current selection so the picker can restore what was already checked. Its
			// answer arrives in the RECEIVER_REQUEST branch of onActivityResult.
			Intent sendtoIntent=new Intent(this,UserReceiverListActivity.class);
			sendtoIntent.putExtra("map_class", (Serializable)map_class);
			sendtoIntent.putExtra("map_parent", (Serializable)map_parent);
			sendtoIntent.putExtra("map_notGroup", (Serializable)map_notGroup);
			sendtoIntent.putExtra("map_cooperative", (Serializable)map_cooperative);
			sendtoIntent.putExtra("map_littleGroup", (Serializable)map_littleGroup);
			sendtoIntent.putExtra("map_school", (Serializable)map_school);
			
			
			sendtoIntent.putExtra("groupId", groupId);
			
			/**用于区分调用是否有选择人员的界面**/
			sendtoIntent.putExtra("feedType", JYYP_FeedType.TEXT.getNumber());
			this.startActivityForResult(sendtoIntent, RECEIVER_REQUEST);
			break;

		case R.id.rl_addattachment://添加附件
			// A new popup is built on every tap. Its rows are handled by position in
			// onItemClickListener.
			bottomPop = new BottomPop(this, onItemClickListener,R.array.attachment_setting_pop);
			bottomPop.showAtLocation((View) findViewById(R.id.rl_addattachment),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tvTitleBtnRight:
			// Trimming makes whitespace-only input count as empty in the check below.
			String content=et_content.getText().toString().trim();
			if (receiverList==null) {
				toast("接收人不能为空");
				return;
			}
			
			if (content==null || "".equals(content)) {
				toast("内容不能为空");
				return;
			}
			
			// The post runs asynchronously. The activity then sets its result and finishes right
			// away, so the success or failure toast appears after this screen has closed.
			sendFeed(content,attachmentList,receiverList);
			Intent intent=new Intent();
			// setResult must come before finish for the caller to receive SEEDFEEDTEXT_RESULT.
			this.setResult(SEEDFEEDTEXT_RESULT, intent);
			// Hides the soft keyboard only when a focused view with a window token exists, before
			// the activity closes.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	        }
			this.finish();
			
			
			break;

		default:
			break;
		}
		
		
		
	}
	
	/**
	 * Posts the feed on a background thread through FeedSetTask, sending the trimmed content, the
	 * attachment list and the receivers as a TEXT feed type. onPostExecute runs on the UI thread
	 * and turns the response code into a toast.
	 */
	private void sendFeed(final String content,final List<JYYP_Attachment> list,final List<Receiver> receiverList) {
		new AsyncTask<Void, Void, JYYP_FeedSet_S>() {
			@Override
			protected JYYP_FeedSet_S doInBackground(Void... params) {
				FeedSetTask feedSetTask=new FeedSetTask(SetTextActivity.this);
				String url="https://www.school-portal.example/client/app/feed/set";
				JYYP_FeedSet_S feedSet_S=feedSetTask.getFeedSet_SByTEXT(url, JYYP_FeedType.TEXT, content, list,receiverList);
				return feedSet_S;
			}

			@Override
			protected void onPostExecute(JYYP_FeedSet_S feedSet_S) {
				super.onPostExecute(feedSet_S);
				// A null response is reported as a generic send failure. Response codes other than
				// the three handled here produce no message.
				if (feedSet_S!=null) {
					switch (feedSet_S.getResCode()) {
					case SUCCESS:
						toast("文本发送成功");
						break;
					case FAIL:
						toast("文本发送失败");
						break;
					case RECEIVER_NULL:
						toast("接收人不存在");
						break;
					default:
						break;
					}
					
				}else {
					toast("发送失败");
				}
				
			}

		}.execute();

	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session analytics start here and are paired with the matching end calls in
		// onPause.
		MobclickAgent.onPageStart("SetTextActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetTextActivity");
        MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The receiver branch ignores resultCode and acts whenever data is present, so a back-out
		// that returns no data keeps the previous selection.
		case RECEIVER_REQUEST:
			if (data==null) {
				return;
			}
			// Unchecked casts: these extras are assumed to be the same map types that were sent to
			// the picker.
			map_class=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_class");
			map_parent=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_parent");
			map_notGroup=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_notGroup");
			map_cooperative=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_cooperative");
			map_littleGroup=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_littleGroup");
			map_school=(Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_school");
			receiverList=(List<Receiver>) data.getSerializableExtra("receiverList");
			
			// Names are joined with trailing commas and the last comma is cut off. For example,
			// receivers A and B give "A,B," and then "A,B".
			if (receiverList!=null && receiverList.size()>0) {
				StringBuffer sb=new StringBuffer();
				for (Receiver r : receiverList) {
					String name=r.getName();
					sb.append(name).append(",");
				}
				String reciveName=sb.substring(0, sb.lastIndexOf(","));
				tv_receiver.setText(reciveName);
			}else {
				// An empty or missing receiver list clears the label, but receiverList itself
				// keeps whatever the picker returned.
				tv_receiver.setText(null);
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO://相册获取
			// Gallery branch: the content URI is resolved to a file path, the image is compressed
			// from that path, and then both are uploaded.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					String realPath = PicPathUtil.getPath(this, uri);
					Bitmap bitmap = ImageCompressUtil.getimage(realPath);
					pushPhoto(realPath,bitmap);
				}else{
					toast("" + "从相册获取图片失败");
				}
				
			}
			break;
		case SELECT_PIC_BY_TAKE_PHOTO://拍照获取
			// Camera branch: the photo was written to picFileFullName. A cancel is silent, and any
			// other non-OK result shows a toast.
			if (resultCode == RESULT_OK) {
				if (picFileFullName != null) {
					Bitmap bitmap = ImageCompressUtil.getimage(picFileFullName);
					pushPhoto(picFileFullName,bitmap);
				}
			}else if(resultCode != RESULT_CANCELED){
				toast("" + "拍照失败"); 
				
			}
			break;
		// Cloud library branch: nothing is uploaded here. Each selected file item is copied into
		// an attachment carrying its resource id and uri.
		case SELECT_PIC_BY_PICK_RESOURCE://云库获取
			if (data==null) {
				return;
			}
			List<JYYP_FileItem> selectedFileList=(List<JYYP_FileItem>) data.getSerializableExtra("selectedFileList");
			for (JYYP_FileItem f : selectedFileList) {
				JYYP_Attachment.Builder attachment=JYYP_Attachment.newBuilder();
				attachment.setType(f.getType());
				attachment.setExt(f.getExt());
				// The title gets the extension re-appended. For example, name "lesson" with ext
				// "pdf" becomes "lesson.pdf".
				String name=f.getName()+"."+f.getExt();
				attachment.setTitle(name);
				attachment.setRid(f.getResourceId());
				attachment.setUrl(f.getIdUri());
				attachmentList.add(attachment.build());
			}
			// The adapter is created on the first attachment and only refreshed afterwards; it
			// reads the same attachmentList.
			if (addAttachmentAdapter==null) {
				addAttachmentAdapter=new AddAttachmentAdapter(attachmentList, handler);
				lv_addattachment.setAdapter(addAttachmentAdapter);
			}else {
				addAttachmentAdapter.notifyDataSetChanged();
			}
			
			
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the DATA column for the URI through a managed query. Any exception, including a
	 * null cursor, falls back to the URI's own path.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}
	

	/**
	 * description:上传图片
	 * @param realPath
	 * @param bitmap
	 */
	private void pushPhoto(final String realPath,final Bitmap bitmap) {
		// Uploads one image through FileUploadTask on a background thread. On success the
		// server-returned attachment is added to attachmentList.
		new AsyncTask<Void, Void, JYYP_FileUpload_S>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog is shown on the UI thread before the background work starts.
				// onPostExecute closes it after every outcome.
				showProgress(SetTextActivity.this,"附件上传中");
			}
			
			@Override
			protected JYYP_FileUpload_S doInBackground(Void... params) {
				UploadInfo info=new UploadInfo();
				//图片
				String name=realPath.substring(realPath.lastIndexOf("/")+1);
				info.setName(name);
				String ext=realPath.substring(realPath.lastIndexOf(".")+1);
				info.setExt(ext);
				// Anything that is not png, jpg included, is sent with the same jpg content type.
				if ("jpg".equalsIgnoreCase(ext)) {
					info.setContentType("application/x-jpg");
				}else if ("png".equalsIgnoreCase(ext)) {
					info.setContentType("image/png");
				}else {
					info.setContentType("application/x-jpg");
				}
				// The origin and folder type are fixed for every upload from this screen.
				info.setOrigin("FEED");
				info.setFolderType(0);
				FileUploadTask fileUploadTask=new FileUploadTask(SetTextActivity.this);
				String url="https://www.school-portal.example/client/app/file/upload";
				JYYP_FileUpload_S fileUpload_S=fileUploadTask.getFileUpload_S(url, info, realPath, bitmap);
				return fileUpload_S;
			}

			@Override
			protected void onPostExecute(JYYP_FileUpload_S fileUpload_S) {
				super.onPostExecute(fileUpload_S);
				if (fileUpload_S!=null) {
					switch (fileUpload_S.getResCode()) {
					case SUCCESS:
						// Appending here and notifying makes the uploaded file appear as a row in
						// the attachment list.
						JYYP_Attachment attachment=fileUpload_S.getAttachment();
						attachmentList.add(attachment);
						if (addAttachmentAdapter==null) {
							addAttachmentAdapter=new AddAttachmentAdapter(attachmentList, handler);
							lv_addattachment.setAdapter(addAttachmentAdapter);
						}else {
							addAttachmentAdapter.notifyDataSetChanged();
						}
						
						break;
					case FAIL:
						toast("头像上传失败");
						break;
					case USERSPACE_ENOUGH:
						toast("用户空间不足");
						break;
					case FASTDFS_ERR:
						toast("文件储存异常");
						break;
					case DALSAVE_ERR:
						toast("数据库保存异常");
						break;
					case FILEID_NULL:
						toast("fileID is null");
						break;
					case UPFILE_NULL:
						toast("上传无文件内容");
						break;
					default:
						break;
					}
				}else {
					toast("头像上传失败");
				}
				// Runs after the switch, so the dialog closes for success, every error code and a
				// null response.
				closeProgress();
			}

		}.execute();
	}
	
	/**
	 * 附件来源选择按钮的点击事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Maps popup button ids to the same three attachment sources that onItemClickListener
		// handles by position.
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_take_photo://拍照获取
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// The file is named by the current time in milliseconds, so each capture gets
					// a new file.
					File picFile=new File(fileDir, System.currentTimeMillis() + ".jpg");
					picFileFullName =picFile.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picFile));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
					startActivityForResult(intent,SELECT_PIC_BY_TAKE_PHOTO);
				}else{
					toast("请确认已经插入SD卡");
				}
					break;
			case R.id.btn_pick_photo://相册获取
				// Opens any app that can supply an openable image. The chosen URI comes back in
				// the SELECT_PIC_BY_PICK_PHOTO branch.
				intent = new Intent(Intent.ACTION_GET_CONTENT);  
	              intent.addCategory(Intent.CATEGORY_OPENABLE); 
	              intent.setType("image/*"); 
	            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
					break;
			case R.id.btn_pick_resource://云盘获取
				intent = new Intent(SetTextActivity.this, AddAttachFromActivity.class);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_RESOURCE);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Renders each attachment as a row with an icon or image preview, a title and a delete button.
	 * It holds the activity's own attachmentList, so removals made through attachmentList change
	 * what it shows.
	 */
	public class AddAttachmentAdapter extends BaseAdapter{
		private List<JYYP_Attachment> mList;
		private LayoutInflater inflater;
		private Handler handler;
		private ImageDownLoader mImageDownLoader;
		public AddAttachmentAdapter(List<JYYP_Attachment> list,Handler handler){
			mList=list;
			this.handler=handler;
			inflater=LayoutInflater.from(SetTextActivity.this);
			mImageDownLoader = new ImageDownLoader(SetTextActivity.this);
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
			// Each call inflates a new row view.
			View view=inflater.inflate(R.layout.item_lv_addattach, null);
			
				final ImageView iv_addattach=(ImageView) view.findViewById(R.id.iv_addattach);
				TextView tv_attachname=(TextView) view.findViewById(R.id.tv_attachname);
				ImageView iv_attachdelete=(ImageView) view.findViewById(R.id.iv_attachdelete);
				
				// Picture attachments get a preview image; every other type gets a static icon
				// from setIcon.
				switch (mList.get(position).getType()) {
				case Type_pic:
					String url = "https://www.school-portal.example/fastdfs/prev" +mList.get(position).getUrl() + "/1";
					// Drops the trailing "/1" and keeps the last remaining path segment as the
					// cache key. For example, an attachment url "/g1/M00/ab.jpg" gives the url
					// ".../prev/g1/M00/ab.jpg/1" and the key "ab.jpg".
					String avatarUrl_new = url.substring(0, url.lastIndexOf("/"));
					String id=avatarUrl_new.substring(avatarUrl_new.lastIndexOf("/")+1);
					// The cache is checked first. On a miss, downloadImage gets a listener that
					// sets the image later; if it returns null right away, the placeholder is
					// shown until the listener fires.
					Bitmap bitmap=mImageDownLoader.showCacheBitmap(id);
					if (bitmap!=null) {
						iv_addattach.setImageBitmap(bitmap);
					}else {
						bitmap=mImageDownLoader.downloadImage(url,new ImageDownLoader.onImageLoaderListener() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (iv_addattach!=null && bitmap!=null) {
									iv_addattach.setImageBitmap(bitmap);
								}
							}
						});
						if (bitmap!=null) {
							iv_addattach.setImageBitmap(bitmap);
						}else {
							iv_addattach.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
						}
						
					}
					break;

				default:
					setIcon(iv_addattach,mList.get(position));
					break;
				}
				String name=mList.get(position).getTitle();
				tv_attachname.setText(name);

				iv_attachdelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is fixed when the row was bound. The removal goes to the shared
						// list, and the refresh is posted to the activity's handler, which calls
						// notifyDataSetChanged.
						attachmentList.remove(position);
						Message message = Message.obtain();
						message.what = NOTIFY_ATTACH;
						handler.sendMessage(message);
					}
				});

			return view;
			
		}
		/**
		 * Picks a drawable from the attachment type, and for documents and audio also from the
		 * extension. A document whose extension matches none of the checks keeps the image the row
		 * layout started with.
		 */
		private void setIcon(ImageView iv_icon_attachment,JYYP_Attachment jyypresource){
		
			switch (jyypresource.getType()) {
			case Type_nomal:
				iv_icon_attachment.setImageResource(R.drawable.icon_other);
				break;
			case Type_doc:
				if ("pdf".equalsIgnoreCase(jyypresource.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_pdf);
				}
				if("doc".equals(jyypresource.getExt()) || "docx".equals(jyypresource.getExt())){
					iv_icon_attachment.setImageResource(R.drawable.icon_doc);
				}
				if ("ppt".equalsIgnoreCase(jyypresource.getExt()) || "pptx".equalsIgnoreCase(jyypresource.getExt()) ) {
					iv_icon_attachment.setImageResource(R.drawable.icon_ppt);
				}
				if ("txt".equalsIgnoreCase(jyypresource.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_txt);
				}
				if ("xlsx".equalsIgnoreCase(jyypresource.getExt()) || "xls".equalsIgnoreCase(jyypresource.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_excel);
				}
				break;
			case Type_link:
				iv_icon_attachment.setImageResource(R.drawable.icon_link);
				break;
			case Type_audio:
				if ("mp3".equalsIgnoreCase(jyypresource.getExt())) {
					iv_icon_attachment.setImageResource(R.drawable.icon_mp3);
				}else {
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
			case Type_luke:
				iv_icon_attachment.setImageResource(R.drawable.icon_weike);
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * Runs on the main thread. NOTIFY_ATTACH is only posted from a row's delete button, so the
	 * adapter already exists when it is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case NOTIFY_ATTACH:
				addAttachmentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Positions 0, 1 and 2 follow the order of the attachment_setting_pop rows: camera, gallery,
	 * cloud library. The popup is dismissed before any activity is launched.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			bottomPop.dismiss();
			switch (position) {
			case 0://拍照获取
				// The camera path needs mounted external storage for the public Pictures folder,
				// which is created if it is missing.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					File picFile=new File(fileDir, System.currentTimeMillis() + ".jpg");
					picFileFullName =picFile.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(picFile));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
					startActivityForResult(intent,SELECT_PIC_BY_TAKE_PHOTO);
				}else{
					toast("请确认已经插入SD卡");
				}
					break;
			case 1://相册获取
				intent = new Intent(Intent.ACTION_GET_CONTENT);  
	              intent.addCategory(Intent.CATEGORY_OPENABLE); 
	              intent.setType("image/*"); 
	            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
					break;
			case 2://云盘获取
				intent = new Intent(SetTextActivity.this, AddAttachFromActivity.class);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_RESOURCE);
				break;
			default:
				break;
			}
			
		}
	};
	
	
	
	
	/**
	 * 启动上传的通知
	 * @param context
	 * @param text
	 */
	private void showProgress(Context context,String text) {
	    	 // Each call creates a new dialog and overwrites the field, so closeProgress can only
	    	 // dismiss the most recent one.
	    	 dialog = new ProgressDialog(context);
		        dialog.setMessage(text);
		        dialog.show();
	}
	
	/**
	 * 关闭上传进度
	 */
	private void closeProgress() {
		// Dismisses only when a dialog exists and is still showing, so an extra call does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	private void toast(String content) {
		// Every message on this screen uses a short toast tied to this activity.
		Toast.makeText(SetTextActivity.this, content, Toast.LENGTH_SHORT).show();
	}


	
}
