/*
 * Stand-in for zhy autolayout's AutoLinearLayout (not served on Maven Central). The library scales
 * sizes given in px from a design screen to the device; the layouts here give sizes in dp, so this
 * is a plain LinearLayout.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
