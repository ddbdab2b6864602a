/*
 * A two-part toggle view: it inflates a layout holding a left and a right button and keeps exactly
 * one of them marked as selected. Tapping the unselected button restyles both buttons with swapped
 * backgrounds and text colors. Two flags hold the choice, and the click listeners keep them
 * opposite. No method exposes the choice outside the view.
 */
package cc.brivelin.tech.edmodo.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivelin.jyycauthorize.R;

public class SelectBtn extends LinearLayout
{

	private View selecteBtn;
	private Button btn_left;
	private Button btn_right;
	/**
	 * Left starts selected. Each listener sets both flags together, so exactly one of the two is
	 * true at any time.
	 */
	private boolean isSelectedLeft = true;
	private boolean isSelectedRight = false;

	public SelectBtn(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated buttons directly as children of this
		// LinearLayout, so later lookups go through the returned view.
		selecteBtn = inflater.inflate(R.layout.selected_btn, this);
		btn_left = (Button) selecteBtn.findViewById(R.id.btn_left);
		btn_right = (Button) selecteBtn.findViewById(R.id.btn_right);

		btn_left.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A tap on the side that is already selected does nothing, so only a real change
				// restyles the buttons.
				if (!isSelectedLeft)
				{
					isSelectedLeft = true;
					isSelectedRight = false;
					btn_left.setBackgroundResource(R.drawable.shape_left_selected);
					btn_left.setTextColor(getResources().getColor(R.color.selected_text));
					btn_right.setBackgroundResource(R.drawable.shape_right);
					btn_right.setTextColor(getResources().getColor(R.color.unselected_text));
				}
			}
		});

		btn_right.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!isSelectedRight)
				{
					isSelectedLeft = false;
					isSelectedRight = true;
					btn_right
							.setBackgroundResource(R.drawable.shape_right_selected);
					btn_right.setTextColor(getResources().getColor(R.color.selected_text));
					btn_left.setBackgroundResource(R.drawable.shape_left);
					btn_left.setTextColor(getResources().getColor(R.color.unselected_text));
				}
			}
		});
	}

}
