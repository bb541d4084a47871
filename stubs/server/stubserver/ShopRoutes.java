// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shop (app packages commerce, address; state in State.shop). Routes (under the API script):
 *   commerce/User/Cart/Sync              items[code]=count: the user's cart -> cart (JSON text) | empty
 *   commerce/user/cart/facture           facture_coupon: the priced cart -> actual, discount, coupon, price, cart, virtual, onsite, charge | Purchased | message
 *   commerce/user/cart/execute           facture_coupon, facture_onsite, facture_address: pays from the user's gold and grants the
 *                                        items, or records an order to pay on delivery that grants nothing -> execute (tracking code) | message
 *   commerce/User/Address/list           -> Addresses
 *   commerce/User/Affiliation/list|view|join|checkout
 *   user/credit/charge/remote            the charge page the app opens in the browser (no payment can be made here)
 * Web page (index script): lms/Search, the search page of the menu's "SearchData" screen (app.obrivo.ObriVoFragment):
 *   LMS items whose title contains q.
 * Sync section: com_commerce = products changed since N, and the user's access (item code -> purchase time).
 */
final class ShopRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.syncSections.put("com_commerce", (user, since, state) -> {
            Map<String, Object> section = new LinkedHashMap<>();
            Map<String, Object> products = new LinkedHashMap<>();
            state.shop.itemChanged.forEach((code, changed) -> {
                if (changed > since) products.put(code, new LinkedHashMap<>(state.shop.items.get(code)));
            });
            if (!products.isEmpty()) section.put("products", products);
            Long accessChanged = state.shop.accessChanged.get(user.code);
            if (accessChanged != null && accessChanged > since) {
                section.put("access", new LinkedHashMap<>(state.shop.access.get(user.code)));
            }
            return section.isEmpty() ? null : section;
        });
        server.api.add("commerce/user/cart/sync", (request, state) -> signedIn(request, () -> {
            Map<String, Integer> cart = new LinkedHashMap<>();
            request.group("items").forEach((code, count) -> {
                Map<String, Object> item = state.shop.items.get(code);
                int n = (int) Math.min(number(count), isVirtual(item) ? 1 : Integer.MAX_VALUE);
                if (item != null && n > 0) cart.put(code, n);
            });
            state.shop.carts.put(request.user.code, cart);
            return Response.json(cart.isEmpty() ? Json.obj("empty", true) : Json.obj("cart", Json.write(cart)));
        }));
        server.api.add("commerce/user/cart/facture", (request, state) ->
                signedIn(request, () -> Response.json(facture(request, state))));
        server.api.add("commerce/user/cart/execute", (request, state) -> signedIn(request, () -> execute(request, state)));
        server.api.add("commerce/user/address/list", (request, state) -> signedIn(request, () ->
                Response.json(Json.obj("Addresses", state.shop.addresses.getOrDefault(request.user.code, Map.of())))));
        server.api.add("commerce/user/affiliation/list", (request, state) -> signedIn(request, () ->
                Response.json(Json.obj("Affiliations", state.shop.affiliations))));
        server.api.add("commerce/user/affiliation/view", (request, state) -> signedIn(request, () -> {
            String id = request.param("affid", "");
            if (!state.shop.affiliations.containsKey(id)) return Response.error("No such affiliation", "404");
            Map<String, Object> member = member(state, id, request.user);
            if (member == null) return Response.json(Json.obj("failed", "Not joined"));
            Map<String, Object> info = new LinkedHashMap<>(member);
            info.put("interactions_forme", state.shop.affiliations.get(id).get("interaction_cut"));
            info.put("total_income", income(member));
            return Response.json(info);
        }));
        server.api.add("commerce/user/affiliation/join", (request, state) -> signedIn(request, () -> {
            String id = request.param("affid_join", "");
            Map<String, Object> affiliation = state.shop.affiliations.get(id);
            if (affiliation == null || !affiliation.containsKey("active") || !"1".equals(request.param("confirm_join"))) {
                return Response.error("This affiliation takes no members now", "403");
            }
            if (member(state, id, request.user) == null) {
                state.shop.members.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(request.user.code, Json.obj(
                        "affid", id, "coupon", "AF" + id + request.user.code, "purchase_count", 0L, "purchase_income", 0L,
                        "interactions_count", 0L, "interactions_income", 0L, "paid", 0L));
            }
            return Response.json(Json.obj("success", true));
        }));
        server.api.add("commerce/user/affiliation/checkout", (request, state) -> signedIn(request, () -> {
            Map<String, Object> member = member(state, request.param("checkout_affid", ""), request.user);
            long income = member == null ? 0 : income(member);
            if (income <= 0 || !"1".equals(request.param("checkout_confirm"))) return Response.error("No income to withdraw", "403");
            member.put("paid", number(member.get("paid")) + income);
            request.user.gold += income;
            state.touch(request.user);
            return Response.json(Json.obj("success", true, "gold", request.user.gold));
        }));
        server.web.add("lms/search", (request, state) -> {
            String q = request.param("q", "").trim();
            StringBuilder page = new StringBuilder("<html><body><form><input name=\"q\" value=\"" + html(q)
                    + "\"><button>Search</button></form><ul>");
            for (LmsState.Item item : q.isEmpty() ? java.util.List.<LmsState.Item>of() : state.lms.items.values()) {
                Object title = item.data.get("title");
                if (title != null && title.toString().contains(q)) page.append("<li>").append(html(title.toString())).append("</li>");
            }
            return Response.html(page.append("</ul></body></html>").toString());
        });
        server.api.add("user/credit/charge/remote", (request, state) -> Response.html(
                "<html><body><p>Credit charge of " + request.param("amount", "0")
                        + ": no payment gateway is reachable from here; nothing was charged.</p></body></html>"));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    interface Reply {
        Response get();
    }

    static Response signedIn(Request request, Reply reply) {
        return request.user == null ? Response.error("Login required", "401") : reply.get();
    }

    static long number(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isVirtual(Map<String, Object> item) {
        Object v = item == null ? null : item.get("iVirtual");
        return v != null && !"false".equalsIgnoreCase(String.valueOf(v));
    }

    static Map<String, Object> member(State state, String id, State.User user) {
        Map<String, Map<String, Object>> byUser = state.shop.members.get(id);
        return byUser == null ? null : byUser.get(user.code);
    }

    static long income(Map<String, Object> member) {
        return number(member.get("purchase_income")) + number(member.get("interactions_income")) - number(member.get("paid"));
    }

    /** The item's percent off, else its parents' (parent, else category). */
    static long offCent(State state, Map<String, Object> item) {
        for (int depth = 0; item != null && depth < 10; depth++) {
            long off = number(item.get("off_cent"));
            if (off != 0) return off;
            Object parent = item.containsKey("parent") ? item.get("parent") : item.get("category");
            item = state.shop.items.get(String.valueOf(parent));
        }
        return 0;
    }

    /** The user's cart priced: what is not owned yet, discounts, the coupon and the credit still missing. */
    static Map<String, Object> facture(Request request, State state) {
        State.User user = request.user;
        Map<String, Integer> cart = state.shop.carts.getOrDefault(user.code, Map.of());
        Map<String, Object> lines = new LinkedHashMap<>();
        long actual = 0, discount = 0, virtual = 0;
        for (Map.Entry<String, Integer> entry : cart.entrySet()) {
            Map<String, Object> item = state.shop.items.get(entry.getKey());
            if (item == null || entry.getValue() <= 0 || state.shop.owns(user, entry.getKey())) continue;
            long price = number(item.get("price"));
            long pay = price - price * offCent(state, item) / 100;
            Map<String, Object> line = new LinkedHashMap<>(item);
            line.put("purchase_count", entry.getValue());
            line.put("pay_price", pay);
            lines.put(entry.getKey(), line);
            actual += price * entry.getValue();
            discount += (price - pay) * entry.getValue();
            if (isVirtual(item)) virtual++;
        }
        if (lines.isEmpty()) {
            return cart.isEmpty() ? Json.obj("exec", false, "message", "Cart is empty") : Json.obj("Purchased", true);
        }
        String couponCode = request.param("facture_coupon", "").trim();
        long percent = 0;
        if (!couponCode.isEmpty()) {
            Map<String, Object> member = state.shop.memberByCoupon(couponCode);
            if (member != null) {
                percent = number(state.shop.affiliations.get(String.valueOf(member.get("affid"))).get("coupon_off"));
            } else if (state.shop.coupons.containsKey(couponCode)) {
                percent = state.shop.coupons.get(couponCode);
            } else {
                return Json.obj("exec", false, "message", "Coupon " + couponCode + " is not valid");
            }
        }
        long couponOff = (actual - discount) * percent / 100;
        long price = actual - discount - couponOff;
        Map<String, Object> reply = Json.obj("exec", true, "actual", actual, "discount", discount, "coupon", couponOff,
                "price", price, "cart", lines, "virtual", virtual, "onsite", virtual == 0);
        if (user.gold < price) reply.put("charge", price - user.gold);
        return reply;
    }

    /** Pays the priced cart from the user's gold and grants the items (or records it to pay on delivery), and empties the cart. */
    static Response execute(Request request, State state) {
        State.User user = request.user;
        Map<String, Object> facture = facture(request, state);
        if (!facture.containsKey("actual")) {
            return Response.error(facture.containsKey("Purchased") ? "Already purchased" : String.valueOf(facture.get("message")), "403");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> lines = (Map<String, Object>) facture.get("cart");
        boolean onsite = "1".equals(request.param("facture_onsite"));
        long price = number(facture.get("price"));
        String address = request.param("facture_address");
        if (onsite && !Boolean.TRUE.equals(facture.get("onsite"))) {
            return Response.error("Payment on delivery is not accepted for virtual items", "403");
        }
        if (number(facture.get("virtual")) < lines.size()
                && (address == null || !state.shop.addresses.getOrDefault(user.code, Map.of()).containsKey(address))) {
            return Response.error("A delivery address is required", "403");
        }
        if (!onsite && user.gold < price) {
            return Response.error("Not enough credit: charge " + (price - user.gold), "402");
        }
        // An order paid on delivery waits for its payment: it grants nothing (nor an affiliate's cut) yet.
        if (!onsite) {
            user.gold -= price;
            state.touch(user);
            for (String code : lines.keySet()) state.shop.grant(user, code);
        }
        state.shop.carts.remove(user.code);
        String coupon = request.param("facture_coupon", "").trim();
        Map<String, Object> member = coupon.isEmpty() ? null : state.shop.memberByCoupon(coupon);
        if (member != null && !onsite) {
            Object cut = state.shop.affiliations.get(String.valueOf(member.get("affid"))).get("purchase_cut");
            member.put("purchase_count", number(member.get("purchase_count")) + 1);
            member.put("purchase_income", number(member.get("purchase_income")) + number(cut));
        }
        String tracking = "TMB" + state.stamp();
        state.shop.orders.put(tracking, Json.obj("user", user.code, "items", lines.keySet(), "price", price,
                "onsite", onsite, "paid", !onsite, "address", address, "coupon", coupon));
        return Response.json(Json.obj("exec", true, "execute", tracking));
    }
}
