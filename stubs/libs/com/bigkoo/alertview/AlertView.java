/*
 * Stand-in for bigkoo AlertView (com.bigkoo.alertview, not served on Maven Central), own code: an
 * action sheet, a dialog at the bottom of the screen with a title, a message, one button per
 * destructive and other text, and a cancel button below them. A tap closes it and tells the
 * listener the button's position (destructive first, then the others), or -1 for cancel.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet
    }

    private final Dialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        for (String text : new String[]{title, msg}) {
            if (text != null) {
                TextView label = new TextView(context);
                label.setText(text);
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, 24, 0, 24);
                sheet.addView(label);
            }
        }
        final AlertView self = this;
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        for (int i = 0; i <= items.size(); i++) {
            final int position = i < items.size() ? i : -1;
            if (position == -1 && cancel == null) {
                break;
            }
            Button button = new Button(context);
            button.setText(position == -1 ? cancel : items.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(self, position);
                    }
                }
            });
            sheet.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(sheet);
        if (style == Style.ActionSheet && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }
}
