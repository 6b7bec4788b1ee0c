package com.example.zotaifinance.svprogresshud;

import android.view.Gravity;

import com.example.zotaifinance.R;

public class SVProgressHUDAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Load animation
     * @param gravity gravity for animation
     * @param visibility true for the in animation, false for the out animation
     * @return animation resource
     */
    static int getAnimationResource(int gravity, boolean visibility) {
        int animationRes = INVALID;
        // Matches gravity exactly; combined flags like TOP|CENTER_HORIZONTAL or other values fall
        // through and return INVALID (-1).
        switch (gravity) {
            case Gravity.TOP:
                animationRes = visibility?R.anim.svslide_in_top:R.anim.svslide_out_top;
                break;
            case Gravity.BOTTOM:
                animationRes = visibility?R.anim.svslide_in_bottom:R.anim.svslide_out_bottom;
                break;
            case Gravity.CENTER:
                animationRes = visibility?R.anim.svfade_in_center:R.anim.svfade_out_center;
                break;
        }
        return animationRes;
    }
}
