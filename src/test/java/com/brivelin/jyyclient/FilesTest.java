package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.FileListFragment;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.PicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FilesTest extends AppTestSupport {

	@Test
	public void myFilesOpenAFolderComeBackAndPageThroughALongFolder() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).size() > 0);
		assertEquals("[教案, 练习题, 校园.png, 课文朗读.mp3, 公开课.mp4, 数学乐园]", names(main).toString());
		click(main, "教案");
		waitFor(() -> names(main).contains("分数的认识.pdf"));
		assertEquals("[分数的认识.pdf, 板书.png]", names(main).toString());
		assertEquals("教案", title(main));
		shown(main, R.id.tvTitleBtnLeft).performClick();
		assertEquals("个人资源库", title(main));
		assertEquals(6, names(main).size());

		click(main, "练习题");
		waitFor(() -> names(main).size() == 30);
		shown(main, R.id.xlistview_footer_content).performClick();
		waitFor(() -> names(main).size() == 45);
		assertEquals("练习题45.txt", names(main).get(44));
		shown(main, R.id.xlistview_footer_content).performClick();
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(45, names(main).size());
	}

	@Test
	public void classAndCooperativeGroupFiles() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		main.findViewById(R.id.class_layout).performClick();
		waitFor(() -> names(main).contains("三年级二班"));
		assertEquals("[三年级二班]", names(main).toString());
		click(main, "三年级二班");
		waitFor(() -> names(main).size() == 4);
		assertEquals("[班级相册, 作业, 课程表.pdf, 班歌.mp3]", names(main).toString());
		click(main, "班级相册");
		waitFor(() -> names(main).contains("春游.png"));
		assertEquals("班级相册", title(main));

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
	public void aPictureOfTheLibraryOpensInPicActivity() {
		MainActivity main = openFileLibrary("wang@school.example", "wang123");
		waitFor(() -> names(main).contains("校园.png"));
		click(main, "校园.png");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.eduhub.example/fastdfs/prev/g1/M00/3005.png/0", intent.getStringExtra("idUrl"));
		Activity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		assertEquals("校园", ((TextView) pic.findViewById(R.id.tvTitleText)).getText().toString());
		ImageView image = (ImageView) pic.findViewById(R.id.iv_pic);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	/** Logs in and opens 文件库 from the left menu. */
	private static MainActivity openFileLibrary(String account, String password) {
		MainActivity main = login(account, password);
		ListView menu = (ListView) main.findViewById(R.id.menu_frame);
		menu.performItemClick(null, 3, 3);
		waitFor(() -> shown(main, R.id.tvTitleText) != null);
		return main;
	}

	/** The view with this id in the file tab that is shown. */
	private static View shown(MainActivity main, int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!(f instanceof FileListFragment) && f.isVisible() && f.getView().findViewById(id) != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	private static String title(MainActivity main) {
		return ((TextView) shown(main, R.id.tvTitleText)).getText().toString();
	}

	/** The rows' views of the shown tab's list, as the adapter makes them. */
	private static List<View> rows(MainActivity main) {
		View shown = shown(main, R.id.xlv_yourselfFilelist);
		ListView list = (ListView) (shown != null ? shown : shown(main, R.id.xlv_classFilelist));
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	private static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(main)) {
			TextView name = (TextView) row.findViewById(R.id.tv_item_filename);
			names.add((name != null ? name : (TextView) row.findViewById(R.id.tv_item_group_name)).getText().toString());
		}
		return names;
	}

	private static void click(MainActivity main, String name) {
		List<String> names = names(main);
		rows(main).get(names.indexOf(name)).performClick();
	}
}
