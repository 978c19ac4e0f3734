/*
 * One no-argument callback, so it carries no details of the change.
 */
package com.velvavan.HauntedFaceFree;

public interface OnZombieChangedListener {
	void onZombieChanged();
}
