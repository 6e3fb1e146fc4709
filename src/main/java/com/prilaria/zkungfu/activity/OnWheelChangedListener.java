/*
 * Callback told when a WheelView's value changes from oldValue to newValue.
 */
package com.prilaria.zkungfu.activity;

public interface OnWheelChangedListener
{
    public void onChanged( WheelView wheel, int oldValue, int newValue );
}
