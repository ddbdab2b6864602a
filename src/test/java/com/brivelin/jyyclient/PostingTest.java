/*
 * Tests the posting screens for texts, notices, tasks and votes from login to the stored feed.
 * open logs in and reaches a post screen through the home tab's right title button and, for
 * teachers, a row of the popup it shows. choose runs the receiver picker, type fills fields, and
 * send presses the send button and waits for the feed on the server. Screens started for a result
 * are built from their intent, driven, and their result code and intent handed back with
 * receiveResult, as the system would do. Checks read the server's stored feed, receivers and
 * notifications rather than the screen.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FileItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_NotifyShowType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ResourceType;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.AddAttachFromActivity;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SetNoticeActivity;
import com.brivelin.jyyclient.ui.SetTaskActivity;
import com.brivelin.jyyclient.ui.SetTextActivity;
import com.brivelin.jyyclient.ui.SetVoteActivity;
import com.brivelin.jyyclient.ui.UserReceiverListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Feeds;
import standin.SchoolServer;

public class PostingTest extends AppTestSupport {

	@Test
	public void studentPostsATextWithAPictureFromTheGallery() throws Exception {
		// Row -1 is for a student, whose title button starts the text screen directly, with no
		// popup.
		Activity post = open("liming@school.example", "li123", -1, SetTextActivity.class);
		choose(post, R.id.btn_6, "王老师");
		assertEquals("王老师", text(post, R.id.tv_receiver));

		// the system's gallery hands back the picture the user picks
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_1.png");
		picture.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/touxiang.png"), picture.toPath());
		// The original bytes are kept to show later that sending leaves the picked file unchanged.
		byte[] original = Files.readAllBytes(picture.toPath());
		post.findViewById(R.id.rl_addattachment).performClick();
		// Row 1 of the attachment popup asks the system for content.
		IntentForResult gallery = pick(post, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ListView attachments = post.findViewById(R.id.lv_addattachment);
		// One row in the attachment list shows the picture was accepted before sending.
		waitFor(() -> attachments.getAdapter() != null && attachments.getAdapter().getCount() == 1);

		type(post, R.id.et_content, "老师，这是我画的画");
		// Waits until the feed shows up in user 1001's home feed on the server.
		Feeds.Feed feed = send(post, 1001);
		JYYP_Attachment picAttachment = feed.info.getStaticData().getAttachmentList(0);
		assertEquals(JYYP_ResourceType.Type_pic, picAttachment.getType());
		// The attachment's URL is a key in the server's file store, so a non-null entry means the
		// upload arrived.
		assertNotNull(standin.Files.of(server).bytes.get(picAttachment.getUrl()));
		assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
		assertEquals("[1001]", feed.receivers.toString());
	}

	@Test
	public void teacherPostsANoticeThatAsksForReceipts() {
		// Row 2 of a teacher's popup opens the notice screen.
		Activity post = open("wang@school.example", "wang123", 2, SetNoticeActivity.class);
		choose(post, R.id.btn_1, "三年级二班");
		post.findViewById(R.id.switch_response).performClick();
		type(post, R.id.et_content, "明天家长会，请回执");
		Feeds.Feed feed = send(post, 1004);
		assertTrue(feed.info.getNotice().getStaticData().getNeedResponse());
		// As rendered for receiver 1004, the notice offers the response button.
		assertEquals(Info.Notice.Status.BTN_SHOWRESPONSE,
				server.feeds.info(feed, server.user(1004), false, true).getNotice().getDynamicData().getStatus());
		// Sending the notice also notified receiver 1004 with a NEWNOTICE.
		assertTrue(server.notifications.stream().anyMatch(n -> n.to == 1004 && n.type == JYYP_NotifyShowType.NEWNOTICE));
	}

	@Test
	public void teacherPostsATaskWithADeadlineAndAFileFromTheLibrary() {
		// Row 1 of a teacher's popup opens the task screen.
		Activity post = open("wang@school.example", "wang123", 1, SetTaskActivity.class);
		// a task goes to students: the picker asks for the task's receivers, not a text's
		assertEquals("[李明, 张华]", choose(post, R.id.btn_6, "李明").toString());
		type(post, R.id.et_title, "第一单元练习");
		type(post, R.id.et_content, "完成练习册第3页");

		post.findViewById(R.id.rl_deadline).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		DatePicker date = dialog.findViewById(R.id.date_picker);
		TimePicker time = dialog.findViewById(R.id.time_picker);
		// The expected deadline is tomorrow's date with the picker's current hour and minute, and
		// seconds and milliseconds zeroed. For example, at 14:37:22 the expectation becomes
		// tomorrow at 14:37:00.000.
		Calendar deadline = Calendar.getInstance();
		deadline.add(Calendar.DAY_OF_MONTH, 1);
		// Only the date is changed, while the time picker keeps its current value, which is read
		// back into the expectation.
		date.updateDate(deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), deadline.get(Calendar.DAY_OF_MONTH));
		deadline.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
		deadline.set(Calendar.MINUTE, time.getCurrentMinute());
		deadline.set(Calendar.SECOND, 0);
		deadline.set(Calendar.MILLISECOND, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		post.findViewById(R.id.rl_addattachment).performClick();
		// Row 2 of the attachment popup opens the library picker inside the app.
		IntentForResult library = pick(post, 2);
		assertEquals(AddAttachFromActivity.class.getName(), library.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(AddAttachFromActivity.class, library.intent).setup().get();
		ListView files = picker.findViewById(R.id.xlv_filelist);
		// Library rows arrive asynchronously, and row returns null until the named file is listed.
		waitFor(() -> row(files, "校园") != null);
		((CheckBox) row(files, "校园").findViewById(R.id.cb_isselected)).setChecked(true);
		picker.findViewById(R.id.tvTitleBtnRight).performClick();
		// The picker's result is handed back as if it had finished and returned to the post
		// screen.
		shadowOf(post).receiveResult(library.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		Feeds.Feed feed = send(post, 1002);
		assertEquals("第一单元练习", feed.info.getStaticData().getContent());
		assertEquals("完成练习册第3页", feed.info.getTask().getStaticData().getDescr());
		assertEquals(deadline.getTimeInMillis(), feed.info.getTask().getStaticData().getDeadLine());
		JYYP_Attachment file = feed.info.getStaticData().getAttachmentList(0);
		// The attachment title adds the file's extension to the name shown in the library. The rid
		// is the library file's id.
		assertEquals("校园.png", file.getTitle());
		assertEquals(3005, file.getRid());
	}

	@Test
	public void filesTickedInTheLibraryStayChosenAcrossFolders() {
		Activity post = open("wang@school.example", "wang123", 0, SetTextActivity.class);
		post.findViewById(R.id.rl_addattachment).performClick();
		// Row 0 opens the text screen, and row 2 of the attachment popup opens the library.
		Activity picker = Robolectric.buildActivity(AddAttachFromActivity.class, pick(post, 2).intent).setup().get();
		ListView files = picker.findViewById(R.id.xlv_filelist);
		waitFor(() -> row(files, "校园") != null);
		((CheckBox) row(files, "校园").findViewById(R.id.cb_isselected)).setChecked(true);
		// Clicking a folder row loads that folder's files into the same list.
		row(files, "教案").performClick();
		waitFor(() -> row(files, "板书") != null);
		((CheckBox) row(files, "板书").findViewById(R.id.cb_isselected)).setChecked(true);
		// The left title button goes back up to the parent folder, where the folder is opened
		// again.
		picker.findViewById(R.id.tvTitleBtnLeft).performClick();
		row(files, "教案").performClick();
		waitFor(() -> row(files, "板书") != null);
		// The tick made inside the folder is still there after leaving and reopening it.
		assertTrue(((CheckBox) row(files, "板书").findViewById(R.id.cb_isselected)).isChecked());

		// a document whose content the store has lost opens no viewer
		byte[] content = standin.Files.of(server).bytes.remove("/g1/M00/3002.pdf");
		try {
			// The queue is cleared, so assertNull sees only activities started by this click.
			shadowOf(picker).clearNextStartedActivities();
			row(files, "分数的认识").performClick();
			waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(picker).getNextStartedActivity());
		} finally {
			standin.Files.of(server).bytes.put("/g1/M00/3002.pdf", content);
		}

		picker.findViewById(R.id.tvTitleBtnRight).performClick();
		List<String> chosen = new ArrayList<String>();
		// selectedFileList is a serializable list of JYYP_FileItem in the order the files were
		// ticked, taken from two different folders.
		for (Object f : (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectedFileList")) {
			chosen.add(((JYYP_FileItem) f).getName());
		}
		assertEquals("[校园, 板书]", chosen.toString());
	}

	@Test
	public void teacherPostsAVoteWithThreeOptions() {
		Activity post = voteWithAThirdRow();
		// The added row is child 2 of ll_selection, after the two fixed option rows.
		EditText third = ((LinearLayout) post.findViewById(R.id.ll_selection)).getChildAt(2).findViewById(R.id.et_addselection);
		assertEquals("选项3", third.getHint().toString());
		third.setText("博物馆");
		Feeds.Feed feed = send(post, 1002);
		List<String> options = new ArrayList<String>();
		for (Info.Vote.StaticData.SelectionData d : feed.info.getVote().getStaticData().getSelectionDataList()) {
			// Each option is recorded as its order number followed by its text, for example 1 and
			// the first option.
			options.add(d.getOrder() + d.getSelection());
		}
		assertEquals("[1公园, 2动物园, 3博物馆]", options.toString());
	}

	@Test
	public void receiversAreChosenFromGroupsAndPeople() {
		Activity post = open("wang@school.example", "wang123", 0, SetTextActivity.class);
		// On tab btn_1 no names are tapped, so it only lists the teacher's classes and chooses
		// none.
		assertEquals("[三年级二班]", choose(post, R.id.btn_1).toString());
		assertEquals("[数学兴趣小组]", choose(post, R.id.btn_3, "数学兴趣小组").toString());
		assertEquals("[李明, 张华, 李强]", choose(post, R.id.btn_6, "张华").toString());
		// The receiver label joins the chosen names with commas, the group before the person.
		assertEquals("数学兴趣小组,张华", text(post, R.id.tv_receiver));
		type(post, R.id.et_content, "兴趣小组和张华：周五交作品");
		Feeds.Feed feed = send(post, 1003);
		// The receivers are stored as user ids, not as the group.
		assertEquals("[1002, 1003]", feed.receivers.toString());
		// canSee checks user 1004, who is neither the chosen person nor a receiver.
		assertFalse(feed.canSee(1004));
	}

	@Test
	public void aBlankAddedVoteOptionSendsNothing() {
		Activity post = voteWithAThirdRow();
		// The feed count before pressing send proves that nothing was sent.
		int before = server.feeds.feeds.size();
		// Send is pressed directly, because the send helper requires the screen to finish.
		post.findViewById(R.id.tvTitleBtnRight).performClick();
		assertEquals("选项3为空", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		// The blank third option is reported by its number, the screen stays open, and no feed is
		// stored.
		assertEquals(before, server.feeds.feeds.size());
	}

	@Test
	public void aNewClassShowsInTheReopenedPickerAndTakingEveryoneOffSendsNothing() {
		Activity post = open("wang@school.example", "wang123", 1, SetTaskActivity.class);
		choose(post, R.id.btn_1, "三年级二班");
		// meanwhile the school puts the teacher in a second class
		SchoolServer.Group added = new SchoolServer.Group();
		// Group 2009 is added with teacher 1001 as a member while the post screen is open, to show
		// that the picker reloads groups each time it opens.
		added.info = JYYP_GroupInfoShort.newBuilder().setGid(2009).setName("三年级三班").setType(JYYP_GroupType.CLASS_GROUP).build();
		added.members.add(1001L);
		server.groups.put(2009L, added);
		try {
			// Reopening the picker lists the new class. Tapping the previously chosen class again
			// unticks it, leaving no receivers.
			assertEquals("[三年级二班, 三年级三班]", choose(post, R.id.btn_1, "三年级二班").toString());
		} finally {
			server.groups.remove(2009L);
		}
		// With everyone taken off, the receiver label is empty.
		assertEquals("", text(post, R.id.tv_receiver));
		type(post, R.id.et_title, "第二单元练习");
		type(post, R.id.et_content, "完成练习册第5页");
		int before = server.feeds.feeds.size();
		// Send is pressed directly, because the send helper requires the screen to finish.
		post.findViewById(R.id.tvTitleBtnRight).performClick();
		assertEquals("接收人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertEquals(before, server.feeds.feeds.size());
	}

	/**
	 * Logs in and opens a post screen as the user does: the home feed tab's right title button, then
	 * for a teacher that row of the menu it pops up.
	 */
	private static Activity open(String account, String password, int row, Class<? extends Activity> screen) {
		MainActivity main = login(account, password);
		// The title button is tapped only after the home list has its adapter.
		waitFor(() -> main.findViewById(R.id.xlv_contenthome) != null && ((ListView) main.findViewById(R.id.xlv_contenthome)).getAdapter() != null);
		((View) main.findViewById(R.id.xlv_contenthome).getParent().getParent()).findViewById(R.id.ivTitleBtnRight).performClick();
		IntentForResult started = row < 0 ? shadowOf(main).getNextStartedActivityForResult() : pick(main, row);
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// The post screen is built from the intent that the main screen started for a result.
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Opens 发送投票 to 李明 with a title and the two fixed options filled, and adds a third row. */
	private static Activity voteWithAThirdRow() {
		Activity post = open("wang@school.example", "wang123", 3, SetVoteActivity.class);
		choose(post, R.id.btn_6, "李明");
		type(post, R.id.et_title, "春游去哪里");
		type(post, R.id.et_1, "公园");
		type(post, R.id.et_2, "动物园");
		// ll_addselection adds a third, empty option row.
		post.findViewById(R.id.ll_addselection).performClick();
		return post;
	}

	/** Picks a row of the BottomPop that is up, and returns the activity it starts for a result. */
	static IntentForResult pick(Activity activity, int row) {
		// The popup's content holds an lv_selection list, whose rows are tapped like any list
		// item.
		ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_selection);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// The activity passed in must be the one that showed the popup, because the result request
		// is read from it.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * In the receiver picker: opens the tab, taps the rows of those names and confirms, handing the
	 * choice back to the post screen. Returns the names the tab listed.
	 */
	static List<String> choose(Activity post, int tab, String... names) {
		// ll_sendto starts UserReceiverListActivity for a result.
		post.findViewById(R.id.ll_sendto).performClick();
		IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(UserReceiverListActivity.class, request.intent).setup().get();
		ListView list = picker.findViewById(R.id.lv_receiver);
		waitFor(() -> list.getAdapter() != null);
		// On btn_6 the list shown first is used as it is. For any other tab, the tab is clicked
		// and the loop waits until the adapter object changes, which shows that tab's rows are
		// loaded.
		if (tab != R.id.btn_6) {
			ListAdapter first = list.getAdapter();
			picker.findViewById(tab).performClick();
			waitFor(() -> list.getAdapter() != first);
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			String name = ((TextView) view.findViewById(R.id.tv_groupname)).getText().toString();
			shown.add(name);
			// Every listed row whose name is among names is clicked. Names that are not listed are
			// ignored.
			for (String n : names) {
				if (n.equals(name)) {
					view.performClick();
				}
			}
		}
		picker.findViewById(R.id.tvTitleBtnRight).performClick();
		shadowOf(post).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return shown;
	}

	/** Presses 发送 and returns the feed once the stand-in shows it in the receiver's home feed. */
	static Feeds.Feed send(Activity post, long receiver) {
		// The count taken before sending lets the wait tell a new feed from earlier ones.
		int before = server.feeds.visible(receiver, 0).size();
		post.findViewById(R.id.tvTitleBtnRight).performClick();
		// The screen finishes as soon as send is pressed, and the feed reaches the server
		// afterwards.
		assertTrue(post.isFinishing());
		waitFor(() -> server.feeds.visible(receiver, 0).size() > before);
		// Index 0 is taken as the newest feed visible to the receiver.
		return server.feeds.visible(receiver, 0).get(0);
	}

	/** The library row of that name, as the picker's adapter makes it. */
	private static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, while the list is still loading, gives null. Rows that are not
		// JYYP_FileItem are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof JYYP_FileItem && name.equals(((JYYP_FileItem) adapter.getItem(i)).getName())) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
