/*
 * Stand-in for chanven cptr's OnScrollBottomListener (not served on Maven Central): the type of a
 * listener for a list scrolled to its bottom. The app only holds such listeners and calls none of
 * their members.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnScrollBottomListener {
}
