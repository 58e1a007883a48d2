/*
 * A RelativeLayout subclass with no behaviour of its own; its two constructors pass the context,
 * and the XML attributes when given, to the parent.
 */
package com.meldelix.wfframework.appmodel.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TutorialDialogContentLayout extends RelativeLayout {

    public TutorialDialogContentLayout(Context context) {
        super(context);
    }

    public TutorialDialogContentLayout(Context context, AttributeSet set) {
        super(context, set);
    }

}
