package com.velvavan.HauntedFaceFree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ItemImageAdapter extends BaseAdapter {
	public ItemImageAdapter(AppMain a, ItemsViewAct iv, int kind, boolean hasNone, boolean twoGroups, int x) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return null; }
}
