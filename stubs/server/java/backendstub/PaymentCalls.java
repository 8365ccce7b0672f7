// Part of the backend stand-in (see BackendStub): the payment calls. Stands in for the backend's shop
// (what can be bought, its price for the user, the discount coupons, billing addresses, orders and
// the order status) and for the payment gateway merchant's saved-card service (get_merchant_hashes).
// What is on sale is the areas' own content: prelims series (ts) and packages (pk) of prelims.json,
// mains series (MT) of mains.json and courses (co) of media.json, at the prices those
// hold; the coupons are in stubs/data/payment.json. An order stays unpaid until the gateway reports it
// paid at the order's surl, signed with the merchant's salt, and a paid order records the purchase
// under the type the areas check.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class PaymentCalls {

    private final BackendStub stub;

    private PaymentCalls(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        PaymentCalls calls = new PaymentCalls(stub);
        stub.on("GET", "/api/buy/*/*", true, calls::buy);
        stub.on("POST", "/api/validate-discount-code/*/*", true, calls::validateDiscountCode);
        stub.on("POST", "/api/add-billing-address", true, calls::addBillingAddress);
        stub.on("POST", "/api/pg-exit/*/*", true, calls::pgExit);
        stub.on("GET", "/api/order-status/*", true, calls::orderStatus);
        // The gateway posts the outcome of a payment here (the order's surl/furl), without a user token,
        // signed with the merchant's salt.
        stub.on("POST", "/api/pg-response", false, calls::pgResponse);
        // The app opens this with GET and a body; the JVM's HttpURLConnection then sends a POST.
        stub.on("POST", "/get_merchant_hashes", false, calls::merchantHashes);
    }

    private ObjectNode data(String key) {
        return (ObjectNode) stub.data.get(key);
    }

    /** The area's item on sale for "type/id", or null. */
    private ObjectNode item(String type, String id) {
        String key = Map.of("ts", "prelims_test_series", "pk", "prelims_packages", "MT", "mains_test_series", "co", "courses").get(type);
        for (JsonNode item : stub.data.path(key == null ? "" : key)) {
            if (item.get("id").asText().equals(id)) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    private static String key(String type, ObjectNode item) {
        return type + ":" + item.get("id").asText();
    }

    /** The price for internal or external students: a package's selling price, a course's discounted price, else the series' own. */
    private static JsonNode price(ObjectNode item, boolean internal) {
        if (item.has("selling_price")) {
            return item.get("selling_price");
        }
        if (item.has("discounted_price")) {
            return item.get("discounted_price");
        }
        return item.get(internal ? "price_for_internal" : "price_for_external");
    }

    /** What the user pays without a coupon. */
    private static double price(ObjectNode item, ObjectNode user) {
        return price(item, user.get("personal_info").path("is_internal_student").asBoolean()).asDouble();
    }

    /** A prelims series' tests published by now, as the prelims calls count them. */
    private int publishedCount(JsonNode series) {
        int count = 0;
        for (JsonNode id : series.path("tests")) {
            for (JsonNode test : stub.data.path("prelims_tests")) {
                JsonNode publish = test.path("publish_date_time");
                if (test.get("id").equals(id) && !(publish.isTextual() && LocalDateTime.parse(publish.asText()).isAfter(LocalDateTime.now()))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The coupons that apply to the item. */
    private ArrayNode offers(String type, ObjectNode item) {
        ArrayNode offers = BackendStub.JSON.createArrayNode();
        for (JsonNode coupon : stub.data.get("payment_coupons")) {
            for (JsonNode target : coupon.get("applies_to")) {
                if (target.asText().equals(key(type, item))) {
                    ObjectNode offer = offers.addObject();
                    for (String field : new String[] {"id", "code", "description", "discount"}) {
                        offer.set(field, coupon.get(field));
                    }
                }
            }
        }
        return offers;
    }

    private ObjectNode coupon(String type, ObjectNode item, String code) {
        for (JsonNode offer : offers(type, item)) {
            if (offer.get("code").asText().equalsIgnoreCase(code == null ? "" : code.trim())) {
                return (ObjectNode) offer;
            }
        }
        return null;
    }

    private static double discount(double price, ObjectNode coupon) {
        return Math.floor(price * coupon.get("discount").asDouble() / 100);
    }

    private static String userId(Req req) {
        return req.user().get("personal_info").get("id").asText();
    }

    /** GET buy/{type}/{id}/: the item's prices, its coupons, the states and whether billing info is on file; for a test series also the packages holding it. */
    Reply buy(Req req) {
        String type = req.segments()[3];
        ObjectNode item = item(type, req.segments()[4]);
        if (item == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        reply.put("item_type", type);
        reply.put("item_id", item.get("id").asText());
        reply.set("actual_price", item.get("actual_price"));
        reply.set("price_for_internal_students", price(item, true));
        reply.set("price_for_external_students", price(item, false));
        reply.set("offers", offers(type, item));
        reply.set("state_list", stub.data.get("payment_states"));
        reply.put("has_provided_billing_info", data("payment_billing_addresses").has(userId(req)));
        if (type.equals("ts")) {
            ObjectNode series = reply.putObject("test_series");
            for (String field : new String[] {"id", "name", "actual_price", "price_for_internal", "price_for_external", "expiry_date"}) {
                series.set(field, item.get(field));
            }
            series.put("published_test_count", publishedCount(item));
            // The prelims packages holding the series that the user has not bought, with their offer.
            ArrayNode packages = reply.putArray("packages");
            for (JsonNode pack : stub.data.path("prelims_packages")) {
                boolean holds = false;
                for (JsonNode id : pack.get("test_series_ids")) {
                    holds |= id.equals(item.get("id"));
                }
                if (holds && !stub.hasPurchased(req.user(), "pk", pack.get("id").asText())) {
                    ObjectNode card = packages.addObject();
                    card.setAll((ObjectNode) pack);
                    card.remove("test_series_ids");
                    ArrayNode held = card.putArray("test_series_list");
                    for (JsonNode id : pack.get("test_series_ids")) {
                        JsonNode heldSeries = item("ts", id.asText());
                        held.addObject().put("name", heldSeries.get("name").asText()).put("published_test_count", publishedCount(heldSeries));
                    }
                    card.put("test_series_count", held.size());
                }
            }
        }
        return Reply.ok(reply);
    }

    /** POST validate-discount-code/{type}/{id}/, form discount_code: the price after the coupon, or 400. */
    Reply validateDiscountCode(Req req) {
        String type = req.segments()[3];
        ObjectNode item = item(type, req.segments()[4]);
        ObjectNode coupon = item == null ? null : coupon(type, item, req.param("discount_code"));
        if (coupon == null) {
            return Reply.error(400, "discount_code", "This discount code is not valid.");
        }
        double price = price(item, req.user());
        double discount = discount(price, coupon);
        return Reply.ok(Map.of("discount_amount", discount, "discounted_price", price - discount, "discount_code_used", coupon.get("code").asText()));
    }

    /** POST add-billing-address/, JSON {pan_no, address, city_name, state_id}: kept as the user's billing address. */
    Reply addBillingAddress(Req req) {
        if (req.param("address") == null || req.param("address").isBlank()) {
            return Reply.error(400, "address", "Address may not be blank.");
        }
        if (req.param("city_name") == null || req.param("city_name").isBlank()) {
            return Reply.error(400, "city_name", "City may not be blank.");
        }
        boolean knownState = false;
        for (JsonNode state : stub.data.get("payment_states")) {
            knownState |= state.get("id").asInt() == req.body().path("state_id").asInt();
        }
        if (!knownState) {
            return Reply.error(400, "state_id", "Select a valid state.");
        }
        ObjectNode address = data("payment_billing_addresses").putObject(userId(req));
        for (String field : new String[] {"pan_no", "address", "city_name", "state_id"}) {
            address.set(field, req.body().get(field));
        }
        return Reply.ok(Map.of("success", "Billing address saved"));
    }

    /** POST pg-exit/{type}/{id}/, form order_source [, coupon_applied]: places an unpaid order and returns the gateway's parameters. */
    Reply pgExit(Req req) throws Exception {
        String type = req.segments()[3];
        ObjectNode item = item(type, req.segments()[4]);
        if (item == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        if (stub.hasPurchased(req.user(), type, item.get("id").asText())) {
            return Reply.error(400, "__all__", "You have already purchased this item.");
        }
        if (!data("payment_billing_addresses").has(userId(req))) {
            return Reply.error(400, "__all__", "Please provide your billing address first.");
        }
        double amount = price(item, req.user());
        String code = req.param("coupon_applied");
        if (code != null) {
            ObjectNode coupon = coupon(type, item, code);
            if (coupon == null) {
                return Reply.error(400, "__all__", "This discount code is not valid.");
            }
            amount -= discount(amount, coupon);
        }
        ArrayNode orders = (ArrayNode) stub.data.get("payment_orders");
        ObjectNode gateway = data("payment_gateway");
        JsonNode info = req.user().get("personal_info");
        ObjectNode order = orders.addObject();
        order.put("order", "ORD" + (1001 + orders.size() - 1));
        order.put("user", userId(req));
        order.put("item", key(type, item));
        order.put("order_source", req.param("order_source"));
        order.put("coupon_applied", code);
        order.put("amount", String.format(Locale.ROOT, "%.2f", amount));
        order.put("payment_status", "P");
        order.put("order_status", "PE");

        String key = gateway.get("key").asText();
        String salt = gateway.get("salt").asText();
        String productInfo = item.has("name") ? item.get("name").asText() : item.get("title").asText();
        String firstName = info.get("name").asText().split(" ")[0];
        String email = info.get("email").asText();
        String credentials = key + ":" + email;
        // Kept for checking the gateway's report on the order (pgResponse).
        order.put("productinfo", productInfo).put("firstname", firstName).put("email", email);
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        reply.put("order", order.get("order").asText());
        reply.put("amount", order.get("amount").asText());
        reply.put("productinfo", productInfo);
        reply.put("firstname", firstName);
        reply.put("email", email);
        reply.put("key", key);
        // Payment hash: key|txnid|amount|productinfo|firstname|email|udf1..udf5 (all empty)||||||salt.
        reply.put("hash", sha512(String.join("|", key, order.get("order").asText(), order.get("amount").asText(), productInfo,
                firstName, email, "", "", "", "", "", "", "", "", "", "", salt)));
        reply.put("payment_related_details_for_mobile_sdk_hash", sha512(key + "|payment_related_details_for_mobile_sdk|" + credentials + "|" + salt));
        reply.put("vas_for_mobile_sdk_hash", sha512(key + "|vas_for_mobile_sdk|default|" + salt));
        String responseUrl = "https://app.example/api/pg-response/";
        reply.put("surl", responseUrl);
        reply.put("furl", responseUrl);
        reply.put("curl", responseUrl);
        return Reply.ok(reply);
    }

    private ObjectNode order(String id) {
        for (JsonNode order : stub.data.get("payment_orders")) {
            if (order.get("order").asText().equals(id)) {
                return (ObjectNode) order;
            }
        }
        return null;
    }

    /** POST pg-response/, form txnid, status, hash: the gateway's signed word on an unpaid order; "success" makes it paid and the item bought. */
    Reply pgResponse(Req req) throws Exception {
        ObjectNode order = order(String.valueOf(req.param("txnid")));
        if (order == null || !order.get("payment_status").asText().equals("P")) {
            return Reply.error(400, "txnid", "No unpaid order with this id.");
        }
        ObjectNode gateway = data("payment_gateway");
        // The gateway's reverse hash: salt|status||||||udf5..udf1 (all empty)|email|firstname|productinfo|amount|txnid|key.
        String hash = sha512(String.join("|", gateway.get("salt").asText(), String.valueOf(req.param("status")), "", "", "", "", "", "", "", "", "", "",
                order.get("email").asText(), order.get("firstname").asText(), order.get("productinfo").asText(), order.get("amount").asText(),
                order.get("order").asText(), gateway.get("key").asText()));
        if (!hash.equalsIgnoreCase(req.param("hash"))) {
            return Reply.error(400, "hash", "The report is not signed by the gateway.");
        }
        boolean paid = "success".equals(req.param("status"));
        order.put("payment_status", paid ? "S" : "F");
        order.put("order_status", paid ? "CO" : "FL");
        if (paid) {
            ObjectNode user = null;
            for (JsonNode candidate : stub.data.get("users")) {
                if (candidate.get("personal_info").get("id").asText().equals(order.get("user").asText())) {
                    user = (ObjectNode) candidate;
                }
            }
            String item = order.get("item").asText();
            stub.purchasesOf(user).add(item);
            // A package also unlocks every test series in it.
            if (item.startsWith("pk:")) {
                for (JsonNode series : item("pk", item.substring(3)).get("test_series_ids")) {
                    stub.purchasesOf(user).add("ts:" + series.asText());
                }
            }
        }
        return Reply.ok(Map.of("success", "done"));
    }

    /** GET order-status/{order}/: the recorded order's payment and order status. */
    Reply orderStatus(Req req) {
        ObjectNode order = order(req.segments()[3]);
        if (order == null || !order.get("user").asText().equals(userId(req))) {
            return Reply.error(404, "__all__", "Not found.");
        }
        String status = order.get("payment_status").asText();
        String message = status.equals("S") ? "" : status.equals("P")
                ? "We have not received the payment for this order. Anything you paid will be refunded."
                : "Your payment failed. Please try again.";
        return Reply.ok(Map.of("order", Map.of("order", order.get("order").asText(), "payment_status", status,
                "order_status", order.get("order_status").asText(), "error_message", message)));
    }

    /** The gateway merchant's saved cards for user_credentials "key:email", as [[card token, merchant hash], ...]. */
    Reply merchantHashes(Req req) {
        JsonNode cards = data("payment_saved_cards").get(String.valueOf(req.param("user_credentials")));
        return Reply.ok(Map.of("data", cards == null ? BackendStub.JSON.createArrayNode() : cards));
    }

    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
