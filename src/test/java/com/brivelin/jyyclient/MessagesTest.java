/*
 * Tests the message centre, a category's notification list, failed refreshes, and the push and
 * polling services. Each test seeds notifications with server.notify, giving receiver id, type,
 * sender and texts, then logs in and either walks the UI or runs a service. Asynchronous results
 * are awaited with waitFor. Services are started as the system would start them: startedService
 * takes the intent the app queued, and Robolectric.buildService runs it. messageCenter, items and
 * text are shared helpers that open the centre, unwrap header adapters and read a view's text.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyShowType;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.service.PollingService;
import com.brivelin.jyyclient.service.PushService;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.MsgListActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Files;
import standin.Notices;
import standin.SchoolServer;

public class MessagesTest extends AppTestSupport {

	@Test
	public void messageCenterShowsUnreadCountsPerCategory() {
		// User 1002 gets two NEWREPLY notifications from different senders and one NEWSCORE, so
		// the expected badges are 2 and 1.
		server.notify(1002, JYYP_NotifyShowType.NEWREPLY, server.user(1001), "回复了你", "好的");
		server.notify(1002, JYYP_NotifyShowType.NEWREPLY, server.user(1003), "回复了你", "收到");
		server.notify(1002, JYYP_NotifyShowType.NEWSCORE, server.user(1001), "给你的作业打了分", "95");
		ListAdapter rows = messageCenter(login("liming@school.example", "li123"));
		Map<String, String> badges = new TreeMap<String, String>();
		// Rows whose badge is not visible are skipped. The TreeMap sorts by category name, so the
		// expected string does not depend on row order.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			if (row.findViewById(R.id.tv_messageNum).getVisibility() == View.VISIBLE) {
				badges.put(text(row, R.id.tv_itemname), text(row, R.id.tv_messageNum));
			}
		}
		// The centre lists one row for every JYYP_NotifyShowType value, including categories with
		// nothing unread.
		assertEquals(JYYP_NotifyShowType.values().length, rows.getCount());
		assertEquals("{得分=1, 新回复=2}", badges.toString());
	}

	@Test
	public void categoryListPagesAndDeletes() {
		// 李明's avatar as an upload leaves it (its address ends in ".png"), 王老师's as seeded
		Files.of(server).bytes.put("/g1/M00/u1002.png", Files.of(server).bytes.get("/g1/avatar1002"));
		server.user(1002).common.setAvatarUrl(Files.ADDRESS + "/g1/M00/u1002.png");
		// 王老师 without a picture
		String avatar1001 = server.user(1001).common.getAvatarUrl();
		// The original address is kept in avatar1001 and put back at the end of the test.
		server.user(1001).common.setAvatarUrl("");
		// Odd i comes from 1002 and even i from 1001, so the newest notification, i = 12, is from
		// 1001. Twelve notifications make more than one page of ten.
		for (int i = 1; i <= 12; i++) {
			server.notify(1003, JYYP_NotifyShowType.NEWFEED, server.user(1001 + i % 2), "发表了新鲜事", "第" + i + "条");
		}
		MainActivity main = login("zhanghua@school.example", "zhang123");
		ListAdapter rows = messageCenter(main);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			if (text(row, R.id.tv_itemname).equals("新feed")) {
				row.performClick();
			}
		}
		// The list screen is built from the intent the row click started, so it receives the
		// extras that select the category.
		MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_msglist);
		// The first page holds ten rows.
		waitFor(() -> items(lv) != null && items(lv).getCount() == 10);
		// Newest first: row 0 is item 12, sent by 1001.
		assertEquals("第12条", text(items(lv).getView(0, null, lv), R.id.tv_description));
		assertEquals("王老师发表了新鲜事", text(items(lv).getView(0, null, lv), R.id.tv_name));
		// Row 1 is item 11, sent by 1002, whose avatar uses the second address. The test waits
		// until that picture is loaded and its centre pixel has the expected colour.
		ImageView photo = (ImageView) items(lv).getView(1, null, lv).findViewById(R.id.cover_userinfo_photo);
		waitFor(() -> ProfileTest.color(photo) == 0xFF3399CC);
		// a page that fails to come stops the footer's loading and is asked for again
		server.down.add("comet/notify/list");
		try {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// The footer's progress bar going away shows that the failed page ended the loading
			// state.
			waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		} finally {
			server.down.remove("comet/notify/list");
		}
		// The same footer is clicked again with the path working, and the missing page arrives:
		// twelve rows, with the oldest, item 1, at index 11.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> items(lv).getCount() == 12);
		assertEquals("第1条", text(items(lv).getView(11, null, lv), R.id.tv_description));

		// The right title button puts the list into a mode where each row shows its delete button.
		list.findViewById(R.id.tvTitleBtnRight).performClick();
		View first = items(lv).getView(0, null, lv);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_delete).getVisibility());
		first.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> items(lv).getCount() == 11);
		assertEquals("第11条", text(items(lv).getView(0, null, lv), R.id.tv_description));
		// The delete reached the server: user 1003 has 11 of the 12 notifications left.
		assertEquals(11, server.notifications.stream().filter(n -> n.to == 1003).count());
		// two deletes in a row, before the list is drawn again
		View second = items(lv).getView(1, null, lv);
		items(lv).getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
		second.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> items(lv).getCount() == 9);
		assertEquals("第9条", text(items(lv).getView(0, null, lv), R.id.tv_description));
		server.user(1001).common.setAvatarUrl(avatar1001);
	}

	@Test
	public void aFailedPullStopsRefreshing() {
		MainActivity main = login("liming@school.example", "li123");
		messageCenter(main);
		// The centre's list is an XListView, so the shared drag helper can pull it.
		XListView list = (XListView) main.findViewById(R.id.lv_msgcenter);
		server.down.add("comet/notify/news/get");
		try {
			// This drag is long enough to trigger a refresh, which then hits the failing path.
			MainScreenTest.drag(list, 10, 400);
			waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
			// A header height of 0 shows that the pull header collapsed after the failure.
			assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		} finally {
			server.down.remove("comet/notify/news/get");
		}
	}

	@Test
	public void pushInBackgroundShowsNotificationThatOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login("liqiang@school.example", "qiang123");
		// Login queued a start of PushService, and its intent is replayed below after the device
		// has been set up.
		Intent push = startedService(PushService.class);
		// The phone-state permission lets the device id be read, and the notification permission
		// lets a notification be posted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000001004");
		// the system's part: the app's process is in the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getApplicationInfo().processName, android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The only running process reported is this app's, with cached importance, so the app is
		// seen as not in the foreground.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		// The topic is the user id, an underscore, then the device id. It appears in
		// Notices.topics once the service has subscribed, and only after that is the notification
		// below sent.
		waitFor(() -> Notices.topics.contains("1004_860000000001004"));

		server.notify(1004, JYYP_NotifyShowType.NEWNOTICE, server.user(1001), "发布了新通知", "周五开家长会");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The content text is the sender's name followed by the notification's action text.
		assertEquals("王老师发布了新通知", shadowOf(notification).getContentText().toString());
		// Firing the PendingIntent records the activity it starts on the application's shadow.
		notification.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushServiceStopsWithoutAUserAndDisconnectsWhenDestroyed() {
		Application app = RuntimeEnvironment.getApplication();
		// the system starts the sticky service again while no user is stored
		ServiceController<PushService> none = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(none.get()).isStoppedBySelf());
		// The stopped instance is destroyed before a real one is started for a logged-in user.
		none.destroy();
		login("zhanghua@school.example", "zhang123");
		Intent push = startedService(PushService.class);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000001003");
		// startCommand(0, 1) delivers the replayed intent with no flags and start id 1.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		waitFor(() -> Notices.topics.contains("1003_860000000001003"));
		// After destroy, startedService must find a new start request in the queue.
		service.destroy();
		// it asks to be started again, and the new one connects anew
		startedService(PushService.class);
		// The device's connection goes away once the destroyed service has let go of it.
		waitFor(() -> !Notices.connected("860000000001003"));
	}

	@Test
	public void pollingReturnsNewNotificationAndBroadcastsCount() {
		Application app = RuntimeEnvironment.getApplication();
		login("wang@school.example", "wang123");
		Intent polling = startedService(PollingService.class);
		// startCommand(0, 1) delivers the replayed intent with no flags and start id 1.
		Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 1);
		// the service's own requests (register, unread counts) go first, on the serial executor
		AtomicBoolean asked = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one after another in submission order. This marker therefore
		// runs only after every task queued before it, so the notification below reaches a later
		// poll.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked.set(true));
		waitFor(asked::get);

		SchoolServer.Notification n = server.notify(1001, JYYP_NotifyShowType.TASK_SUBMIT, server.user(1002), "提交了作业", "数学作业");
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> PollingService.ACTION.equals(i.getAction())));
		Intent broadcast = shadowOf(app).getBroadcastIntents().stream().filter(i -> PollingService.ACTION.equals(i.getAction()))
				.findFirst().get();
		// The broadcast's count extra carries the one new notification. The default of -1 would
		// show the extra was missing.
		assertEquals(1, broadcast.getIntExtra("count", -1));
		// The httpHead preferences hold the ETag of the last poll, which now equals the new
		// notification's id as a string.
		assertEquals(String.valueOf(n.id), app.getSharedPreferences("httpHead", 0).getString("ETag", null));
	}

	/** The intent with which the app asked to start the service, which the test then runs as the system does. */
	private static Intent startedService(Class<?> service) {
		// Start requests for other services are skipped. If none matches, getNextStartedService
		// eventually returns null and the call throws, which fails the test.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** Opens 消息中心 from the side menu and waits for its categories. */
	private static ListAdapter messageCenter(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menu_frame);
		// Menu position 4 opens the message centre. performItemClick accepts a null view.
		menu.performItemClick(null, 4, 4);
		// Waits for both the list view and its adapter, because the fragment and its data arrive
		// separately.
		waitFor(() -> main.findViewById(R.id.lv_msgcenter) != null && items((ListView) main.findViewById(R.id.lv_msgcenter)) != null);
		return items((ListView) main.findViewById(R.id.lv_msgcenter));
	}

	private static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// XListView wraps its adapter in a HeaderViewListAdapter for the header and footer.
		// Unwrapping it makes counts and positions cover data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
