package com.prilaria.zkungfu.activity;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {
    /**
     * Called when the item at itemIndex of the wheel is clicked.
     */
    public void onItemClicked(WheelView wheel, int itemIndex);
}
