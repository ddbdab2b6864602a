/*
 * Runs a five-tab switcher over the shared content container, with its own set of content children
 * that are created with no arguments. initView looks up the tab views, selects tab 0 and registers
 * the five tab containers with onClick, which turns a container id into an index for
 * setTabSelection. Each selection greys every tab through clearSelection and hides every child
 * made so far through hideFragments. It then colors the chosen tab and either adds its child to
 * R.id.content or shows the existing one, all in one committed transaction. Children are kept in
 * fields once created, so their state survives switching between tabs.
 */
package com.brivelin.jyyclient.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.base.BaseFragment;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Tab containers whose ids onClick matches to pick a tab index.
	 */
	private View home_layout;
	private View text_layout;
	private View homework_layout;
	private View vote_layout;
	private View notice_layout;

	/**
	 * Per-tab icon and label that clearSelection greys and setTabSelection colors blue for the
	 * chosen tab.
	 */
	private ImageView home_image;
	private ImageView text_image;
	private ImageView homework_image;
	private ImageView vote_iamge;
	private ImageView notice_image;
	private TextView home_text;
	private TextView text_text;
	private TextView homework_text;
	private TextView vote_text;
	private TextView notice_text;

	/**
	 * Reassigned from getFragmentManager() each time a tab is selected.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Children for tabs 0 to 4, each null until its tab is first chosen and then reused by
	 * hideFragments and the show branches.
	 */
	private ContentHomeFragment contentHomeFragment;
	private ContentTextFragment contentTextFragment;
	private ContentHomeWorkFragment contentHomeWorkFragment;
	private ContentVoteFragment contentVoteFragment;
	private ContentNoticeFragment contentNoticeFragment;
	
	@Override
	protected View initView(LayoutInflater inflater) {
		// The layout is inflated without a parent view, so its root layout parameters are not
		// applied here.
		View view = inflater.inflate(R.layout.frag_home, null);
		home_layout = view.findViewById(R.id.home_layout);
		text_layout = view.findViewById(R.id.text_layout);
		homework_layout = view.findViewById(R.id.homework_layout);
		vote_layout = view.findViewById(R.id.vote_layout);
		notice_layout = view.findViewById(R.id.notice_layout);

		home_image = (ImageView) view.findViewById(R.id.home_image);
		text_image = (ImageView) view.findViewById(R.id.text_image);
		homework_image = (ImageView) view.findViewById(R.id.homework_image);
		vote_iamge = (ImageView) view.findViewById(R.id.vote_image);
		notice_image = (ImageView) view.findViewById(R.id.notice_image);
		home_text = (TextView) view.findViewById(R.id.home_text);
		text_text = (TextView) view.findViewById(R.id.text_text);
		homework_text = (TextView) view.findViewById(R.id.homework_text);
		vote_text = (TextView) view.findViewById(R.id.vote_text);
		notice_text = (TextView) view.findViewById(R.id.notice_text);
		
		// 初始化时选中第0个tab  
		setTabSelection(0);  
		
		// Listeners are registered after the first selection, so tab 0 is already set up when the
		// view is returned.
		home_layout.setOnClickListener(this);
		text_layout.setOnClickListener(this);
		homework_layout.setOnClickListener(this);
		vote_layout.setOnClickListener(this);
		notice_layout.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void processClick(View v) {

	}

	/**
	 * Each tab container id maps to a fixed index, so tapping notice_layout, for example, runs
	 * setTabSelection(4).
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.home_layout:
			setTabSelection(0);  
			break;
		case R.id.text_layout:
			setTabSelection(1);  
			break;
		case R.id.homework_layout:
			setTabSelection(2);  
			break;
		case R.id.vote_layout:
			setTabSelection(3);  
			break;
		case R.id.notice_layout:
			setTabSelection(4);  
			break;
		// Unlike the tab cases, this case changes no tab selection and leaves the content children
		// as they are.
		case R.id.ivTitleBtnLeft:
			sm.toggle();  
			break;
		}
	}
	
	/** 
     * 根据传入的index参数来设置选中的tab页。 
     *  
     * @param index 
     *            每个tab页对应的下标。0表示主页，1表示文本，2表示作业，3表示投票，4表示通知。 
     */ 
    private void setTabSelection(int index) {  
        // 每次选中之前先清楚掉上次的选中状态  
        clearSelection();  
        // 开启一个Fragment事务  
        fragmentManager = getFragmentManager();
        // The hides, the transition and the add or show all go into this single transaction, so
        // they take effect together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        // 这里使用的是Fragment的show及hide方法，避免每次选中都要重新创建Fragment 
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);  
        // Runs before the chosen child is added or shown, so only the new tab's child ends up
        // visible; reselecting the current tab hides it and then shows it again.
        hideFragments(transaction);  
        // Trace for index 2 the first time: every tab is greyed, existing children are hidden, the
        // homework icon and label turn blue, and a new homework child is added to R.id.content.
        // Index 2 later shows that same child. Any other index outside 0 to 4 leaves all tabs grey
        // and all children hidden.
        switch (index) {  
        case 0:  
            // 当点击了主页tab时，改变控件的图片和文字颜色  
            home_image.setImageResource(R.drawable.home_pic);  
            home_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (contentHomeFragment == null) {  
                // 如果ContentHomeFragment为空，则创建一个并添加到界面上  
            	contentHomeFragment = new ContentHomeFragment(); 
                
                // Children are created without arguments, so nothing from this fragment reaches
                // them at creation.
                transaction.add(R.id.content, contentHomeFragment);  
            } else {  
                // 如果ContentHomeFragment不为空，则直接将它显示出来  
            	
                transaction.show(contentHomeFragment);  
            }  
            break;  
        case 1:  
            // 当点击了文本tab时，改变控件的图片和文字颜色  
            text_image.setImageResource(R.drawable.text_pic);  
            text_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (contentTextFragment == null) {  
                // 如果ContentTextFragment为空，则创建一个并添加到界面上  
            	contentTextFragment = new ContentTextFragment();
                
                transaction.add(R.id.content, contentTextFragment);  
            } else {  
                // 如果ContentTextFragment不为空，则直接将它显示出来  
                
                transaction.show(contentTextFragment);  
            }  
            break;  
        case 2:  
            // 当点击了作业tab时，改变控件的图片和文字颜色  
            homework_image.setImageResource(R.drawable.task_pic);  
            homework_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (contentHomeWorkFragment == null) {  
                // 如果ContentHomeWorkFragment为空，则创建一个并添加到界面上  
            	contentHomeWorkFragment = new ContentHomeWorkFragment(); 
                
                transaction.add(R.id.content, contentHomeWorkFragment);  
            } else {  
                // 如果ContentHomeWorkFragment不为空，则直接将它显示出来  
                
            	transaction.show(contentHomeWorkFragment);  
            }  
            break;  
        case 3:  
            // 当点击了投票tab时，改变控件的图片和文字颜色  
        	vote_iamge.setImageResource(R.drawable.vote_pic);  
        	vote_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (contentVoteFragment == null) {  
                // 如果ContentVoteFragment为空，则创建一个并添加到界面上  
            	contentVoteFragment = new ContentVoteFragment(); 
                
                transaction.add(R.id.content, contentVoteFragment);  
            } else {  
                // 如果ContentVoteFragment不为空，则直接将它显示出来  
                
                transaction.show(contentVoteFragment);  
            }  
            break;  
        case 4:  
            // 当点击了通知tab时，改变控件的图片和文字颜色  
            notice_image.setImageResource(R.drawable.notice_pic);  
            notice_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (contentNoticeFragment == null) {  
                // 如果ContentNoticeFragment为空，则创建一个并添加到界面上  
            	contentNoticeFragment = new ContentNoticeFragment(); 
                
                transaction.add(R.id.content, contentNoticeFragment);  
            } else {  
                // 如果ContentNoticeFragment不为空，则直接将它显示出来  
                
                transaction.show(contentNoticeFragment);  
            }  
            break;  
        }  
        // commit only schedules the transaction; the content switch happens after this method
        // returns.
        transaction.commit(); 
    }
    
    /** 
     * 清除掉所有的选中状态。 
     */ 
    private void clearSelection() {  
    	// Greys every tab whatever was selected before, so the code never tracks the previous
    	// index.
    	home_image.setImageResource(R.drawable.home_pic_unselected);  
        home_text.setTextColor(getResources().getColor(R.color.text_unselected));  
        text_image.setImageResource(R.drawable.text_pic_unselected);  
        text_text.setTextColor(getResources().getColor(R.color.text_unselected));  
        homework_image.setImageResource(R.drawable.task_pic_unselected);  
        homework_text.setTextColor(getResources().getColor(R.color.text_unselected));  
        vote_iamge.setImageResource(R.drawable.vote_pic_unselected);  
        vote_text.setTextColor(getResources().getColor(R.color.text_unselected));  
        notice_image.setImageResource(R.drawable.notice_pic_unselected);  
        notice_text.setTextColor(getResources().getColor(R.color.text_unselected));  
    }
    
    /** 
     * 将所有的Fragment都置为隐藏状态。 
     *  
     * @param transaction 
     *            用于对Fragment执行操作的事务 
     */ 
    private void hideFragments(FragmentTransaction transaction) {  
        // The null checks skip tabs whose child has not been created yet.
        if (contentHomeFragment != null) {  
            transaction.hide(contentHomeFragment);  
        }  
        if (contentTextFragment != null) {  
            transaction.hide(contentTextFragment);  
        }  
        if (contentHomeWorkFragment != null) {  
            transaction.hide(contentHomeWorkFragment);  
        }  
        if (contentVoteFragment != null) {  
            transaction.hide(contentVoteFragment);  
        }  
        if (contentNoticeFragment != null) {  
            transaction.hide(contentNoticeFragment);  
        }  
    }
}
