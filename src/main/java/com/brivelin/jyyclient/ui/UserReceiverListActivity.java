/*
 * Lets the user pick who receives a post: six tab buttons each load a list from the server, and
 * the choices go back to the calling screen. onCreate reads earlier choices and the feed type from
 * the Intent, then loads the not-grouped people list. Every tab click calls initData again, whose
 * background task fetches the receiver items and, on success, stores them in itemList and calls
 * showGroupList for that tab. Selections live in six maps, one per tab, which the list adapters
 * change in place, so choices survive tab switches. The title button turns every true entry into a
 * Receiver, returns all maps and that list with setResult, and finishes.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_IdentityType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserInfoShort;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserReceiverGet_S;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.ReceiverNotGroupAdapter;
import com.brivelin.jyyclient.task.UserReceiverGetTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the click listener for the six tab buttons and the title confirm button, all routed through
 * onClick by view id.
 */
public class UserReceiverListActivity extends ShowActivity implements
		OnClickListener {
	/**
	 * Selection for class groups, where true means chosen. It stays null until it comes in through
	 * the Intent or showGroupList first builds it; the adapter writes into this same map and the
	 * confirm button reads it.
	 */
	private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_class;
	private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_parent;
	/**
	 * Keyed by person rather than by group; its true entries become receivers of type NOT_GROUP
	 * that carry the user id.
	 */
	private Map<EdmodoProtocol.JYYP_UserInfoShort, Boolean> map_notGroup;
	private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_cooperative;
	private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_littleGroup;
	private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_school;

	/**
	 * Items of the last successful reply for the tab last asked for. Each item carries its group
	 * info and, as sons, its members, which the not-grouped tab flattens.
	 */
	private List<EdmodoProtocol.JYYP_GroupItem> itemList;
	/**
	 * Built only when the confirm button is pressed, from every true entry in the six maps.
	 */
	private List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> receiverList;
	private ListView lv_receiver;

	/**
	 * Result code passed to setResult; its value 1 equals Activity.RESULT_FIRST_USER.
	 */
	private static final int RECEIVER_RESULT = 1;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;
	private Button btn_4;
	private Button btn_5;
	private Button btn_6;
	private UserInfoDaoImpl<UserInfo> userDao;
	private UserInfo userInfo;
	/**
	 * Sent with every receiver request; set once in onCreate from the integer extra.
	 */
	private EdmodoProtocol.JYYP_FeedType feedType;
	/**
	 * 0 means no group was given, and requests then go through the initData overload that takes no
	 * gid.
	 */
	private long groupId;
	// The tab asked for last; a reply for an earlier tab that comes after it is not shown.
	private EdmodoProtocol.JYYP_GroupType groupTypeAsked;

	/**
	 * Needs a stored user, since its identity type is read for the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userreceiver);
		// Slide-in animation for opening; its resources come from another module's R class.
		UserReceiverListActivity.this.overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		userDao = new UserInfoDaoImpl<UserInfo>(UserReceiverListActivity.this);
		// The first stored user; its identity type string is sent with each request.
		userInfo = userDao.findFirst();
		Intent intent = getIntent();
		// Choices from an earlier visit arrive under the same keys the confirm button writes, so
		// reopening the screen shows them again. A missing extra leaves the map null.
		map_class = (Map<JYYP_GroupInfoShort, Boolean>) intent.getSerializableExtra("map_class");
		map_parent = (Map<JYYP_GroupInfoShort, Boolean>) intent.getSerializableExtra("map_parent");
		map_notGroup = (Map<JYYP_UserInfoShort, Boolean>) intent.getSerializableExtra("map_notGroup");
		map_cooperative = (Map<JYYP_GroupInfoShort, Boolean>) intent.getSerializableExtra("map_cooperative");
		map_littleGroup = (Map<JYYP_GroupInfoShort, Boolean>) intent.getSerializableExtra("map_littleGroup");
		map_school = (Map<JYYP_GroupInfoShort, Boolean>) intent.getSerializableExtra("map_school");
		groupId = intent.getLongExtra("groupId", 0);
		// Codes 1 to 4 map to TEXT, NOTICE, TASK and VOTE; a missing extra defaults to 1, so TEXT.
		// Other codes match no case and leave feedType null.
		switch (intent.getIntExtra("feedType", 1)) {
		case 1:
			feedType = EdmodoProtocol.JYYP_FeedType.TEXT;
			break;
		case 2:
			feedType = EdmodoProtocol.JYYP_FeedType.NOTICE;
			break;
		case 3:
			feedType = EdmodoProtocol.JYYP_FeedType.TASK;
			break;
		case 4:
			feedType = EdmodoProtocol.JYYP_FeedType.VOTE;
			break;
		}
		initTitleView("");
		// The title's right button acts as confirm; its click reaches onClick under the id
		// tvTitleBtnRight.
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setText("确定");
		tvTitleBtnRight.setOnClickListener(this);
		// Turns the text blue while pressed and white again on release.
		tvTitleBtnRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvTitleBtnRight.setTextColor(getResources().getColor(
							R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP:
					tvTitleBtnRight.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}
				// Returning false lets the touch go on to the click listener, so the tap still
				// confirms.
				return false;
			}
		});
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
		btn_6 = (Button) findViewById(R.id.btn_6);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		lv_receiver = (ListView) findViewById(R.id.lv_receiver);
		// The first load shows the not-grouped people tab, the same list btn_6 loads, though no
		// tab button is highlighted yet.
		if(groupId == 0){
			initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.NOT_GROUP);
		}else{
			initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.NOT_GROUP);
		}
	}

	/**
	 * Builds the list for one tab from itemList and puts a new adapter on the ListView. It must
	 * run after itemList is set; onPostExecute calls it right after storing a successful reply.
	 */
	private void showGroupList(EdmodoProtocol.JYYP_GroupType groupType) {
		if (EdmodoProtocol.JYYP_GroupType.NOT_GROUP == groupType) {
			// The not-grouped tab lists people: members of every group item, in order of first
			// appearance. contains compares with equals, so a person in two groups is listed once;
			// groups A{U1,U2} and B{U2,U3} give U1, U2, U3.
			List<EdmodoProtocol.JYYP_UserInfoShort> userInfoShorts = new ArrayList<EdmodoProtocol.JYYP_UserInfoShort>();
			for (EdmodoProtocol.JYYP_GroupItem groupItem : itemList) {
				List<EdmodoProtocol.JYYP_GroupItem> sonListList = groupItem
						.getSonListList();
				for (EdmodoProtocol.JYYP_GroupItem sonItem : sonListList) {
					EdmodoProtocol.JYYP_UserInfoShort userInfoShort = sonItem
							.getUserInfo();
					if (!userInfoShorts.contains(userInfoShort)) {
						userInfoShorts.add(userInfoShort);
					}
				}
			}
			// Only the first time is every listed person added as false. A map that already exists
			// keeps its values and is not refilled, so people who appear later have no entry until
			// touched.
			if (map_notGroup == null) {
				map_notGroup = new HashMap<EdmodoProtocol.JYYP_UserInfoShort, Boolean>();
				for (EdmodoProtocol.JYYP_UserInfoShort userInfoShort : userInfoShorts) {
					map_notGroup.put(userInfoShort, false);
				}
			}
			ReceiverNotGroupAdapter receiverNotGroupAdapter = new ReceiverNotGroupAdapter(
					UserReceiverListActivity.this, userInfoShorts, map_notGroup);
			lv_receiver.setAdapter(receiverNotGroupAdapter);
		} else {
			// Group tabs keep only the items whose type matches; items A(class), B(parent),
			// C(class) on the class tab give [A, C].
			List<EdmodoProtocol.JYYP_GroupInfoShort> groupInfoShorts = new ArrayList<EdmodoProtocol.JYYP_GroupInfoShort>();
			for (EdmodoProtocol.JYYP_GroupItem groupItem : itemList) {
				EdmodoProtocol.JYYP_GroupInfoShort groupInfo = groupItem
						.getGroupInfo();
				if (groupType == groupInfo.getType()) {
					groupInfoShorts.add(groupInfo);
				}
			}
			// Each of the five group tabs has its own map, seeded with false for every listed
			// group only while it is still null, then handed to the adapter. At most one of these
			// branches matches a given group type.
			if (groupType == EdmodoProtocol.JYYP_GroupType.CLASS_GROUP) {
				if (map_class == null) {
					map_class = new HashMap<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>();
					for (EdmodoProtocol.JYYP_GroupInfoShort groupInfoShort : groupInfoShorts) {
						map_class.put(groupInfoShort, false);
					}
				}
				// The adapter gets the map object itself, so its toggles land in map_class and
				// reach the confirm button.
				ReceiverAdapter receiverAdapter = new ReceiverAdapter(
						groupInfoShorts, map_class);
				lv_receiver.setAdapter(receiverAdapter);
			}
			if (groupType == EdmodoProtocol.JYYP_GroupType.PARENT_GROUP) {
				if (map_parent == null) {
					map_parent = new HashMap<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>();
					for (EdmodoProtocol.JYYP_GroupInfoShort groupInfoShort : groupInfoShorts) {
						map_parent.put(groupInfoShort, false);
					}
				}
				ReceiverAdapter receiverAdapter = new ReceiverAdapter(
						groupInfoShorts, map_parent);
				lv_receiver.setAdapter(receiverAdapter);
			}
			if (groupType == EdmodoProtocol.JYYP_GroupType.COOPERATIVE_GROUP) {
				if (map_cooperative == null) {
					map_cooperative = new HashMap<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>();
					for (EdmodoProtocol.JYYP_GroupInfoShort groupInfoShort : groupInfoShorts) {
						map_cooperative.put(groupInfoShort, false);
					}
				}
				ReceiverAdapter receiverAdapter = new ReceiverAdapter(
						groupInfoShorts, map_cooperative);
				lv_receiver.setAdapter(receiverAdapter);
			}
			if (groupType == EdmodoProtocol.JYYP_GroupType.LITTLE_GROUP) {
				if (map_littleGroup == null) {
					map_littleGroup = new HashMap<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>();
					for (EdmodoProtocol.JYYP_GroupInfoShort groupInfoShort : groupInfoShorts) {
						map_littleGroup.put(groupInfoShort, false);
					}
				}
				ReceiverAdapter receiverAdapter = new ReceiverAdapter(
						groupInfoShorts, map_littleGroup);
				lv_receiver.setAdapter(receiverAdapter);
			}
			if (groupType == EdmodoProtocol.JYYP_GroupType.SCHOOL_GROUP) {
				if (map_school == null) {
					map_school = new HashMap<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>();
					for (EdmodoProtocol.JYYP_GroupInfoShort groupInfoShort : groupInfoShorts) {
						map_school.put(groupInfoShort, false);
					}
				}
				ReceiverAdapter receiverAdapter = new ReceiverAdapter(
						groupInfoShorts, map_school);
				lv_receiver.setAdapter(receiverAdapter);
			}
		}
	}

	/**
	 * Fetches the receivers within group gid in the background and shows the result for groupType.
	 * groupType is stored as the latest ask before the task starts, so a slower reply for another
	 * tab is dropped on success.
	 */
	private void initData(final long gid, final EdmodoProtocol.JYYP_FeedType feedType,
			final String identity_type, final EdmodoProtocol.JYYP_GroupType groupType) {
		groupTypeAsked = groupType;
		AsyncTask<Void, Void, JYYP_UserReceiverGet_S> task = new AsyncTask<Void, Void, JYYP_UserReceiverGet_S>() {

			@Override
			protected JYYP_UserReceiverGet_S doInBackground(Void... params) {
				UserReceiverGetTask userReceiverGetTask = new UserReceiverGetTask(
						UserReceiverListActivity.this);
				// The stored identity string is mapped to the enum; any string other than PARENTS,
				// STUDENT or TEACHER sends null.
				JYYP_IdentityType jyyp_identityType = null;
				if ("PARENTS".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.PARENTS;
				} else if ("STUDENT".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.STUDENT;
				} else if ("TEACHER".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.TEACHER;
				}
				// Runs in AsyncTask's background thread; a null return is handled as a failure in
				// onPostExecute.
				JYYP_UserReceiverGet_S userReceiverGet_S = userReceiverGetTask
						.getUserReceiverGet_S(
								"http://www.school-platform.example/client/app/user/receiver/get",
								gid, feedType, jyyp_identityType);
				return userReceiverGet_S;
			}

			@Override
			protected void onPostExecute(JYYP_UserReceiverGet_S result) {
				super.onPostExecute(result);
				// A null reply or FAIL shows a load-failed toast; any other result code does
				// nothing. The toast appears even when the reply belongs to a tab no longer shown.
				if (result != null) {
					switch (result.getResCode()) {
					case SUCCESS:
						// Replaces the whole cached list. showGroupList always reads the most
						// recent successful response for the tab last asked for.
						if (groupType != groupTypeAsked) {
							break;
						}
						itemList = result.getItemListList();
						showGroupList(groupType);
						break;
					case FAIL:
						Toast.makeText(UserReceiverListActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(UserReceiverListActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Each call starts a new task and nothing here cancels earlier ones; the groupTypeAsked
		// check is what keeps only the newest tab's data on screen.
		task.execute();
	}

	/**
	 * Same as the overload above except no gid is sent; used when groupId is 0.
	 */
	private void initData(final EdmodoProtocol.JYYP_FeedType feedType,
			final String identity_type, final EdmodoProtocol.JYYP_GroupType groupType) {
		groupTypeAsked = groupType;
		AsyncTask<Void, Void, JYYP_UserReceiverGet_S> task = new AsyncTask<Void, Void, JYYP_UserReceiverGet_S>() {

			@Override
			protected JYYP_UserReceiverGet_S doInBackground(Void... params) {
				UserReceiverGetTask userReceiverGetTask = new UserReceiverGetTask(
						UserReceiverListActivity.this);
				JYYP_IdentityType jyyp_identityType = null;
				if ("PARENTS".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.PARENTS;
				} else if ("STUDENT".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.STUDENT;
				} else if ("TEACHER".equals(identity_type)) {
					jyyp_identityType = JYYP_IdentityType.TEACHER;
				}
				JYYP_UserReceiverGet_S userReceiverGet_S = userReceiverGetTask
						.getUserReceiverGet_S(
								"http://www.school-platform.example/client/app/user/receiver/get",
								feedType, jyyp_identityType);
				return userReceiverGet_S;
			}

			@Override
			protected void onPostExecute(JYYP_UserReceiverGet_S result) {
				super.onPostExecute(result);
				if (result != null) {
					switch (result.getResCode()) {
					case SUCCESS:
						// Same stale check as the gid overload: a reply for a tab no longer asked
						// for leaves itemList and the list unchanged.
						if (groupType != groupTypeAsked) {
							break;
						}
						itemList = result.getItemListList();
						showGroupList(groupType);
						break;
					case FAIL:
						Toast.makeText(UserReceiverListActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(UserReceiverListActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/**
	 * Shows one tab's groups with a check icon each. It reads and writes the selection map it is
	 * given, the same object the activity field holds, so toggles made here are what the confirm
	 * button sends.
	 */
	public class ReceiverAdapter extends BaseAdapter {
		private List<EdmodoProtocol.JYYP_GroupInfoShort> mList;
		private LayoutInflater inflater;
		private int selectedPosition;
		private boolean isSelected = false;
		private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map;

		public ReceiverAdapter(
				List<EdmodoProtocol.JYYP_GroupInfoShort> list,
				Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map) {
			this.mList = list;
			inflater = LayoutInflater.from(UserReceiverListActivity.this);
			this.map = map;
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
			// The position doubles as id, so ids change when a reload reorders the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row has
			// its own listener bound to its position and icon.
			View view = inflater.inflate(R.layout.item_lv_receiver, null);
			CircularImage cover_user_photo = (CircularImage) view
					.findViewById(R.id.cover_user_photo);
			TextView tv_groupname = (TextView) view
					.findViewById(R.id.tv_groupname);
			final ImageView iv_isselected = (ImageView) view
					.findViewById(R.id.iv_isselected);
			// A group missing from map, e.g. one the server lists after the map was saved, shows as
			// unselected.
			if (Boolean.TRUE.equals(map.get(mList.get(position)))) {
				iv_isselected.setImageResource(R.drawable.gender_selected);
			} else {
				iv_isselected.setImageResource(R.drawable.gender_unselected);
			}
			String name = mList.get(position).getName();
			tv_groupname.setText(name);
			// Class groups get one icon; every other group type gets the other.
			if (mList.get(position).getType() == EdmodoProtocol.JYYP_GroupType.CLASS_GROUP) {
				cover_user_photo.setImageResource(R.drawable.icon_group);
			} else {
				cover_user_photo.setImageResource(R.drawable.icon_zu);
			}
			// A click anywhere on the row toggles that row's entry.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedItem(position, iv_isselected);
				}
			});
			return view;
		}

		// Toggles the selection state of the item and updates its check icon
		public void selectedItem(int position, ImageView iv_isselected) {
			// A missing entry counts as false, so the first tap on it stores true. The icon is set
			// directly on the row, so the list needs no notifyDataSetChanged.
			boolean isSelected = Boolean.TRUE.equals(map.get(mList.get(position)));
			map.put(mList.get(position), !isSelected);
			if (!isSelected) {
				iv_isselected.setImageResource(R.drawable.gender_selected);

			} else {
				iv_isselected.setImageResource(R.drawable.gender_unselected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the six tabs and the confirm button by view id; any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_1:
			// Every tab resets all six buttons, then highlights itself and reloads its list from
			// the server. Lists are not cached per tab, but choices are, in the maps.
			cancelStyle();
			btn_1.setBackgroundResource(R.drawable.shape_left_selected);
			btn_1.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.CLASS_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.CLASS_GROUP);
			}
			break;
		case R.id.btn_2:
			cancelStyle();
			btn_2.setBackgroundResource(R.drawable.shape_mid_selected);
			btn_2.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.PARENT_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.PARENT_GROUP);
			}			break;
		case R.id.btn_3:
			cancelStyle();
			btn_3.setBackgroundResource(R.drawable.shape_mid_selected);
			btn_3.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.COOPERATIVE_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.COOPERATIVE_GROUP);
			}
			break;
		case R.id.btn_4:
			cancelStyle();
			btn_4.setBackgroundResource(R.drawable.shape_mid_selected);
			btn_4.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.LITTLE_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.LITTLE_GROUP);
			}			break;
		case R.id.btn_5:
			cancelStyle();
			btn_5.setBackgroundResource(R.drawable.shape_mid_selected);
			btn_5.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.SCHOOL_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.SCHOOL_GROUP);
			}			break;
		case R.id.btn_6:
			cancelStyle();
			btn_6.setBackgroundResource(R.drawable.shape_right_selected);
			btn_6.setTextColor(getResources().getColor(R.color.selected_text));
			if(groupId == 0){
				initData(feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.NOT_GROUP);
			}else{
				initData(groupId, feedType, userInfo.getIdentity_type(), EdmodoProtocol.JYYP_GroupType.NOT_GROUP);
			}
			break;
		case R.id.tvTitleBtnRight:
			Intent intent = new Intent();
			// All six maps go back, null ones included, under the keys onCreate reads, so the
			// caller can pass them in again to restore the choices.
			intent.putExtra("map_class", (Serializable) map_class);
			intent.putExtra("map_parent", (Serializable) map_parent);
			intent.putExtra("map_notGroup", (Serializable) map_notGroup);
			intent.putExtra("map_cooperative", (Serializable) map_cooperative);
			intent.putExtra("map_littleGroup", (Serializable) map_littleGroup);
			intent.putExtra("map_school", (Serializable) map_school);
			// A new list on each press. Groups are added in the order class, parent, cooperative,
			// little, school, then people; within one map the order is that of its entry set.
			receiverList = new ArrayList<EdmodoProtocol.JYYP_FeedSet_C.Receiver>();
			if (map_class != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> entry : map_class
						.entrySet()) {
					// Only true entries become receivers, each carrying the group's own type, gid
					// and name; map_class {A:true, C:false} adds a single receiver, for A.
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_GroupInfoShort groupInfo = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						receiver.setType(groupInfo.getType());
						receiver.setReceiverId(groupInfo.getGid());
						receiver.setName(groupInfo.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			if (map_parent != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> entry : map_parent
						.entrySet()) {
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_GroupInfoShort groupInfo = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						receiver.setType(groupInfo.getType());
						receiver.setReceiverId(groupInfo.getGid());
						receiver.setName(groupInfo.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			if (map_cooperative != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> entry : map_cooperative
						.entrySet()) {
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_GroupInfoShort groupInfo = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						receiver.setType(groupInfo.getType());
						receiver.setReceiverId(groupInfo.getGid());
						receiver.setName(groupInfo.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			if (map_littleGroup != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> entry : map_littleGroup
						.entrySet()) {
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_GroupInfoShort groupInfo = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						receiver.setType(groupInfo.getType());
						receiver.setReceiverId(groupInfo.getGid());
						receiver.setName(groupInfo.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			if (map_school != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> entry : map_school
						.entrySet()) {
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_GroupInfoShort groupInfo = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						receiver.setType(groupInfo.getType());
						receiver.setReceiverId(groupInfo.getGid());
						receiver.setName(groupInfo.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			if (map_notGroup != null) {
				for (Map.Entry<EdmodoProtocol.JYYP_UserInfoShort, Boolean> entry : map_notGroup
						.entrySet()) {
					if (entry.getValue()) {
						EdmodoProtocol.JYYP_UserInfoShort userInfoShort = entry
								.getKey();
						EdmodoProtocol.JYYP_FeedSet_C.Receiver.Builder receiver = EdmodoProtocol.JYYP_FeedSet_C.Receiver
								.newBuilder();
						// People are sent with the type NOT_GROUP and their user id as receiver
						// id; map_notGroup {U:true} adds U that way.
						receiver.setType(EdmodoProtocol.JYYP_GroupType.NOT_GROUP);
						receiver.setReceiverId(userInfoShort.getUserId());
						receiver.setName(userInfoShort.getName());
						receiverList.add(receiver.build());
					}
				}
			}
			// Nobody chosen goes back as no list, which each post screen rejects as 接收人不能为空.
			if (!receiverList.isEmpty()) {
				intent.putExtra("receiverList", (Serializable) receiverList);
			}
			// The result is set even when nobody is chosen; finish then returns to the caller.
			setResult(RECEIVER_RESULT, intent);
			finish();
			break;
		}
	}

	/**
	 * Puts all six tabs back to the unselected look: the first and last use the left and right end
	 * shapes, the rest the middle shape.
	 */
	private void cancelStyle() {
		btn_1.setBackgroundResource(R.drawable.shape_left);
		btn_1.setTextColor(getResources().getColor(R.color.unselected_text));
		btn_2.setBackgroundResource(R.drawable.shape_mid);
		btn_2.setTextColor(getResources().getColor(R.color.unselected_text));
		btn_3.setBackgroundResource(R.drawable.shape_mid);
		btn_3.setTextColor(getResources().getColor(R.color.unselected_text));
		btn_4.setBackgroundResource(R.drawable.shape_mid);
		btn_4.setTextColor(getResources().getColor(R.color.unselected_text));
		btn_5.setBackgroundResource(R.drawable.shape_mid);
		btn_5.setTextColor(getResources().getColor(R.color.unselected_text));
		btn_6.setBackgroundResource(R.drawable.shape_right);
		btn_6.setTextColor(getResources().getColor(R.color.unselected_text));

	}

	/**
	 * Page and session timing for Umeng analytics; each start here pairs with the end in onPause
	 * under the same page name.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserReceiverListActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Closes the page and session opened in onResume, so the time on this screen is counted only
	 * while it is visible.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserReceiverListActivity");
		MobclickAgent.onPause(this);
	}
}
