/*
 * Stand-in for the shop's REST server, for the tests and the start command. A JDK HttpServer on
 * 127.0.0.1: the API under /api (the endpoints the app's APIConstants name), the static pages and
 * placeholder images at the root. Every reply is computed from the seed (shopserver/seed.json) and
 * from what the app sends; the data and its rules live in ShopStore.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import shopserver.ShopStore.Design;
import shopserver.ShopStore.Order;
import shopserver.ShopStore.User;
import shopserver.ShopStore.Value;

public final class ShopServer {

    /** Page size when a list request names no limit (HomeActivity sends none; FragmentHome sends 20). */
    public static final int DEFAULT_LIMIT = 10;

    /** A device recorded by /save-device-details (userId 0 when it came without a known token). */
    public static final class Device {
        public final String deviceId, deviceToken;
        public final int userId;

        Device(String deviceId, String deviceToken, int userId) {
            this.deviceId = deviceId;
            this.deviceToken = deviceToken;
            this.userId = userId;
        }
    }

    private static final Pattern DESIGN_IMAGE = Pattern.compile("design-(\\d{1,6})-(\\d{1,2})\\.png");
    private static final String[] ITEM_FILTERS = {"name", "area", "machine_type_id", "no_of_niddle", "no_of_stitch"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private ShopStore store = ShopStore.load();
    private boolean payNextOrder;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- Public API (tests and the start command) ----

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The API base, e.g. http://127.0.0.1:8080/api */
    public String baseUrl() {
        return pagesUrl() + "/api";
    }

    /** The host of the static pages and images, e.g. http://127.0.0.1:8080 */
    public String pagesUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Sets the system properties APIConstants reads (once, when it is first loaded). */
    public ShopServer pointAppHere() {
        System.setProperty("craftsworld.api.url", baseUrl());
        System.setProperty("craftsworld.pages.url", pagesUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Back to the seed: accounts, carts, orders, tokens, OTPs and devices as first loaded. */
    public synchronized void reset() {
        store = ShopStore.load();
        payNextOrder = false;
    }

    /** The last OTP "mailed" to the address, or null. */
    public synchronized String lastOtp(String email) {
        return store.outbox.get(ShopStore.normal(email));
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(store.devices);
    }

    /** Test only: the gateway received the order's payment; the order is paid at once. */
    synchronized void markPaid(String orderId) {
        Order o = store.order(orderId);
        if (o == null) throw new IllegalArgumentException("No order " + orderId);
        if (!"TXN_SUCCESS".equals(o.status)) store.settle(o);
    }

    /** Test only: the next verification of an open order finds it paid. */
    synchronized void payNextOrder() {
        payNextOrder = true;
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in running");
        System.out.println("  API:   " + server.baseUrl() + "   (app: -Dcraftsworld.api.url=" + server.baseUrl() + ")");
        System.out.println("  Pages: " + server.pagesUrl() + "   (app: -Dcraftsworld.pages.url=" + server.pagesUrl() + ")");
    }

    // ---- HTTP ----

    /** A refusal carried as an HTTP status (401, 404) with the envelope. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API request: method, path under /api, query and form fields, bearer token. */
    private static final class Call {
        final String method, path, token;
        final Map<String, String> params = new LinkedHashMap<>();

        Call(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = path;
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            auth = auth == null ? "" : auth.trim();
            token = auth.regionMatches(true, 0, "Bearer", 0, 6) ? auth.substring(6).trim() : "";
        }

        private void parse(String text) throws UnsupportedEncodingException {
            if (text == null) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int i(String key, int fallback) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Map<String, Object> body;
                int code = 200;
                try {
                    Call call = new Call(ex, path.substring(4));
                    synchronized (this) {
                        body = api(call);
                    }
                } catch (Refusal r) {
                    code = r.code;
                    body = fail(r.getMessage());
                }
                send(ex, code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                byte[] png;
                synchronized (this) {
                    png = image(path.substring(8));
                }
                send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
                        png == null ? "Not found".getBytes(StandardCharsets.UTF_8) : png);
            } else {
                InputStream in = path.matches("/[a-z_]+\\.html") ? ShopServer.class.getResourceAsStream("/shopserver/pages" + path) : null;
                send(ex, in == null ? 404 : 200, in == null ? "text/plain" : "text/html; charset=UTF-8",
                        in == null ? "Not found".getBytes(StandardCharsets.UTF_8) : readAll(in));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=UTF-8", gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    // ---- API ----

    private Map<String, Object> api(Call c) throws IOException {
        if (c.method.equals("DELETE") && c.path.startsWith("/cart/")) return removeFromCart(c, c.path.substring(6));
        String route = c.method + " " + c.path;
        switch (route) {
            case "POST /login": return login(c);
            case "GET /logout": return logout(c);
            case "GET /user-details": return ok("User details.", userJson(user(c)));
            case "POST /register": return register(c);
            case "POST /update-profile": return updateProfile(c);
            case "POST /change-password": return changePassword(c);
            case "POST /get-otp": return getOtp(c);
            case "POST /verify-otp": return verifyOtp(c);
            case "POST /reset-password": return resetPassword(c);
            case "GET /item-category": return categories();
            case "GET /seller-list": return designers();
            case "GET /item-filter": return filters();
            case "GET /item-all": case "POST /item-all": return items(c);
            case "GET /purchase-item": case "POST /purchase-item": return purchased(c);
            case "GET /cart": return cart(c);
            case "POST /cart": return addToCart(c);
            case "POST /generate-checksum": return checksum(c);
            case "POST /verify-transaction": return verifyTransaction(c);
            case "POST /order-history": return orderHistory(c);
            case "POST /download-file": return download(c);
            case "GET /purchase-report": return purchaseReport(c);
            case "POST /save-device-details": return saveDevice(c);
            default: throw new Refusal(404, "No such endpoint: " + route);
        }
    }

    /** The caller of a user endpoint: a missing or unknown token is refused with HTTP 401. */
    private User user(Call c) {
        User u = store.tokens.get(c.token);
        if (u == null) throw new Refusal(401, "Unauthenticated.");
        return u;
    }

    /** The caller of an endpoint that also works logged out: null when anonymous. */
    private User viewer(Call c) {
        return store.tokens.get(c.token);
    }

    private Map<String, Object> login(Call c) {
        User u = store.byEmail(c.p("email"));
        if (u == null || !store.passwordMatches(u, c.p("password"))) {
            return fail("These credentials do not match our records.");
        }
        return ok("Login successful.", obj("access_token", store.issueToken(u)));
    }

    private Map<String, Object> logout(Call c) {
        user(c);
        store.tokens.remove(c.token);
        return ok("Logged out.", null);
    }

    private Map<String, Object> register(Call c) {
        String error = required(c, "email", "password");
        if (error == null) error = profileError(c);
        if (error != null) return fail(error);
        if (!ShopStore.normal(c.p("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("The email must be a valid email address.");
        }
        if (store.byEmail(c.p("email")) != null) return fail("The email has already been taken.");
        if (c.p("password").length() < 6) return fail("The password must be at least 6 characters.");
        User u = new User();
        u.id = store.users.size() + 1;
        u.email = ShopStore.normal(c.p("email"));
        u.role = "buyer";
        store.setPassword(u, c.p("password"));
        applyProfile(c, u);
        store.users.add(u);
        return ok("Your account has been created.", null);
    }

    private Map<String, Object> updateProfile(Call c) {
        User u = user(c);
        String error = profileError(c);
        if (error != null) return fail(error);
        applyProfile(c, u);
        return ok("Profile updated.", userJson(u));
    }

    private static String profileError(Call c) {
        String error = required(c, "first_name", "last_name", "phone", "city", "state", "gender");
        if (error == null && !c.p("gender").trim().toLowerCase(Locale.ROOT).matches("male|female")) {
            error = "The selected gender is invalid.";
        }
        return error;
    }

    private static void applyProfile(Call c, User u) {
        u.firstName = c.p("first_name").trim();
        u.lastName = c.p("last_name").trim();
        u.phone = c.p("phone").trim();
        u.city = c.p("city").trim();
        u.state = c.p("state").trim();
        u.address = c.p("address").trim();
        u.gender = c.p("gender").trim().toLowerCase(Locale.ROOT);
    }

    private static String required(Call c, String... keys) {
        for (String key : keys) {
            if (c.p(key).trim().isEmpty()) return "The " + key.replace('_', ' ') + " field is required.";
        }
        return null;
    }

    private Map<String, Object> changePassword(Call c) {
        User u = user(c);
        if (!store.passwordMatches(u, c.p("old_password"))) return fail("The old password is incorrect.");
        if (c.p("password").length() < 6) return fail("The password must be at least 6 characters.");
        store.setPassword(u, c.p("password"));
        return ok("Your password has been changed.", null);
    }

    private Map<String, Object> getOtp(Call c) {
        User u = store.byEmail(c.p("email"));
        if (u == null) return fail("We can't find a user with that e-mail address.");
        String otp = store.newOtp(u.email);
        System.out.println("[shop server] mail to " + u.email + ": your Crafts World OTP is " + otp);
        return ok("An OTP has been sent to your e-mail address.", null);
    }

    private Map<String, Object> verifyOtp(Call c) {
        String email = ShopStore.normal(c.p("email"));
        String otp = store.otps.get(email);
        if (otp == null || !otp.equals(c.p("otp").trim())) return fail("The OTP is invalid.");
        store.verifiedOtps.add(email);
        return ok("OTP verified.", null);
    }

    private Map<String, Object> resetPassword(Call c) {
        String email = ShopStore.normal(c.p("email"));
        User u = store.byEmail(email);
        if (u == null || !store.verifiedOtps.contains(email)) return fail("Verify the OTP sent to your e-mail first.");
        if (c.p("password").length() < 6) return fail("The password must be at least 6 characters.");
        store.setPassword(u, c.p("password"));
        store.otps.remove(email);
        store.verifiedOtps.remove(email);
        return ok("Your password has been reset.", null);
    }

    private Map<String, Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Value v : store.seed.categories) list.add(obj("id", v.id, "name", v.name, "color", v.color));
        Map<String, String> banner = store.seed.banner;
        Map<String, Object> reply = ok("Categories.", list);
        reply.put("extras", obj("url", banner.get("url"), "banner_text", banner.get("banner_text"),
                "banner_image", pagesUrl() + "/images/" + banner.get("banner_image")));
        return reply;
    }

    private Map<String, Object> designers() {
        List<Object> list = new ArrayList<>();
        for (User u : store.sellers()) list.add(obj("id", u.id, "name", u.name(), "color", u.color));
        return ok("Designers.", list);
    }

    private Map<String, Object> filters() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, List<Value>> filter : store.seed.filters.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Value v : filter.getValue()) values.add(obj("id", v.id, "name", v.name));
            data.put(filter.getKey(), values);
        }
        return ok("Filters.", data);
    }

    private Map<String, Object> items(Call c) throws IOException {
        int category = c.i("category_id", 0), designer = c.i("user_id", 0);
        List<Design> list = store.find(category, designer, c.p("name"), ids(c.p("area")), ids(c.p("machine_type_id")),
                ids(c.p("no_of_niddle")), ids(c.p("no_of_stitch")));
        Map<String, String> query = new LinkedHashMap<>();
        query.put("category_id", String.valueOf(category));
        query.put("user_id", String.valueOf(designer));
        for (String key : ITEM_FILTERS) {
            if (!c.p(key).isEmpty()) query.put(key, c.p(key));
        }
        return ok("Designs.", page(c, list, viewer(c), "/item-all", query));
    }

    private Map<String, Object> purchased(Call c) throws IOException {
        User u = user(c);
        Map<String, Object> page = page(c, store.bought(u), u, "/purchase-item", new LinkedHashMap<>());
        page.put("cart_items", u.cart.size());
        return ok("Purchased designs.", page);
    }

    /** One page of a list; next_page_url carries the list's whole query, so a bare request continues it. */
    private Map<String, Object> page(Call c, List<Design> list, User u, String path, Map<String, String> query)
            throws IOException {
        int limit = Math.max(1, Math.min(100, c.i("limit", DEFAULT_LIMIT)));
        int last = Math.max(1, (list.size() + limit - 1) / limit);
        int page = Math.max(1, Math.min(last + 1, c.i("page", 1)));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) data.add(designJson(list.get(i), u));
        String next = null;
        if (page < last) {
            query.put("limit", String.valueOf(limit));
            query.put("page", String.valueOf(page + 1));
            StringBuilder url = new StringBuilder(baseUrl()).append(path);
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            next = url.toString();
        }
        return obj("current_page", page, "last_page", last, "per_page", limit, "total", list.size(),
                "next_page_url", next, "data", data);
    }

    /** A comma-separated id list; empty when none (no filter). */
    private static Set<Integer> ids(String csv) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : csv.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return ids;
    }

    private Map<String, Object> cart(Call c) {
        User u = user(c);
        List<Object> lines = new ArrayList<>();
        int total = 0;
        for (int id : u.cart) {
            Design d = store.design(id);
            total += d.price;
            lines.add(obj("item_id", d.id, "item_name", d.name, "item_description", d.description, "price", d.price,
                    "discount", d.discount, "image_url", imageUrls(d)));
        }
        return ok("Cart.", obj("cart_total_price", total, "data", lines));
    }

    private Map<String, Object> addToCart(Call c) {
        User u = user(c);
        Design d = store.design(c.i("item_id", 0));
        if (d == null) return fail("The selected design does not exist.");
        if (u.bought.contains(d.id)) return fail("You have already bought this design.");
        if (!u.cart.add(d.id)) return fail("This design is already in your cart.");
        return ok("Design added to your cart.", null);
    }

    private Map<String, Object> removeFromCart(Call c, String id) {
        User u = user(c);
        try {
            if (u.cart.remove(Integer.parseInt(id))) return ok("Design removed from your cart.", null);
        } catch (NumberFormatException ignored) {
            // not an id
        }
        return fail("This design is not in your cart.");
    }

    /** Opens an order for the designs the caller can buy; the app reads data whatever the status. */
    private Map<String, Object> checksum(Call c) {
        User u = user(c);
        List<Design> items = new ArrayList<>();
        for (int id : ids(c.p("items"))) {
            Design d = store.design(id);
            if (d != null && !u.bought.contains(id)) items.add(d);
        }
        String callback = baseUrl() + "/verify-transaction";
        if (items.isEmpty()) {
            return reply(false, "None of these designs can be bought.",
                    obj("order_id", "", "total_price", "0.00", "callback_url", callback, "checksum", ""));
        }
        Order o = store.openOrder(u, items);
        String checksum = store.sign(o.id + "|cust" + u.id + "|" + money(o.total) + "|" + callback);
        return ok("Order created.", obj("order_id", o.id, "total_price", money(o.total), "callback_url", callback,
                "checksum", checksum));
    }

    /** The gateway's status query: an open order nobody paid fails. */
    private Map<String, Object> verifyTransaction(Call c) {
        User u = user(c);
        Order o = store.order(c.p("ORDERID"));
        if (o == null || o.userId != u.id) return fail("Order not found.");
        if ("OPEN".equals(o.status)) {
            if (payNextOrder) {
                payNextOrder = false;
                store.settle(o);
            } else {
                o.status = "TXN_FAILURE";
            }
        }
        boolean paid = "TXN_SUCCESS".equals(o.status);
        return reply(paid, paid ? "Payment received." : "Payment failed.",
                obj("order_id", o.id, "order_status", o.status, "transaction_id", o.transactionId));
    }

    private Map<String, Object> orderHistory(Call c) {
        User u = user(c);
        List<Object> list = new ArrayList<>();
        for (Order o : store.orders) {
            if (o.userId != u.id) continue;
            List<Object> lines = new ArrayList<>();
            for (Map.Entry<Integer, Integer> line : o.lines.entrySet()) {
                Design d = store.design(line.getKey());
                lines.add(obj("name", d.name, "price", money(line.getValue()), "image_url", imageUrls(d).get(0)));
            }
            list.add(0, obj("order_id", o.id, "date", o.date, "transaction_id", o.transactionId,
                    "total_amount", money(o.total), "order_status", o.status, "items", lines));
        }
        return ok("Orders.", obj("data", list));
    }

    private Map<String, Object> download(Call c) {
        User u = user(c);
        Design d = store.design(c.i("item_id", 0));
        if (d == null) return fail("The selected design does not exist.");
        if (!u.bought.contains(d.id)) return fail("Buy this design before downloading it.");
        return ok("Design file.", obj("file", Base64.getEncoder().encodeToString(store.designFile(d)),
                "file_name", d.code + ".dst"));
    }

    private Map<String, Object> purchaseReport(Call c) {
        User u = user(c);
        if (!u.isSeller()) return fail("Only sellers have a purchase report.");
        List<Object> list = new ArrayList<>();
        for (Design d : store.designsBy(u.id)) list.add(designJson(d, u));
        return ok("Purchase report.", list);
    }

    private Map<String, Object> saveDevice(Call c) {
        String error = required(c, "device_token", "device_id");
        if (error != null) return fail(error);
        User u = viewer(c);
        store.devices.removeIf(d -> d.deviceId.equals(c.p("device_id")));
        store.devices.add(new Device(c.p("device_id"), c.p("device_token"), u == null ? 0 : u.id));
        return ok("Device details saved.", null);
    }

    // ---- JSON shapes ----

    private static Map<String, Object> userJson(User u) {
        return obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email, "phone", u.phone,
                "address", u.address, "state", u.state, "city", u.city, "gender", u.gender, "role", u.role,
                "total_cart_items", u.cart.size());
    }

    private Map<String, Object> designJson(Design d, User u) {
        return obj("id", d.id, "name", d.name, "item_code", d.code, "description", d.description, "price", d.price,
                "discount", d.discount, "no_of_niddle", d.niddle.name, "area", d.area.name,
                "machine_type", d.machine.name, "no_of_stitch", d.stitch.name, "download", d.download,
                "image_urls", imageUrls(d), "is_purchased", u != null && u.bought.contains(d.id),
                "is_in_wish_list", u != null && u.cart.contains(d.id));
    }

    private List<String> imageUrls(Design d) {
        List<String> urls = new ArrayList<>();
        for (int k = 1; k <= d.images; k++) urls.add(pagesUrl() + "/images/design-" + d.id + "-" + k + ".png");
        return urls;
    }

    private static String money(int rupees) {
        return rupees + ".00";
    }

    private static Map<String, Object> ok(String message, Object data) {
        return reply(true, message, data);
    }

    private static Map<String, Object> fail(String message) {
        return reply(false, message, null);
    }

    private static Map<String, Object> reply(boolean success, String message, Object data) {
        Map<String, Object> reply = obj("response", obj("status", success ? "success" : "error", "message", message));
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    // ---- Placeholder images: solid-colour PNGs, one colour per design image ----

    private byte[] image(String name) throws IOException {
        if (name.equals(store.seed.banner.get("banner_image"))) return png(480, 200, store.imageColor(0));
        Matcher m = DESIGN_IMAGE.matcher(name);
        if (!m.matches()) return null;
        Design d = store.design(Integer.parseInt(m.group(1)));
        int k = Integer.parseInt(m.group(2));
        return d == null || k < 1 || k > d.images ? null : png(64, 64, store.imageColor(d.id + k));
    }

    private static byte[] png(int width, int height, String colour) throws IOException {
        int rgb = Integer.parseInt(colour.substring(1), 16);
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;   // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream zlib = new DeflaterOutputStream(pixels)) {
            zlib.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
