/*
 * Vertical layout holding a single non-cyclic wheel of amount values, built from limits read from
 * SharedPreferences at construction. init builds the string list once and hands it to a
 * StringWheelAdapter. The wheel's change callback looks the selected index up in that same list
 * and forwards the string to an optional OnChangeListener.
 */
package com.example.zotaifinance.wheel_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.zotaifinance.utils.SharePrefUtil;

import java.util.ArrayList;

/**
 * 额度  滚轮选择器
 * 
 *
 */
public class HeightPicker extends LinearLayout {
	private ArrayList<String> mList_Height;
	private int mAge;
	private OnChangeListener onChangeListener;
	int sun = 0;
	public HeightPicker(Context context) {
		super(context);
		init(context);
	}

	public HeightPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		//从 SharedPreferences 读取最小值，最大值
		int intlimitMin = Integer.parseInt(String.valueOf(SharePrefUtil.get(context, "intlimitMin","")));
		int intlimitMax = Integer.parseInt(String.valueOf(SharePrefUtil.get(context, "intlimitMax","")));

		mList_Height = new ArrayList<String>();
		for (int j = intlimitMin; j <= intlimitMax; j++) {
			// The step follows the range, and the first true branch wins: 1000–5000 gives
			// 1000,2000,…,5000; 20000–100000 steps by 10000; 300000–800000 steps by 100000. Only
			// multiples of the step are listed, so an end of the range is left out unless it is
			// itself a multiple.
			if(intlimitMax<=10000 && j%1000==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));

			}else if(intlimitMin>=10000 && intlimitMax<=200000 && j%10000==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));

			}else if(intlimitMin>=100000 && intlimitMax<=1000000 && j%100000==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));

			}else if(intlimitMin>=10000 && intlimitMax<=500000 && j%10000==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));

			}else if(intlimitMax>=200000&&j%100000==0){
				sun= j;
				mList_Height.add(String.valueOf(sun));
			}
		}

		//初始化滚轮控件，并装载数据
		WheelView mWheelView = new WheelView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mWheelView.setLayoutParams(param);
		mWheelView.setAdapter(new StringWheelAdapter(mList_Height, mList_Height.size()));
		mWheelView.setVisibleItems(3);
		mWheelView.setCyclic(false);
		mWheelView.addChangingListener(onHeightChangedListener	);
		addView(mWheelView);
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * 滚轮切换时调用
	 * @param value
	 */
	private void change(String value){
		if(onChangeListener!=null){
			onChangeListener.onChange(value);
		}
	}
	
	private OnWheelChangedListener onHeightChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// newValue is a wheel index, which matches this list because the adapter was built
			// from it with its size.
			change(mList_Height.get(newValue));
		}
	};
	
	/**
	 * 内部回调接口
	 *
	 */
	public interface OnChangeListener {
		public void onChange(String value);
	}
}
