/*
 * Drives the main screen's 班级 and 协作组 group lists through Robolectric as seeded accounts, and
 * checks what the lists, the group tabs and the title bar show. The helpers share one path:
 * groupList waits until the list exists and its loading layout is hidden, groups reads each data
 * row's name with header and footer rows skipped, and open clicks the row at that name's index and
 * waits for the group's tab layout. Tests that make an endpoint fail always remove it again in a
 * finally block, so later tests meet a working server.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SetTextActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GroupsTest extends AppTestSupport {

	@Test
	public void myClassAndCooperativeGroupsAreListed() {
		MainActivity main = login("liming@school.example", "li123");
		MainScreenTest.menu(main, 1);
		// Menu item 1 is the class list and item 2 the cooperative-group list; this student
		// belongs to one group in each, and the title follows the chosen menu.
		assertEquals(Arrays.asList("三年级二班"), groups(main));
		assertEquals("班级", title(main));
		MainScreenTest.menu(main, 2);
		assertEquals(Arrays.asList("数学兴趣小组"), groups(main));
		assertEquals("协作组", title(main));
	}

	@Test
	public void aGroupShowsItsOwnFeedsPerTab() {
		MainActivity main = login("liming@school.example", "li123");
		open(main, 2, "数学兴趣小组");
		// Inside a group the title is the group's name joined to the tab name by a dash.
		assertEquals("数学兴趣小组-首页", title(main));
		assertEquals(Arrays.asList("小组活动改在哪天？", "兴趣小组下周暂停一次活动。", "这周的趣味数学题我整理好了。", "趣味数学小报"),
				HomeFeedsTest.contents(HomeFeedsTest.shown(main, R.id.xlv_contenthome)));
		main.findViewById(R.id.notice_layout).performClick();
		assertEquals(Arrays.asList("兴趣小组下周暂停一次活动。"), HomeFeedsTest.contents(HomeFeedsTest.shown(main, R.id.xlv_contentnotice)));
	}

	@Test
	public void groupTabsShowStoredFeedsWhenDetailsFail() {
		MainActivity main = login("liming@school.example", "li123");
		open(main, 2, "数学兴趣小组");
		// Waiting for the home tab first makes the group's feeds stored locally before the detail
		// endpoint goes down, so only the tab switches below meet the failure.
		HomeFeedsTest.shown(main, R.id.xlv_contenthome);
		server.down.add("feed/infolist/get");
		try {
			main.findViewById(R.id.homework_layout).performClick();
			assertEquals(Arrays.asList("趣味数学小报"), HomeFeedsTest.contents(HomeFeedsTest.shown(main, R.id.xlv_contenttask)));
			main.findViewById(R.id.notice_layout).performClick();
			assertEquals(Arrays.asList("兴趣小组下周暂停一次活动。"), HomeFeedsTest.contents(HomeFeedsTest.shown(main, R.id.xlv_contentnotice)));
		} finally {
			server.down.remove("feed/infolist/get");
		}
	}

	@Test
	public void aFailedPullStopsRefreshingAndLeavingEarlyIsSafe() {
		MainActivity main = login("liming@school.example", "li123");
		MainScreenTest.menu(main, 1);
		XListView list = groupList(main);
		server.failing.add("user/group/get");
		CountDownLatch held = new CountDownLatch(1);
		try {
			// Dragging from 10 to 400 pulls the list down far enough to start a refresh.
			MainScreenTest.drag(list, 10, 400);
			waitFor(() -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
			// A header content height of 0 means the pull header has collapsed again, so the
			// failed request ended the refreshing state.
			assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
			// the list's request waits behind earlier work, and 首页 is chosen before it answers
			ShadowToast.reset();
			// SERIAL_EXECUTOR runs one task at a time, so while this task blocks on the latch
			// every AsyncTask queued after it waits too.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			});
			MainScreenTest.menu(main, 1);
			MainScreenTest.menu(main, 0);
			// Releasing the latch lets the held request run only after the list screen has been
			// left; the test asks only that its failure toast still appears.
			held.countDown();
			waitFor(() -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Counting down a latch already at zero does nothing, so this second call is harmless
			// and frees the executor when an assertion failed first.
			held.countDown();
			server.failing.remove("user/group/get");
		}
	}

	@Test
	public void teacherPostsIntoTheGroupFromItsTab() {
		MainActivity main = login("wang@school.example", "wang123");
		open(main, 1, "三年级二班");
		XListView list = HomeFeedsTest.shown(main, R.id.xlv_contenthome);
		main.findViewById(R.id.ivTitleBtnRight).performClick();
		// Picking the first post type from the title button must start the text screen, carrying
		// this class's id 2001 as groupId.
		IntentForResult request = PostingTest.pick(main, 0);
		assertEquals(SetTextActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2001L, request.intent.getLongExtra("groupId", 0));
		// The posting screen is built from the very intent the main screen sent, so it sees the
		// same groupId.
		Activity post = Robolectric.buildActivity(SetTextActivity.class, request.intent).setup().get();
		// the receiver picker offers this group only
		assertEquals(Arrays.asList("三年级二班"), PostingTest.choose(post, R.id.btn_1, "三年级二班"));
		PostingTest.type(post, R.id.et_content, "明天带尺子");
		PostingTest.send(post, 1002);
		// Returning the posting screen's result code and intent to the main screen mimics the end
		// of startActivityForResult, which starts the delayed reload.
		shadowOf(main).receiveResult(request.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// the tab reloads a second after a post
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The new text must become the first row of the same list object fetched before posting.
		waitFor(() -> "明天带尺子".equals(HomeFeedsTest.contents(list).get(0)));
	}

	@Test
	public void backReturnsToTheGroupList() {
		MainActivity main = login("liming@school.example", "li123");
		open(main, 2, "数学兴趣小组");
		// The left title button leaves the group and brings back the list and title it was opened
		// from.
		main.findViewById(R.id.tvTitleBtnLeft).performClick();
		assertEquals(Arrays.asList("数学兴趣小组"), groups(main));
		assertEquals("协作组", title(main));
	}

	/** Opens a group from the menu's 班级 (1) or 协作组 (2) list. */
	private static void open(MainActivity main, int menuItem, String name) {
		// The row's adapter position is the name's index among data rows plus the header count;
		// with one header, the first group sits at position 1.
		MainScreenTest.menu(main, menuItem);
		XListView list = groupList(main);
		list.getAdapter().getView(groups(main).indexOf(name) + list.getHeaderViewsCount(), null, list).performClick();
		waitFor(() -> main.findViewById(R.id.home_layout) != null);
	}

	private static XListView groupList(MainActivity main) {
		// Both conditions are needed: the list can exist while the loading layout still covers it,
		// and rows read then would not be the loaded groups.
		waitFor(() -> main.findViewById(R.id.lv_classgroup) != null
				&& main.findViewById(R.id.layout_loading).getVisibility() != android.view.View.VISIBLE);
		return (XListView) main.findViewById(R.id.lv_classgroup);
	}

	private static List<String> groups(MainActivity main) {
		XListView list = groupList(main);
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Data rows lie between the headers and the footers; with one header, one group and one
		// footer the count is 3 and only position 1 is read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_item_group_name)).getText().toString());
		}
		return names;
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tvTitleText)).getText().toString();
	}
}
