/*
 * Shows a full-width form in a popup window where a score and a total are typed in. The
 * constructor first builds the views and window settings through initView, then wires the submit
 * button, since that listener needs btn_score to be set. On submit, both inputs are checked on the
 * UI thread, the score is sent in the background through FeedSetTaskScoreTask, and on success the
 * caller's Handler gets a NOTIFY_SCORE message. The window closes itself after any server reply,
 * on empty input, or on a tap above the form.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedSetTaskScoreTask;

/**
 * 成绩评分窗口
 * 
 */
public class ScorePupop extends PopupWindow {

	/**
	 * The what value of the message sent to the caller's Handler after a score is saved.
	 */
	private static final int NOTIFY_SCORE = 101;
	private Context context;
	private View scorePopup;
	private EditText et_score;
	private Button btn_score;
	private InputMethodManager imm;
	private LinearLayout scorepopup_layout;
	private EditText et_allscore;

	/**
	 * feedId and toTaskUserId go unchanged into the score request. handler must not be null,
	 * because a successful save calls sendMessage on it.
	 */
	public ScorePupop(final Context context, final EdmodoProtocol.JYYP_FeedId feedId, final long toTaskUserId, final Handler handler) {
		super(context);
		this.context = context;
		initView();
		btn_score.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any check, so it is gone on every exit path,
				// including the early returns.
				imm.hideSoftInputFromWindow(scorepopup_layout.getWindowToken(), 0);
				final String score = et_score.getText().toString().trim();
				final String allScore = et_allscore.getText().toString().trim();
				
				// An empty field in either box counts as a cancel: the window closes with no
				// request and no message.
				if (score == null || "".equals(score) || allScore == null || "".equals(allScore)) {
					dismiss();
					return;
				}
				
				// 最多9位，Integer 才能读出
				if (!score.matches("[0-9]{1,9}") || !allScore.matches("[0-9]{1,9}")) {
					toast("请输入数字");
					return;
				}
				
				// Equal values pass, so 100 of 100 is accepted, while 101 of 100 stops here and
				// leaves the window open for correction.
				if (Integer.valueOf(score) > Integer.valueOf(allScore)) {
					toast("得分超出了总分");
					return;
				}
				
				// The request runs off the UI thread; onPostExecute runs back on it, so the toasts
				// and dismiss happen there.
				new AsyncTask<Void, Void, EdmodoProtocol.JYYP_FeedSetTaskScore_S>() {
					
					@Override
					protected EdmodoProtocol.JYYP_FeedSetTaskScore_S doInBackground(Void... params) {
						
						FeedSetTaskScoreTask feedSetTaskScoreTask = new FeedSetTaskScoreTask(context);
						EdmodoProtocol.JYYP_FeedSetTaskScore_S feedSetTaskScore_S = feedSetTaskScoreTask.getFeedSetTaskScore_S("http://service.example/client/app/feed/taskscore/set", feedId, toTaskUserId, Integer.parseInt(score), Integer.parseInt(allScore));
						return feedSetTaskScore_S;
					}
					
					@Override
					protected void onPostExecute(EdmodoProtocol.JYYP_FeedSetTaskScore_S feedSetTaskScore_S) {
						super.onPostExecute(feedSetTaskScore_S);
						// A null reply is reported the same as FAIL. Result codes other than
						// SUCCESS and FAIL show no toast but still close the window.
						if (feedSetTaskScore_S != null) {
							switch (feedSetTaskScore_S.getResCode()) {
							case SUCCESS:
								Message message = Message.obtain();
								message.what = NOTIFY_SCORE;
								handler.sendMessage(message);
								// The bundle holds the entered score and total as ints under the
								// keys score and allScore.
								Bundle bundle = new Bundle();
								bundle.putInt("score", Integer.parseInt(score));
								bundle.putInt("allScore", Integer.parseInt(allScore));
								message.setData(bundle);
								toast("评分成功");
								break;

							case FAIL:
								toast("评分失败");
								break;
							}
						} else {
							toast("评分失败");
						}
						// The window closes after every reply, so after a failed save the user has
						// to open it again.
						dismiss();
					}
				}.execute();
			}
		});
		
	}
	
	/**
	 * Both fields request focus in turn, so et_allscore ends up holding the focus. The keyboard is
	 * forced open while the window is being built.
	 */
	private void initView() {
		scorePopup = LayoutInflater.from(context).inflate(R.layout.layout_scorepopup, null);
		scorepopup_layout = (LinearLayout) scorePopup.findViewById(R.id.scorepopup_layout);
		
		et_score = (EditText) scorePopup.findViewById(R.id.et_score);
		et_allscore = (EditText) scorePopup.findViewById(R.id.et_allscore);
		
		et_score.setFocusable(true);
		et_score.setFocusableInTouchMode(true);
		et_score.requestFocus();
		
		et_allscore.setFocusable(true);
		et_allscore.setFocusableInTouchMode(true);
		et_allscore.requestFocus();
		
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);   //获取输入法管理器
		imm.showSoftInput(scorepopup_layout, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		
		
		btn_score = (Button) scorePopup.findViewById(R.id.btn_score);
		
		
		//设置窗口
		setContentView(scorePopup);  //view添加到popupWindow中
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);   //设置弹出窗口的宽
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);   //设置弹出窗口的高
	    setFocusable(true);  //使其聚集
	    setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);  //设置软键盘模式
	    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //设置防止虚拟软键盘被弹出菜单遮住
	    
	    // A fully transparent background, so only the inflated layout can be seen.
	    ColorDrawable dw = new ColorDrawable(0x00000000);
	    setBackgroundDrawable(dw);
	    
	    // 点击弹出内容上方的区域时关闭窗口
	    scorePopup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of scorepopup_layout inside the root view is the boundary: with its
				// top at 300 px, lifting a finger at y 120 closes the window, and at y 350 it does
				// not. Every touch on the root is consumed.
				int height = scorePopup.findViewById(R.id.scorepopup_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						imm.hideSoftInputFromWindow(scorepopup_layout.getWindowToken(), 0);
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * Short toast shown with the context given to the constructor.
	 */
	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
