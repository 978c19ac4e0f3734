/*
 * An empty interface: implementers gain only the type, with no methods.
 */
package com.velvavan.HauntedFaceFree;

public interface OnImageCreatedListener {
}
