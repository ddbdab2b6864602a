/*
 * Handles title-bar clicks for content screens hosted in MainActivity. When the activity is
 * created, it caches the host's sliding menu and the identity type of the first stored user, and
 * onClick relies on both, so clicks must come after onActivityCreated. The left button toggles the
 * menu. For STUDENT the right button opens the text-posting screen directly; for TEACHER it shows
 * a BottomPop whose item listener starts one of four posting screens for a result.
 */
package com.brivelin.jyyclient.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SetNoticeActivity;
import com.brivelin.jyyclient.ui.SetTaskActivity;
import com.brivelin.jyyclient.ui.SetTextActivity;
import com.brivelin.jyyclient.ui.SetVoteActivity;
import com.brivelin.jyyclient.ui.custom.BottomPop;

/**
 * Title-bar click handler: the left button toggles the sliding menu, and the right one opens a
 * posting screen chosen by identity_type. Both come from the host MainActivity's menu and the
 * stored user once the activity is created.
 */
public class BaseContentFragment extends Fragment implements View.OnClickListener{
	private SlidingMenu sm;
	private BottomPop bottomPop;
	private String identity_type;
	private static final int SEEDFEEDTEXT_REQUEST = 101;
	private static final int SEEDFEEDTEXT_RESULT = 102;
	private static final int SEEDFEEDNOTICE_REQUEST = 111;
	private static final int SEEDFEEDNOTICE_RESULT = 112;
	private static final int SEEDFEEDTASK_REQUEST = 121;
	private static final int SEEDFEEDTASK_RESULT = 122;
	private static final int SEEDFEEDVOTE_REQUEST = 131;
	private static final int SEEDFEEDVOTE_RESULT = 132;


	/**
	 * Receives the index of the tapped row, and rows follow the order of R.array.feed_setting_pop,
	 * so cases 0 to 3 must stay in step with that array's entries; any other position only closes
	 * the popup.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Closes the popup before leaving the screen; bottomPop is assigned only in the
			// TEACHER branch of onClick, the only place this listener is handed out.
			bottomPop.dismiss();
			switch (position) {
			case 0:// 图文
				// 申请发布图文
				Intent intent = new Intent(BaseContentFragment.this.getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case 1:// 任务
				// 申请发布任务
				Intent taskIntent = new Intent(BaseContentFragment.this.getActivity(), SetTaskActivity.class);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case 2:// 公告
				// 申请发布公告
				Intent noticeIntent = new Intent(BaseContentFragment.this.getActivity(), SetNoticeActivity.class);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case 3:// 投票
				// 申请发布投票
				Intent voteIntent = new Intent(BaseContentFragment.this.getActivity(), SetVoteActivity.class);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host activity is MainActivity.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		identity_type = new UserInfoDaoImpl<UserInfo>(getActivity()).findFirst().getIdentity_type();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			sm.toggle();
			break;
		case R.id.ivTitleBtnRight:
			// A null identity or any value other than STUDENT and TEACHER falls through both
			// checks, so the right button then does nothing.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(BaseContentFragment.this.getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				// A new popup is built on every tap and replaces the reference that the item
				// listener later dismisses.
				bottomPop = new BottomPop(BaseContentFragment.this.getActivity(),
						onItemClickListener, R.array.feed_setting_pop);
				bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		default:
			break;
		}
	}

}
