/*
 * Two-tab header that inflates its layout into itself, keeps both tab labels, and styles each
 * tab's selected-state view from ResourceValues with a shared fallback colour. A tab is selected
 * by showing its selected-state view and hiding the other's, and construction ends with the left
 * tab selected. Both labels always receive the same text and typeface.
 */
package com.meldelix.wfframework.ui.general;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.ColorIds;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.ViewIds;

public class SectionHeader extends RelativeLayout {
	private TextView leftTabLabel;
	private TextView rightTabLabel;

    public SectionHeader (Context context) {
        super(context);

        initViews(context);
    }

    public SectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.section_header, this);

        leftTabLabel = (TextView)findViewById(ViewIds.left_tab_label);
        rightTabLabel = (TextView)findViewById(ViewIds.right_tab_label);

        // Lets this header take its drawable state from its parent.
        setDuplicateParentStateEnabled(true);

        UiHelper.setBackgroundFromResource(getContext(), this, ViewIds.left_tab_selected, MenuCellImages.SectionHeaderTabBackgroundLeft, ColorIds.section_tab_background);
		UiHelper.setBackgroundFromResource(getContext(), this, ViewIds.right_tab_selected, MenuCellImages.SectionHeaderTabBackgroundRight, ColorIds.section_tab_background);
		// Runs after the backgrounds are set, leaving the left selected view visible and the right
		// one hidden.
		setSelectedTab(TabPosition.LeftTab);
    }

	/**
	 * Method used to apply a typeface to the labels used for the tabs.
	 * @param typeface reference to the typeface instance.
	 */
	public final void applyTypeface(final Typeface typeface) {
		// These use the cached fields without null checks, so both label ids must exist in the
		// layout.
		this.leftTabLabel.setTypeface(typeface);
		this.rightTabLabel.setTypeface(typeface);
	}

	/*
===========================================================================
Utility Methods.
===========================================================================
*/

	public final void setSelectedTab(final TabPosition tabPosition) {
		// NoTabs makes both flags false and hides both selected views; each lookup is
		// null-checked, so a layout missing one of them is tolerated.
		final boolean rightSelected = tabPosition == TabPosition.RightTab;

		final View rightSelectedView = findViewById(ViewIds.right_tab_selected);
		if(rightSelectedView != null) {
			rightSelectedView.setVisibility(rightSelected ? View.VISIBLE : View.GONE);
		}

		final boolean leftSelected = (tabPosition == TabPosition.LeftTab);

		final View leftSelectedView = findViewById(ViewIds.left_tab_selected);
		if(leftSelectedView != null) {
			leftSelectedView.setVisibility(leftSelected ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Looks both labels up again instead of using the cached fields and writes the same text to
	 * each, so setTabTitles("Games") shows Games on both tabs.
	 */
	public final void setTabTitles(final CharSequence text) {
		final View labelLeftSelected = findViewById(ViewIds.left_tab_label);
		if(labelLeftSelected != null) {
			final TextView textView = (TextView)labelLeftSelected;
			textView.setText(text);
		}

		final View labelRightSelected = findViewById(ViewIds.right_tab_label);
		if(labelRightSelected != null) {
			final TextView textView = (TextView)labelRightSelected;
			textView.setText(text);
		}
	}

}
