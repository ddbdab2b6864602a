/*
 * Shows the cooperative groups the user belongs to in a pull-to-refresh list, and opens a group's
 * home page when a row is tapped. initData starts a background task that first asks for an error
 * reply to the COOPERATIVE_GROUP query. Only when no error comes back does it request the group
 * list. On the main thread, onPostExecute shows errors as toasts, copies the items into groupList,
 * installs a fresh GroupListAdapter and then calls onLoad to end the refresh indicator. Pulling
 * the list down reruns initData through onRefresh.
 */
package com.brivelin.jyyclient.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.UserGroupGetTask;
import com.brivelin.jyyclient.ui.base.BaseFragment;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Cooperative_GroupFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Replaced with a new list on each SUCCESS reply. GroupListAdapter reads it whenever rows are
	 * drawn or clicked, so the adapter is created only after it is filled.
	 */
	private List<JYYP_GroupItem> groupList;

	/*
	 * title
	 */
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_cooperativegroup, null);

		initTitleView(view);

		// Pull-to-refresh calls back into onRefresh. Load-more is switched off and onLoadMore is
		// left empty.
		mListView = (XListView) view.findViewById(R.id.lv_cooperativegroup);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);

		return view;
	}

	/**
	 * 初始化title布局
	 * 
	 * @param view
	 */
	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

		// Only the left image button stays visible, and its clicks go to this fragment as the
		// listener.
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.GONE);
		tvTitleBtnRight.setVisibility(View.GONE);

		tvTitleText.setText("协作组");

		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 拉取用户所在的协作组列表
		AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserGroupGet_S> task = new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserGroupGet_S>() {

			// Written in doInBackground and read in onPostExecute. AsyncTask runs these in order,
			// so the written value is there when it is read.
			private JYYP_UserError_S userError_S;

			@Override
			protected EdmodoProtocol.JYYP_UserGroupGet_S doInBackground(Void... params) {

				UserGroupGetTask userGroupGetTask = new UserGroupGetTask(context);

				// The error request is made first. A non-null reply means an error came back, so
				// the list request is skipped and null is returned.
				userError_S = userGroupGetTask.getUserError_S("http://www.schoolcloud.example/client/vendor/user/group/get", "COOPERATIVE_GROUP", false);

				if (userError_S == null) {
					return userGroupGetTask.getUserGroupGet_S("http://www.schoolcloud.example/client/vendor/user/group/get", "COOPERATIVE_GROUP", false);
				}

				return null;
			}

			@Override
			protected void onPostExecute(EdmodoProtocol.JYYP_UserGroupGet_S result) {
				super.onPostExecute(result);

				// An error reply always comes with a null result, so the load-failed toast from
				// the else branch is also shown after the error-specific toast.
				if (userError_S != null) {
					switch (userError_S.getCode()) {
					case SERVER_ERROR:
						Toast.makeText(context, "服务器出错", Toast.LENGTH_SHORT).show();
						break;
					case TIME_WRONG:
						Toast.makeText(context, "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
						break;
					case PASSWD_WRONG:
						Toast.makeText(context, "密码已被修改", Toast.LENGTH_SHORT).show();
						break;
					// Other error codes show no specific toast.
					default:
						break;
					}
				}

				if (result != null) {
					// Only SUCCESS rebuilds the list. Other result codes leave the current adapter
					// unchanged.
					switch (result.getResCode()) {
					case SUCCESS:

						// 解析出协作组列表
						groupList = new ArrayList<JYYP_GroupItem>();

						for (JYYP_GroupItem groupItem : result.getItemListList()) {
							groupList.add(groupItem);
						}
						// A fresh adapter is set each time instead of notifying the previous one.
						GroupListAdapter groupListAdapter = new GroupListAdapter();
						mListView.setAdapter(groupListAdapter);

						break;
					default:
						break;
					}

				} else {
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs on every outcome, so the refresh header is stopped even when loading
				// failed.
				onLoad();
			}
		};
		task.execute();
	}

	/**
	 * Row i shows groupList item i, and each row's id is simply its position.
	 */
	public class GroupListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHodler viewHodler;

			// Rows are recycled. A null convertView is inflated once and its child views are
			// cached in the tag; a reused row only gets its text and click listener replaced.
			if (null == convertView) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_grouplist, null);
				viewHodler.iv_item_group_icon = (ImageView) convertView.findViewById(R.id.iv_item_group_icon);
				viewHodler.iv_item_group_arrow = (ImageView) convertView.findViewById(R.id.iv_item_group_arrow);
				viewHodler.tv_item_group_name = (TextView) convertView.findViewById(R.id.tv_item_group_name);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			String groupName = groupList.get(position).getGroupInfo().getName();
			viewHodler.tv_item_group_name.setText(groupName);

			// 设置监听器，点击进入协作组
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupHomeFragment newContent = new GroupHomeFragment();
					Bundle bundle = new Bundle();
					// The final position is captured, and the group id and name become the
					// "groupId" and "groupName" arguments of the new GroupHomeFragment.
					bundle.putLong("groupId", groupList.get(position).getGroupInfo().getGid());
					bundle.putString("groupName", groupList.get(position).getGroupInfo().getName());
					newContent.setArguments(bundle);
					if (newContent != null) {
						switchFragment(newContent);
					}
				}
			});

			return convertView;
		}

		// 避免重新findViewById()，优化性能
		class ViewHodler {
			ImageView iv_item_group_icon;
			ImageView iv_item_group_arrow;
			TextView tv_item_group_name;
		}
	}

	/**
	 * 事件监听器
	 */
	@Override
	protected void processClick(View v) {

	}

	/**
	 * 集成友盟数据统计：onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Cooperative_GroupFragment");
	}

	/**
	 * 集成友盟数据统计：onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Cooperative_GroupFragment");
	}

	@Override
	public void onRefresh() {
		// Reruns the whole request. The arguments are passed in the savedInstanceState slot, which
		// initData does not read.
		initData(getArguments());
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops both the refresh and the load-more indicators.
	 */
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Switching works only while the fragment is attached to a MainActivity. When it is
		// detached or hosted elsewhere, the tap does nothing.
		if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
			return;
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.switchContent(fragment);
	}
}
