/*
 * Builds a two-button dialog from its own layout. The setters only store text and listener, and
 * onCreate applies them when the dialog is first shown. Neither button closes the dialog by
 * itself, so any closing has to happen in the listeners.
 */
package com.example.zotaifinance.costomView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.zotaifinance.R;

/**
 * The "submitted" dialog of an application, with a confirm and a cancel button. The button texts
 * and listeners are stored by their setters and applied when the dialog is first shown.
 */
public class SuccessDialog extends Dialog {

    /**
     * Bound only in onCreate and null before the first show, which is why the setters store
     * strings instead of writing to these views.
     */
    private TextView yes;
    private TextView no;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public SuccessDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        // A null text keeps the layout's default label.
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is fetched at tap time, so one set after the dialog is shown still
                // works.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        // A null str keeps any earlier text, while the listener is replaced even when the new one
        // is null.
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
