/*
 * Checks the home screen's feed tabs for seeded accounts: order, per-tab filtering, paging, pull
 * refresh, fallback to stored feeds, replies, votes, notice receipts and the post button. Most
 * checks read rows by building each item from the adapter wrapped inside the XListView's
 * HeaderViewListAdapter, so positions count data rows only, while row() scrolls a real child onto
 * the screen when a click must reach a live view. shown, adapter and contents are package-visible
 * and are reused by the group tests. post adds feeds straight into server.feeds with a chosen send
 * time, which fixes where they fall in the newest-first order.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SetNoticeActivity;
import com.brivelin.jyyclient.ui.SetTextActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Feeds;

public class HomeFeedsTest extends AppTestSupport {

	@Test
	public void eachTabShowsItsFeedsNewestFirst() {
		MainActivity main = login("liming@school.example", "li123");
		// The home tab mixes every feed type in one list, newest first.
		XListView home = shown(main, R.id.xlv_contenthome);
		assertEquals(Arrays.asList("小组活动改在哪天？", "春游去哪里？", "兴趣小组下周暂停一次活动。", "这周的趣味数学题我整理好了。", "数学练习册第12页",
				"本周五下午三点召开家长会，请家长准时参加。", "下周三春游，请同学们带好水和午餐。", "趣味数学小报"), contents(home));
		// 王老师's row shows her picture from the file store
		ImageView photo = (ImageView) adapter(home).getView(0, null, home).findViewById(R.id.cover_user_photo);
		// The picture arrives asynchronously, so the test polls until ProfileTest.color reports
		// the expected value.
		waitFor(() -> ProfileTest.color(photo) == 0xFFCC6699);
		// A send-time bound of 0 returns all 8 stored feeds, matching the 8 rows shown, so the
		// home load was also written to the local database.
		assertEquals(8, new FeedInfoDaoImpl<FeedInfo>(main).findFeeDInfoListBySendTime(0L).size());
		main.findViewById(R.id.text_layout).performClick();
		XListView text = shown(main, R.id.xlv_contenttext);
		assertEquals(Arrays.asList("这周的趣味数学题我整理好了。", "下周三春游，请同学们带好水和午餐。"), contents(text));
		// The selected tab's label turns to the blue text color.
		assertEquals(main.getResources().getColor(R.color.text_color_blue), ((TextView) main.findViewById(R.id.text_text)).getCurrentTextColor());
		// The second text feed carries one picture and one attachment.
		View spring = adapter(text).getView(1, null, text);
		assertEquals(1, ((GridView) spring.findViewById(R.id.gv_pic)).getAdapter().getCount());
		assertEquals(Arrays.asList("春游安全须知.pdf"), texts((ListView) spring.findViewById(R.id.lv_attachment), R.id.tv_title_attachment));
		main.findViewById(R.id.homework_layout).performClick();
		XListView tasks = shown(main, R.id.xlv_contenttask);
		assertEquals(Arrays.asList("数学练习册第12页", "趣味数学小报"), contents(tasks));
		// before its deadline a task is handed in, after it handed in late
		assertEquals(Arrays.asList("提交作业", "补交作业"), rowTexts(tasks, R.id.btn_submittask));
		main.findViewById(R.id.vote_layout).performClick();
		assertEquals(Arrays.asList("小组活动改在哪天？", "春游去哪里？"), contents(shown(main, R.id.xlv_contentvote)));
		main.findViewById(R.id.notice_layout).performClick();
		assertEquals(Arrays.asList("兴趣小组下周暂停一次活动。", "本周五下午三点召开家长会，请家长准时参加。"), contents(shown(main, R.id.xlv_contentnotice)));
	}

	@Test
	public void pullRefreshesAndFooterLoadsThirtyMore() {
		// old is one day back and each post is one minute older than the last, so 旧消息0 is the
		// newest and 旧消息34 the oldest of them.
		long old = System.currentTimeMillis() - 86400000L;
		for (int i = 0; i < 35; i++) {
			post("旧消息" + i, old - i * 60000);
		}
		MainActivity main = login("zhanghua@school.example", "zhang123");
		XListView list = shown(main, R.id.xlv_contenthome);
		// The first page holds 30 rows although more feeds exist.
		assertEquals(30, adapter(list).getCount());
		main.findViewById(R.id.xlistview_footer_content).performClick();
		// 39 rows means the 35 posts here plus 4 other feeds visible to this account; the footer
		// page brings in the remaining 9.
		waitFor(() -> adapter(list).getCount() == 39);
		// Index 38 is the last row, so the oldest post, 旧消息34, must end the list.
		assertEquals("旧消息34", contents(list).get(38));
		// A post stamped with the current time sorts ahead of everything shown, so the pull must
		// put it at row 0.
		post("刚发的消息", System.currentTimeMillis());
		MainScreenTest.drag(list, 10, 400);
		waitFor(() -> "刚发的消息".equals(contents(list).get(0)));
		// The database then holds all 40 feeds: 39 from the pages and the one fetched by the pull.
		assertEquals(40, new FeedInfoDaoImpl<FeedInfo>(main).findFeeDInfoListBySendTime(0L).size());
	}

	@Test
	public void taskTabShowsStoredTasksWhenDetailsFail() {
		MainActivity main = login("liming@school.example", "li123");
		// Waiting for the home load first fills the local store before the detail endpoint goes
		// down.
		shown(main, R.id.xlv_contenthome);
		server.down.add("feed/infolist/get");
		try {
			main.findViewById(R.id.homework_layout).performClick();
			assertEquals(Arrays.asList("数学练习册第12页", "趣味数学小报"), contents(shown(main, R.id.xlv_contenttask)));
		} finally {
			server.down.remove("feed/infolist/get");
		}
	}

	@Test
	public void turningThePhoneWhileTheNoticeTabLoads() {
		MainActivity main = login("liming@school.example", "li123");
		shown(main, R.id.xlv_contenthome);
		main.findViewById(R.id.notice_layout).performClick();
		// Idling the main looper lets the notice tab's click start its load before recreate
		// rebuilds the activity.
		ShadowLooper.idleMainLooper();
		main.recreate();
		// the loads begun before and after the turn all end
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks in order, so this marker runs only after every AsyncTask
		// queued before it has ended, those of both activity instances included.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		// Idling again delivers any results those tasks posted back to the main thread.
		ShadowLooper.idleMainLooper();
		// Afterwards this stored query must return exactly 2 entries, so the loads cut off by the
		// turn left neither a gap nor duplicates.
		assertEquals(2, new FeedInfoDaoImpl<FeedInfo>(main).findFeedInfoListLimit(2, 1, 30, 0L).size());
	}

	@Test
	public void replyShowsUnderTheFeed() {
		MainActivity main = login("liming@school.example", "li123");
		XListView list = shown(main, R.id.xlv_contenthome);
		row(list, 0).findViewById(R.id.ib_discussion).performClick();
		((ViewGroup) latestPopup().getContentView()).getChildAt(0).performClick();
		send("周六可以。");
		// Sending is asynchronous, so the test polls until the reply list shows the sender's name,
		// a colon and the text.
		waitFor(() -> texts((ListView) row(list, 0).findViewById(R.id.lv_reply)).contains("李明:周六可以。"));
		// The reply also makes exactly one NEWREPLY notification to user 1001.
		assertEquals(1, server.notifications.stream().filter(n -> n.to == 1001 && n.type == JYYP_NotifyShowType.NEWREPLY).count());
	}

	@Test
	public void replyToACommentNamesItsAuthor() {
		MainActivity main = login("liming@school.example", "li123");
		main.findViewById(R.id.text_layout).performClick();
		XListView list = shown(main, R.id.xlv_contenttext);
		ListView replies = (ListView) row(list, 1).findViewById(R.id.lv_reply);
		// Clicking the second reply of the second text feed aims the new reply at that comment's
		// author, which the input's hint shows.
		replies.performItemClick(replies.getChildAt(1), 1, 1);
		assertEquals("回复 王老师", ((TextView) latestPopup().getContentView().findViewById(R.id.et_reply)).getHint().toString());
		send("谢谢老师。");
		// A reply to a comment is shown as the sender, 回复, then the author, a colon and the text.
		waitFor(() -> texts((ListView) row(list, 1).findViewById(R.id.lv_reply)).contains("李明回复王老师:谢谢老师。"));
	}

	@Test
	public void voteShowsTheCounts() {
		MainActivity main = login("liming@school.example", "li123");
		main.findViewById(R.id.vote_layout).performClick();
		XListView list = shown(main, R.id.xlv_contentvote);
		ListView options = (ListView) row(list, 1).findViewById(R.id.lv_vote);
		assertEquals(Arrays.asList("公园", "博物馆", "科技馆"), texts(options, R.id.tv_vote_content));
		// The student votes for the first option of the second vote feed.
		options.getAdapter().getView(0, null, options).findViewById(R.id.btn_vote).performClick();
		waitFor(() -> "你已经投票成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is fetched again because its option list is rebuilt once the vote succeeds.
		ListView counts = (ListView) row(list, 1).findViewById(R.id.lv_vote);
		assertEquals(Arrays.asList("1票", "1票", "0票"), texts(counts, R.id.tv_voteselectionnum));
		// Percentages come from each count over the 2 votes cast: 1 of 2 is 50%, 0 of 2 is 0%.
		assertEquals(Arrays.asList("50%", "50%", "0%"), texts(counts, R.id.tv_votepercent));
	}

	@Test
	public void noticeReceiptIsSent() {
		MainActivity main = login("liming@school.example", "li123");
		main.findViewById(R.id.notice_layout).performClick();
		XListView list = shown(main, R.id.xlv_contentnotice);
		View notice = row(list, 1);
		// Before a receipt is sent only the reply button is visible; once it succeeds the two
		// buttons swap.
		assertEquals(View.GONE, notice.findViewById(R.id.btn_huizhi_complete).getVisibility());
		notice.findViewById(R.id.btn_huizhi_showresponse).performClick();
		waitFor(() -> "发送回执成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_huizhi_complete).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_huizhi_showresponse).getVisibility());
		// The server-side notice needing a response, among those visible to user 1002, must hold a
		// receipt under that user's id.
		Feeds.Feed feed = server.feeds.visible(1002, 0).stream().filter(f -> f.info.getNotice().getStaticData().getNeedResponse()).findFirst().get();
		assertTrue(feed.receipts.containsKey(1002L));
	}

	@Test
	public void studentPostButtonOpensTextScreen() {
		MainActivity main = login("liming@school.example", "li123");
		shown(main, R.id.xlv_contenthome);
		// For a student the right title button opens the text screen at once, with no type picker.
		title(main).findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals(SetTextActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void teacherPostButtonOffersFourTypes() {
		MainActivity main = login("wang@school.example", "wang123");
		shown(main, R.id.xlv_contenthome);
		title(main).findViewById(R.id.ivTitleBtnRight).performClick();
		ListView types = (ListView) latestPopup().getContentView().findViewById(R.id.lv_selection);
		assertEquals(Arrays.asList("图文", "任务", "公告", "投票"), texts(types, R.id.tv_selection));
		// Position 2 of the picker is 公告, which must start the notice screen and close the popup.
		types.performItemClick(null, 2, 2);
		assertEquals(SetNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(!latestPopup().isShowing());
	}

	/** A text feed from the teacher to zhanghua alone, as the stand-in keeps what is posted. */
	private static void post(String content, long time) {
		// User 1001 sends, and the single NOT_GROUP receiver 1003 makes the feed reach that one
		// account; time sets where it sorts.
		server.feeds.post(server.user(1001), JYYP_FeedSet_C.newBuilder().setFeedType(JYYP_FeedType.TEXT).setContent(content)
				.addReceiverList(JYYP_FeedSet_C.Receiver.newBuilder().setType(JYYP_GroupType.NOT_GROUP).setReceiverId(1003)).build(), time);
	}

	/** Types a reply into the comment window and sends it. */
	private static void send(String text) {
		// The comment window is taken to be the latest popup, as the reply and discussion clicks
		// open it.
		View comment = latestPopup().getContentView();
		((TextView) comment.findViewById(R.id.et_reply)).setText(text);
		comment.findViewById(R.id.btn_reply).performClick();
	}

	/** A tab's list once its first load is shown. */
	static XListView shown(MainActivity main, int id) {
		// A tab's list counts as loaded only once it exists and has an adapter, which holds the
		// rows of the first load.
		waitFor(() -> main.findViewById(id) != null && ((XListView) main.findViewById(id)).getAdapter() != null);
		return (XListView) main.findViewById(id);
	}

	static ListAdapter adapter(XListView list) {
		// The cast takes for granted that XListView wraps its adapter in a HeaderViewListAdapter;
		// the wrapped adapter holds data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Each row's content, as the rows show them. */
	static List<String> contents(XListView list) {
		return rowTexts(list, R.id.tv_content);
	}

	private static List<String> rowTexts(XListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			l.add(((TextView) adapter(list).getView(i, null, list).findViewById(id)).getText().toString());
		}
		return l;
	}

	private static List<String> texts(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// This overload is for lists whose rows are plain TextViews, so the whole row is cast.
			l.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return l;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return l;
	}

	/** The row at a position, scrolled onto the screen. */
	private static View row(XListView list, int position) {
		// The child index is the data position plus headers, less the first visible position; with
		// one header, data position 1 is list position 2, so child 1 when position 1 is at the
		// top.
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		waitFor(() -> {
			// Each poll idles the main looper 20 ms so the selection can lay the row out before
			// visibility is checked again.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			return at >= list.getFirstVisiblePosition() && at - list.getFirstVisiblePosition() < list.getChildCount();
		});
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** The title bar of the home tab. */
	private static View title(MainActivity main) {
		// The home list's grandparent is the view holding the title bar's buttons.
		return (View) main.findViewById(R.id.xlv_contenthome).getParent().getParent();
	}

	private static PopupWindow latestPopup() {
		return loginWindow();
	}
}
