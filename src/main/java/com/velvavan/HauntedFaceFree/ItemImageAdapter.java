package com.velvavan.HauntedFaceFree;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter of the endless Gallery rows of the items screen. Positions are endless: slot
 * position % n shows one item, n being the row's item count (plus one for the "none" cell), and
 * each cell is tagged with the item index it stands for, -1 for "none".
 */
public class ItemImageAdapter extends BaseAdapter {
	/* the galleries start near 4194303 so that they can scroll both ways */
	private static final int POSITIONS = 8388607;

	private final AppMain appMain;
	private final int kind;
	private final boolean hasNone;
	private final int cellSize;

	public ItemImageAdapter(AppMain appm, ItemsViewAct itemsView, int kind, boolean hasNone, boolean twoGroups, int groupGap) {
		this.appMain = appm;
		this.kind = kind;
		this.hasNone = hasNone;
		float baserat = appm.screenWidth / 320.0f;
		cellSize = (int) (50.0f * baserat);
	}

	/** The row's slot count; kinds 2 (eyes) and 6 (specials) hold two groups. */
	private int slots() {
		int n;
		switch (kind) {
			case 0: n = Const.ItemNumSkin; break;
			case 2: n = Const.ItemNumEyes; break;
			case 6: n = Const.ItemNumSp; break;
			case 9: n = Const.ItemNumExpression; break;
			case 10: n = Const.ItemNumTeeth; break;
			default: n = 0;
		}
		return hasNone ? n + 1 : n;
	}

	/** The item index shown in slot s, -1 for the "none" cell (the inverse of ItemsViewAct's get*ItemGridSelectIndex). */
	int itemAtSlot(int s) {
		if (kind == 2) {
			if (s == 0) return 0;
			return s < Const.ItemNumEyesIn ? Const.ItemNumEyesIn - s : s;
		}
		if (kind == 6) {
			if (s == 0) return -1;
			return s <= Const.ItemNumSp1 ? Const.ItemNumSp0 + Const.ItemNumSp1 - s : s - Const.ItemNumSp1 - 1;
		}
		return hasNone ? s - 1 : s;
	}

	public int getCount() {
		return slots() > 0 ? POSITIONS : 0;
	}

	public Object getItem(int position) {
		return Integer.valueOf(itemAtSlot(position % slots()));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int item = itemAtSlot(position % slots());
		View v;
		if (item < 0) {
			TextView none = new TextView(appMain);
			none.setText("none");
			none.setGravity(Gravity.CENTER);
			none.setTextColor(Color.DKGRAY);
			none.setBackgroundColor(Color.WHITE);
			v = none;
		} else {
			ImageView img = new ImageView(appMain);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageBitmap(PartsSet.itemThumbBitmaps[kind] != null ? PartsSet.getItemThumbImage(kind, item) : null);
			v = img;
		}
		v.setLayoutParams(new Gallery.LayoutParams(cellSize, cellSize));
		v.setTag(Integer.valueOf(item));
		return v;
	}
}
