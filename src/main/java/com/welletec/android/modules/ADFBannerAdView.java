/*
 * Wraps the game's surface view so an ad banner can be overlaid on it at the top or bottom of the
 * screen, and keeps that banner clear of the display cutout. encloseForBannerPlacement builds a
 * full-screen FrameLayout holding the surface view and, on top of it, a vertical LinearLayout
 * whose weighted empty Space takes up all free height. The show, hide and position methods then
 * insert or remove the banner container and a cutout-sized spacer on one side of that Space. All
 * state lives in static fields, so encloseForBannerPlacement must run before the other methods,
 * and onDestroy clears that state.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Keep;

import com.qmuiteam.qmui.util.QMUINotchHelper;

@Keep
public class ADFBannerAdView {

    /**
     * Container the ad network's banner is placed into. It is null before
     * encloseForBannerPlacement and after onDestroy.
     */
    private static FrameLayout gBannerView;
    private static LinearLayout gBannerLayoutView;
    private static Space gBannerSpacer;
    private static Activity gActivity;
    /**
     * Side used by the next insertion. It is remembered even while the banner is hidden, so
     * showBannerView reuses the last requested side.
     */
    private static boolean gBannerShownAtTop = false;

    public static FrameLayout getBannerView() {
        return gBannerView;
    }
    @Keep
    public static View encloseForBannerPlacement(Activity activity, View surfaceView) {
        FrameLayout mainLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Zero height with weight 1 makes the filler Space take all height the banner and spacer
        // leave over. This pushes the banner to whichever edge it is inserted at.
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        weightParams.weight = 1.0f;
        mainLayout.addView(surfaceView, fullscreenParams);
        gBannerLayoutView = new LinearLayout(activity);
        gBannerView = new FrameLayout(activity);
        Space space = new Space(activity);
        gBannerSpacer = new Space(activity);
        gBannerLayoutView.setOrientation(LinearLayout.VERTICAL);
        gBannerLayoutView.addView(space, weightParams);
        mainLayout.addView(gBannerLayoutView, fullscreenParams);
        gActivity = activity;
        return mainLayout;
    }

    public static void onCreate() {
    }

    /**
     * gActivity, the views and the side are all reset.
     */
    public static void onDestroy() {
        gActivity = null;
        gBannerView = null;
        gBannerSpacer = null;
        gBannerLayoutView = null;
        gBannerShownAtTop = false;
    }

    /**
     * Precondition: the banner must be hidden. Adding gBannerView while it already has a parent
     * makes Android throw, so calls must alternate with hideBannerView.
     */
    public static void showBannerView() {
        insertBannerView(gBannerShownAtTop);
    }

    /**
     * Removes only the views currently attached, so hiding twice, or before the first show, does
     * nothing. It still needs encloseForBannerPlacement to have set the views.
     */
    public static void hideBannerView() {
        if (gBannerView.getParent() != null) {
            gBannerLayoutView.removeView(gBannerView);
        }
        if (gBannerSpacer.getParent() != null) {
            gBannerLayoutView.removeView(gBannerSpacer);
        }
    }

    /**
     * Moves the banner only when it is attached and the side really changes. Otherwise it just
     * records the side for the next showBannerView.
     */
    public static void setBannerPosition(boolean shownAtTop) {
        if (gBannerView.getParent() != null && shownAtTop != gBannerShownAtTop) {
            gBannerLayoutView.removeView(gBannerView);
            if (gBannerSpacer.getParent() != null) {
                gBannerLayoutView.removeView(gBannerSpacer);
            }
            insertBannerView(shownAtTop);
        }
        gBannerShownAtTop = shownAtTop;
    }

    private static void insertBannerView(boolean shownAtTop) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The layout starts as [filler]. Bottom inserts the banner at 1, giving [filler, banner];
        // top inserts it at 0, giving [banner, filler].
        gBannerLayoutView.addView(gBannerView, !shownAtTop ? 1 : 0, params);
        // The spacer keeps the banner clear of the display cutout on its side
        if (shownAtTop) {
            int notchHeight = QMUINotchHelper.getSafeInsetTop(gActivity);
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, notchHeight);
            spacerParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Inserting at 0 again puts the spacer above the banner: [spacer, banner, filler].
            gBannerLayoutView.addView(gBannerSpacer, 0, spacerParams);
            return;
        }
        int notchHeight = QMUINotchHelper.getSafeInsetBottom(gActivity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, notchHeight);
        spacerParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 2 lands after the banner, giving [filler, banner, spacer], so the spacer sits
        // under the banner at the bottom edge.
        gBannerLayoutView.addView(gBannerSpacer, 2, spacerParams);
    }

}
