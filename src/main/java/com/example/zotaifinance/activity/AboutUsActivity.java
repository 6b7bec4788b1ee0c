/*
 * Fills ConfigPageActivity's hooks so it shows its own layout, the title 关于我们 and the address
 * getAboutMobile gives.
 */
package com.example.zotaifinance.activity;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.SysconfigData;

/**
 * 关于我们: the server's about page.
 */
public class AboutUsActivity extends ConfigPageActivity {

    @Override
    protected int layout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected String title() {
        return "关于我们";
    }

    @Override
    protected String url(SysconfigData.DataBean config) {
        return config.getAboutMobile();
    }
}
