/*
 * Fills ConfigPageActivity's hooks so it shows its own layout, the title 注册协议 and the address
 * getClause gives.
 */
package com.example.zotaifinance.activity;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.SysconfigData;

/**
 * 注册协议: the server's clause page.
 */
public class AgreementActivity extends ConfigPageActivity {

    @Override
    protected int layout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected String title() {
        return "注册协议";
    }

    @Override
    protected String url(SysconfigData.DataBean config) {
        return config.getClause();
    }
}
