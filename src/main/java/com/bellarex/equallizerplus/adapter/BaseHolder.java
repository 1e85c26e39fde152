/*
 * Row view holder contract: inflate getLayoutId, call initView once, then call updateData for each
 * item.
 */
package com.bellarex.equallizerplus.adapter;

import android.view.View;

public  abstract class BaseHolder {
	
	public abstract int getLayoutId();	
	public abstract void initView(View v);	
	public abstract void updateData(Object t);

}
