/*
 * Declares no methods, so implementing it commits a class to nothing.
 */
package com.velvavan.HauntedFaceFree;

public interface OnFaceLoadedListener {
}
