/*
 * Hosts the main screen. A SlidingMenu lists the MENU entries on the left, and choosing one swaps
 * the fragment in content_frame or opens the profile editor. A fresh start shows HomeFragment;
 * after recreation, the fragment manager restores the previous page. The push and polling services
 * start only when a UserInfo row is stored.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.util.CommentUtil;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.service.PollingService;
import com.brivelin.jyyclient.service.PushService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面：左侧滑动菜单，右侧为当前内容页
 * 
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	private static final String[] MENU = { "首页", "班级", "协作组", "文件库", "消息中心", "个人资料" };
	private SlidingMenu sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		sm = new SlidingMenu(this);
		// Leaves 60 dp of content visible while the menu is open, converted to pixels for this
		// screen.
		sm.setBehindOffset(CommentUtil.dip2px(this, 60));
		sm.setMenu(R.layout.layout_left_menu);
		sm.attachToActivity(this);
		ListView menu = (ListView) findViewById(R.id.menu_frame);
		// Positions in MENU match the cases in onItemClick, so reordering one means changing the
		// other.
		menu.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_item_menu, R.id.tv_guidename, MENU));
		menu.setOnItemClickListener(this);
		if (savedInstanceState == null) {
			switchContent(new HomeFragment());
		}
		// startService on a service that is already running only delivers another start request.
		// Running this on every creation therefore does not create duplicate services.
		if (new UserInfoDaoImpl<UserInfo>(this).findFirst() != null) {
			startService(new Intent(this, PushService.class));
			startService(new Intent(this, PollingService.class));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return sm;
	}

	/**
	 * 换成新的内容页并收起菜单
	 */
	public void switchContent(Fragment fragment) {
		// replace drops whatever fragment was in content_frame. Nothing is added to the back
		// stack, so Back leaves the activity rather than returning to the earlier page.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		sm.showContent();
	}

	private Fragment groupList(String classType) {
		Fragment fragment = new Class_GroupFragment();
		Bundle bundle = new Bundle();
		// The class and cooperation group lists share one fragment type, told apart by the
		// classType argument.
		bundle.putString("classType", classType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			switchContent(new HomeFragment());
			break;
		case 1:
			switchContent(groupList("CLASS_GROUP"));
			break;
		case 2:
			switchContent(groupList("COOPERATIVE_GROUP"));
			break;
		case 3:
			switchContent(new FileListFragment());
			break;
		case 4:
			switchContent(new MsgCenterFragment());
			break;
		case 5:
			// The profile opens as a separate activity without calling switchContent, so the menu
			// is not closed.
			startActivity(new Intent(this, UserInfoEditActivity.class));
			break;
		default:
			break;
		}
	}
}
