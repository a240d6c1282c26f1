package com.g.seed.autowired;

/** What ViewManager hands to {@link ViewManagerCallBack#ready(GIntent)}: the params it injected from. */
public class GIntent {
	private final Params params;

	public GIntent(Params params) {
		this.params = params;
	}

	public Params getParams() {
		return params;
	}
}
