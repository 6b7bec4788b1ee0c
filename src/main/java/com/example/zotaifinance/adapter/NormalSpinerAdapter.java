/*
 * Fixes AbstractSpinerAdapter's item type to String and only forwards the context.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>
{

	public NormalSpinerAdapter(Context context)
	{
		super(context);
	}



}
