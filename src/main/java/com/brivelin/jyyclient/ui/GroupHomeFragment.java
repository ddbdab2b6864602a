/*
 * Shows a five-tab bar in which each tab switches the shared content container to a child fragment
 * that is created the first time its tab is chosen, passing that child the group id, name and
 * class type this fragment got in its arguments. initView reads the arguments, looks up the tab
 * views, selects tab 0 and then wires the tab containers to onClick, which maps each container id
 * to an index for setTabSelection. setTabSelection greys every tab with clearSelection and hides
 * each existing child through hideFragments. It then highlights the chosen tab and adds or shows
 * its child, all in one committed transaction. The five child fields are never reset, so each
 * child is made once per instance of this fragment and afterwards only shown or hidden.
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

public class GroupHomeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Clickable container of each tab; onClick tells the tabs apart only by these views' ids.
	 */
	private View home_layout;
	private View text_layout;
	private View homework_layout;
	private View vote_layout;
	private View notice_layout;

	/**
	 * Icon and label of each tab; clearSelection sets all ten to the unselected drawables and
	 * color, and setTabSelection then recolors only the chosen pair.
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
	 * Fetched again from getFragmentManager() on every setTabSelection call rather than cached
	 * once.
	 */
	private FragmentManager fragmentManager;
	/**
	 * One child per tab index 0 to 4; each stays null until its tab is first selected and is then
	 * kept, so hideFragments and the show branches reuse the same instance.
	 */
	private GroupContentHomeFragment groupContentHomeFragment;
	private GroupContentTextFragment groupContentTextFragment;
	private GroupContentHomeWorkFragment groupContentHomeWorkFragment;
	private GroupContentVoteFragment groupContentVoteFragment;
	private GroupContentNoticeFragment groupContentNoticeFragment;
	
	/**
	 * Copied from this fragment's arguments in initView and forwarded unchanged to each child when
	 * it is created.
	 */
	private long groupId;
	private String groupName;
	private String classType;
	
	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated with no parent, so the root view's layout parameters from XML are not applied
		// at this point.
		View view = inflater.inflate(R.layout.frag_home, null);
		// Arguments must be set before this runs; a missing groupId key reads as 0 and a missing
		// string as null, and those values pass straight on to the children.
		groupId = getArguments().getLong("groupId");
		groupName = getArguments().getString("groupName");
		classType = getArguments().getString("classType");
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
		
		// All five tab containers share this fragment as their listener, and onClick separates
		// them by view id.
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
	 * Maps each tab container id to its index; for example, tapping vote_layout calls
	 * setTabSelection(3). An id not listed changes nothing after the superclass call.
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
        // One transaction carries the transition, the hides and the add or show, so the switch is
        // applied as a unit at commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        // 这里使用的是Fragment的show及hide方法，避免每次选中都要重新创建Fragment 
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);  
        // Hiding comes before the add or show below; the chosen child is hidden and then shown
        // again in the same transaction, so reselecting the current tab leaves it visible.
        hideFragments(transaction);  
        // A new bundle is built on every call but is handed to a child only when it is created; a
        // child that already exists keeps the bundle it was first given.
        Bundle data = new Bundle();
        data.putLong("groupId", groupId);
        data.putString("groupName", groupName);
        data.putString("classType", classType);
        
        // Trace for index 3 on first selection: all tabs are greyed, existing children are hidden,
        // the vote icon and label turn blue, and a new vote child carrying the bundle is added to
        // R.id.content. A later index 3 takes the show branch instead. An index outside 0 to 4
        // matches no case, leaving every tab greyed and every child hidden.
        switch (index) {  
        case 0:  
            // 当点击了主页tab时，改变控件的图片和文字颜色  
            home_image.setImageResource(R.drawable.home_pic);  
            home_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (groupContentHomeFragment == null) {  
                // 如果GroupContentHomeFragment为空，则创建一个并添加到界面上  
            	groupContentHomeFragment = new GroupContentHomeFragment(); 
            	// setArguments is only allowed before a fragment becomes active, which is why the
            	// bundle is attached only here, on creation, and never on the show branch.
            	groupContentHomeFragment.setArguments(data);
                transaction.add(R.id.content, groupContentHomeFragment);  
            } else {  
                // 如果GroupContentHomeFragment不为空，则直接将它显示出来  
            	
                transaction.show(groupContentHomeFragment);  
            }  
            break;  
        case 1:  
            // 当点击了文本tab时，改变控件的图片和文字颜色  
            text_image.setImageResource(R.drawable.text_pic);  
            text_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (groupContentTextFragment == null) {  
                // 如果GroupContentTextFragment为空，则创建一个并添加到界面上  
            	groupContentTextFragment = new GroupContentTextFragment();
            	groupContentTextFragment.setArguments(data);
            	
                transaction.add(R.id.content, groupContentTextFragment);  
            } else {  
                // 如果GroupContentTextFragment不为空，则直接将它显示出来  
                
                transaction.show(groupContentTextFragment);  
            }  
            break;  
        case 2:  
            // 当点击了作业tab时，改变控件的图片和文字颜色  
            homework_image.setImageResource(R.drawable.task_pic);  
            homework_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (groupContentHomeWorkFragment == null) {  
                // 如果GroupContentHomeWorkFragment为空，则创建一个并添加到界面上  
            	groupContentHomeWorkFragment = new GroupContentHomeWorkFragment(); 
            	groupContentHomeWorkFragment.setArguments(data);
            	
                transaction.add(R.id.content, groupContentHomeWorkFragment);  
            } else {  
                // 如果GroupContentHomeWorkFragment不为空，则直接将它显示出来  
                
            	transaction.show(groupContentHomeWorkFragment);  
            }  
            break;  
        case 3:  
            // 当点击了投票tab时，改变控件的图片和文字颜色  
        	vote_iamge.setImageResource(R.drawable.vote_pic);  
        	vote_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (groupContentVoteFragment == null) {  
                // 如果GroupContentVoteFragment为空，则创建一个并添加到界面上  
            	groupContentVoteFragment = new GroupContentVoteFragment(); 
            	groupContentVoteFragment.setArguments(data);
            	
                transaction.add(R.id.content, groupContentVoteFragment);  
            } else {  
                // 如果GroupContentVoteFragment不为空，则直接将它显示出来  
                
                transaction.show(groupContentVoteFragment);  
            }  
            break;  
        case 4:  
            // 当点击了通知tab时，改变控件的图片和文字颜色  
            notice_image.setImageResource(R.drawable.notice_pic);  
            notice_text.setTextColor(getResources().getColor(R.color.text_color_blue));  
            if (groupContentNoticeFragment == null) {  
                // 如果GroupContentNoticeFragment为空，则创建一个并添加到界面上  
            	groupContentNoticeFragment = new GroupContentNoticeFragment(); 
            	groupContentNoticeFragment.setArguments(data);
            	
                transaction.add(R.id.content, groupContentNoticeFragment);  
            } else {  
                // 如果GroupContentNoticeFragment不为空，则直接将它显示出来  
                
                transaction.show(groupContentNoticeFragment);  
            }  
            break;  
        }  
        // commit schedules the transaction instead of running it at once, so the container changes
        // after the current call returns.
        transaction.commit(); 
    }
    
    /** 
     * 清除掉所有的选中状态。 
     */ 
    private void clearSelection() {  
    	// All five tabs are reset, not only the one selected before, so no record of the previous
    	// index is needed.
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
        // Each null check skips a tab whose child has not been created yet.
        if (groupContentHomeFragment != null) {  
            transaction.hide(groupContentHomeFragment);  
        }  
        if (groupContentTextFragment != null) {  
            transaction.hide(groupContentTextFragment);  
        }  
        if (groupContentHomeWorkFragment != null) {  
            transaction.hide(groupContentHomeWorkFragment);  
        }  
        if (groupContentVoteFragment != null) {  
            transaction.hide(groupContentVoteFragment);  
        }  
        if (groupContentNoticeFragment != null) {  
            transaction.hide(groupContentNoticeFragment);  
        }  
    }
}
