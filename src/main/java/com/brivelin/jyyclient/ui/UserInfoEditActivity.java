/*
 * Shows and edits the signed-in user's profile. The fields are first filled from the first row of
 * the local user table and, when a network is available, refreshed from the server. Tapping a row
 * either opens that field's setting screen or shows a toast for a field that cannot change. The
 * two privacy switches write the local row at once, send a set request, and write the old value
 * back on failure. The avatar path runs camera or gallery, then system crop, upload, database
 * update and a set request, with photoUri, picPath, picPath_crop and photo carrying state between
 * the activity-result callbacks.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileUpload_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoCommon;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoDetail;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoGet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoSet_S;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.NetWorkUtil;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.bean.UploadInfo;
import com.brivelin.jyyclient.task.FileUploadTask;
import com.brivelin.jyyclient.task.UserInfoGetTask;
import com.brivelin.jyyclient.task.UserInfoSetTask;
import com.brivelin.jyyclient.ui.custom.BottomPop;
import com.brivelin.jyyclient.ui.custom.CustomButton;
import com.brivelin.jyyclient.ui.custom.CustomButton.OnChangedListener;
import com.brivelin.jyyclient.util.PicPathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class UserInfoEditActivity extends Activity implements OnClickListener {
	
	/**
	 * Local store of the profile; every refresh reads dao.findFirst(), so the first row is treated
	 * as the current user.
	 */
	private UserInfoDaoImpl<UserInfo> dao;
	private RelativeLayout rl_name;
	private RelativeLayout rl_mobile_phone;
	private RelativeLayout rl_gender;
	private RelativeLayout rl_touxiang;
	private RelativeLayout rl_shoushou;
	private RelativeLayout rl_phone;
	private RelativeLayout rl_email;
	private RelativeLayout rl_qq;
	private RelativeLayout rl_msn;
	private RelativeLayout rl_weibo;
	private ImageView iv_touxiang;
	private TextView tv_name_content;
	private TextView tv_gender_content;
	private TextView tv_shuoshuo_content;
	private TextView tv_email_content;
	private TextView tv_mobile_phone_content;
	private TextView tv_phone_content;
	private TextView tv_qq_content;
	private TextView tv_msn_content;
	private TextView tv_weibo_content;
	
	private CustomButton switch_info;
	private CustomButton switch_exp;
	
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	
	private ProgressDialog dialog;
	
	// 拍照功能
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
	 * values (1, 2 and 0) must stay distinct.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int RESIZE_REQUEST_CODE = 0;
	/**
	 * Absolute file path of the chosen picture, set by doPhoto and checked again by pushPhone for
	 * a png or jpg ending.
	 */
	private String picPath;
	/**
	 * Path under the external storage JYYPHOTO folder, built from picPath's file name and handed
	 * to the upload task.
	 */
	private String picPath_crop;
	/**
	 * Image URI kept across the camera, crop and result callbacks; it is set when the camera entry
	 * is created or from the gallery result.
	 */
	private Uri photoUri;
	/**
	 * Cropped bitmap taken from the crop result extras; it is sent along with the upload.
	 */
	private Bitmap photo;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Popup with the photo choices, kept as a field so the item listener can dismiss it.
	 */
	private BottomPop bottomPop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);

		// Created before anything else because the switch listeners and initDataFromDB below read
		// it.
		dao = new UserInfoDaoImpl<UserInfo>(this);
		
		//初始化title
		initTitleView();
		
		rl_touxiang = (RelativeLayout)findViewById(R.id.rl_touxiang);
		rl_name = (RelativeLayout)findViewById(R.id.rl_name);
		rl_gender = (RelativeLayout)findViewById(R.id.rl_gender);
		rl_shoushou = (RelativeLayout)findViewById(R.id.rl_shuoshuo);
		// The email row's id comes from a different R class than the other rows; the matching case
		// in onClick uses the same constant, so both must change together.
		rl_email = (RelativeLayout)findViewById(com.brivelin.jyycauthorize.R.id.rl_email);
		rl_phone = (RelativeLayout)findViewById(R.id.rl_phone);
		rl_mobile_phone = (RelativeLayout)findViewById(R.id.rl_mobile_phone);
		rl_qq = (RelativeLayout)findViewById(R.id.rl_qq);
		rl_msn = (RelativeLayout)findViewById(R.id.rl_msn);
		rl_weibo = (RelativeLayout)findViewById(R.id.rl_weibo);
		switch_info = (CustomButton)findViewById(R.id.switch_info);
		switch_exp = (CustomButton)findViewById(R.id.switch_exp);
		
		iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
		tv_name_content = (TextView)findViewById(R.id.tv_name_content);
		tv_gender_content = (TextView)findViewById(R.id.tv_gender_content);
		tv_shuoshuo_content = (TextView)findViewById(R.id.tv_shuoshuo_content);
		tv_email_content = (TextView)findViewById(R.id.tv_email_content);
		tv_phone_content = (TextView)findViewById(R.id.tv_phone_content);
		tv_mobile_phone_content = (TextView)findViewById(R.id.tv_mobile_phone_content);
		tv_qq_content = (TextView)findViewById(R.id.tv_qq_content);
		tv_msn_content = (TextView)findViewById(R.id.tv_msn_content);
		tv_weibo_content = (TextView)findViewById(R.id.tv_weibo_content);
		
		rl_email.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_mobile_phone.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_shoushou.setOnClickListener(this);
		rl_touxiang.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_msn.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
		// Only the text back button is wired to onClick; the image title buttons are hidden in
		// initTitleView.
		tvTitleBtnLeft.setOnClickListener(this);
		
		
		switch_info.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(CustomButton switchButton, final boolean checkState) {
				// The local flag changes first, before any reply arrives; checked maps to 1 and
				// unchecked to 0.
				dao.updateInfoHidden(checkState ? 1 : 0);
				new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S>(){

					@Override
					protected JYYP_UserInfoSet_S doInBackground(Void... params) {
						JYYP_UserInfoSet_S userInfoSet_S = new UserInfoSetTask(UserInfoEditActivity.this).getUserInfoSet_S("http://www.edu-cloud.example/client/app/user/information/set");
						return userInfoSet_S;
					}
					
					@Override
					protected void onPostExecute(JYYP_UserInfoSet_S result) {
						super.onPostExecute(result);
						// A null reply is treated as FAIL. On FAIL the opposite value is written
						// back: turning the switch on writes 1, and a failed request restores 0.
						// Any other result code keeps the new value, and the switch itself is not
						// moved back.
						switch (result == null ? JYYP_UserInfoSet_S.ResCode.FAIL : result.getResCode()) {
						case FAIL:
							dao.updateInfoHidden(checkState ? 0 : 1);
							Toast.makeText(UserInfoEditActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}.execute();
			}
		});
		switch_exp.setOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(CustomButton switchButton, final boolean checkState) {
				// Same write-then-request pattern as the info switch, applied to the experience
				// flag.
				dao.updateExpHidden(checkState ? 1 : 0);
				new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S>(){

					@Override
					protected JYYP_UserInfoSet_S doInBackground(Void... params) {
						JYYP_UserInfoSet_S userInfoSet_S = new UserInfoSetTask(UserInfoEditActivity.this).getUserInfoSet_S("http://www.edu-cloud.example/client/app/user/information/set");
						return userInfoSet_S;
					}
					
					@Override
					protected void onPostExecute(JYYP_UserInfoSet_S result) {
						super.onPostExecute(result);
						switch (result == null ? JYYP_UserInfoSet_S.ResCode.FAIL : result.getResCode()) {
						case FAIL:
							dao.updateExpHidden(checkState ? 0 : 1);
							Toast.makeText(UserInfoEditActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}.execute();
			}
		});
		
		//数据库初始化数据
		UserInfo userInfo = dao.findFirst();
		// Local data is shown first so the screen has content without waiting for the network.
		initDataFromDB(userInfo);
		switch_info.setChecked(true);
		// Offline, the server refresh is skipped and only the database values remain.
		if(NetWorkUtil.isNetWork(this)){
			//网络请求初始化数据
			initData();
		}
	}

	/**
	 * 初始化title上的视图
	 */
	private void initTitleView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		
		// Only the text back button stays visible in the title bar.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);
		
		tvTitleBtnLeft.setText("返回");
		tvTitleText.setText("个人信息");
		tvTitleBtnLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tints the back text blue while pressed and white on release. Returning false
				// leaves the event unconsumed, so the normal click still reaches onClick and
				// finishes the activity.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP:
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up any value written to the database while another
		// screen was in front.
		UserInfo userInfo = dao.findFirst();
		initDataFromDB(userInfo);
		// Analytics page timing: onPageStart and onResume here pair with onPageEnd and onPause in
		// onPause, under the same page name.
		MobclickAgent.onPageStart("UserInfoEditActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoEditActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// 关闭时收起上传进度框，不让它留在已销毁的界面上
		closeProgress();
		super.onDestroy();
	}
	/**
	 * Fetches the profile in the background. It first asks for a user error and only requests the
	 * profile itself when none comes back. The result fills the views; the database is not written
	 * here.
	 */
	private void initData(){
		new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoGet_S>(){

			// Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
			// the main thread sees the value.
			private JYYP_UserError_S userError_S;
			@Override
			protected JYYP_UserInfoGet_S doInBackground(Void... param) {
				UserInfoGetTask infoGetTask = new UserInfoGetTask(UserInfoEditActivity.this);
				userError_S = infoGetTask.getUserError_S("http://www.edu-cloud.example/client/app/user/information/get");
				if(userError_S==null){
					JYYP_UserInfoGet_S userInfoGet_S = infoGetTask.getUserInfoGet_S("http://www.edu-cloud.example/client/app/user/information/get");
					return userInfoGet_S;
				}else{
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(JYYP_UserInfoGet_S result) {
				super.onPostExecute(result);
				// Error codes other than the three listed show nothing. When an error was returned
				// the result is null, so no field changes.
				if(userError_S!=null){
					switch (userError_S.getCode()) {
					case TIME_WRONG:
						Toast.makeText(UserInfoEditActivity.this, "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
						break;
					case PASSWD_WRONG:
						Toast.makeText(UserInfoEditActivity.this, "密码已被修改", Toast.LENGTH_SHORT).show();
						break;
					case SERVER_ERROR:
						Toast.makeText(UserInfoEditActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if(result!=null){
					JYYP_UserInfoCommon infoCommon = result.getCommon();
					JYYP_UserInfoDetail infoDetail = result.getDetail();
					
					// The literal "/0" is appended to the server avatar URL, so a base URL u
					// becomes u + "/0"; initDataFromDB builds its URL the same way.
					String avatar_url = infoCommon.getAvatarUrl()+"/0";
					ImageLoader imageLoader = ImageLoader.getInstance();
					// The loader is initialised with default settings before each display;
					// initDataFromDB does the same.
					imageLoader.init((ImageLoaderConfiguration.createDefault(UserInfoEditActivity.this)));
					imageLoader.displayImage(avatar_url, iv_touxiang);
					
					// Last name comes before first name with no separator, so last "A" and first
					// "B" show as "AB".
					tv_name_content.setText(infoCommon.getLastName() + infoCommon.getFirstName());
					// Only the exact string "M" shows male; any other value, including null, shows
					// female.
					tv_gender_content.setText("M".equals(infoCommon.getGender()) ? "男" : "女");
					// An empty motto shows a prompt text instead; a null value is not equal to ""
					// and goes to setText unchanged.
					if("".equals(infoCommon.getShuoshuo())){
						tv_shuoshuo_content.setText("你还什么都没有写，来说点什么吧...");
					}else{
						tv_shuoshuo_content.setText(infoCommon.getShuoshuo());
					}
					tv_phone_content.setText(infoDetail.getPhone());
					tv_weibo_content.setText(infoDetail.getWeibo());
					tv_qq_content.setText(infoDetail.getQq());
					tv_msn_content.setText(infoDetail.getMsn());
					tv_mobile_phone_content.setText(infoDetail.getMobile());
					tv_email_content.setText(infoDetail.getEmail());
					
					// The server sends these flags as booleans, while the database keeps them as 1
					// or 0.
					switch_info.setChecked(infoDetail.getInfoHidden());
					switch_exp.setChecked(infoDetail.getExpHidden());
				}
			}
			
		}.execute();
		
	}
	
	/**
	 * Fills every view from one database row. userInfo is dereferenced at once, so callers must
	 * pass a row. A hidden flag counts as on only when it equals 1; a value of 0 or 2 leaves the
	 * switch off.
	 */
	private void initDataFromDB(UserInfo userInfo){
		String avatar_url = userInfo.getAvatar_url()+"/0";
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init((ImageLoaderConfiguration.createDefault(UserInfoEditActivity.this)));
		imageLoader.displayImage(avatar_url, iv_touxiang);
		
		tv_name_content.setText(userInfo.getLast_name() + userInfo.getFirst_name());
		tv_gender_content.setText("M".equals(userInfo.getGender()) ? "男" : "女");
		tv_email_content.setText(userInfo.getEmail());
		// Unlike initData, an empty motto is shown as is, without the prompt text.
		tv_shuoshuo_content.setText(userInfo.getShuoshuo());
		tv_phone_content.setText(userInfo.getPhone());
		tv_mobile_phone_content.setText(userInfo.getMobile_phone());
		tv_qq_content.setText(userInfo.getQq());
		tv_msn_content.setText(userInfo.getMsn());
		tv_weibo_content.setText(userInfo.getWeibo());
		
		switch_info.setChecked(userInfo.getInfosHidden()==1 ? true : false);
		switch_exp.setChecked(userInfo.getExpHidden()==1 ? true : false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Rows for editable fields open their own setting screen, while email and mobile only show
		// a toast saying they cannot be changed. The avatar row opens the photo popup anchored to
		// the bottom of the root layout.
		switch (v.getId()) {
		case com.brivelin.jyycauthorize.R.id.rl_email:
			Toast.makeText(UserInfoEditActivity.this, "您不可以修改您的邮箱", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_gender:
			intent = new Intent(this,SettingGenderActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mobile_phone:
			Toast.makeText(UserInfoEditActivity.this, "您不可以修改您的手机号码", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_name:
			intent = new Intent(this,SettingNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_phone:
			intent = new Intent(this,SettingPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_shuoshuo:
			intent = new Intent(this,SettingShuoShuoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_qq:
			intent = new Intent(this,SettingQQActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_msn:
			intent = new Intent(this,SettingMSNActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_weibo:
			intent = new Intent(this,SettingWeiBoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_touxiang:
			// Items come from the touxiang_setting_pop array, whose order must match the positions
			// handled in itemsOnClickListener: 0 for camera, 1 for gallery.
			bottomPop = new BottomPop(UserInfoEditActivity.this, itemsOnClickListener,
					R.array.touxiang_setting_pop);
			bottomPop.showAtLocation((View) findViewById(R.id.ll_userinfoedit),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tvTitleBtnLeft:
			finish();
			break;
		}
		
	}
	
	/**
	 * Handles the avatar popup choices by list position. The popup is dismissed first, so
	 * bottomPop must already have been set by onClick.
	 */
	private AdapterView.OnItemClickListener itemsOnClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bottomPop.dismiss();
			switch (position) {
			case 0:
				// 拍照
				if (isSdcardExisting()) {
					// An empty MediaStore entry is inserted so its URI can be passed as the
					// camera's output target. The full-size photo is written there, and photoUri
					// keeps the URI for the crop step.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues();
					photoUri = getContentResolver()
							.insert(Images.Media.EXTERNAL_CONTENT_URI,
									values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							photoUri);
					startActivityForResult(intent,
							SELECT_PIC_BY_TAKE_PHOTO);
				} else {
					Toast.makeText(view.getContext(), "请插入sd卡",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				// 从相册中选图
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,
						SELECT_PIC_BY_PICK_PHOTO);
				break;
			}
		}
		
	};
	/*
	 * 实现自定义poppupwindow监听
	 */
	private android.view.View.OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same camera and gallery steps as the list listener, chosen by button id.
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (isSdcardExisting()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues();
					photoUri = getContentResolver()
							.insert(Images.Media.EXTERNAL_CONTENT_URI,
									values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							photoUri);
					startActivityForResult(intent,
							SELECT_PIC_BY_TAKE_PHOTO);
				} else {
					Toast.makeText(v.getContext(), "请插入sd卡",
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.btn_pick_photo:
				// 从相册中选图
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,
						SELECT_PIC_BY_PICK_PHOTO);
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed results skip all handling. For an OK result doPhoto runs first for
		// every request code, so picPath and picPath_crop are already set from photoUri when the
		// crop result reaches pushPhone.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, intent);
			switch (requestCode) {
			// Crop result, the last step: shows the bitmap and starts the upload. Without result
			// data nothing is shown or uploaded.
			case RESIZE_REQUEST_CODE:
				if (intent != null) {
					// 调用方法显示图片
					showResizeImage(intent);

					// 上传裁剪后的头像
					pushPhone();
				}
				break;
			case SELECT_PIC_BY_TAKE_PHOTO:
				// The camera wrote to photoUri, so that URI, not the result intent, goes to the
				// crop step.
				if (isSdcardExisting()) {
					// 裁剪拍好的照片
					resizeImage(photoUri);

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;

			case SELECT_PIC_BY_PICK_PHOTO:
				// Gallery pick: the chosen URI from the result data goes to the crop step.
				resizeImage(intent.getData());
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 显示裁剪后的头像
	 */
	private void showResizeImage(Intent intent) {
		// The crop activity returns the bitmap in the "data" extra because resizeImage asked for
		// return-data. The bitmap is also kept in photo for the upload, and FIT_XY stretches it to
		// the view's bounds.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			iv_touxiang.setImageDrawable(drawable);
			iv_touxiang.setScaleType(ScaleType.FIT_XY);
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED, which means mounted with read and write access; read-only
		// and removed states count as absent.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void resizeImage(Uri uri) {
		// Asks the system crop activity for a square crop: aspect 1:1 and a 150 by 150 output,
		// returned inline as a bitmap instead of a file. The result comes back under
		// RESIZE_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 对用户选择的图片(文档)或照片进行处理
	 */
	private void doPhoto(int requestCode, Intent intent) {
		// Only a gallery pick replaces photoUri from the intent; for camera and crop results the
		// URI stored earlier is reused. A missing intent or URI shows an error toast and returns
		// before picPath is touched.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从选择图片获取进行处理
		{
			if (intent == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = intent.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Resolves the URI to a file path. Only paths ending in .png, .PNG, .jpg or .JPG are
		// accepted, so .jpeg or mixed case such as .Jpg is rejected.
		picPath = PicPathUtil.getPath(UserInfoEditActivity.this,photoUri); // 获得图片的绝对路径
		Log.i("userinfoeditActivity", "imagePath = " + picPath);
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			UploadInfo multiUploadInfo = null;
			multiUploadInfo = new UploadInfo();
			// Keeps the last slash so the name joins the folder directly: "/sdcard/DCIM/a.jpg"
			// gives "/a.jpg" and a crop path of the external storage root plus "/JYYPHOTO/a.jpg".
			int position = picPath.lastIndexOf("/");
			String subPath = picPath.substring(position);
			picPath_crop = Environment.getExternalStorageDirectory().getPath()+"/JYYPHOTO"+subPath;
		} else {
			// picPath still holds the rejected value, so pushPhone repeats the same check and
			// refuses the upload.
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 上传图片
	 */
	private void pushPhone() {
		// Repeats doPhoto's extension check, since picPath may hold a rejected value.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			UploadInfo uploadInfo = new UploadInfo();
			// The name is everything after the last slash and ext everything after the last dot,
			// so "/x/a.jpg" gives name "a.jpg" and ext "jpg".
			int position = picPath.lastIndexOf("/");
			String name = picPath.substring(position+1);
			uploadInfo.setName(name);
			position = picPath.lastIndexOf(".");
			String ext = picPath.substring(position+1);
			uploadInfo.setExt(ext);
			// The content type is chosen ignoring case: jpg gets "application/x-jpg" and png gets
			// "image/png". No other extension can pass the check above.
			if("jpg".equalsIgnoreCase(ext)){
				uploadInfo.setContentType("application/x-jpg");
			}else if("png".equalsIgnoreCase(ext)){
				uploadInfo.setContentType("image/png");
			}
			// Marks the upload as an avatar with folder type 0.
			uploadInfo.setOrigin("AVATAR");
			uploadInfo.setFolderType(0);
			Log.i("userinfoeditActivity", name);
			MyAsyncTask asyncTask = new MyAsyncTask();
			asyncTask.execute(uploadInfo);
		} else {
			Toast.makeText(UserInfoEditActivity.this, "选择图片文件格式不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uploads the avatar. onPreExecute shows the progress dialog, and doInBackground checks for a
	 * user error, uploading only when none comes back. onPostExecute reports the outcome, updates
	 * the avatar on success and always closes the dialog.
	 */
	public class MyAsyncTask extends AsyncTask<UploadInfo, Void, JYYP_FileUpload_S>{

		private JYYP_UserError_S userError_S;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(UserInfoEditActivity.this, "头像上传中");
		}
		
		@Override
		protected JYYP_FileUpload_S doInBackground(UploadInfo... params) {
			FileUploadTask fileUploadTask = new FileUploadTask(UserInfoEditActivity.this);
			// Both calls use the file at picPath_crop; the actual upload also receives the cropped
			// bitmap in photo.
			userError_S = fileUploadTask.getUserError_S("http://www.edu-cloud.example/client/app/file/upload", params[0], picPath_crop);
			if(userError_S==null){
				JYYP_FileUpload_S fileUpload_S = fileUploadTask.getFileUpload_S("http://www.edu-cloud.example/client/app/file/upload", params[0], picPath_crop, photo);
				return fileUpload_S;
			}else{
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(JYYP_FileUpload_S result) {
			super.onPostExecute(result);
			// A user error shows its own toast here and, since the result is then null, the
			// generic failure toast below as well.
			if(userError_S!=null){
				switch (userError_S.getCode()) {
				case TIME_WRONG:
					Toast.makeText(UserInfoEditActivity.this, "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
					break;
				case PASSWD_WRONG:
					Toast.makeText(UserInfoEditActivity.this, "密码已被修改", Toast.LENGTH_SHORT).show();
					break;
				case SERVER_ERROR:
					Toast.makeText(UserInfoEditActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(result!=null){
				// On SUCCESS the returned attachment URL becomes the local avatar, the views are
				// reloaded from the database, and a set request follows in its own task that
				// reports success or failure separately. Each other code only shows its toast.
				switch (result.getResCode()) {
				case SUCCESS:
					// 将新头像写入数据库
					dao.updateAvatar_url(result.getAttachment().getUrl());
					//取出更新后的数据
					UserInfo userInfo = dao.findFirst();
					initDataFromDB(userInfo);
					//上传成功后，设置用户头像
					new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S>(){
						@Override
						protected JYYP_UserInfoSet_S doInBackground(Void... params) {
							JYYP_UserInfoSet_S userInfoSet_S = new UserInfoSetTask(UserInfoEditActivity.this).getUserInfoSet_S("http://www.edu-cloud.example/client/app/user/information/set");
							return userInfoSet_S;
						}
						@Override
						protected void onPostExecute(JYYP_UserInfoSet_S result) {
							super.onPostExecute(result);
							// A null reply counts as FAIL.
							switch (result == null ? JYYP_UserInfoSet_S.ResCode.FAIL : result.getResCode()) {
							case SUCCESS:
								Toast.makeText(UserInfoEditActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
								break;
							case FAIL:
								Toast.makeText(UserInfoEditActivity.this, "头像修改失败", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}.execute();
					
					Toast.makeText(UserInfoEditActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(UserInfoEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					break;
				case USERSPACE_ENOUGH:
					Toast.makeText(UserInfoEditActivity.this, "用户空间不足", Toast.LENGTH_SHORT).show();
					break;
				case FASTDFS_ERR:
					Toast.makeText(UserInfoEditActivity.this, "文件储存异常", Toast.LENGTH_SHORT).show();
					break;
				case DALSAVE_ERR:
					Toast.makeText(UserInfoEditActivity.this, "数据库保存异常", Toast.LENGTH_SHORT).show();
					break;
				case FILEID_NULL:
					Toast.makeText(UserInfoEditActivity.this, "fileID is null", Toast.LENGTH_SHORT).show();
					break;
				case UPFILE_NULL:
					Toast.makeText(UserInfoEditActivity.this, "上传无文件内容", Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(UserInfoEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
			//关闭进度条提示框
			closeProgress();
			
		}
	}
	
	/**
	 * 显示进度条
	 *
	 * @param context
	 */
	private void showProgress(Context context, String msg) {
		// A new dialog replaces the field each time, so only the latest one can be closed by
		// closeProgress.
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void closeProgress() {
		// Does nothing when no dialog was created or it is already hidden, so both onPostExecute
		// and onDestroy can call it.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
