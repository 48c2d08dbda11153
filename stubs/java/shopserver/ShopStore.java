/*
 * Stand-in for the shop's REST server: the data behind ShopServer. Accounts (salted SHA-256
 * passwords, bearer tokens), designs, carts, orders, OTPs and devices, loaded from
 * shopserver/seed.json. Not thread-safe by itself: ShopServer serialises every call.
 */
package shopserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ShopStore {

    static final class User {
        int id, color;
        String email, password, salt, hash, firstName, lastName, phone, address, state, city, gender, role;
        final Set<Integer> cart = new LinkedHashSet<>();
        final List<Integer> bought = new ArrayList<>();   // in purchase order

        String name() { return firstName + " " + lastName; }
        boolean isSeller() { return "seller".equalsIgnoreCase(role); }
    }

    /** A category, a designer or one filter value. */
    static final class Value {
        int id, color;
        String name;
    }

    static final class Design {
        int id, category;          // the seed gives name and category, derive() the rest
        String name, code, description;
        int price, download, images, designer;
        Integer discount;          // percent off, shown next to the price actually charged
        boolean special;
        Value area, niddle, stitch, machine;
    }

    static final class Order {
        String id, date, status = "OPEN", transactionId = "";
        int userId, total;
        final Map<Integer, Integer> lines = new LinkedHashMap<>();   // design id -> price
    }

    static final class Seed {
        String checksumSecret;
        List<User> users;
        List<Value> categories;
        Map<String, List<Value>> filters;
        Map<String, String> banner;
        List<String> imageColors;
        List<Design> designs;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Seed seed;
    final List<User> users = new ArrayList<>();
    final List<Design> designs = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();      // e-mail -> pending OTP
    final Set<String> verifiedOtps = new HashSet<>();      // e-mails whose OTP was verified
    final Map<String, String> outbox = new HashMap<>();    // e-mail -> last OTP mailed
    final List<ShopServer.Device> devices = new ArrayList<>();

    static ShopStore load() {
        InputStream in = ShopStore.class.getResourceAsStream("/shopserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("shopserver/seed.json is not on the class path (stubs/resources)");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ShopStore(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(reader, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ShopStore(Seed seed) {
        this.seed = seed;
        for (User u : seed.users) {
            u.id = users.size() + 1;
            u.email = normal(u.email);
            setPassword(u, u.password);
            u.password = null;
            users.add(u);
        }
        for (Design d : seed.designs) {
            d.id = designs.size() + 1;
            derive(d);
            designs.add(d);
        }
    }

    /** The rule that fills a seeded design from its id (ids follow creation order). */
    private void derive(Design d) {
        int i = d.id;
        List<User> sellers = sellers();
        d.code = "CW" + (1000 + i);
        d.designer = sellers.get((i - 1) % sellers.size()).id;
        d.price = 200 + 50 * (i * 7 % 13);
        d.discount = i % 4 == 0 ? 5 * (1 + i % 3) : null;
        d.special = i % 5 == 0;
        d.download = i * 37 % 97;
        d.images = 1 + i % 3;
        d.area = pick("area", i);
        d.machine = pick("machine_type", i);
        d.niddle = pick("no_of_niddle", i / 2);
        d.stitch = pick("no_of_stitch", i / 3);
        d.description = d.name + ": a " + category(d.category).name.toLowerCase(Locale.ROOT)
                + " design by " + user(d.designer).name() + ".";
    }

    private Value pick(String filter, int n) {
        List<Value> values = seed.filters.get(filter);
        return values.get(n % values.size());
    }

    static String normal(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    User user(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    User byEmail(String email) {
        for (User u : users) {
            if (u.email.equals(normal(email))) return u;
        }
        return null;
    }

    List<User> sellers() {
        List<User> out = new ArrayList<>();
        for (User u : users) {
            if (u.isSeller()) out.add(u);
        }
        return out;
    }

    Value category(int id) {
        for (Value c : seed.categories) {
            if (c.id == id) return c;
        }
        return null;
    }

    Design design(int id) {
        return id >= 1 && id <= designs.size() ? designs.get(id - 1) : null;
    }

    void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        u.salt = hex(salt);
        u.hash = sha256(u.salt + password);
    }

    boolean passwordMatches(User u, String password) {
        return MessageDigest.isEqual(u.hash.getBytes(StandardCharsets.US_ASCII),
                sha256(u.salt + password).getBytes(StandardCharsets.US_ASCII));
    }

    String issueToken(User u) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, u);
        return token;
    }

    String newOtp(String email) {
        String otp = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        otps.put(normal(email), otp);
        verifiedOtps.remove(normal(email));
        outbox.put(normal(email), otp);
        return otp;
    }

    /**
     * Designs of a list: category 0 all, -1 newest first, -2 special only (newest first), -3 most
     * downloaded first, N one category; designer 0 any; empty name and id sets filter nothing.
     */
    List<Design> find(int category, int designer, String name, Set<Integer> area, Set<Integer> machine,
                      Set<Integer> niddle, Set<Integer> stitch) {
        String text = name.trim().toLowerCase(Locale.ROOT);
        List<Design> out = new ArrayList<>();
        for (Design d : designs) {
            if ((category <= 0 || d.category == category) && (category != -2 || d.special)
                    && (designer == 0 || d.designer == designer) && d.name.toLowerCase(Locale.ROOT).contains(text)
                    && in(area, d.area) && in(machine, d.machine) && in(niddle, d.niddle) && in(stitch, d.stitch)) {
                out.add(d);
            }
        }
        if (category == -1 || category == -2) {
            Collections.reverse(out);
        } else if (category == -3) {
            out.sort((a, b) -> a.download != b.download ? b.download - a.download : a.id - b.id);
        }
        return out;
    }

    private static boolean in(Set<Integer> ids, Value v) {
        return ids.isEmpty() || ids.contains(v.id);
    }

    List<Design> designsBy(int designer) {
        List<Design> out = new ArrayList<>();
        for (Design d : designs) {
            if (d.designer == designer) out.add(d);
        }
        return out;
    }

    /** The user's bought designs, latest purchase first. */
    List<Design> bought(User u) {
        List<Design> out = new ArrayList<>();
        for (int id : u.bought) out.add(0, design(id));
        return out;
    }

    Order openOrder(User u, List<Design> items) {
        Order o = new Order();
        o.id = "CW" + (100001 + orders.size());
        o.userId = u.id;
        o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        for (Design d : items) {
            o.lines.put(d.id, d.price);
            o.total += d.price;
        }
        orders.add(o);
        return o;
    }

    Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    /** The payment arrived: the designs are the buyer's, leave the cart, and count a download. */
    void settle(Order o) {
        User u = user(o.userId);
        o.status = "TXN_SUCCESS";
        o.transactionId = String.format(Locale.ROOT, "TXN%012d", (RANDOM.nextLong() >>> 1) % 1000000000000L);
        for (int id : o.lines.keySet()) {
            if (!u.bought.contains(id)) u.bought.add(id);
            u.cart.remove(id);
            design(id).download++;
        }
    }

    /** HMAC-SHA256 (hex) of the given text with the server secret. */
    String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(seed.checksumSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A minimal Tajima DST file: the 512-byte header naming the design, then the end record. */
    byte[] designFile(Design d) {
        String label = d.name.length() > 16 ? d.name.substring(0, 16) : d.name;
        byte[] head = String.format(Locale.ROOT, "LA:%-16s\rST:%7d\rCO:%3d\r+X:%5d\r-X:%5d\r+Y:%5d\r-Y:%5d\r"
                        + "AX:+%5d\rAY:+%5d\rMX:+%5d\rMY:+%5d\rPD:******\r\u001a", label, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                .getBytes(StandardCharsets.US_ASCII);
        byte[] file = new byte[515];
        Arrays.fill(file, 0, 512, (byte) ' ');
        System.arraycopy(head, 0, file, 0, head.length);
        file[514] = (byte) 0xF3;
        return file;
    }

    String imageColor(int n) {
        return seed.imageColors.get(n % seed.imageColors.size());
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
