/*
 * Tool tip bubble with a title, a description and a positioned arrow. It inflates its own layout
 * and styles both texts. A tap anywhere on the view goes to the ToolTipClickListener. bind copies
 * the texts from the ToolTipModel, picks the arrow image by orientation, and then posts a task
 * that sets the arrow's top and left margins from the four-element dimensions array and the
 * arrow's measured size. The arrow view must be a RelativeLayout, because the posted task casts it
 * to one.
 */
package com.meldelix.wfframework.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ToolTipImages;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

public class ToolTipView extends RelativeLayout {

    private TextView titleView;
    private TextView descriptionView;
    ToolTipModel dataSource;
    ToolTipClickListener listener;
    View arrowView;
    
    public ToolTipView(Context context) {
        super(context);
        init();
    }

    public ToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.tool_tip_view, this);
        this.arrowView = (View) this.findViewById(ViewIds.tool_tip_arrow);
        this.titleView = (TextView) this.findViewById(ViewIds.tool_tip_title);
        this.descriptionView = (TextView) this.findViewById(ViewIds.tool_tip_description);
        
        // The whole view is the click target, so tapping either text or the arrow dismisses the
        // tool tip through the listener.
        this.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        
        UiHelper.applyStyle(this.titleView, TextStyle.DefaultBold);
        UiHelper.applyStyle(this.descriptionView, TextStyle.DefaultRegular);
    }
    
    /**
     * dataSource is dereferenced immediately, so it must be non-null; its getters are read once
     * here, and orientation is read again inside the posted task.
     */
    public final void bind(ToolTipModel dataSource) {
        this.dataSource = dataSource;
        titleView.setText(this.dataSource.getTitle());
        descriptionView.setText(this.dataSource.getDescription());
        // 1 = upper left, 2 = upper right, 3 = lower left, anything else = lower right
        switch (dataSource.getOrientation()) {
            case 1:
                UiHelper.setBackgroundFromResource(this.getContext(), this.arrowView, ToolTipImages.ToolTipArrowUpperLeft);
                break;
            case 2:
                UiHelper.setBackgroundFromResource(this.getContext(), this.arrowView, ToolTipImages.ToolTipArrowUpperRight);
                break;
            case 3:
                UiHelper.setBackgroundFromResource(this.getContext(), this.arrowView, ToolTipImages.ToolTipArrowLowerLeft);
                break;
            default:
                UiHelper.setBackgroundFromResource(this.getContext(), this.arrowView, ToolTipImages.ToolTipArrowLowerRight);
                break;
        }
        if (this.dataSource == null) {
            return;
        }
        final int[] dimensions = this.dataSource.getDimensions();
        if (dimensions != null) {
            // The margin work is posted, so it runs later on the UI thread, after layout, when the
            // arrow's getHeight and getWidth return measured sizes.
            this.post(new Runnable() {
                @Override
                public final void run() {
                    // This converts 0 dp, so topPx is always 0 and only the array values and the
                    // arrow size move the arrow.
                    int topPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 0, ToolTipView.this.getResources().getDisplayMetrics());
                    final int orientation = ToolTipView.this.dataSource.getOrientation();
                    // Orientations 3 and 4 place the arrow so it ends at dimensions[1]. For
                    // example, with dimensions[1] = 500 and an arrow 40 px high, the top margin is
                    // 460. Every other orientation uses dimensions[3] directly as the top margin.
                    switch (orientation) {
                        case 3:
                        case 4:
                            RelativeLayout arrowView = (RelativeLayout) ToolTipView.this.arrowView; 
                            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                            arrowParams.setMargins(arrowParams.leftMargin, 
                                    dimensions[1] - arrowView.getHeight() - topPx,
                                    arrowParams.rightMargin, arrowParams.bottomMargin);                
                            arrowView.setLayoutParams(arrowParams);
                            break;
                        default:
                            arrowView = (RelativeLayout) ToolTipView.this.arrowView; 
                            arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                            arrowParams.setMargins(arrowParams.leftMargin, 
                                    topPx + dimensions[3],
                                    arrowParams.rightMargin, arrowParams.bottomMargin);                
                            arrowView.setLayoutParams(arrowParams);
                            break;
                    }
                    // 63 dp is converted with the display density; at a density of 2.0 it becomes
                    // 126 px.
                    final int HORIZONTAL_OFFSET = 63; 
                    int sidePaddingPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_OFFSET, ToolTipView.this.getResources().getDisplayMetrics());
                    // Orientations 2 and 4 set the left margin to padding + dimensions[0] - arrow
                    // width; with 126 px padding, dimensions[0] = 100 and a 30 px arrow, that
                    // gives 196. Other orientations use dimensions[2] - padding, so dimensions[2]
                    // = 300 gives 174. Only the left margin changes; the other margins keep their
                    // values.
                    switch (orientation) {
                        case 4:
                        case 2:
                            RelativeLayout arrowView = (RelativeLayout) ToolTipView.this.arrowView; 
                            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                            arrowParams.setMargins(
                                    sidePaddingPx + (dimensions[0] - arrowView.getWidth()),
                                    arrowParams.topMargin,
                                    arrowParams.rightMargin, arrowParams.bottomMargin);                
                            arrowView.setLayoutParams(arrowParams);
                            break;
                        default:
                            arrowView = (RelativeLayout) ToolTipView.this.arrowView; 
                            arrowParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                            arrowParams.setMargins(
                                    dimensions[2] - sidePaddingPx,
                                    arrowParams.topMargin,
                                    arrowParams.rightMargin, arrowParams.bottomMargin);                
                            arrowView.setLayoutParams(arrowParams);
                            break;
                    }
                }
            });
        }
    }
    
    public final void setListener(final ToolTipClickListener listener) {
        this.listener = listener;
    }
}
