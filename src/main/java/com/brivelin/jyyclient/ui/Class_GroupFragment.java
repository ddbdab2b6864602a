/*
 * Lists the user's groups of one kind, chosen by the classType argument, in a pull-to-refresh
 * XListView. initView builds the title bar and the list. initData runs a background task that
 * first requests an error reply and asks for the group list only when that first request yields
 * null. On the UI thread, onPostExecute shows a toast for any known error code, fills groupList,
 * installs a fresh adapter, and always stops the refresh and hides the loading layout. Tapping a
 * row opens a GroupHomeFragment through MainActivity, carrying the group's id, name and the same
 * classType.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.UserGroupGetTask;
import com.brivelin.jyyclient.ui.base.BaseFragment;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Class_GroupFragment extends BaseFragment implements XListView.IXListViewListener{
	
	private ImageView ivTitleBtnLeft,ivTitleBtnRight;
	private TextView tvTitleBtnLeft,tvTitleBtnRight,tvTitleText;
	
	private List<EdmodoProtocol.JYYP_GroupItem> groupList;
	private String classType;
	private XListView mListView;
	private RelativeLayout layout_loading;
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_classgroup, null);
		// The arguments Bundle must exist and hold a classType string. If classType is neither of
		// the two known values, the title text is never set.
		classType = getArguments().getString("classType");
		initTitleView(view);
		layout_loading = (RelativeLayout)view.findViewById(R.id.layout_loading);
		mListView = (XListView)view.findViewById(R.id.lv_classgroup);
		mListView.setXListViewListener(this);
		// Only pull-to-refresh is used; loading more is switched off, which matches the empty
		// onLoadMore.
		mListView.setPullLoadEnable(false);
		
		return view;
	}
	
	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView)view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView)view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView)view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView)view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView)view.findViewById(R.id.tvTitleText);
		
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.GONE);
		tvTitleBtnRight.setVisibility(View.GONE);
		if("CLASS_GROUP".equals(classType)){
			tvTitleText.setText("班级");
		}else if("COOPERATIVE_GROUP".equals(classType)){
			tvTitleText.setText("协作组");
		}
		ivTitleBtnLeft.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ivTitleBtnLeft:
			sm.toggle();
			break;
		}
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserGroupGet_S>(){
			
			// This is kept as a field of the task so that doInBackground can hand the error reply
			// to onPostExecute alongside the real result.
			private EdmodoProtocol.JYYP_UserError_S userError_S;
			
			@Override
			protected EdmodoProtocol.JYYP_UserGroupGet_S doInBackground(Void... params) {
				UserGroupGetTask userGroupGetTask = new UserGroupGetTask(context);
				// Two requests go to the same address with the same arguments. The first is read
				// as an error reply; only when it yields null is the second made and read as the
				// group list.
				userError_S = userGroupGetTask.getUserError_S("http://www.school-cloud.example/client/app/user/group/get",classType,false);
				if(userError_S == null){
					return userGroupGetTask.getUserGroupGet_S("http://www.school-cloud.example/client/app/user/group/get",classType,false);
				}else{
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(EdmodoProtocol.JYYP_UserGroupGet_S userGroupGet_S) {
				super.onPostExecute(userGroupGet_S);
				//获取错误
				if(userError_S!=null){
					// Codes not listed here pass silently, with no toast.
					switch(userError_S.getCode()){
					case PASSWD_WRONG:
						Toast.makeText(context, "密码已被修改", Toast.LENGTH_SHORT).show();
						break;
					case SERVER_ERROR:
						Toast.makeText(context, "服务器出错", Toast.LENGTH_SHORT).show();
						break;
					case TIME_WRONG:
						Toast.makeText(context, "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				//获取资源
				if(userGroupGet_S!=null){
					// On FAIL, groupList and the current adapter are left as they were.
					switch(userGroupGet_S.getResCode()){
					case FAIL:
						
						break;
					case SUCCESS:
						// Each success builds a new list and a new adapter, so a refresh replaces
						// the rows instead of appending to them.
						groupList = new ArrayList<EdmodoProtocol.JYYP_GroupItem>();
						for(EdmodoProtocol.JYYP_GroupItem gItem:userGroupGet_S.getItemListList()){
							groupList.add(gItem);
						}
						GroupListAdapter groupListAdapter = new GroupListAdapter();
						mListView.setAdapter(groupListAdapter);
						break;
					}
				}
				// This runs whether or not data arrived, so the refresh header is stopped after an
				// error too.
				onLoad();
				//隐藏进度条
				layout_loading.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	public class GroupListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// groupList is null until the first success. That is fine here because this adapter is
			// only created after the list has been filled.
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
			final ViewHodler viewHodler;
			// Rows are recycled. A view and holder are inflated only when convertView is null;
			// otherwise the holder stored in the view's tag is reused.
			if(convertView==null){
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_grouplist, null);
				viewHodler.iv_item_group_icon = (ImageView)convertView.findViewById(R.id.iv_item_group_icon);
				viewHodler.iv_item_group_arrow = (ImageView)convertView.findViewById(R.id.iv_item_group_arrow);
				viewHodler.tv_item_group_name = (TextView)convertView.findViewById(R.id.tv_item_group_name);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler)convertView.getTag();
			}
			String groupName = groupList.get(position).getGroupInfo().getName();
			viewHodler.tv_item_group_name.setText(groupName);
			// CLASS_GROUP gets icon_group; every other group type gets icon_zu.
			switch(groupList.get(position).getGroupInfo().getType()){
			case CLASS_GROUP:
				viewHodler.iv_item_group_icon.setImageResource(R.drawable.icon_group);
				break;
			default:
				viewHodler.iv_item_group_icon.setImageResource(R.drawable.icon_zu);
				break;
			}
			
			// The listener is replaced on every bind, so a recycled row always opens the group at
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					GroupHomeFragment newContent = new GroupHomeFragment();
					Bundle bundle = new Bundle();
					bundle.putLong("groupId", groupList.get(position).getGroupInfo().getGid());
					bundle.putString("groupName", groupList.get(position).getGroupInfo().getName());
					bundle.putString("classType", classType);
					newContent.setArguments(bundle);
					if (newContent != null)
						switchFragment(newContent);
					
				}
			});
			
			return convertView;
		}
		
		class ViewHodler{
			ImageView iv_item_group_icon,iv_item_group_arrow;
			TextView tv_item_group_name;
		}
	}
	
	@Override
	protected void processClick(View view) {
		
	}
	
	@Override
	public void onRefresh() {
		// A refresh reruns the whole load and sends both requests again. The Bundle is passed in,
		// but initData never reads it.
		initData(getArguments());
	}

	@Override
	public void onLoadMore() {
		
	}
	
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void switchFragment(Fragment fragment) {
		// Nothing happens when the fragment is detached or is hosted by an activity other than
		// MainActivity.
		if (getActivity() == null) {
			return;
		} else if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The start and end calls are paired in onResume and onPause under the same page name, so
		// the analytics library can time this screen.
		MobclickAgent.onPageStart("Class_GroupFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Class_GroupFragment");
	}  
	
}
