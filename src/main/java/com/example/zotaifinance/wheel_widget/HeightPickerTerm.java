/*
 * Vertical layout with one non-cyclic wheel of term values between limits read from
 * SharedPreferences. The list is built once in init, and the wheel's change callback maps the
 * selected index back to its string for the optional OnChangeListener.
 */
package com.example.zotaifinance.wheel_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.zotaifinance.utils.SharePrefUtil;

import java.util.ArrayList;

/**
 * 时间滚轮组件
 *
 */
public class HeightPickerTerm extends LinearLayout {
	private ArrayList<String> mList_Height;
	private int mAge;
	private OnChangeListener onChangeListener;
	int sun=1;
	public HeightPickerTerm(Context context) {
		super(context);
		init(context);
	}

	public HeightPickerTerm(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Stored text that is not a decimal integer makes parseInt throw, so construction fails.
		int timeMin = Integer.parseInt(String.valueOf(SharePrefUtil.get(context, "timeMin","")));
		int timeMax = Integer.parseInt(String.valueOf(SharePrefUtil.get(context, "timeMax","")));

		mList_Height = new ArrayList<String>();
		// timeMin is always the first entry, even when it is not a multiple of 3, and if timeMax
		// is below timeMin it is the only entry.
		mList_Height.add(timeMin+"");
		//最大值不超过6时逐一列出，否则只列出3的倍数
		for (int j = timeMin+1; j <=timeMax ; j++) {
			// Example: 1–6 lists 1,2,3,4,5,6; 2–12 lists 2,3,6,9,12, because above 6 only
			// multiples of 3 follow the first entry.
			if(timeMax<=6&&j%1==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));
			}
			else if(timeMax>6&&j%3==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));
			}

		}


		//初始化滚轮控件，并装载数据
		/** 时间 */
		WheelView mWheelView = new WheelView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mWheelView.setLayoutParams(param);
		mWheelView.setAdapter(new StringWheelAdapter(mList_Height, mList_Height.size()));
		mWheelView.setVisibleItems(3);
		mWheelView.setCyclic(false);
		mWheelView.addChangingListener(onHeightChangedListener	);
		addView(mWheelView);
	}
	
	//供 Activity 扩展 OnChangeListener 借口
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	//切换时回调函数
	private void change(String value){
		if(onChangeListener!=null){
			onChangeListener.onChange(value);
		}
	}
	//滚轮切换时间的监听
	private OnWheelChangedListener onHeightChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			change(mList_Height.get(newValue));
		}
	};
	
	//对外接口
	public interface OnChangeListener {
		public void onChange(String value);
	}
}
