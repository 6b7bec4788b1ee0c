package com.example.zotaifinance.costomView;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.zotaifinance.R;

/**
 * A small dialog with a spinner and a message ("正在加载...") shown while a request runs.
 * close() may be called more than once, or after the screen has gone.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(msg);
        setCanceledOnTouchOutside(false);
    }

    public void close() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // The window has already left with its screen.
            }
        }
    }
}
