/*
 * Lets the user switch their stored gender between "M" and "F" and saves it both locally and on
 * the server. onCreate reads the current value from the first UserInfo record, sets up the title
 * bar by hand and shows the choice through selectGender. Tapping a row only changes isMan and the
 * checkmarks. Saving needs a network connection: the new value is written to the local database
 * first, then MyAsyncTask calls UserInfoSetTask, which closes the screen on success or writes the
 * old value back on failure.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.NetWorkUtil;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.UserInfoSetTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：编辑性别页面
 */
public class SettingGenderActivity extends Activity implements View.OnClickListener {

    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView tvTitleBtnLeft;
    private TextView tvTitleBtnRight;
    private TextView tvTitleText;
    private RelativeLayout rl_man;
    private RelativeLayout rl_female;
    private ImageView iv_gender_man;
    private ImageView iv_gender_female;

    /**
     * Value read at start; it is written back to the database if the server reports FAIL.
     */
    private String old_gender;
    private boolean isMan;  //保存选择的性别:true:man   false:female

    private UserInfoDaoImpl<UserInfo> dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gender);
        //获取原来的性别
        dao = new UserInfoDaoImpl<UserInfo>(this);
        UserInfo userInfo = dao.findFirst();
        // Expects a stored user record; only the exact string "M" counts as male later.
        old_gender = userInfo.getGender();
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
        tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        rl_man = (RelativeLayout) findViewById(R.id.rl_man);
        rl_female = (RelativeLayout) findViewById(R.id.rl_female);
        iv_gender_man = (ImageView) findViewById(R.id.iv_gender_man);
        iv_gender_female = (ImageView) findViewById(R.id.iv_gender_female);
        //initTitleView

        ivTitleBtnLeft.setVisibility(View.GONE);
        // Image title buttons are hidden and text buttons shown instead, giving Cancel on the left
        // and Save on the right.
        ivTitleBtnRight.setVisibility(View.GONE);
        tvTitleBtnLeft.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setVisibility(View.VISIBLE);
        tvTitleBtnLeft.setText("取消");
        tvTitleBtnRight.setText("保存");
        tvTitleText.setText("编辑性别");
        tvTitleBtnLeft.setOnClickListener(this);
        tvTitleBtnRight.setOnClickListener(this);
        // Both touch listeners only tint the text while it is pressed; returning false lets the
        // click reach onClick.
        tvTitleBtnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvTitleBtnLeft.setTextColor(getResources().getColor(R.color.text_color_blue));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvTitleBtnLeft.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
        tvTitleBtnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvTitleBtnRight.setTextColor(getResources().getColor(R.color.text_color_blue));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvTitleBtnRight.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
        rl_man.setOnClickListener(this);
        rl_female.setOnClickListener(this);
        //设置性别
        isMan = "M".equals(old_gender);
        selectGender(isMan);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_man:
                isMan = true;
                selectGender(isMan);
                break;
            case R.id.rl_female:
                isMan = false;
                selectGender(isMan);
                break;
            case R.id.tvTitleBtnLeft:
                finish();
                break;
            case R.id.tvTitleBtnRight:
                //设置性别
                if (NetWorkUtil.isNetWork(SettingGenderActivity.this)) {
                    //修改本地数据库
                    if(isMan){
                        dao.updateGender("M");
                    }else{
                        dao.updateGender("F");
                    }
                    MyAsyncTask asyncTask = new MyAsyncTask();
                    asyncTask.execute();
                } else {
                    Toast.makeText(SettingGenderActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * 选择性别的一个方法
     *
     * @param isMan
     */
    public void selectGender(boolean isMan) {
        // Only swaps the two checkmark images; it does not change isMan or the stored value.
        if (isMan) {
            iv_gender_man.setImageResource(R.drawable.gender_selected);
            iv_gender_female.setImageResource(R.drawable.gender_unselected);
        } else {
            iv_gender_man.setImageResource(R.drawable.gender_unselected);
            iv_gender_female.setImageResource(R.drawable.gender_selected);
        }
    }

    /**
     * Sends the profile update off the UI thread. SUCCESS closes the screen, FAIL restores
     * old_gender locally and shows a toast, and any other result code leaves the screen open with
     * the new value stored.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S> {

        @Override
        protected EdmodoProtocol.JYYP_UserInfoSet_S doInBackground(Void... params) {
            UserInfoSetTask task = new UserInfoSetTask(SettingGenderActivity.this);
            //修改个人信息的接口
            String url = "http://service.example/client/user/information/set";
            EdmodoProtocol.JYYP_UserInfoSet_S jyyp_userInfoSet_s = task.getUserInfoSet_S(url);
            return jyyp_userInfoSet_s;
        }

        @Override
        protected void onPostExecute(EdmodoProtocol.JYYP_UserInfoSet_S jyyp_userInfoSet_s) {
            super.onPostExecute(jyyp_userInfoSet_s);
            switch (jyyp_userInfoSet_s.getResCode()) {
                case SUCCESS:
                    //销毁此界面
                    finish();
                    break;
                case FAIL:
                    dao.updateGender(old_gender);
                    Toast.makeText(SettingGenderActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired between onResume and onPause so the analytics
        // service can time this screen.
        MobclickAgent.onPageStart("SettingGenderActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingGenderActivity");
        MobclickAgent.onPause(this);
    }
}
