/*
 * Base class for the main screen's content fragments. onCreateView stores the hosting activity and
 * its SlidingMenu, then builds the view through initView; onActivityCreated later calls initData
 * with the saved state. Views that register this fragment as their click listener are routed to
 * processClick.
 */
package com.brivelin.jyyclient.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivelin.jyyclient.ui.MainActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面内容页的基类：先initView再initData，点击交给processClick
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected SlidingMenu sm;
	protected Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// This cast means these fragments can only be hosted by MainActivity; any other host
		// throws ClassCastException before initView runs.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	protected abstract View initView(LayoutInflater inflater);

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void processClick(View v);
}
