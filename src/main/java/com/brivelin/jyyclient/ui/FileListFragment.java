/*
 * Hosts three file-list tabs (the user's own files, class files and cooperative-group files),
 * switched by tapping three header entries. The cooperative entry is hidden for users whose stored
 * identity type is STUDENT. Each tab's fragment is created on first selection, added to the child
 * fragment manager under a fixed tag, and afterwards only hidden or shown, so it keeps its state
 * while another tab is visible. setTabSelection drives every switch: it resets all icons and
 * colours, hides every existing tab fragment, then highlights and shows or adds the chosen one in
 * a single committed transaction. The class and cooperative tabs use the same fragment class and
 * differ only in the classType argument.
 */
package com.brivelin.jyyclient.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 管理我的文件
 * 
 */
public class FileListFragment extends BaseFragment {

	/**
	 * 我的文件模块
	 */
	private ContentYourselfFileListFragment contentYourselfFileListFragment;

	/**
	 * 班级文件模块
	 */
	private ContentClassfFileListFragment contentClassfFileListFragment;

	/**
	 * 协作组文件模块
	 */
	private ContentClassfFileListFragment contentCooperativeFileListFragment;
	/*
	 * 三个图标和文本
	 */
	private RelativeLayout yourself_layout;
	private TextView yourself_text;
	private RelativeLayout class_layout;
	private TextView class_text;
	private RelativeLayout cooperative_layout;
	private TextView cooperative_text;
	private ImageView yourself_image;
	private ImageView class_image;
	private ImageView cooperative_image;

	/*
	 * title
	 */
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	/*
	 * fragment管理器
	 */
	private FragmentManager fragmentManager;
	/**
	 * Gives access to the stored user. initView reads only the first record's identity type.
	 */
	private UserInfoDaoImpl<UserInfo> userDao;

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_filelist, null);
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		String identity_type = userDao.findFirst().getIdentity_type();// 获取身份，如果是学生不显示协作组
		/*
		 * 通过View对象得到控件
		 */
		yourself_layout = (RelativeLayout) view
				.findViewById(R.id.yourself_layout);
		class_layout = (RelativeLayout) view.findViewById(R.id.class_layout);
		cooperative_layout = (RelativeLayout) view
				.findViewById(R.id.cooperative_layout);

		// Hiding the entry removes the only click path to tab 2 for students, so their cooperative
		// fragment is never created.
		if ("STUDENT".equals(identity_type)) {
			cooperative_layout.setVisibility(View.GONE);
		}

		yourself_text = (TextView) view.findViewById(R.id.yourself_text);
		class_text = (TextView) view.findViewById(R.id.class_text);
		cooperative_text = (TextView) view.findViewById(R.id.cooperative_text);
		yourself_image = (ImageView) view.findViewById(R.id.yourself_image);
		class_image = (ImageView) view.findViewById(R.id.class_image);
		cooperative_image = (ImageView) view
				.findViewById(R.id.cooperative_image);

		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// This runs after initView(), because setTabSelection() needs the tab views. Clicks reach
		// onClick() because the listener is this. After a restore the fragment manager already holds
		// the tabs that were open, so they are taken back by tag rather than added again.
		fragmentManager = getChildFragmentManager();
		contentYourselfFileListFragment = (ContentYourselfFileListFragment) fragmentManager.findFragmentByTag("yourself");
		contentClassfFileListFragment = (ContentClassfFileListFragment) fragmentManager.findFragmentByTag("class");
		contentCooperativeFileListFragment = (ContentClassfFileListFragment) fragmentManager.findFragmentByTag("cooperative");
		setTabSelection(0);// 默认选择我的文件
		yourself_layout.setOnClickListener(this);
		class_layout.setOnClickListener(this);
		cooperative_layout.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {

	}

	/**
	 * Calls the base handler first, then maps each entry's id to its tab index. The cooperative
	 * entry maps to 2 and the class entry to 1, whatever the case order.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.yourself_layout:
			setTabSelection(0);
			break;
		case R.id.cooperative_layout:
			setTabSelection(2);
			break;
		case R.id.class_layout:
			setTabSelection(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示我的文件，1表示班级，2表示协作组
	 */

	private void setTabSelection(int index) {

		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		fragmentManager = getChildFragmentManager();// FragmentManager对象负责执行对Fragment的添加或移除

		// All hide, show and add steps go into this one transaction, so the whole tab switch
		// appears at once on commit.
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();// 添加，删除，取代fragment的事务必须是FragmentTransaction提供的

		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(beginTransaction);
		switch (index) {
		case 0:
			// 当点击了我的文件tab时，改变控件的图片和文字颜色
			yourself_image.setImageResource(R.drawable.person_pic);
			yourself_text.setTextColor(getResources().getColor(
					R.color.text_color_blue));

			// Null on first selection unless initData recovered it by tag. The tag used here must
			// match that lookup.
			if (contentYourselfFileListFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
								contentYourselfFileListFragment = new ContentYourselfFileListFragment();
								beginTransaction.add(R.id.content, contentYourselfFileListFragment, "yourself");
										
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				beginTransaction.show(contentYourselfFileListFragment);
			}
			break;
		case 1:
			// 当点击了班级tab时，改变控件的图片和文字颜色
			class_image.setImageResource(R.drawable.class_pic);
			class_text.setTextColor(getResources().getColor(
					R.color.text_color_blue));

			// For example, a first tap on the class entry gives index 1: the own-files fragment is
			// hidden, and a new fragment with classType CLASS_GROUP is added under the tag
			// "class". A second tap finds it non-null and only shows it.
			if (contentClassfFileListFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				contentClassfFileListFragment = new ContentClassfFileListFragment();
				// 传递参数
				Bundle classBundle = new Bundle();
				classBundle.putString("classType", "CLASS_GROUP");
				contentClassfFileListFragment.setArguments(classBundle);

				beginTransaction.add(R.id.content, contentClassfFileListFragment, "class");

			} else {
				// 如果Fragment不为空，则直接将它显示出来
				beginTransaction.show(contentClassfFileListFragment);
			}
			break;
		case 2:
			// 当点击了协作组tab时，改变控件的图片和文字颜色
			cooperative_image.setImageResource(R.drawable.cooperative_pic);
			cooperative_text.setTextColor(getResources().getColor(
					R.color.text_color_blue));
			// Same fragment class as the class tab. Only the COOPERATIVE_GROUP classType argument
			// and the tag "cooperative" differ.
			if (contentCooperativeFileListFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				contentCooperativeFileListFragment = new ContentClassfFileListFragment();
				// 传递参数
				Bundle classBundle = new Bundle();
				classBundle.putString("classType", "COOPERATIVE_GROUP");
				contentCooperativeFileListFragment.setArguments(classBundle);
				
				beginTransaction.add(R.id.content,
						contentCooperativeFileListFragment, "cooperative");
				
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				beginTransaction.show(contentCooperativeFileListFragment);
			}

			break;
		// Any other index leaves every entry unselected and every fragment hidden, and the
		// transaction is still committed.
		default:
			break;
		}
		beginTransaction.commit();
		// 提交事务
	}

	/**
	 * 将所有Fragment都设置为隐藏状态。
	 * 
	 * @param beginTransaction
	 *            用于添加，删除，代替fragment的事务必须是FragmentTransaction
	 */

	// Hide()只是隐藏了fragment对象，但是这个对象仍旧存储在Activity活动状态中。它的视图层次已经被视图系统分离。
	private void hideFragments(FragmentTransaction beginTransaction) {
		// Only fragments already created are hidden. A null field means that tab was never opened
		// and has nothing on screen.
		if (contentClassfFileListFragment != null) {
			beginTransaction.hide(contentClassfFileListFragment);
		}
		if (contentYourselfFileListFragment != null) {
			beginTransaction.hide(contentYourselfFileListFragment);
		}
		if (contentCooperativeFileListFragment != null) {
			beginTransaction.hide(contentCooperativeFileListFragment);
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets all three entries, including the cooperative one even when it is hidden for
		// students.
		yourself_image
				.setImageResource(R.drawable.person_pic_unselected);
		yourself_text.setTextColor(getResources().getColor(
				R.color.text_unselected));
		class_image.setImageResource(R.drawable.class_pic_unselected);
		class_text.setTextColor(getResources().getColor(R.color.text_unselected));
		cooperative_image.setImageResource(R.drawable.cooperative_pic_unselected);
		cooperative_text.setTextColor(getResources().getColor(
				R.color.text_unselected));
	}

	/**
	 * 集成友盟数据统计：onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under this fragment's name. The matching end is sent in onPause
		// with the same name.
		MobclickAgent.onPageStart("FileListFragment");
	}

	/**
	 * 集成友盟数据统计：onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page tracking that onResume opened, so each visible period is counted once.
		MobclickAgent.onPageEnd("FileListFragment");
	}
}
