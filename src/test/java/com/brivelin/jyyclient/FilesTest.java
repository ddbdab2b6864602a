/*
 * Robolectric tests of the file library and of opening feed attachments, run against
 * SchoolServer's data. Each test logs in, then opens the library from the left menu or reads the
 * home feed. Helpers read list rows straight from the adapters, so rows need not be laid out.
 * tabs, shown and list find the visible tab fragment inside FileListFragment; names reads file or
 * group names from the rows, and click taps the row with a given name. Pulls and pages use
 * XListView's header drag and footer click, and the server's down set and bytes map make requests
 * fail.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_ResourceType;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.AudioActivity;
import com.brivelin.jyyclient.ui.FileListFragment;
import com.brivelin.jyyclient.ui.ImagePagerActivity;
import com.brivelin.jyyclient.ui.LinkActivity;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.PicActivity;
import com.brivelin.jyyclient.ui.VideoActivity;
import com.brivelin.jyyclient.ui.custom.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FilesTest extends AppTestSupport {

	@Test
	public void myFilesOpenAFolderComeBackAndPageThroughALongFolder() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).size() > 0);
		// The library root lists its folders first, then its files, then a link.
		assertEquals("[教案, 练习题, 校园.png, 课文朗读.mp3, 公开课.mp4, 数学乐园]", names(main).toString());
		click(main, "教案");
		waitFor(() -> names(main).contains("分数的认识.pdf"));
		assertEquals("[分数的认识.pdf, 板书.png]", names(main).toString());
		// An opened folder shows its own name as the title.
		assertEquals("教案", title(main));
		shown(main, R.id.tvTitleBtnLeft).performClick();
		// Asserted without waitFor, so after the back tap the root title and its six entries must
		// be available at once.
		assertEquals("个人资源库", title(main));
		assertEquals(6, names(main).size());

		click(main, "练习题");
		// The first page holds 30 rows; one footer tap adds the other 15 of 45, so the last row is
		// 练习题45.txt.
		waitFor(() -> names(main).size() == 30);
		shown(main, R.id.xlistview_footer_content).performClick();
		waitFor(() -> names(main).size() == 45);
		assertEquals("练习题45.txt", names(main).get(44));
		shown(main, R.id.xlistview_footer_content).performClick();
		// One more tap only shows the 没有更多数据了 toast, and the count stays at 45.
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(45, names(main).size());
	}

	@Test
	public void classAndCooperativeGroupFiles() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		// class_layout switches to the class tab, whose root lists the user's groups rather than
		// files.
		main.findViewById(R.id.class_layout).performClick();
		waitFor(() -> names(main).contains("三年级二班"));
		assertEquals("[三年级二班]", names(main).toString());
		click(main, "三年级二班");
		waitFor(() -> names(main).size() == 5);
		assertEquals("[班级相册, 作业, 春游安全须知.pdf, 班歌.mp3, 课堂练习]", names(main).toString());
		click(main, "班级相册");
		waitFor(() -> names(main).contains("春游路线.jpg"));
		assertEquals("班级相册", title(main));

		// The cooperative tab keeps its own folder stack: back from a subfolder returns to the
		// group's root, and back from there returns to the group list.
		main.findViewById(R.id.cooperative_layout).performClick();
		waitFor(() -> names(main).contains("数学兴趣小组"));
		assertEquals("[数学兴趣小组]", names(main).toString());
		click(main, "数学兴趣小组");
		waitFor(() -> names(main).size() == 4);
		assertEquals("[竞赛题, 资料, 活动计划.doc, 讲解.mp4]", names(main).toString());
		shown(main, R.id.tvTitleBtnLeft).performClick();
		assertEquals("协作组资源库", title(main));
		assertEquals("[数学兴趣小组]", names(main).toString());
		click(main, "数学兴趣小组");
		waitFor(() -> names(main).contains("竞赛题"));
		click(main, "竞赛题");
		waitFor(() -> names(main).contains("初赛.txt"));
		shown(main, R.id.tvTitleBtnLeft).performClick();
		assertEquals("[竞赛题, 资料, 活动计划.doc, 讲解.mp4]", names(main).toString());
		shown(main, R.id.tvTitleBtnLeft).performClick();
		assertEquals("协作组资源库", title(main));
	}

	@Test
	public void aGroupsFilesRefreshAndPageInsideTheGroup() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		main.findViewById(R.id.class_layout).performClick();
		waitFor(() -> names(main).contains("三年级二班"));
		click(main, "三年级二班");
		waitFor(() -> names(main).size() == 5);
		// a pull at the group's root lists that group's files, with the one added since
		standin.Files.Entry added = addFile(0, "班会记录");
		// The file is removed in finally, so a failing assertion cannot leave it in place for
		// later tests in this class, which share the server.
		try {
			MainScreenTest.drag(list(main), 10, 400);
			waitFor(() -> names(main).contains("班会记录.txt"));
			// The new file appears as the sixth row, after the five entries already listed.
			assertEquals("[班级相册, 作业, 春游安全须知.pdf, 班歌.mp3, 课堂练习, 班会记录.txt]", names(main).toString());
		} finally {
			standin.Files.of(server).entries.remove(added);
		}
		// a folder of 35 pages on from 30
		click(main, "课堂练习");
		// 课堂练习 holds 35 files: 30 on the first page and 5 more after one footer tap.
		waitFor(() -> names(main).size() == 30);
		shown(main, R.id.xlistview_footer_content).performClick();
		waitFor(() -> names(main).size() == 35);
		assertEquals("课堂练习35.txt", names(main).get(34));
		// a pull in a folder shows the file added since
		shown(main, R.id.tvTitleBtnLeft).performClick();
		click(main, "班级相册");
		waitFor(() -> names(main).contains("春游路线.jpg"));
		// Unlike the first added file, this one is not removed afterwards.
		addFile(3101, "运动会");
		MainScreenTest.drag(list(main), 10, 400);
		// Two rows show that the refresh replaced the folder's listing; adding to the old rows
		// would give three.
		waitFor(() -> names(main).size() == 2);
		assertEquals("[春游路线.jpg, 运动会.txt]", names(main).toString());
	}

	@Test
	public void aFailedRefreshOrPageStopsItsSpinnerAndTheNextPageFollowsOn() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).contains("练习题"));
		// Run once in the own library and once inside a class group, where the folder holds 35
		// files instead of 45.
		failOnceThenPage(main, "练习题", 45);
		main.findViewById(R.id.class_layout).performClick();
		waitFor(() -> names(main).contains("三年级二班"));
		click(main, "三年级二班");
		waitFor(() -> names(main).contains("课堂练习"));
		failOnceThenPage(main, "课堂练习", 35);
	}

	/** Opens the folder; with the library down, a pull and a page each say 加载失败 and stop; once up, the next page follows. */
	private static void failOnceThenPage(MainActivity main, String folder, int all) {
		click(main, folder);
		waitFor(() -> names(main).size() == 30);
		// Adding file/filelist to server.down makes listing requests fail until it is removed in
		// finally.
		server.down.add("file/filelist");
		try {
			// The toast count is taken before each action, so an older 加载失败 toast cannot satisfy
			// the wait.
			int toasts = ShadowToast.shownToastCount();
			MainScreenTest.drag(list(main), 10, 400);
			waitFor(() -> ShadowToast.shownToastCount() > toasts && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
			// The failed refresh must collapse the header back to height 0.
			assertEquals(0, shown(main, R.id.xlistview_header_content).getLayoutParams().height);
			int more = ShadowToast.shownToastCount();
			shown(main, R.id.xlistview_footer_content).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > more && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.down.remove("file/filelist");
		}
		// After the failed page, the next footer tap must still fetch page two, so row 31 is the
		// folder's 31.txt file.
		shown(main, R.id.xlistview_footer_content).performClick();
		waitFor(() -> names(main).size() == all);
		assertEquals(folder + "31.txt", names(main).get(30));
	}

	@Test
	public void aDocumentTheStoreCannotServeOpensNoViewer() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).contains("教案"));
		click(main, "教案");
		waitFor(() -> names(main).contains("分数的认识.pdf"));
		notServed(main, "分数的认识.pdf", "/g1/M00/3002.pdf");
		main.findViewById(R.id.class_layout).performClick();
		waitFor(() -> names(main).contains("三年级二班"));
		click(main, "三年级二班");
		waitFor(() -> names(main).contains("春游安全须知.pdf"));
		notServed(main, "春游安全须知.pdf", "/g1/M00/spring-safety");
	}

	/** Taps the document while the store has lost its content: 加载失败, and no viewer is started. */
	private static void notServed(MainActivity main, String name, String url) {
		// Removing the stored bytes makes the document's download fail; they are put back in
		// finally.
		byte[] content = standin.Files.of(server).bytes.remove(url);
		try {
			int toasts = ShadowToast.shownToastCount();
			click(main, name);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			standin.Files.of(server).bytes.put(url, content);
		}
	}

	@Test
	public void theFileLibraryTurnedWithTheScreenShowsOneListOfItsTab() {
		Intent intent = login("wang@school.example", "wang123").getIntent();
		// A second controller is built on the login intent so that the screen can be recreated, as
		// on a configuration change.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		((ListView) screen.get().findViewById(R.id.menu_frame)).performItemClick(null, 3, 3);
		// Six root entries mean the first tab has loaded before the screen is recreated.
		waitFor(() -> shown(screen.get(), R.id.tvTitleText) != null && names(screen.get()).size() == 6);
		MainActivity main = screen.recreate().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FileListFragment);
		waitFor(() -> shown(main, R.id.tvTitleText) != null && names(main).size() == 6);
		// After recreation, exactly one tab fragment may be visible, even though fragments are
		// restored as well as created.
		assertEquals(1, tabs(main).stream().filter(f -> f.isVisible()).count());
	}

	/** A file that another member added to the class group's library since. */
	private static standin.Files.Entry addFile(long folder, String name) {
		// Adds a text file whose content is its own name, dated now, with a fresh id from the
		// server.
		return standin.Files.of(server).add(1002, 2001, folder, server.newId(), JYYP_ResourceType.Type_doc, name, "txt", null,
				name.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
	}

	@Test
	public void aPictureOfTheLibraryOpensInPicActivity() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).contains("校园.png"));
		click(main, "校园.png");
		// A picture needs no download first, so its viewer intent is there without waitFor.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.eduhub.example/fastdfs/prev/g1/M00/3005.png/0", intent.getStringExtra("idUrl"));
		Activity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		// PicActivity's title is the file name without its extension.
		assertEquals("校园", ((TextView) pic.findViewById(R.id.tvTitleText)).getText().toString());
		ImageView image = (ImageView) pic.findViewById(R.id.iv_pic);
		waitFor(() -> image.getDrawable() != null);
		// A width of 16 shows that the served picture itself was decoded into the view.
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aFeedsPictureSetOpensInThePager() {
		MainActivity main = login("liming@school.example", "li123");
		((GridView) feed(main, "趣味数学小报").findViewById(R.id.gv_pic)).performItemClick(null, 1, 1);
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(1, pages.getCurrentItem());
		// The pager must hold both pages, each with a decoded image.
		waitFor(() -> pages.getChildCount() == 2 && ((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
				&& ((ImageView) pages.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		pages.setCurrentItem(0);
		// Moving to page 0 updates the indicator without waiting.
		assertEquals("1/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void aFeedsLinkOpensInLinkActivity() {
		MainActivity main = login("liming@school.example", "li123");
		attachment(feed(main, "趣味数学小报"), "数学乐园").performClick();
		Activity link = Robolectric.buildActivity(LinkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("数学乐园", ((TextView) link.findViewById(R.id.tvTitleText)).getText().toString());
		// The link is loaded in the activity's own WebView, wv_link.
		assertEquals("http://www.school-cloud.example/link/math.html", shadowOf((WebView) link.findViewById(R.id.wv_link)).getLastLoadedUrl());
	}

	@Test
	public void aFeedsAudioPlaysAndPauses() {
		MainActivity main = login("liming@school.example", "li123");
		attachment(feed(main, "趣味数学小报"), "课文朗读.mp3").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		String url = intent.getStringExtra("audioUrl");
		// Fetching the audio URL directly checks that it serves that file's bytes.
		assertEquals("ID3 课文朗读", new String(get(url), StandardCharsets.UTF_8));
		// Registers a 3000 ms duration for the URL so Robolectric's media player can prepare it;
		// the seek bar must then reach that maximum.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		assertEquals("课文朗读.mp3", ((TextView) audio.findViewById(R.id.tvTitleText)).getText().toString());
		// The player is read from the private mediaPlayer field to check its state.
		MediaPlayer player = ReflectionHelpers.getField(audio, "mediaPlayer");
		audio.findViewById(R.id.btnPlayUrl).performClick();
		waitFor(() -> player.isPlaying());
		assertEquals(3000, ((SeekBar) audio.findViewById(R.id.skbProgress)).getMax());
		audio.findViewById(R.id.btnPause).performClick();
		// Pausing stops the player at once, without waiting.
		assertEquals(false, player.isPlaying());
	}

	@Test
	public void aFeedsVideoPlays() {
		MainActivity main = login("liming@school.example", "li123");
		attachment(feed(main, "趣味数学小报"), "公开课.mp4").performClick();
		Activity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
		assertEquals("http://www.edu-cloud.example/fastdfs/prev/g1/M00/3007.mp4/0", view.getVideoURIString());
		// VideoActivity starts playback itself in onCreate, so the view is already in the START
		// state.
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		assertEquals("ftypmp42 公开课", new String(get(view.getVideoURIString()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFeedsDocumentIsDownloadedAndHandedToAViewer() throws Exception {
		MainActivity main = login("liming@school.example", "li123");
		attachment(feed(main, "下周三春游，请同学们带好水和午餐。"), "春游安全须知.pdf").performClick();
		// The document is downloaded in the background, so the test waits for the viewer intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The viewer is given a local file whose bytes equal the served PDF.
		assertEquals("%PDF-1.4\n% 春游安全须知\n%%EOF\n", new String(Files.readAllBytes(Paths.get(view.getData().getPath())), StandardCharsets.UTF_8));
		// when the download fails, the file of the earlier tap is not handed on
		byte[] pdf = standin.Files.of(server).bytes.remove("/g1/M00/spring-safety");
		try {
			attachment(feed(main, "下周三春游，请同学们带好水和午餐。"), "春游安全须知.pdf").performClick();
			waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure only the toast follows; no activity is started, not even with the
			// file saved by the first tap.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		} finally {
			standin.Files.of(server).bytes.put("/g1/M00/spring-safety", pdf);
		}
	}

	/** The row of the home feed list with this content. */
	private static View feed(MainActivity main, String content) {
		waitFor(() -> main.findViewById(R.id.xlv_contenthome) != null && ((ListView) main.findViewById(R.id.xlv_contenthome)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.xlv_contenthome);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Scans rows until one matches, so the caller must ask for content that the feed has.
		for (int i = 0;; i++) {
			View row = adapter.getView(i, null, list);
			if (content.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
				return row;
			}
		}
	}

	/** A feed's attachment row with this title. */
	private static View attachment(View feed, String title) {
		ListView list = (ListView) feed.findViewById(R.id.lv_attachment);
		for (int i = 0;; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.tv_title_attachment)).getText().toString())) {
				return row;
			}
		}
	}

	private static byte[] get(String url) {
		// Reads the whole response and turns an I/O failure into a test failure.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in and opens 文件库 from the left menu. */
	private static MainActivity openFileLibrary(String account, String password) {
		MainActivity main = login(account, password);
		ListView menu = (ListView) main.findViewById(R.id.menu_frame);
		menu.performItemClick(null, 3, 3);
		waitFor(() -> shown(main, R.id.tvTitleText) != null);
		return main;
	}

	/** The file library's tab fragments, wherever the fragment managers keep them. */
	private static List<Fragment> tabs(MainActivity main) {
		List<Fragment> tabs = new ArrayList<Fragment>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// FileListFragment holds its tabs as child fragments, so they come from its child
			// manager; any other fragment counts as itself.
			tabs.addAll(f instanceof FileListFragment ? f.getChildFragmentManager().getFragments() : List.of(f));
		}
		return tabs;
	}

	/** The view with this id in the file tab that is shown. */
	private static View shown(MainActivity main, int id) {
		for (Fragment f : tabs(main)) {
			// Only a visible fragment counts, because hidden tabs keep their views and could match
			// the id too.
			if (f.isVisible() && f.getView().findViewById(id) != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	private static String title(MainActivity main) {
		return ((TextView) shown(main, R.id.tvTitleText)).getText().toString();
	}

	/** The list of the file tab that is shown: the own library's or a group library's. */
	private static XListView list(MainActivity main) {
		View shown = shown(main, R.id.xlv_yourselfFilelist);
		// Own-library tabs use xlv_yourselfFilelist, and group tabs use xlv_classFilelist.
		return (XListView) (shown != null ? shown : shown(main, R.id.xlv_classFilelist));
	}

	/** The rows' views of the shown tab's list, as the adapter makes them. */
	private static List<View> rows(MainActivity main) {
		ListView list = list(main);
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			// XListView wraps the adapter for its header and footer, so the wrapped adapter gives
			// only the data rows.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView is called with no view to recycle, so every row is built fresh and read
				// without layout or scrolling.
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	private static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(main)) {
			TextView name = (TextView) row.findViewById(R.id.tv_item_filename);
			// File rows use tv_item_filename, and group rows use tv_item_group_name.
			names.add((name != null ? name : (TextView) row.findViewById(R.id.tv_item_group_name)).getText().toString());
		}
		return names;
	}

	private static void click(MainActivity main, String name) {
		List<String> names = names(main);
		// For a name that is not listed, indexOf gives -1 and get throws.
		rows(main).get(names.indexOf(name)).performClick();
	}
}
