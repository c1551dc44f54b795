// Stand-in for the Chartboost ad SDK: the delegate that decides on and hears of its ads.
package com.chartboost.sdk;

public interface ChartboostDelegate {

	public boolean shouldDisplayInterstitial(String location);
	public boolean shouldRequestInterstitial(String location);
	public void didFailToLoadInterstitial(String location);
	public void didDismissInterstitial(String location);
	public void didCloseInterstitial(String location);
	public void didClickInterstitial(String location);
	public void didCacheInterstitial(String location);
	public void didShowInterstitial(String location);
	public boolean shouldRequestInterstitialsInFirstSession();

	public void didShowMoreApps();
	public void didClickMoreApps();
	public boolean shouldDisplayLoadingViewForMoreApps();
	public boolean shouldRequestMoreApps();
	public boolean shouldDisplayMoreApps();
	public void didFailToLoadMoreApps();
	public void didCacheMoreApps();
	public void didDismissMoreApps();
	public void didCloseMoreApps();
}
