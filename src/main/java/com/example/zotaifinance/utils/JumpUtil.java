/*
 * Static helpers that start an activity class from any Context, optionally passing up to three
 * string extras or one JSON object. Each overload builds its own explicit Intent, sets
 * FLAG_ACTIVITY_NEW_TASK and calls startActivity at once, so no state is shared between calls.
 */
package com.example.zotaifinance.utils;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class JumpUtil {
	


	/**
	 * 跳转到制定的activity
	 * @param cls
	 */
	public static void jumpTo(Context mContext,Class<?> cls){
		Intent intent = new Intent();

		// NEW_TASK lets startActivity succeed when mContext is an application or service context
		// rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, cls);
		//toUri 的返回值未被使用
		intent.toUri(Intent.URI_INTENT_SCHEME);

		mContext.startActivity(intent);


	}

	/**
	 * 跳转到制定的activity
	 * @param cls
	 */
	public static void jumpTo(Context mContext,Class<?> cls,String key,String value){
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, cls);
		intent.putExtra(key, value);

		mContext.startActivity(intent);


	}


	/**
	 * 跳转到制定的activity
	 * @param cls
	 */
	public static void jumpTo(Context mContext,Class<?> cls,String key1,String value1,String key2,String value2){
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, cls);
		// If key2 equals key1, this call replaces the first value, since extras are stored by key.
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);

		mContext.startActivity(intent);


	}

	/**
	 * 跳转到制定的activity
	 * @param cls
	 */
	public static void jumpTo(Context mContext,Class<?> cls,String key1,String value1,String key2,String value2,String key3,String value3){
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, cls);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		intent.putExtra(key3, value3);

		mContext.startActivity(intent);


	}



	/**
	 * 跳转到制定的activity
	 * @param cls
	 */
	public static void jumpTo(Context mContext,Class<?> cls,JSONObject obj){
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, cls);
		// The object is passed as its JSON text under the key "obj", so the receiving activity
		// must read a string and parse it again; a null obj throws here before anything starts.
		intent.putExtra("obj", obj.toString());

		mContext.startActivity(intent);


	}

}
