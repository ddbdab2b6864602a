/*
 * Drives the main screen and its pull-to-refresh list in Robolectric. One test logs in, opens the
 * sliding menu with the left title button and taps each menu row, checking that the menu closes
 * and the title bar shows that screen's title. The last row starts another activity instead. The
 * other test builds a bare XListView, feeds it synthetic drags and a footer click, and records
 * which listener callbacks fire and in what order. The static menu and drag helpers are shared
 * with the other test classes.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.UserInfoEditActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestSupport {

	@Test
	public void theTitleOpensTheMenuAndEachItemShowsItsScreen() {
		MainActivity main = login("liming@school.example", "li123");
		// The home layout is inflated after login completes, so the left title button is not
		// tapped until it exists.
		waitFor(() -> main.findViewById(R.id.home_layout) != null);
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		String[] titles = { "首页", "班级", "协作组", "个人资源库", "消息中心" };
		// Titles are indexed by menu position, and the rows are visited from the last titled one
		// down to 0, so the loop ends back on the first screen.
		for (int i = titles.length - 1; i >= 0; i--) {
			menu(main, i);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.tvTitleText)).getText().toString());
		}
		// Position 5 is past the titled rows and starts UserInfoEditActivity rather than swapping
		// the title, so the check reads the started intent.
		menu(main, 5);
		assertEquals(UserInfoEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps an item of the main screen's left menu. */
	static void menu(MainActivity main, int position) {
		ListView menu = main.findViewById(R.id.menu_frame);
		// getView with a null convertView builds a fresh row to pass as the clicked view, and the
		// position also serves as the row id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Runs the work the click posted to the main looper, such as closing the menu and swapping
		// the screen, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void xListViewPullAndLoadMoreReachTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		// Each callback appends a word, so comparing toString checks both how many calls happened
		// and their order.
		List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// Attaching the list to the activity's window gives it a layout before the touch events
		// arrive.
		activity.setContentView(list);
		// A drag of only 10 pixels, from y 10 to 20, must fire no callback.
		drag(list, 10, 20);
		assertEquals(0, calls.size());
		// A drag of 390 pixels, from y 10 to 400, must end in exactly one onRefresh when the
		// finger lifts.
		drag(list, 10, 400);
		assertEquals("[refresh]", calls.toString());
		// The refresh is ended before the footer is clicked, and the expected order is then
		// refresh followed by more.
		list.stopRefresh();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("[refresh, more]", calls.toString());
	}

	static void drag(XListView list, float fromY, float toY) {
		// The gesture is one ACTION_DOWN at fromY, ten ACTION_MOVE events each a tenth further, 10
		// ms apart, and an ACTION_UP at toY at 120 ms, all at x 50. For 10 to 400 the moves land
		// at 49, 88, 127 and so on up to 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
