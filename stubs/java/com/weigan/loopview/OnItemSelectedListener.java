package com.weigan.loopview;

/**
 * Stand-in for LoopView (not served here): told the index of the item that became selected.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
