/*
 * Robolectric tests of the homework and notice screens, run against the in-process SchoolServer as
 * a student or a teacher. Each test taps buttons in feed-list rows and starts the activity each
 * tap requests by hand, through started. It then checks both what the screens and toasts show and
 * what the server stored: submits, attachment bytes and notifications. server is a static field
 * shared by the tests, so a test that needs the seeded submissions restarts it first, and any
 * failure it injects is removed in a finally block.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Feeds;
import standin.SchoolServer;

public class TasksTest extends AppTestSupport {

	@Test
	public void studentHandsInATaskWithAPicture() throws Exception {
		// login returns the MainActivity; tab opens the homework tab and waits until the task list
		// has loaded.
		XListView tasks = tab(login("liming@school.example", "li123"), R.id.homework_layout, R.id.xlv_contenttask);
		// Row 0 is the newest task, because the server sorts feeds by send time, newest first.
		Activity submit = open(tasks, 0, R.id.btn_submittask);
		// The submit screen loads the task asynchronously, so the test waits for its content
		// before reading the score.
		waitFor(() -> "数学练习册第12页".equals(text(submit, R.id.tv_content)));
		assertEquals("未评分", text(submit, R.id.tv_score));

		// the system's gallery hands back the picture the user picks
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_2.png");
		// The public pictures folder may not exist in the sandbox; Files.copy below also throws if
		// the target file already exists.
		picture.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/touxiang.png"), picture.toPath());
		submit.findViewById(R.id.rl_addattachment).performClick();
		ListView sources = popup().getContentView().findViewById(R.id.lv_selection);
		// Picks the second entry of the source list. The activity it starts for a result is
		// answered by hand below, because Robolectric does not run the gallery.
		sources.performItemClick(null, 1, 1);
		IntentForResult gallery = shadowOf(submit).getNextStartedActivityForResult();
		// Delivers RESULT_OK with the copied file's URI to the submit screen, under the request
		// code recorded in the gallery intent.
		shadowOf(submit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ListView attachments = submit.findViewById(R.id.lv_addattachment);
		waitFor(() -> attachments.getAdapter() != null && attachments.getAdapter().getCount() == 1);

		((EditText) submit.findViewById(R.id.et_tasksubmit)).setText("第1至第8题的答案见图。");
		// The title's right button sends the work; the screen finishes at once, and the upload's
		// outcome arrives later as a toast.
		submit.findViewById(R.id.tvTitleBtnRight).performClick();
		assertTrue(submit.isFinishing());
		waitFor(() -> "提交作业成功".equals(ShadowToast.getTextOfLatestToast()));
		// submits is keyed by student id, and 1002 is the student logged in here; entry 0 is that
		// student's first and only version.
		JYYP_FeedGetTaskSummary_S.TaskResponse response = task("数学练习册第12页").submits.get(1002L).getTaskResponseList(0);
		assertEquals("第1至第8题的答案见图。", response.getContent());
		assertEquals(JYYP_ResourceType.Type_pic, response.getAttachmentList(0).getType());
		// The uploaded picture's bytes are stored under the URL the submission carries.
		assertNotNull(standin.Files.of(server).bytes.get(response.getAttachmentList(0).getUrl()));
		// The task's sender, 1001, the user task() looks feeds up as, is told of the new
		// submission.
		assertTrue(server.notifications.stream().anyMatch(n -> n.to == 1001 && n.type == JYYP_NotifyShowType.TASK_SUBMIT));

		// pulled again, the row offers to view it and to hand in a new version
		MainScreenTest.drag(tasks, 10, 400);
		// Feeds.info gives a student who has sent work but has no score the titles 查看作业 and 重新提交,
		// so the row shows these once the refresh brings the new state.
		waitFor(() -> "重新提交".equals(rowText(tasks, 0, R.id.btn_submittask)));
		assertEquals("查看作业", rowText(tasks, 0, R.id.btn_viewtask));
	}

	@Test
	public void aNewVersionRefusedByTheServerSaysSo() throws Exception {
		// A fresh server restores the seeded state, in which 1003 has one unscored version.
		server.stop();
		server = SchoolServer.start();
		XListView tasks = tab(login("zhanghua@school.example", "zhang123"), R.id.homework_layout, R.id.xlv_contenttask);
		Activity submit = open(tasks, 0, R.id.btn_submittask);
		waitFor(() -> "数学练习册第12页".equals(text(submit, R.id.tv_content)));
		// while 张华 writes, the teacher grades the first version, after which the server takes no other
		task("数学练习册第12页").submits.get(1003L).setScore(90).setAllscore(100);
		((EditText) submit.findViewById(R.id.et_tasksubmit)).setText("第9题也做了。");
		submit.findViewById(R.id.tvTitleBtnRight).performClick();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused version is not stored: 1003 still has one version.
		assertEquals(1, task("数学练习册第12页").submits.get(1003L).getTaskResponseListCount());
		// nor is one the server fails on
		server.failing.add("feed/submittask/set");
		try {
			Activity again = open(tasks, 0, R.id.btn_submittask);
			waitFor(() -> "数学练习册第12页".equals(text(again, R.id.tv_content)));
			((EditText) again.findViewById(R.id.et_tasksubmit)).setText("第10题也做了。");
			// The latest toast already reads 加载失败 from the first half, so the test waits for the
			// toast count to grow to be sure the text is new.
			int toasts = ShadowToast.shownToastCount();
			again.findViewById(R.id.tvTitleBtnRight).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The injected failure is removed even when an assertion fails, since later tests
			// share the static server.
			server.failing.remove("feed/submittask/set");
		}
	}

	@Test
	public void teacherSeesEachStudentsStatusAndTheirWork() throws Exception {
		Activity detail = studentWork("张华");
		XListView versions = detail.findViewById(R.id.lv_task);
		View version = adapter(versions).getView(0, null, versions);
		assertEquals("第1版", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("第1至第8题已做完，计算过程写在练习册上。", ((TextView) version.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("张华 提交作业如下:", header(detail, R.id.tv_name_student).getText().toString());
		assertEquals("评分", text(detail, R.id.tvTitleBtnRight));
	}

	@Test
	public void teacherGradesAndTheScoreShows() throws Exception {
		Activity detail = studentWork("张华");
		TextView shown = header(detail, R.id.tv_score);
		assertEquals("未评分", shown.getText().toString());
		detail.findViewById(R.id.tvTitleBtnRight).performClick();
		PopupWindow score = popup();
		// 120 is above the total of 100; the screen refuses it, shows a toast and keeps the popup
		// open.
		grade(score, "120", "100");
		assertEquals("得分超出了总分", ShadowToast.getTextOfLatestToast());
		assertTrue(score.isShowing());
		// 10000000000 is beyond the int range (2147483647), and the screen treats it as not a
		// number.
		grade(score, "90", "10000000000");
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		assertTrue(score.isShowing());
		grade(score, "90", "100");
		// The header updates after the server answers, so the test waits for 90/100 before
		// checking the toast.
		waitFor(() -> "90/100".equals(shown.getText().toString()));
		assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
		assertEquals(90, task("数学练习册第12页").submits.get(1003L).getScore());
		assertEquals(100, task("数学练习册第12页").submits.get(1003L).getAllscore());
		// The graded student, 1003, gets a NEWSCORE notification.
		assertTrue(server.notifications.stream().anyMatch(n -> n.to == 1003 && n.type == JYYP_NotifyShowType.NEWSCORE));
	}

	@Test
	public void teacherSeesWhoAnsweredANotice() {
		XListView notices = tab(login("wang@school.example", "wang123"), R.id.notice_layout, R.id.xlv_contentnotice);
		// Row 1 is a notice that needs receipts: 1 of its 3 receivers has answered.
		assertEquals("查看回执(1/3)", rowText(notices, 1, R.id.btn_huizhi_viewlist));
		Activity receipts = open(notices, 1, R.id.btn_huizhi_viewlist);
		assertEquals("1人已经回执 ", text(receipts, R.id.tv_response));
		assertEquals("2人没有回执", text(receipts, R.id.tv_noresponse));
		// Each list starts with a group-name row, followed by that group's members.
		assertEquals(Arrays.asList("三年级二班", "张华"), names(receipts, R.id.rl_response));
		assertEquals(Arrays.asList("三年级二班", "李明", "李强"), names(receipts, R.id.rl_noresponse));
	}

	/** The teacher's summary of the class task, then the work of the student of that name; from the seeded submissions and scores. */
	private static Activity studentWork(String name) throws Exception {
		// Restarts the server so the expected statuses hold whatever earlier tests changed.
		server.stop();
		server = SchoolServer.start();
		XListView tasks = tab(login("wang@school.example", "wang123"), R.id.homework_layout, R.id.xlv_contenttask);
		Activity summary = open(tasks, 0, R.id.btn_viewtask);
		XListView list = summary.findViewById(R.id.lv_grouplist);
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		View student = null;
		for (int i = 0; i < adapter(list).getCount(); i++) {
			View row = adapter(list).getView(i, null, list);
			TextView status = row.findViewById(R.id.tv_taskstatus);
			// Group rows have no status view and are a plain TextView; student rows read as name,
			// a space, then status, for example 张华 已提交.
			String label = status == null ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.tv_groupname)).getText() + " " + status.getText();
			rows.add(label);
			// The space after the name keeps a name from matching a longer name that starts with
			// it; the last matching row wins.
			student = label.startsWith(name + " ") ? row : student;
		}
		assertEquals(Arrays.asList("三年级二班", "李明 未提交", "张华 已提交"), rows);
		student.performClick();
		Activity detail = started(summary);
		// The detail screen fills its version list asynchronously.
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_task)).getAdapter() != null);
		return detail;
	}

	/** A view of the task's header above the versions. */
	private static TextView header(Activity detail, int id) {
		ListView list = detail.findViewById(R.id.lv_task);
		// The list's own adapter counts header views first, so position getHeaderViewsCount() - 1
		// is the last header, the one above the versions.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).findViewById(id);
	}

	private static void grade(PopupWindow popup, String score, String allScore) {
		((EditText) popup.getContentView().findViewById(R.id.et_score)).setText(score);
		((EditText) popup.getContentView().findViewById(R.id.et_allscore)).setText(allScore);
		popup.getContentView().findViewById(R.id.btn_score).performClick();
	}

	/** Opens a receipt row of 查看回执 and returns the names its list shows. */
	private static List<String> names(Activity receipts, int row) {
		receipts.findViewById(row).performClick();
		Activity detail = started(receipts);
		ListView list = detail.findViewById(R.id.lv_response);
		waitFor(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			// Group rows are bare TextViews, while user rows hold the name in tv_username.
			names.add(((TextView) (view instanceof TextView ? view : view.findViewById(R.id.tv_username))).getText().toString());
		}
		return names;
	}

	/** A home tab's list once its first load is shown. */
	private static XListView tab(MainActivity main, int tab, int list) {
		// Waits for the home list so the main screen is built before a tab is tapped.
		waitFor(() -> main.findViewById(R.id.xlv_contenthome) != null);
		main.findViewById(tab).performClick();
		waitFor(() -> main.findViewById(list) != null && ((XListView) main.findViewById(list)).getAdapter() != null);
		return main.findViewById(list);
	}

	/** Taps a button of a feed row and opens the screen it starts. */
	private static Activity open(XListView list, int position, int button) {
		adapter(list).getView(position, null, list).findViewById(button).performClick();
		// The list's context is the activity that hosts it, and that activity recorded the start
		// request.
		return started((Activity) list.getContext());
	}

	/** The screen an activity started, as the system brings it up. */
	private static Activity started(Activity from) {
		// Robolectric records started intents without starting them; each call takes the next one,
		// in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Builds the activity class named by the intent's component and runs it through setup,
			// as the system would bring it up.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ListAdapter adapter(ListView list) {
		// The lists wrap their adapter in a HeaderViewListAdapter; unwrapping it makes position 0
		// the first feed rather than a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String rowText(XListView list, int position, int id) {
		return ((TextView) adapter(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		// The popup most recently shown anywhere in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Feeds.Feed task(String content) {
		// Searches every feed user 1001 can see, in all groups, by content; get() throws when no
		// feed matches.
		return server.feeds.visible(1001, 0).stream().filter(f -> f.info.getStaticData().getContent().equals(content)).findFirst().get();
	}
}
