/*
 * Contract for a ViewFlow indicator: it receives scroll offsets and the flow it tracks.
 */
package com.prilaria.zkungfu.activity;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void onScrolled(int h, int v, int oldh, int oldv);

	public void setViewFlow(ViewFlow view);
	
}
