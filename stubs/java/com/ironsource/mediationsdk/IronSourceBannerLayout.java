package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for ironSource's banner layout: a FrameLayout that IronSource.loadBanner fills with the
 * ad.
 */
public class IronSourceBannerLayout extends FrameLayout
{
	private final ISBannerSize size;
	BannerListener listener;

	public IronSourceBannerLayout(Activity activity, ISBannerSize size)
	{
		super(activity);
		this.size = size;
	}

	public ISBannerSize getSize()
	{
		return size;
	}

	public void setBannerListener(BannerListener listener)
	{
		this.listener = listener;
	}
}
