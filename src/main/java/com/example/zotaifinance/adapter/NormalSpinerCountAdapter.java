/*
 * Fixes AbstractSpinerCountAdapter's item type to String and only forwards the context.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;

public class NormalSpinerCountAdapter extends AbstractSpinerCountAdapter<String>
{

	public NormalSpinerCountAdapter(Context context)
	{
		super(context);
	}



}
