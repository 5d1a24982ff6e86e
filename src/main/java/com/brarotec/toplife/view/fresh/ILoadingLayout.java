package com.brarotec.toplife.view.fresh;

/**
 * Labels shown by a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
