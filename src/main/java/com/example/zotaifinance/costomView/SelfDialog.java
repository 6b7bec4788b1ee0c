/*
 * Builds a two-button confirmation dialog. The setters only store texts and listeners, and
 * onCreate applies them when the dialog is first shown. A text left null keeps the layout's
 * default. A button with no listener does nothing when tapped, and neither button closes the
 * dialog on its own, so a listener that should close it has to call dismiss.
 */
package com.example.zotaifinance.costomView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.zotaifinance.R;

/**
 * A question with a title, a message and two buttons, "yes" and "no", each with its own listener.
 * The texts may be set before the dialog is shown.
 */
public class SelfDialog extends Dialog {
    private String titleStr, messageStr, yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public SelfDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text goes
     * to the layout's title view in onCreate rather than to the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesStr = text;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noStr = text;
        noOnclickListener = listener;
    }

    /**
     * Runs on the first show; a setter called after that changes the fields but not the views
     * already filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_self);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        Button yes = (Button) findViewById(R.id.yes);
        Button no = (Button) findViewById(R.id.no);
        if (titleStr != null) {
            ((TextView) findViewById(R.id.title)).setText(titleStr);
        }
        if (messageStr != null) {
            ((TextView) findViewById(R.id.message)).setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the dialog is shown still
                // takes effect, although a text set then would not.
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
}
