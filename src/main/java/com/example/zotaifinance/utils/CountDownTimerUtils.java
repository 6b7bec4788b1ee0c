package com.example.zotaifinance.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The "get code" button's countdown: while it runs the button shows the seconds left and cannot be
 * pressed; at the end it reads "重新获取验证码" and can be pressed again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
    }
}
