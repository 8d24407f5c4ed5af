/*
 * Drives the VIP purchase page against InAppBillingService from com.android.vending.billing. The
 * page must show the subscription prices, and an unpaid purchase followed by a restore must leave
 * the user neither VIP nor pro. A paid purchase must set both and show the success view. Before
 * each test the Play Store package is registered and the page is built; after each test paid is
 * reset.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.videoeditor.videomaker.photos.music.pictures.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIP page lists the subscriptions; Google Play's stand-in leaves every purchase unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * Rebuilt by openVipPage before every test, so no page state carries over between tests.
     */
    private GoogleVipForTwoActivity page;

    @Before
    public void openVipPage() {
        // The package is registered before the activity is built, so the page's creation already
        // runs with com.android.vending installed.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        page = Robolectric.buildActivity(GoogleVipForTwoActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // paid is static, so without this reset a paying test would leave every later test paid.
        InAppBillingService.paid = false;
    }

    /** Taps the row and hands Google Play's answer back to the page, as Android does. */
    private void buy(int rowId) {
        page.findViewById(rowId).performClick();
        // The row click starts the purchase screen for a result; Robolectric records the intent
        // instead of launching it.
        Intent request = shadowOf(page).getNextStartedActivity();
        // Creating PurchaseActivity runs its onCreate. That sets RESULT_OK with purchase data when
        // paid, or RESULT_CANCELED with RESPONSE_CODE 1 otherwise, and then finishes.
        Activity store = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, request).create().get();
        // Passes that result code and intent to the page's onActivityResult for the original
        // request.
        shadowOf(page).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Drains work the page posted to the main looper while handling the result, so the
        // assertions see the final state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void productsWithPricesAndPurchaseUnpaid() {
        // getSkuDetails answers videoshow.month.3 with US$3.99, so the helper's inventory has been
        // filled by the time the page is set up.
        assertEquals("US$3.99", BillingHelper.getInstance().inventory.getSkuDetails("videoshow.month.3").getPrice());
        // Each row joins a price and a title from the billing table with a space, e.g. "US$14.99"
        // + " " + "6 months VIP".
        assertEquals("US$14.99 6 months VIP", text(R.id.tv_vip_half_yaer));
        assertEquals("US$19.99 1 year VIP", text(R.id.tv_vip_yaer));
        buy(R.id.rl_google_vip_yaer);
        // The restore asks getPurchases, which returns an empty list while paid is false.
        page.findViewById(R.id.tv_google_buy_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isVip(page));
        assertFalse(VideoEditorApplication.isPro());
    }

    @Test
    public void paidPurchaseMakesVip() {
        // Must be set before buy so PurchaseActivity adds the sku to bought and answers RESULT_OK.
        InAppBillingService.paid = true;
        buy(R.id.rl_google_vip_free);
        assertTrue(AppSettings.isVip(page));
        assertTrue(VideoEditorApplication.isPro());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_vip_buy_success).getVisibility());
    }
}
