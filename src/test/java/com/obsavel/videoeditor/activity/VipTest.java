package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.AppSettings;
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

    @Before
    public void playStoreInstalled() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
    }

    @After
    public void unpaid() {
        InAppBillingService.paid = false;
    }

    /** Taps the row and hands Google Play's answer back to the page, as Android does. */
    private static void buy(Activity page, int rowId) {
        page.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(page).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, request).create().get();
        shadowOf(page).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void productsWithPricesAndPurchaseUnpaid() {
        GoogleVipBuyActivity page = Robolectric.buildActivity(GoogleVipBuyActivity.class).setup().get();
        assertEquals("US$3.99", BillingHelper.getInstance().inventory.getSkuDetails("videoshow.month.3").getPrice());
        assertEquals("US$19.99 1 year VIP", ((TextView) page.findViewById(R.id.tv_year_week_price)).getText().toString());
        buy(page, R.id.rl_purchase_year_week);
        assertFalse(AppSettings.isVip(page));
    }

    @Test
    public void paidPurchaseMakesVip() {
        InAppBillingService.paid = true;
        GoogleVipBuyActivity page = Robolectric.buildActivity(GoogleVipBuyActivity.class).setup().get();
        buy(page, R.id.rl_purchase_year_week);
        assertTrue(AppSettings.isVip(page));
    }
}
