/*
 * Stand-in for bigkoo AlertView (com.bigkoo.alertview, not served on Maven Central): the listener
 * of an AlertView's buttons.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: the index of the tapped button among the others, or -1 for cancel. */
    void onItemClick(Object o, int position);
}
