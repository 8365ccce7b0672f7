/*
 * Drives the purchase screen end to end against BackendStub. Each test signs a user in, opens
 * PaymentActivity with the extras a list or detail screen would pass, and checks the summary,
 * billing form, coupons and offers it shows. Buying goes through gateway, which checks that the
 * app started PayUBaseActivity and then runs a chosen subclass with the same request, so a test
 * picks whether the payment is reported signed, forged or not at all. Outcomes are read from the
 * screens the app opens next and, by reflection on BackendStub's private data and hasPurchased,
 * from the backend's own records.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.payu.india.Model.PaymentParams;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.mainstestseries.MainsTestSeriesDetailActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestSeriesDetail;
import com.tordero.iasprep.adapter.packages.PackageAdapter;
import com.tordero.iasprep.fragment.OffersFragment;
import com.tordero.iasprep.model.packages.PackageList;
import com.tordero.iasprep.model.packages.PackageOffer;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;

import backendstub.BackendStub;

public class PaymentActivityTest extends AppTest {

    /**
     * The gateway as if the user paid: like the real gateway it reports the payment at the order's
     * surl, signed with the merchant's salt, then returns a "success" response. Only tests use it;
     * the stand-in answers unpaid.
     */
    public static class PaidGateway extends PayUBaseActivity {
        /**
         * Reports first and sets the result afterwards, so the report has already been posted when
         * the payment screen receives success and goes on from it. Checked exceptions are rethrown
         * unchecked because onCreate cannot declare them.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This is the PaymentParams the app put in the gateway request; its txnid, amount and
            // surl feed the report.
            PaymentParams params = getIntent().getParcelableExtra("payment_params");
            try {
                report(params);
                // Takes the payu_response JSON that PayUBaseActivity.onCreate left as this
                // screen's result and only replaces its status with success, so every other field
                // stays as the base screen produced it.
                JSONObject response = new JSONObject(shadowOf(this).getResultIntent().getStringExtra("payu_response")).put("status", "success");
                setResult(RESULT_OK, new Intent().putExtra("payu_response", response.toString()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /** Reports the payment at the order's surl, signed with the merchant's salt of the stand-in's data. */
        protected void report(PaymentParams params) throws Exception {
            // The salt is read from payment.json in the directory named by the stub.data system
            // property, or stubs/data when that property is unset, at JSON pointer
            // /payment_gateway/salt.
            String salt = new ObjectMapper().readTree(new File(System.getProperty("stub.data", "stubs/data"), "payment.json"))
                    .at("/payment_gateway/salt").asText();
            // Any status but 200 fails the test from inside onCreate, before a result is set.
            assertEquals(200, postReport(params, salt));
        }
    }

    /** A caller posing as the gateway: its success reports, unsigned or signed with a guessed salt, are refused. */
    public static class ForgedGateway extends PaidGateway {
        @Override
        protected void report(PaymentParams params) throws Exception {
            // Both reports must get 400: the first carries no hash field at all, the second a
            // SHA-512 hash over the same fields with a wrong salt.
            assertEquals(400, postReport(params, null));
            assertEquals(400, postReport(params, "guessedsalt"));
        }
    }

    /** Posts a success report on the order to its surl, signed as the gateway signs with the salt (null: unsigned); returns the status. */
    private static int postReport(PaymentParams params, String salt) throws Exception {
        // The form names the order by txnid with a fixed success status; a hash field is appended
        // only when a salt is given.
        String form = "txnid=" + params.getTxnId() + "&status=success";
        if (salt != null) {
            // The gateway's reverse hash: salt|status||||||udf5..udf1 (all empty)|email|firstname|productinfo|amount|txnid|key.
            String signed = String.join("|", salt, "success", "", "", "", "", "", "", "", "", "", "", params.getEmail(), params.getFirstName(),
                    params.getProductInfo(), params.getAmount(), params.getTxnId(), params.getKey());
            StringBuilder hash = new StringBuilder();
            // SHA-512 yields 64 bytes, and %02x prints each as two lowercase hex digits, keeping
            // leading zeros, so the hash is always 128 characters.
            for (byte b : MessageDigest.getInstance("SHA-512").digest(signed.getBytes(StandardCharsets.UTF_8))) {
                hash.append(String.format("%02x", b));
            }
            form += "&hash=" + hash;
        }
        // The report goes to the success URL the app itself put in the payment params.
        HttpURLConnection post = (HttpURLConnection) new URL(params.getSurl()).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput switches the connection from GET to POST, and reading the response code is
        // what sends the written body and waits for the answer.
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return post.getResponseCode();
    }

    /** Signs the user in and opens payment. */
    private PaymentActivity open(String user, Intent extras) {
        signInWithProfile(user);
        // new Intent(extras) copies the caller's intent before the component is set, so the intent
        // passed in is not retargeted.
        PaymentActivity activity = launch(new Intent(extras).setClass(app, PaymentActivity.class), PaymentActivity.class);
        // Waiting for paymentLayout to turn visible lets callers read and click the summary only
        // once the screen has set it up.
        waitFor(() -> activity.findViewById(R.id.paymentLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The extras PrelimsTestSeriesAdapter gives for the paid prelims series (Asha is an external student). */
    private static Intent csatSeries() {
        // Prices are put as doubles, the type the package card's intent is read back with further
        // down; test_count and validity become the mock-test count and validity lines of the
        // series summary.
        return new Intent().putExtra("purchase_type", "ts").putExtra("id", "ts-201").putExtra("name", "CSAT Practice Series")
                .putExtra("actual_price", 1499.0).putExtra("discounted_price", 1299.0).putExtra("image", "https://media-bucket.example/media/prelims/csat.jpg")
                .putExtra("test_count", 1).putExtra("validity", "2099-05-31");
    }

    /** The extras CoursesAdapter gives for the paid polity course. */
    private static Intent polityCourse() {
        // With no test_count or validity, the course summary hides the mock-test row and shows an
        // offer price line instead.
        return new Intent().putExtra("id", "21").putExtra("purchase_type", "co").putExtra("name", "Indian Polity Complete Course")
                .putExtra("actual_price", 4999.0).putExtra("discounted_price", 3999.0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the gateway screen the app started and hands its result back to the payment screen; returns the request. */
    private Intent gateway(PaymentActivity payment, Class<? extends Activity> gateway) {
        // Takes the intent the payment screen started and makes sure it targeted the gateway
        // screen before another class is run with it.
        Intent request = nextStarted();
        assertEquals(PayUBaseActivity.class.getName(), request.getComponent().getClassName());
        // setup runs the chosen class through create, start and resume, so its onCreate has
        // already set its result when that result is read.
        Activity screen = Robolectric.buildActivity(gateway, request).setup().get();
        // receiveResult hands the gateway's result code and intent to the payment screen's
        // onActivityResult, as the system does when a started screen finishes.
        shadowOf(payment).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return request;
    }

    /** Buys with the paying gateway, checks the success dialog and returns what "Start Practicing!" opens. */
    private Intent buyPaidAndStartPracticing(String user, Intent extras) {
        // An earlier purchase in the same test leaves its success dialog as the latest one, so
        // that dialog is remembered and the wait below holds until a different one appears.
        AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
        PaymentActivity payment = open(user, extras);
        payment.findViewById(R.id.buyNowLayout).performClick();
        gateway(payment, PaidGateway.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have successfully purchased " + extras.getStringExtra("name"), shadowOf(dialog).getMessage().toString());
        // The positive button is Start Practicing; it must start the next screen and finish the
        // payment screen, both checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertTrue(payment.isFinishing());
        return next;
    }

    /** Whether the stand-in's shared purchase state (what has_purchased flags elsewhere read) holds the item. */
    private boolean purchased(String user, String type, String id) throws Exception {
        // hasPurchased is private, so it is looked up by its exact parameter types and made
        // accessible; its answer comes from the backend's records, not from any screen.
        Method has = BackendStub.class.getDeclaredMethod("hasPurchased", ObjectNode.class, String.class, String.class);
        has.setAccessible(true);
        // stub is the BackendStub instance kept by AppTest, and stub.user gives the user's
        // ObjectNode that the method takes.
        return (boolean) has.invoke(stub, stub.user(user), type, id);
    }

    private JsonNode stubData(String key) throws Exception {
        // data is BackendStub's private root ObjectNode; the node returned is the stub's own child
        // node, and an absent key gives null.
        Field data = BackendStub.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((ObjectNode) data.get(stub)).get(key);
    }

    @Test
    public void testSeriesSummaryListsThePackagesThatHoldIt() {
        PaymentActivity payment = open("asha@mail.example", csatSeries());

        assertEquals("Purchase CSAT Practice Series", payment.getSupportActionBar().getTitle().toString());
        assertEquals("1 Mock Tests", text(payment, R.id.publishTestCount));
        assertEquals("Valid till : 31 MAY' 2099", text(payment, R.id.itemValidityText));
        assertEquals("1499", text(payment, R.id.itemActualPriceText).trim());
        assertEquals("1299", text(payment, R.id.itemPriceText));
        // BuyPackageAdapter: the prelims package holding the series, with its own offer (10% off 1999).
        RecyclerView packages = payment.findViewById(R.id.rvPackage);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition would return null.
        packages.measure(0, 0);
        packages.layout(0, 0, 1080, 1920);
        View card = packages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Prelims Complete Package", text(card, R.id.packageTitle));
        // The card shows the offer price, yet the buy click below still passes the package's
        // selling price, 1999.0, as discounted_price to the next payment screen.
        assertEquals("1799.0", text(card, R.id.offerPrice));
        assertEquals("Valid for 12 Months", text(card, R.id.packageValidityText));
        assertTrue(texts(card).contains("CSAT Practice Series (1 Tests)"));

        card.findViewById(R.id.packageBuyNowLayout).performClick();
        Intent next = nextStarted();
        assertEquals("pk", next.getStringExtra("purchase_type"));
        assertEquals("pk-11", next.getStringExtra("id"));
        assertEquals(1999.0, next.getDoubleExtra("discounted_price", 0), 0);
        // The package passes its series count, 2, as test_count.
        assertEquals(2, next.getIntExtra("test_count", 0));
    }

    /**
     * Same lookup as the Activity overload, for a view inside a list card or a sheet.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void packageCardOfThePrelimsListBuysThePackage() throws Exception {
        // Two package_list rows as the prelims series list gets them; the second is already bought.
        ArrayList<PackageList> rows = new ArrayList<>();
        ArrayList<PackageOffer> offers = new ArrayList<>();
        for (String id : new String[] {"pk-11", "pk-12"}) {
            // Each row is parsed from the JSON shape of a package_list row; the two rows differ
            // only in id.
            rows.add(new ObjectMapper().readValue("{\"id\":\"" + id + "\",\"title\":\"Prelims Complete Package\",\"actual_price\":2999,"
                    + "\"selling_price\":1999,\"test_series_count\":2,\"test_series_list\":[{\"name\":\"CSAT Practice Series\",\"published_test_count\":1}]}",
                    PackageList.class));
            // Each row gets its own PackageOffer at the same index, and only the offer of pk-12 is
            // marked bought.
            PackageOffer offer = new PackageOffer();
            offer.setOffer(true);
            offer.setCode("PRELIMS10");
            offer.setDiscount(10);
            offer.setHasPurchased(id.equals("pk-12"));
            offers.add(offer);
        }
        // A bare Activity hosts the adapter, so the intent the buy click starts is recorded on it
        // and read back with shadowOf(list).
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView packages = new RecyclerView(list);
        packages.setLayoutManager(new LinearLayoutManager(list));
        packages.setAdapter(new PackageAdapter(list, rows, list, offers));
        list.setContentView(packages);
        packages.measure(0, 0);
        packages.layout(0, 0, 1080, 1920);
        View card = packages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Prelims Complete Package", text(card, R.id.packageTitle));
        // Unlike the payment screen's card, this card shows the selling price 1999.0 as offer
        // price and the actual price 2999 beside it.
        assertEquals("₹ 1999.0", text(card, R.id.offerPrice));
        assertEquals("₹2999", text(card, R.id.packagePrice).trim());
        assertTrue(texts(card).contains("CSAT Practice Series (1 Tests)"));
        // The bought package, pk-12, keeps its position in the adapter but is laid out with height
        // 0.
        assertEquals(0, packages.findViewHolderForAdapterPosition(1).itemView.getHeight());

        card.findViewById(R.id.packageBuyNowLayout).performClick();
        // The intent the card started is passed to open as extras, so the payment screen gets
        // exactly what the list sends.
        PaymentActivity payment = open("asha@mail.example", shadowOf(list).getNextStartedActivity());
        assertEquals("2 Test series", text(payment, R.id.publishTestCount));
        assertEquals("1999", text(payment, R.id.itemPriceText));
        // The package's offer is one of the offers the payment screen can apply.
        assertEquals("PRELIMS10", SharedPreferenceManager.getInstance(app).getPaymentOffers().get(0).getCode());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.availableOffersLayout).getVisibility());
    }

    @Test
    public void courseSummaryShowsTheOfferPrice() {
        PaymentActivity payment = open("asha@mail.example", polityCourse());

        assertEquals("Purchase Indian Polity Complete Course", payment.getSupportActionBar().getTitle().toString());
        assertEquals("Offer Price : ₹3999", text(payment, R.id.offerPriceText));
        assertEquals("₹4999", text(payment, R.id.itemActualPriceText).trim());
        // Without test_count the mock-test row is GONE, not just invisible.
        assertEquals(View.GONE, payment.findViewById(R.id.mockTestLayout).getVisibility());
    }

    @Test
    public void billingFormNeedsAddressCityAndStateThenIsPosted() throws Exception {
        // For this user the payment screen opens on the billing form with Buy Now hidden, as the
        // next two assertions check before any input.
        PaymentActivity payment = open("ravi@mail.example", polityCourse());
        assertTrue(payment.findViewById(R.id.addressText).isShown());
        assertFalse(payment.findViewById(R.id.buyNowLayout).isShown());
        View submit = payment.findViewById(R.id.btnSubmit);

        // Each submit is refused with the toast for the first field still missing, in the order
        // address, city, state.
        submit.performClick();
        assertEquals("Fill correct address", waitForToast());
        ((EditText) payment.findViewById(R.id.addressText)).setText("4, Canal Road");
        submit.performClick();
        assertEquals("Fill city name correctly", waitForToast());
        ((EditText) payment.findViewById(R.id.cityText)).setText("Lucknow");
        submit.performClick();
        assertEquals("Select state", waitForToast());
        ((Spinner) payment.findViewById(R.id.stateText)).setSelection(4);
        // Android notifies spinner selection listeners through a posted message, so this wait,
        // whose condition holds at once, comes before the submit.
        waitFor(() -> true);
        submit.performClick();

        // After a valid submit the form gives way to Buy Now, and the backend holds the entered
        // values under key 102.
        waitFor(() -> payment.findViewById(R.id.buyNowLayout).isShown());
        assertFalse(payment.findViewById(R.id.addressText).isShown());
        JsonNode address = stubData("payment_billing_addresses").get("102");
        assertEquals("4, Canal Road", address.get("address").asText());
        assertEquals("Lucknow", address.get("city_name").asText());
        assertEquals(4, address.get("state_id").asInt());
    }

    @Test
    public void validCouponLowersThePriceAndReachesTheOrder() throws Exception {
        PaymentActivity payment = open("asha@mail.example", csatSeries());
        payment.findViewById(R.id.couponText).performClick();
        ((EditText) payment.findViewById(R.id.editCoupon)).setText("early10");
        // The code is typed in lower case, but it is shown and stored as EARLY10.
        payment.findViewById(R.id.applyCouponBtn).performClick();

        waitFor(() -> payment.findViewById(R.id.appliedLayout).getVisibility() == View.VISIBLE);
        // The figures agree as 1499 actual price minus 1170 new price giving the 329 discount
        // shown; the new price, not the actual one, becomes the buy amount.
        assertEquals("Coupon 'EARLY10' applied successfully! \nYou have received a discount of ₹329.0", text(payment, R.id.appliedCouponText));
        assertEquals("1170", text(payment, R.id.itemPriceText));
        assertEquals("Buy Now For  ₹ 1170.0", text(payment, R.id.buyNowText));

        payment.findViewById(R.id.buyNowLayout).performClick();
        // PaymentParams carries the amount as a string with two decimals, 1170.00 for the 1170
        // shown.
        assertEquals("1170.00", ((PaymentParams) nextStarted().getParcelableExtra("payment_params")).getAmount());
        // get(0) being this order means no earlier order is stored in payment_orders during this
        // test.
        assertEquals("EARLY10", stubData("payment_orders").get(0).get("coupon_applied").asText());
    }

    @Test
    public void emptyAndInvalidCouponsAreRefused() throws Exception {
        PaymentActivity payment = open("asha@mail.example", csatSeries());
        // Ticking the checkbox opens the code field directly, without the couponText click used in
        // the previous test.
        payment.findViewById(R.id.couponCheckbox).performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.editCouponLayout).getVisibility());

        // Applying with an empty field gets only a toast.
        payment.findViewById(R.id.applyCouponBtn).performClick();
        assertEquals("Please enter offer code", waitForToast());

        // PRELIMS10 is an offer of the package, not of this series.
        ((EditText) payment.findViewById(R.id.editCoupon)).setText("PRELIMS10");
        payment.findViewById(R.id.applyCouponBtn).performClick();
        // An unknown code shows invalidCode, applies nothing and leaves the price at the
        // discounted 1299.
        waitFor(() -> payment.findViewById(R.id.invalidCode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, payment.findViewById(R.id.appliedLayout).getVisibility());
        assertEquals("1299", text(payment, R.id.itemPriceText));
    }

    @Test
    public void offersSheetAppliesAnOfferAndBuysWithIt() throws Exception {
        PaymentActivity payment = open("asha@mail.example", polityCourse());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.availableOffersLayout).getVisibility());
        payment.findViewById(R.id.availableOffersLayout).performClick();
        // The offers sheet is added as a fragment and is the first one in the manager once it
        // shows.
        waitFor(() -> !payment.getSupportFragmentManager().getFragments().isEmpty());
        View sheet = ((OffersFragment) payment.getSupportFragmentManager().getFragments().get(0)).getView();
        RecyclerView offers = sheet.findViewById(R.id.rvOffers);
        offers.measure(0, 0);
        offers.layout(0, 0, 1080, 1920);
        View offer = offers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("EARLY10", text(offer, R.id.txtCode));
        assertEquals("APPLY", text(offer, R.id.txtCopy));

        // Clicking the card applies the code both in the sheet and on the payment screen behind
        // it, so appliedLayout there turns visible too.
        offer.findViewById(R.id.cardCopyCode).performClick();
        waitFor(() -> sheet.findViewById(R.id.layoutBuyNow).getVisibility() == View.VISIBLE);
        // As with the coupon field, savings are measured from the actual price: 4999 minus 3600 is
        // 1399.
        assertEquals("Rs. 3600", text(sheet, R.id.txtPriceAfterCoupon));
        assertEquals("Rs. 1399.0", text(sheet, R.id.txtSavings));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.appliedLayout).getVisibility());

        // The sheet's own Buy Now starts the gateway with the couponed amount, as the screen's
        // button does.
        sheet.findViewById(R.id.layoutBuyNow).performClick();
        assertEquals("3600.00", ((PaymentParams) nextStarted().getParcelableExtra("payment_params")).getAmount());
        assertEquals("EARLY10", stubData("payment_orders").get(0).get("coupon_applied").asText());
    }

    @Test
    public void buyNowEndsUnpaidAndTheSeriesStaysLocked() throws Exception {
        PaymentActivity payment = open("asha@mail.example", csatSeries());
        payment.findViewById(R.id.buyNowLayout).performClick();

        // Plain PayUBaseActivity returns only the result it sets itself and posts no report, so
        // the order is never paid.
        Intent request = gateway(payment, PayUBaseActivity.class);
        PaymentParams params = request.getParcelableExtra("payment_params");
        assertEquals("1299.00", params.getAmount());
        // The merchant hash call brought the user's saved card.
        assertEquals(Map.of("card-token-4111", "merchant-hash-4111"), request.getSerializableExtra("one_click_card_tokens"));

        // The payment screen reports the order unpaid, the order stays at status P, the backend
        // records no purchase and the screen stays open.
        assertEquals("We have not received the payment for this order. Anything you paid will be refunded.", waitForToast());
        assertEquals("P", stubData("payment_orders").get(0).get("payment_status").asText());
        assertFalse(purchased("asha@mail.example", "ts", "ts-201"));
        assertFalse(payment.isFinishing());
    }

    @Test
    public void unsignedOrWronglySignedReportLeavesTheSeriesLocked() {
        PaymentActivity payment = open("asha@mail.example", csatSeries());
        payment.findViewById(R.id.buyNowLayout).performClick();
        // ForgedGateway checks its two refused reports inside its onCreate, then still returns
        // success to the app.
        gateway(payment, ForgedGateway.class);

        // Told "success" by the gateway screen, the app still finds the order unpaid.
        assertEquals("We have not received the payment for this order. Anything you paid will be refunded.", waitForToast());
        // The series' detail screen, read once its list adapter is set, still offers buyNowCard,
        // so the series stays locked.
        PrelimsTestSeriesDetail detail = launch(new Intent(app, PrelimsTestSeriesDetail.class).putExtra("test_series_id", "ts-201")
                .putExtra("title", "CSAT Practice Series"), PrelimsTestSeriesDetail.class);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rvPrelimsTestDetail)).getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyNowCard).getVisibility());
    }

    @Test
    public void paidSeriesOpensFromStartPracticing() throws Exception {
        Intent next = buyPaidAndStartPracticing("asha@mail.example", csatSeries());

        assertEquals(PrelimsTestSeriesDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("ts-201", next.getStringExtra("test_series_id"));
        assertEquals("CSAT Practice Series", next.getStringExtra("title"));
        // purchased reads the backend's record, so this shows the signed report took effect and
        // not just that the dialog appeared.
        assertTrue(purchased("asha@mail.example", "ts", "ts-201"));
    }

    @Test
    public void seriesBoughtFromItsDetailScreenOpensBought() {
        signInWithProfile("asha@mail.example");
        Intent seriesCard = new Intent(app, PrelimsTestSeriesDetail.class).putExtra("test_series_id", "ts-201")
                .putExtra("title", "CSAT Practice Series").putExtra("image", "https://media-bucket.example/media/prelims/csat.jpg");
        PrelimsTestSeriesDetail detail = launch(seriesCard, PrelimsTestSeriesDetail.class);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rvPrelimsTestDetail)).getAdapter() != null);
        // buyNowCard starts the payment screen; that intent is taken with nextStarted and used as
        // the extras for buying.
        detail.findViewById(R.id.buyNowCard).performClick();

        Intent bought = buyPaidAndStartPracticing("asha@mail.example", nextStarted());
        // Launching the intent Start Practicing produced reopens the detail screen, which now
        // hides buyNowCard and shows the start button on its first test.
        PrelimsTestSeriesDetail again = launch(bought, PrelimsTestSeriesDetail.class);
        RecyclerView tests = again.findViewById(R.id.rvPrelimsTestDetail);
        waitFor(() -> tests.getAdapter() != null);
        assertEquals(View.GONE, again.findViewById(R.id.buyNowCard).getVisibility());
        tests.measure(0, 0);
        tests.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, tests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.startTestLayout).getVisibility());
    }

    @Test
    public void paidCourseAndMainsSeriesOpenTheirScreens() throws Exception {
        // A course's Start Practicing goes to Home with pageNumber 9 rather than to a detail
        // screen.
        Intent courses = buyPaidAndStartPracticing("asha@mail.example", polityCourse());
        assertEquals(HomeActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals(9, courses.getIntExtra("pageNumber", 0));

        // The mains series is bought from its detail screen.
        MainsTestSeriesDetailActivity detail = launch(new Intent(app, MainsTestSeriesDetailActivity.class).putExtra("test_series_id", "mts-2")
                .putExtra("title", "Public Administration Optional Test Series"), MainsTestSeriesDetailActivity.class);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rvMainsTestSeriesDetail)).getAdapter() != null);
        detail.findViewById(R.id.buyNowCard).performClick();
        // This second purchase in the same test is why buyPaidAndStartPracticing waits for a
        // dialog other than the course's.
        Intent mains = buyPaidAndStartPracticing("asha@mail.example", nextStarted());
        assertEquals(MainsTestSeriesDetailActivity.class.getName(), mains.getComponent().getClassName());
        assertEquals("mts-2", mains.getStringExtra("test_series_id"));
        assertTrue(purchased("asha@mail.example", "co", "21"));
        // The purchase types differ by item: co for the course and MT for the mains series, as
        // passed by its detail screen.
        assertTrue(purchased("asha@mail.example", "MT", "mts-2"));
    }

    @Test
    public void boughtItemCannotBeOrderedAgain() throws Exception {
        buyPaidAndStartPracticing("asha@mail.example", polityCourse());

        // A second payment screen for the bought course answers Buy Now with a toast and starts no
        // gateway.
        PaymentActivity again = open("asha@mail.example", polityCourse());
        again.findViewById(R.id.buyNowLayout).performClick();
        assertEquals("You have already purchased this item.", waitForToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // No sign-in comes before this launch, so the screen sends the user to LoginActivity.
        launch(new Intent(polityCourse()).setClass(app, PaymentActivity.class), PaymentActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
