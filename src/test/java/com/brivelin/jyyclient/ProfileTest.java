/*
 * Tests the profile screens. They cover UserInfoEditActivity reached from menu row 5, the setting
 * screens that save each field, the hide switches, the avatar upload through the album and crop, a
 * screen rotation during that upload, and another user's profile opened from a feed row.
 * openProfile waits until the server's profile has filled the screen. change drives one setting
 * screen and cycles the edit screen before reading the shown value. Server values are read from
 * server.user(id), and the app's local copy from the first UserInfoDaoImpl row.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupType;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.UserInfoActivity;
import com.brivelin.jyyclient.ui.UserInfoEditActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Consumer;

import standin.Files;
import standin.SchoolServer;

public class ProfileTest extends AppTestSupport {

	/** Logs in, opens 个人资料 from the menu and waits for the profile from the server. */
	private static ActivityController<UserInfoEditActivity> openProfile(String account, String password) {
		return openProfile(login(account, password));
	}

	private static ActivityController<UserInfoEditActivity> openProfile(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.menu_frame);
		// Menu position 5 starts the profile edit screen. performItemClick accepts a null view.
		menu.performItemClick(null, 5, 5);
		ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The phone field stays empty until the server's answer has filled the screen.
		waitFor(() -> text(edit.get(), R.id.tv_mobile_phone_content).length() > 0);
		return edit;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static UserInfo row(Activity a) {
		// Reads the first row of the app's local user table.
		return new UserInfoDaoImpl<UserInfo>(a).findFirst();
	}

	@Test
	public void myProfileIsShownAndKeptInTheUserRow() {
		UserInfoEditActivity edit = openProfile("zhanghua@school.example", "zhang123").get();
		assertEquals("张华", text(edit, R.id.tv_name_content));
		assertEquals("100003", text(edit, R.id.tv_qq_content));
		UserInfo user = row(edit);
		assertEquals("100003", user.getQq());
		assertEquals("13800000003", user.getMobile_phone());
		assertEquals("zhanghua@school.example", user.getEmail());
		// Hidden flags are stored locally as ints, with 1 for hidden.
		assertEquals(1, user.getInfosHidden());
		assertEquals(1, user.getExpHidden());
	}

	@Test
	public void eachFieldIsSavedOnTheServerAndShown() throws Exception {
		ActivityController<UserInfoEditActivity> edit = openProfile("liming@school.example", "li123");
		SchoolServer.User me = server.user(1002);
		// The name is edited as separate last and first name fields and shown joined.
		change(edit, R.id.rl_name, a -> {
			((EditText) a.findViewById(R.id.et_lastname)).setText("赵");
			((EditText) a.findViewById(R.id.et_firstname)).setText("云");
		}, R.id.tv_name_content, "赵云");
		assertEquals("赵云", me.common.getLastName() + me.common.getFirstName());
		change(edit, R.id.rl_gender, a -> a.findViewById(R.id.rl_female).performClick(), R.id.tv_gender_content, "女");
		// Choosing female stores F on the server.
		assertEquals("F", me.common.getGender());
		change(edit, R.id.rl_shuoshuo, type(R.id.et_shuoshuo, "天天向上"), R.id.tv_shuoshuo_content, "天天向上");
		assertEquals("天天向上", me.common.getShuoshuo());
		change(edit, R.id.rl_phone, type(R.id.et_setting, "010-62009999"), R.id.tv_phone_content, "010-62009999");
		assertEquals("010-62009999", me.detail.getPhone());
		change(edit, R.id.rl_qq, type(R.id.et_setting, "200002"), R.id.tv_qq_content, "200002");
		assertEquals("200002", me.detail.getQq());
		change(edit, R.id.rl_msn, type(R.id.et_setting, "li@msn.example"), R.id.tv_msn_content, "li@msn.example");
		assertEquals("li@msn.example", me.detail.getMsn());
		change(edit, R.id.rl_weibo, type(R.id.et_setting, "liming_wb"), R.id.tv_weibo_content, "liming_wb");
		assertEquals("liming_wb", me.detail.getWeibo());
		// what the app does not edit stays, on the screen and on the server
		assertEquals("liming@school.example", text(edit.get(), R.id.tv_email_content));
		assertEquals("liming@school.example", me.detail.getEmail());
	}

	/** Taps a row of 个人信息, edits its Setting screen, saves, and checks the row shows the new value. */
	private static void change(ActivityController<UserInfoEditActivity> edit, int row, Consumer<Activity> input,
			int shownIn, String shown) throws Exception {
		// The row starts its setting screen with a plain intent, and the class is resolved from
		// the intent, so one helper drives every setting screen.
		edit.get().findViewById(row).performClick();
		Intent next = shadowOf(edit.get()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity setting = Robolectric.buildActivity(screen, next).setup().get();
		input.accept(setting);
		setting.findViewById(R.id.tvTitleBtnRight).performClick();
		// Saving is asynchronous, and the setting screen finishes only once it is done.
		waitFor(setting::isFinishing);
		// The edit screen is paused and resumed, as when returning from the setting screen, before
		// its row is read.
		edit.pause().resume();
		assertEquals(shown, text(edit.get(), shownIn));
	}

	@Test
	public void aSignatureThatCannotBeSavedIsUndone() throws Exception {
		ActivityController<UserInfoEditActivity> edit = openProfile("wang@school.example", "wang123");
		// The input step presses save once while the save path fails. The outer change then
		// presses save again with the path working, so the value finally shown is the new one.
		change(edit, R.id.rl_shuoshuo, a -> {
			((EditText) a.findViewById(R.id.et_shuoshuo)).setText("教书育人");
			server.down.add("user/information/set");
			try {
				a.findViewById(R.id.tvTitleBtnRight).performClick();
				waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				server.down.remove("user/information/set");
			}
			// After the failed save, the local row still holds the signature from before the edit.
			assertEquals("认真教书", row(a).getShuoshuo());
		}, R.id.tv_shuoshuo_content, "教书育人");
	}

	private static Consumer<Activity> type(int id, String value) {
		return a -> ((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void hideSwitchesSetTheServerFlags() {
		UserInfoEditActivity edit = openProfile("wang@school.example", "wang123").get();
		SchoolServer.User me = server.user(1001);
		// Toggling info on, experience on, then info off leaves only experience hidden, both on
		// the server and in the local row as 0 and 1.
		edit.findViewById(R.id.switch_info).performClick();
		waitFor(() -> me.detail.getInfoHidden());
		edit.findViewById(R.id.switch_exp).performClick();
		waitFor(() -> me.detail.getExpHidden());
		edit.findViewById(R.id.switch_info).performClick();
		waitFor(() -> !me.detail.getInfoHidden());
		assertEquals(0, row(edit).getInfosHidden());
		assertEquals(1, row(edit).getExpHidden());
		assertEquals(true, me.detail.getExpHidden());
	}

	@Test
	public void avatarFromTheAlbumIsUploadedAndSet() {
		MainActivity main = login("liqiang@school.example", "qiang123");
		UserInfoEditActivity edit = openProfile(main).get();
		uploadFromTheAlbum(edit);
		SchoolServer.User me = server.user(1004);
		// The address switches to an uploaded file's address once the upload is done.
		waitFor(() -> me.common.getAvatarUrl().startsWith(Files.ADDRESS + "/g1/M00/u"));
		assertEquals(me.common.getAvatarUrl(), row(edit).getAvatar_url());
		// The store is keyed by the address without Files.ADDRESS.
		byte[] stored = Files.of(server).bytes.get(me.common.getAvatarUrl().substring(Files.ADDRESS.length()));
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The cropped bitmap is 150 by 150, so a width of 150 shows it was stored without scaling.
		assertEquals(150, uploaded.getWidth());
		// reopened, the profile shows the new picture, and so does a new feed row of the uploader
		ImageView photo = (ImageView) openProfile(main).get().findViewById(R.id.iv_touxiang);
		// Pixel (75, 75) is the centre of the 150-pixel upload, which matches what color reads
		// from the view.
		waitFor(() -> color(photo) == uploaded.getPixel(75, 75));
		// The feed is posted straight to the server, from user 1004 to class 2001. The drag that
		// follows pulls it into the home list.
		server.feeds.post(me, JYYP_FeedSet_C.newBuilder().setFeedType(JYYP_FeedType.TEXT).setContent("谢谢老师")
				.addReceiverList(JYYP_FeedSet_C.Receiver.newBuilder().setType(JYYP_GroupType.CLASS_GROUP).setReceiverId(2001))
				.build(), System.currentTimeMillis());
		XListView feeds = HomeFeedsTest.shown(main, R.id.xlv_contenthome);
		MainScreenTest.drag(feeds, 10, 400);
		waitFor(() -> "谢谢老师".equals(HomeFeedsTest.contents(feeds).get(0)));
		ImageView sender = (ImageView) HomeFeedsTest.adapter(feeds).getView(0, null, feeds).findViewById(R.id.cover_user_photo);
		waitFor(() -> color(sender) == uploaded.getPixel(75, 75));
	}

	/** Picks a picture from the album for the avatar; the crop activity hands back its bitmap, which goes up. */
	private static void uploadFromTheAlbum(UserInfoEditActivity edit) {
		edit.findViewById(R.id.rl_touxiang).performClick();
		// Row 1 of the avatar popup picks from the album.
		PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) choose.getContentView().findViewById(R.id.lv_selection)).performItemClick(null, 1, 1);
		// the system's part: the album returns a picture, the crop activity its bitmap
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/class.jpg"));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		// The crop result is a solid red 150 by 150 bitmap, returned in the data extra.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void turningTheScreenDuringAnAvatarUploadTakesItsProgressAway() {
		ActivityController<UserInfoEditActivity> edit = openProfile("wang@school.example", "wang123");
		Dialog progress;
		// the stand-in answers nothing while the test holds it, so the upload is still on its way
		synchronized (server) {
			uploadFromTheAlbum(edit.get());
			progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// recreate destroys and rebuilds the activity, as a rotation does, and the old dialog
			// must stop showing.
			edit.recreate();
			assertFalse(progress.isShowing());
		}
		// After the lock is released, the upload completes and reports success.
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The colour in the middle of the picture an image view shows, 0 for none. */
	static int color(ImageView view) {
		// A missing or non-bitmap drawable gives 0, because instanceof is false for null.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The centre pixel of the bitmap, for example (75, 75) for a 150 by 150 picture.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void anotherUsersHiddenFieldsStayHidden() {
		// The feed goes from user 1003 to user 1002 as a single person, NOT_GROUP, so it appears
		// in 1002's home feed.
		server.feeds.post(server.user(1003), JYYP_FeedSet_C.newBuilder().setFeedType(JYYP_FeedType.TEXT).setContent("明天见")
				.addReceiverList(JYYP_FeedSet_C.Receiver.newBuilder().setType(JYYP_GroupType.NOT_GROUP).setReceiverId(1002))
				.build(), System.currentTimeMillis());
		MainActivity main = login("liming@school.example", "li123");
		waitFor(() -> main.findViewById(R.id.xlv_contenthome) != null
				&& ((ListView) main.findViewById(R.id.xlv_contenthome)).getAdapter() != null);
		ListView feeds = (ListView) main.findViewById(R.id.xlv_contenthome);
		// Row 0 of the unwrapped adapter is the feed just posted.
		View row = ((HeaderViewListAdapter) feeds.getAdapter()).getWrappedAdapter().getView(0, null, feeds);
		assertEquals("明天见", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// Tapping the sender's photo opens that user's profile.
		row.findViewById(R.id.cover_user_photo).performClick();
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> text(info, R.id.tv_name).length() > 0);
		assertEquals("张华", text(info, R.id.tv_name));
		waitFor(() -> color((ImageView) info.findViewById(R.id.cover_userinfo_photo)) == 0xFF66AA33);
		assertEquals("♀", text(info, R.id.tv_gender));
		// All three contact fields are empty for this account, whose row reports its info hidden
		// in myProfileIsShownAndKeptInTheUserRow.
		assertEquals("", text(info, R.id.tv_email_content) + text(info, R.id.tv_mobile_phone_content)
				+ text(info, R.id.tv_qq_content));
	}
}
