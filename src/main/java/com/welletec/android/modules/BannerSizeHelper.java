package com.welletec.android.modules;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * This class decides the size of banner to use based on the screen size of the user's device. It
 * returns BANNER, or LARGE on screens with a diagonal of at least 7 inches.
 *
 */

final class BannerSizeHelper {

  // Returns an appropriate size for the banner based on the screen size of the device.
  private static ISBannerSize computeBannerSize(Window window) {
    // Calculate the screen size from the window metrics.
    window.getDecorView();
    Display display = window.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);


    float widthPixels = outMetrics.widthPixels;
    float heightPixels = outMetrics.heightPixels;
    float widthDpi = outMetrics.xdpi;
    float heightDpi = outMetrics.ydpi;
    // Physical size comes from the panel's real pixel density (xdpi/ydpi), not the density bucket.
    // A 1200x1920 panel at 240 dpi is 5.0 by 8.0 inches, about 9.4 inches diagonal, so it gets
    // LARGE.
    double widthInches = (double) widthPixels / widthDpi;
    double heightInches = (double) heightPixels / heightDpi;
    double diagonalInches = Math.sqrt((Math.pow(widthInches, 2)) + (Math.pow(heightInches, 2)));
    // Exactly 7.0 inches counts as large; every smaller screen gets the standard BANNER.
    if (diagonalInches >= 7.0) {
      return ISBannerSize.LARGE;
    } else {
      return ISBannerSize.BANNER;
    }
  }

  /**
   * Each call builds a new layout sized for the activity's current window, so the caller owns it
   * and must destroy it.
   */
  static IronSourceBannerLayout createBannerLayout(Activity activity) {
    return new IronSourceBannerLayout(activity, computeBannerSize(activity.getWindow()));
  }
}
