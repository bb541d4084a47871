/*
 * Drives the shop end to end under Robolectric, with the tests seeding and reading the server's
 * state (server.state) while holding its lock. Each test signs a user in, reaches the LMS router
 * through the launcher and a sync, then opens the shop from the sliding menu or from the access
 * dialog. followShop builds the shop from the intent the router started and keeps its controller,
 * so a test can pause, resume or destroy it later. The assertions check the server's gold, carts,
 * orders and ownership, the latest toast or dialog, and the visible text that text() gathers. The
 * @Before method resets static screen state before every test.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import address.AddressSelectActivity;
import app.attach.MiniDatabase;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.crypto.CipherUtils;
import app.invites.InviteAppBase;
import app.lms.views.LmsBaseFragment;
import app.lms.views.LmsRouterActivity;
import app.obrivo.ObriVoFragment;
import commerce.BaseCommerceActivity;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import solravia.CourseHomeFragment;
import solravia.TeachMeBankConfig;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;
import telvorix.routers.RouterTempCommerce;

/**
 * The shop from the LMS router: affiliations (menu "Affiliate"), the remove-ads purchase (access
 * dialog, grade, cart, checkout paid with the user's gold, the sync that grants it), charge,
 * coupons, addresses, and the ad gates (the ad stand-in never rewards).
 */
public class ShopTest extends AppTest {

    /**
     * Set by signIn(long), so gold() and every user.code lookup need that call first.
     */
    private State.User user;
    /**
     * Controller of the shop most recently built by followShop; pause().resume() reruns the shop's
     * resume checks, and destroy() ends a visit before another one opens.
     */
    private ActivityController<RouterTempCommerce> shopController;

    /**
     * These statics outlive any one activity, so each is reset here; otherwise a test could
     * inherit a cart flag, a chosen address or a course position left by an earlier test.
     */
    @Before
    public void forgetShopVisits() {
        BaseCommerceActivity.synced = false;
        BaseCommerceActivity.offline = false;
        BaseCommerceActivity.inCart = false;
        AddressSelectActivity.selectedAddress = null;
        LmsRouterActivity.currentCourseId = null;
        LmsBaseFragment.currentMode = 0;
        LmsBaseFragment.currentSetId = null;
        CourseHomeFragment.selectedCourseCode = null;
        CourseHomeFragment.pendingScrollTag = null;
        CourseHomeFragment.runCounted = false;
    }

    /**
     * Reads the balance under server.state's lock, the same lock that every write to the server's
     * state in this class takes.
     */
    private long gold() {
        synchronized (server.state) {
            return user.gold;
        }
    }

    /** A user the server knows with the gold, signed in on this device. */
    private State.User signIn(long gold) {
        // The gold is written after the sign-in and under the lock, so the server holds this
        // balance before the app sends its first request.
        user = signIn("Mina", "09123334455");
        synchronized (server.state) {
            user.gold = gold;
        }
        return user;
    }

    /** The signed-in user on the LMS router, as the launcher routes a stored session, after a sync. */
    private TeachMeLMSRouter openRouter() {
        // The 5000 ms let the launcher finish its loading and start the router; the sync that
        // follows tells the app which shop items the user owns, which
        // TeachMeBankConfig.isItemAvailable relies on.
        Launcher launcher = startLauncher().get();
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        sync();
        return router;
    }

    /** The app's sync (started when the network comes up, then every interval) runs and its reply is applied. */
    private void sync() {
        // last_update marks an applied sync reply; the wait below needs a strictly larger value,
        // so a round that applies nothing times out instead of passing.
        long before = BaseApplication.prefs.getLong("last_update", 1);
        // A running service only needs time to advance by one interval. Otherwise the connectivity
        // broadcast is posted on the main handler, as when the network comes up, and the service
        // that the receiver started is run.
        if (SyncService.started) {
            runFor(BaseApplication.syncIntervalMs); // the running service's next round
        } else {
            SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
            runFor(100);
            runStartedService(SyncService.class);
        }
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > before);
        waitForStores();
        runFor(500);
    }

    /** The shop's admin lists the six "remove ads" packages (virtual goods) at the price. */
    private void seedDeleteAdsPackages(long price) {
        synchronized (server.state) {
            // Codes tmb_g1_delete_ads to tmb_g6_delete_ads, which line up with the zero-based
            // gradeIndex of buyDeleteAds: index 2 gives grade 3 and tmb_g3_delete_ads.
            for (int grade = 1; grade <= 6; grade++) {
                server.state.shop.putItem(Json.obj("code", "tmb_g" + grade + "_delete_ads", "discussion", "tmb_packages",
                        "category", "tmb_packages", "title", "No ads, grade " + grade, "text", "Unlimited access for grade " + grade,
                        "price", String.valueOf(price), "iVirtual", true));
            }
        }
    }

    private void seedAffiliation() {
        synchronized (server.state) {
            // A published, active affiliation with code 7; its members' coupons start with "AF7",
            // and its purchase_cut of 3000 makes two purchases worth 6000 in the withdraw test.
            server.state.shop.affiliations.put("7", Json.obj("code", "7", "title", "Teachers", "visible", true,
                    "published", true, "active", true, "purchase_cut", 3000, "coupon_off", 10));
        }
    }

    /** Starts the shop the router started, as Android would. */
    private RouterTempCommerce followShop(Activity from) {
        // getNextStartedActivity takes the recorded intent off the queue, so each call needs a new
        // start from the router; the shop is built from that same intent so it gets whatever the
        // entry put in it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("the shop was not started", next);
        assertEquals(RouterTempCommerce.class.getName(), next.getComponent().getClassName());
        shopController = Robolectric.buildActivity(RouterTempCommerce.class, next).setup();
        return shopController.get();
    }

    /** The sliding menu's "Affiliate" entry. */
    private RouterTempCommerce openAffiliations(TeachMeLMSRouter router) {
        // Position 6 of the sliding menu is the "Affiliate" entry.
        tapMenu(router, 6);
        RouterTempCommerce shop = followShop(router);
        waitFor("the affiliations list", () -> text(shop).contains("Teachers"));
        return shop;
    }

    /** Access dialog, "buy unlimited access", the grade, the price dialog's OK: the shop opens. */
    private RouterTempCommerce buyDeleteAds(TeachMeLMSRouter router, int gradeIndex) {
        // The access dialog's neutral button leads to the grade list, and clickOnItem takes a
        // zero-based index. Each 300 ms pause lets the next dialog appear before
        // getLatestAlertDialog reads it.
        shadowOf(router).clickMenuItem(R.id.action_points);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        runFor(300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(gradeIndex);
        runFor(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        return followShop(router);
    }

    /** Buys through the cart up to the priced checkout. */
    private RouterTempCommerce checkout(TeachMeLMSRouter router, int gradeIndex) {
        // The cart title carries gradeIndex + 1, so index 2 waits for "No ads, grade 3"; the
        // facture counts as priced once it shows a count of 1.
        RouterTempCommerce shop = buyDeleteAds(router, gradeIndex);
        waitFor("the cart shows the package", () -> text(shop).contains("No ads, grade " + (gradeIndex + 1)));
        shop.findViewById(R.id.BtnGoPurchaser).performClick();
        runFor(600);
        waitFor("the priced facture", () -> text(shop).contains(app.getString(R.string.str_count) + " : 1"));
        return shop;
    }

    @Test
    public void affiliateMenuListsAffiliationsAndJoiningShowsTheCoupon() {
        // Affiliation 8 sets only "visible", so it is listed but is not published; the test
        // expects it as the second row, and tapping it only brings up the refusal toast.
        seedAffiliation();
        synchronized (server.state) {
            server.state.shop.affiliations.put("8", Json.obj("code", "8", "title", "Drafts", "visible", true));
        }
        signIn(0);
        RouterTempCommerce shop = openAffiliations(openRouter());
        waitFor("both rows", () -> ((ViewGroup) shop.findViewById(R.id.LinAffiliationsHolder)).getChildCount() == 2);
        ((ViewGroup) shop.findViewById(R.id.LinAffiliationsHolder)).getChildAt(1).performClick();
        waitFor("the unpublished one refused", () -> app.getString(R.string.str_affiliation_not_published)
                .equals(ShadowToast.getTextOfLatestToast()));

        // The first row is "Teachers". A user who is not a member sees the register button, and
        // joining shows the coupon made of "AF", the affiliation code and the user's code.
        firstRow(shop).performClick();
        waitFor("not joined yet: join", () -> visible(shop, R.id.BtnAffiliationRegister));
        shop.findViewById(R.id.BtnAffiliationRegister).performClick();
        waitFor("the member's coupon", () -> visible(shop, R.id.TxtAffiliationCoupon));
        assertEquals("AF7" + user.code, ((TextView) shop.findViewById(R.id.TxtAffiliationCoupon)).getText().toString());

        // The first back leaves the single view for the list while the activity stays alive; only
        // the second back finishes the shop.
        shop.onBackPressed();
        assertNull("back from the single view shows the list", shop.findViewById(R.id.TxtAffiliationCoupon));
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void offlineTheAffiliationsOfferARetryWhichLoadsTheServersEmptyList() {
        signIn(0);
        TeachMeLMSRouter router = openRouter();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        tapMenu(router, 6);
        RouterTempCommerce shop = followShop(router);
        assertEquals(app.getString(R.string.str_please_turn_on_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // With the network back, the first row is the retry; since no affiliation was seeded, the
        // reloaded list shows "No Items".
        firstRow(shop).performClick();
        waitFor("the empty list", () -> text(shop).contains("No Items"));
    }

    @Test
    public void withdrawMovesTheIncomeToTheCreditAndZeroIncomeIsRefused() {
        seedAffiliation();
        signIn(0);
        synchronized (server.state) {
            // Puts the user into affiliation 7 with two purchases worth 6000 (2 × the 3000
            // purchase_cut) and nothing paid out yet.
            server.state.shop.members.put("7", new java.util.LinkedHashMap<>(Map.of(user.code, Json.obj("affid", "7",
                    "coupon", "AF7" + user.code, "purchase_count", 2L, "purchase_income", 6000L,
                    "interactions_count", 0L, "interactions_income", 0L, "paid", 0L))));
        }
        RouterTempCommerce shop = openAffiliations(openRouter());
        firstRow(shop).performClick();
        waitFor("the incomes", () -> visible(shop, R.id.BtnAffiliationWithdraw));
        assertTrue(((TextView) shop.findViewById(R.id.TxtAffiliationTotalIncome)).getText().toString().startsWith("6000"));

        // Withdrawing moves the 6000 income into the gold (0 → 6000), and the shown total income
        // falls to 0.
        shop.findViewById(R.id.BtnAffiliationWithdraw).performClick();
        waitFor("the income paid out", () -> ((TextView) shop.findViewById(R.id.TxtAffiliationTotalIncome))
                .getText().toString().startsWith("0"));
        assertEquals(6000, gold());

        // A second withdraw has zero income to move, so it is refused with a toast and the gold
        // stays at 6000.
        shop.findViewById(R.id.BtnAffiliationWithdraw).performClick();
        runFor(500);
        assertEquals("0 Income !", ShadowToast.getTextOfLatestToast());
        assertEquals(6000, gold());
    }

    @Test
    public void deleteAdsPurchaseGoesThroughCartAndCheckoutAndTheSyncGrantsIt() {
        seedDeleteAdsPackages(30000);
        signIn(50000);
        TeachMeLMSRouter router = openRouter();
        // After the router's sync, the grade-3 package still counts as available, meaning not yet
        // owned.
        assertTrue(TeachMeBankConfig.isItemAvailable("tmb_g3_delete_ads"));

        RouterTempCommerce shop = buyDeleteAds(router, 2);
        // The cart reaches the server as a map from item code to count, here
        // {tmb_g3_delete_ads=1}.
        waitFor("the cart synced to the server", () -> server.state.shop.carts.containsKey(user.code));
        assertEquals(Map.of("tmb_g3_delete_ads", 1), server.state.shop.carts.get(user.code));
        waitFor("the cart shows the package", () -> text(shop).contains("No ads, grade 3"));

        shop.findViewById(R.id.BtnGoPurchaser).performClick();
        runFor(600);
        Button purchase = shop.findViewById(R.id.BtnPurchaser);
        // The purchase button is enabled once the facture is priced; the credit shown is the
        // user's 50000 gold.
        waitFor("the priced facture", purchase::isEnabled);
        assertEquals("50000", ((TextView) shop.findViewById(R.id.TxtCreditAmount)).getText().toString());
        purchase.performClick();
        // The purchase counts as granted only after the sync that follows it; the grade-3 package
        // then stops being available.
        waitFor("the sync after the purchase", () -> !TeachMeBankConfig.isItemAvailable("tmb_g3_delete_ads"));

        // 50000 − 30000 = 20000 left. Grade 4 was not bought, so it stays available.
        assertEquals(20000, gold());
        assertTrue(TeachMeBankConfig.isItemAvailable("tmb_g4_delete_ads"));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_purchase_exec_successful), shadowOf(report).getMessage().toString());
        // The OK button of the success report finishes the shop.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void tooLittleGoldOffersOnlyTheChargeAndTheChargedCreditThenBuys() {
        seedDeleteAdsPackages(30000);
        signIn(10000);
        TeachMeLMSRouter router = openRouter();
        // With 10000 gold against a price of 30000, the checkout leaves only the charge open.
        RouterTempCommerce shop = checkout(router, 2);

        assertEquals(View.GONE, shop.findViewById(R.id.BtnPurchaser).getVisibility());
        // The charge amount is the missing part of the price: 30000 − 10000 = 20000.
        assertEquals("20000", ((TextView) shop.findViewById(R.id.TxtChargeAmount)).getText().toString());
        shop.findViewById(R.id.BtnCharger).performClick();
        // The charge opens a browser on a URL that carries the amount; the gold does not change
        // until the payment reaches the server.
        Intent browser = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("/user/credit/charge/remote/amount:20000/"));
        assertEquals(10000, gold());

        synchronized (server.state) {
            // The server's balance is raised as a finished payment would raise it; the shop sees
            // the new balance only at its next check.
            user.gold = 40000; // the bank's payment reached the server
            server.state.touch(user);
        }
        // pause().resume() makes the shop check the facture again: the purchase button comes back
        // and the credit reads 40000, and buying leaves 40000 − 30000 = 10000.
        shopController.pause().resume();
        waitFor("the facture checked again", () -> shop.findViewById(R.id.BtnPurchaser).getVisibility() == View.VISIBLE);
        waitFor("the synced credit", () -> "40000".equals(((TextView) shop.findViewById(R.id.TxtCreditAmount)).getText().toString()));
        shop.findViewById(R.id.BtnPurchaser).performClick();
        waitFor("the purchase", () -> gold() == 10000);
    }

    @Test
    public void theServerRefusesAPurchaseTheGoldNoLongerCoversAndAnOwnedCart() {
        seedDeleteAdsPackages(30000);
        signIn(50000);
        TeachMeLMSRouter router = openRouter();
        RouterTempCommerce shop = checkout(router, 2);
        // The balance drops only on the server after the facture is priced, so the app still
        // offers the purchase and the server has to refuse it.
        synchronized (server.state) {
            user.gold = 5000; // spent elsewhere meanwhile
        }
        shop.findViewById(R.id.BtnPurchaser).performClick();
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Not enough credit"));
        // After the refusal the button stays enabled for another try, no gold is taken and nothing
        // is granted.
        assertTrue(shop.findViewById(R.id.BtnPurchaser).isEnabled());
        assertEquals(5000, gold());
        assertFalse(server.state.shop.owns(user, "tmb_g3_delete_ads"));

        synchronized (server.state) {
            // Once the package is granted on the server, checkCoupon asks the server about the
            // facture again, and the server now answers that the cart is already purchased.
            server.state.shop.grant(user, "tmb_g3_delete_ads"); // bought on the web site meanwhile
        }
        ((RouterTempCommerce.CommerceInfoFragment) shopPurchaseFragment(shop)).checkCoupon();
        waitFor("the already-purchased dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Item(s) is Already Purchased".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void aCouponLowersThePriceAndAnUnknownOneIsRefused() {
        seedDeleteAdsPackages(30000);
        synchronized (server.state) {
            server.state.shop.coupons.put("SPRING", 20);
        }
        signIn(50000);
        TeachMeLMSRouter router = openRouter();
        RouterTempCommerce shop = checkout(router, 2);
        EditText coupon = shop.findViewById(R.id.ETxtCoupon);

        // The misspelled code is refused with a toast that names it.
        coupon.setText("SPRNG");
        shop.findViewById(R.id.ImgBtnCheckCoupon).performClick();
        waitFor("the refusal", () -> "Coupon SPRNG is not valid".equals(ShadowToast.getTextOfLatestToast()));

        coupon.setText("SPRING");
        shop.findViewById(R.id.ImgBtnCheckCoupon).performClick();
        // A 20 percent coupon: 30000 × 80 / 100 = 24000 to pay, so the purchase leaves 50000 −
        // 24000 = 26000.
        waitFor("the lower price", () -> "24000".equals(((TextView) shop.findViewById(R.id.TxtPayableAmount)).getText().toString()));
        shop.findViewById(R.id.BtnPurchaser).performClick();
        waitFor("the purchase", () -> gold() == 26000);
    }

    @Test
    public void aPackageSentByPostNeedsAnAddressAndPaidOnDeliveryIsGrantedNothingBeforeItsPayment() {
        seedDeleteAdsPackages(30000);
        synchronized (server.state) {
            // A package that is not virtual has to be shipped; checkout index 1 is grade 2, and
            // 10000 gold does not cover its 30000 price.
            server.state.shop.items.get("tmb_g2_delete_ads").put("iVirtual", false);
        }
        signIn(10000);
        synchronized (server.state) {
            server.state.shop.addresses.put(user.code, Map.of("A1", Json.obj("code", "A1", "title", "Home", "address", "Tehran, Azadi St.")));
        }
        TeachMeLMSRouter router = openRouter();
        RouterTempCommerce shop = checkout(router, 1);
        // Without a chosen address the purchase is refused at once with a toast.
        shop.findViewById(R.id.BtnPurchaser).performClick();
        assertEquals("Address Required !", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.BtnSelectAddress).performClick();
        Intent select = shadowOf(shop).getNextStartedActivity();
        // The address screen is built from the intent the shop started; tapping its first row
        // picks that address and finishes the screen.
        AddressSelectActivity addresses = Robolectric.buildActivity(AddressSelectActivity.class, select).setup().get();
        waitFor("the server's addresses", () -> text(addresses).contains("Tehran, Azadi St."));
        ((ViewGroup) addresses.findViewById(R.id.LinAddressList)).getChildAt(0).performClick();
        assertTrue(addresses.isFinishing());
        // Resuming the shop makes it show the picked address.
        shopController.pause().resume();
        assertTrue(text(shop).contains("Tehran, Azadi St."));

        shop.findViewById(R.id.BtnPurchaser).performClick();
        waitFor("the tracking code", () -> visible(shop, R.id.RelPurchaseExecutedView));
        String tracking = ((TextView) shop.findViewById(R.id.EdText_FactureTrakingCode)).getText().toString();
        // The order is stored under its tracking code and records the code of the picked address.
        assertEquals("A1", server.state.shop.orders.get(tracking).get("address"));

        // Too little gold: the order waits for its payment on delivery, with the gold and the package untouched.
        assertEquals(true, server.state.shop.orders.get(tracking).get("onsite"));
        assertEquals(10000, gold());
        // Even after a sync, the order that waits for payment grants nothing, so the package stays
        // available.
        sync();
        assertFalse(server.state.shop.owns(user, "tmb_g2_delete_ads"));
        assertTrue(TeachMeBankConfig.isItemAvailable("tmb_g2_delete_ads"));
    }

    @Test
    public void takingThePackageOutOfTheCartEmptiesTheServersCart() {
        seedDeleteAdsPackages(30000);
        signIn(50000);
        TeachMeLMSRouter router = openRouter();
        RouterTempCommerce shop = buyDeleteAds(router, 2);
        waitFor("the cart synced to the server", () -> !server.state.shop.carts.getOrDefault(user.code, Map.of()).isEmpty());

        // Taking the count from 1 to 0 empties the server's cart and disables the checkout.
        shop.findViewById(R.id.ImgNumberSubtract).performClick();
        waitFor("the emptied cart synced", () -> server.state.shop.carts.get(user.code).isEmpty());
        waitFor("checkout disabled", () -> !shop.findViewById(R.id.BtnGoPurchaser).isEnabled());
    }

    @Test
    public void eachShopVisitOpensWhatItsEntryAsksFor() {
        seedAffiliation();
        seedDeleteAdsPackages(30000);
        signIn(50000);
        TeachMeLMSRouter router = openRouter();
        RouterTempCommerce affiliations = openAffiliations(router);
        // The affiliations visit is closed and destroyed; the next shop, opened from the access
        // dialog, must show the cart and not the list of the earlier visit.
        affiliations.onBackPressed();
        shopController.pause().stop().destroy();

        RouterTempCommerce shop = buyDeleteAds(router, 2);
        waitFor("the cart shows the package", () -> text(shop).contains("No ads, grade 3"));
        assertFalse(text(shop).contains("Teachers"));
    }

    @Test
    public void whenEveryPackageIsOwnedTheShopIsNotOpened() {
        seedDeleteAdsPackages(30000);
        signIn(0);
        synchronized (server.state) {
            // Every one of the six packages is owned, so the buy option has nothing left to sell.
            for (int grade = 1; grade <= 6; grade++) server.state.shop.grant(user, "tmb_g" + grade + "_delete_ads");
        }
        TeachMeLMSRouter router = openRouter();
        shadowOf(router).clickMenuItem(R.id.action_points);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        runFor(300);
        assertEquals(app.getString(R.string.str_all_purchased), ShadowToast.getTextOfLatestToast());
        // Only a toast appears; no activity was started.
        assertNull(shadowOf(router).getNextStartedActivity());
    }

    @Test
    public void theRewardedAdIsOfferedOnlyWithoutAccessLeftAndNeverGrantsAny() {
        signIn(0);
        TeachMeLMSRouter router = openRouter();
        shadowOf(router).clickMenuItem(R.id.action_points);
        // The positive button asks for the rewarded ad, which is refused while access counts
        // remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertEquals(app.getString(R.string.str_access_counts_must_reach_zero), ShadowToast.getTextOfLatestToast());

        // Brings the access counter down to zero, one decrease at a time.
        while (MiniDatabase.getCounter() > 0) {
            TeachMeLMSRouter.decreaseAccessCount(); // each file opened without an ad
        }
        shadowOf(router).clickMenuItem(R.id.action_points);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 7000 ms cover the ad's load attempt, which ends in a failure toast with the counter
        // still at 0.
        runFor(7000);
        assertEquals("Loading Ads Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, MiniDatabase.getCounter(), 0f);
    }

    @Test
    public void favouritesComeWithTheGradesRemoveAdsPackage() {
        signIn(0);
        synchronized (server.state) {
            server.state.lms.addCourse("نگارش", "70", "Writing 1");
            server.state.lms.addSet("real_course%70%teachmebank_course", "s70", "Season 1");
            server.state.lms.addLesson("s70", "l70", "Lesson text");
            server.state.lms.attach("l70", "poem.mp3", "audio/mpeg", new byte[] {1, 2, 3});
            // The grade-7 remove-ads package is the one this test grants later to unlock the
            // favourites.
            server.state.shop.putItem(Json.obj("code", "tmb_g7_delete_ads", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "No ads, writing", "price", "30000", "iVirtual", true));
            server.state.shop.putItem(Json.obj("code", "tmb_g7_download_words", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "Writing", "price", "0"));
        }
        TeachMeLMSRouter router = openRouter();
        waitFor("the course", () -> router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("70") != null);
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("70").performClick();
        runFor(1000);
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag("s70").performClick();
        runFor(1000);
        waitFor("the lesson", () -> router.findViewById(R.id.LinearPostsHolder).findViewWithTag("l70") != null);
        ImageView heart = router.findViewById(R.id.LinearPostsHolder).findViewWithTag("l70").findViewById(R.id.ImgFavorite);
        heart.performClick();
        // As long as the package is not owned, the heart has no tag and tapping it does nothing.
        assertNull("without the package the heart is not wired", heart.getTag());

        synchronized (server.state) {
            server.state.shop.grant(user, "tmb_g7_delete_ads");
        }
        sync();
        // The sync brings the grant into the app, and reloadFragment rebuilds the lesson row,
        // whose new heart has a tag.
        router.reloadFragment();
        runFor(1500);
        heart = router.findViewById(R.id.LinearPostsHolder).findViewWithTag("l70").findViewById(R.id.ImgFavorite);
        // The favourite's key is the encoded tag. The first tap stores it and shows the heart; the
        // second tap removes it and hides the heart.
        String key = CipherUtils.encodeKey(heart.getTag().toString());
        heart.performClick();
        assertTrue(InviteAppBase.profileStore.isFavorite(key));
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        assertFalse(InviteAppBase.profileStore.isFavorite(key));
        assertEquals(View.GONE, heart.getVisibility());
    }

    @Test
    public void searchMenuShowsTheServersSearchPage() {
        signIn(0);
        TeachMeLMSRouter router = openRouter();
        tapMenu(router, 1);
        // Menu position 1 opens the web fragment on the server's search page.
        assertTrue(router.getCurrentFragment() instanceof ObriVoFragment);
        WebView page = router.findViewById(R.id.webviewer);
        assertEquals(BaseApplication.webBaseUrl + "/lms/Search", shadowOf(page).getLastLoadedUrl());
    }

    /** Taps the sliding menu's entry at the position, as the user does. */
    private static void tapMenu(TeachMeLMSRouter router, int position) {
        ListView routes = router.findViewById(R.id.LstRoutes);
        // The row view comes from the adapter and the id equals the position, as in a real tap;
        // the 600 ms let the chosen screen start.
        routes.performItemClick(routes.getAdapter().getView(position, null, routes), position, position);
        runFor(600);
    }

    private static app.core.BaseFragment shopPurchaseFragment(RouterTempCommerce shop) {
        // Needs the active fragment to be the viewer, or the cast fails; the preview it returns is
        // the purchase fragment that checkCoupon is called on.
        return ((RouterTempCommerce.CommerceViewerFragment) shop.getActiveFragment()).getPreviewFragment();
    }

    private static View firstRow(Activity shop) {
        // Returns null when the holder has no rows yet.
        return ((ViewGroup) shop.findViewById(R.id.LinAffiliationsHolder)).getChildAt(0);
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view in a hidden part of the
        // layout counts as not visible.
        return view != null && view.isShown();
    }

    /** The visible texts of the activity's window. */
    static String text(Activity activity) {
        // Joins the texts in view-tree order with '|'; buttons and edit texts are TextViews too,
        // so their texts are included.
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with all of its children, so hidden screens
        // cannot satisfy a contains check.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
