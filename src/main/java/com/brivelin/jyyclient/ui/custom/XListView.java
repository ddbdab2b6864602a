/*
 * A ListView with a header that grows while the user drags down at the top and a footer that loads
 * more. onTouchEvent follows the raw Y of each move. Pulling down at the top resizes the header,
 * and releasing beyond REFRESH_HEIGHT sets refreshing and calls onRefresh. Pulling up far enough
 * at the bottom, or tapping the footer, calls onLoadMore. The caller must end each request with
 * stopRefresh or stopLoadMore, which clear the flags that block repeats and reset the header and
 * footer.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 
 */
public class XListView extends ListView {
	/** 下拉超过这个高度（px）松开即刷新 */
	private static final int REFRESH_HEIGHT = 120;
	/** 拉动距离与头部展开高度之比 */
	private static final float DRAG_RATE = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View footer;
	private TextView footerHint;
	private View footerProgress;
	private boolean loadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no gesture is in progress; a MOVE that arrives without a DOWN takes its own
	 * position as the start.
	 */
	private float lastY = -1;
	/**
	 * Upward distance added up during the current gesture while the list's last row is visible.
	 */
	private float pullUp;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is added as not selectable, so tapping it never counts as an item click.
		addHeaderView(header, null, false);
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 是否在列表底部显示“查看更多” */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// The footer is removed first so that calling this with true more than once never adds it
		// twice.
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// dy is the change since the previous event, and the header grows by dy / DRAG_RATE;
			// for example, a 90 px move adds 50 px.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && !refreshing
					&& (dy > 0 || headerContent.getLayoutParams().height > 0)) {
				setHeaderHeight((int) (headerContent.getLayoutParams().height + dy / DRAG_RATE));
				headerHint.setText(headerContent.getLayoutParams().height > REFRESH_HEIGHT
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				return true;
			}
			if (loadEnable && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pullUp -= dy;
				footerHint.setText(pullUp > REFRESH_HEIGHT
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > REFRESH_HEIGHT) {
				// refreshing stays true and the header keeps its dragged height until stopRefresh
				// collapses it; until then, drags no longer resize the header.
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// For example, pulling up 150 px at the bottom passes the 120 px threshold and starts
			// loading on release.
			if (pullUp > REFRESH_HEIGHT) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Prevents a second load while one is running, and any load while the footer is disabled.
		if (loading || !loadEnable) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}
}
