// The replacement of the app's REST server for runs and tests here: its state and the work of
// each endpoint. Stores, categories, deals, codes, price points and seed comments come from
// seed.json on the class path; users, sessions, alerts, comments, votes, views, recent searches,
// devices and shares live in memory for the life of one BenServer. Every reply is built from that
// state and the request, in the JSON shapes the app's parsers (communication/parsers) read.
package com.sellano.bensbargains.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

class BenState {

    static final String VOTE_UP = "up";
    static final String VOTE_DOWN = "down";
    static final String UNVOTE = "no_vote";

    /** The app's RESULTS_PER_PAGE, used when a request names no page size. */
    private static final int DEFAULT_PAGE_SIZE = 30;
    /** GET /stores/{id}/ has no page size parameter. */
    private static final int STORE_PAGE_SIZE = 10;
    /** The app's "Maximum price" entry: no upper bound. */
    private static final long NO_UPPER_PRICE = 2001;
    private static final int MAX_RECENT_SEARCHES = 10;
    private static final Comparator<Deal> NEWEST = Comparator.comparingLong((Deal d) -> seconds(d.posted)).reversed();

    /** Thrown for a refused request; the server answers {"status":"fail","data":message}. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    // Seed data (seed.json, snake_case keys).
    static class Seed {
        List<Store> stores;
        List<Category> categories;
        List<Deal> deals;
    }

    static class Store {
        long id;
        String name, description, logo;
        boolean featured;
        List<Code> codes = new ArrayList<>();
    }

    static class Code {
        long id;
        String title, code, description, expiration, discount, storeUrl;
    }

    static class Category {
        long id;
        String name;
        List<Category> subcategories = new ArrayList<>();
    }

    static class Hotness {
        String label;
        int meter;
    }

    /** posted (and the dates below) are ISO instants; image is a path under /images/. */
    static class Deal {
        long id, storeId, categoryId;
        String title, description, posted, discountType, posterName, image, url;
        double price, priceRetail;
        Double amazonPrice;
        Hotness hotness;
        int bannerId;
        List<PricePoint> priceHistory = new ArrayList<>();
        List<StorePrice> storeHistory = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class PricePoint {
        String date;
        double bens, retail, amazon;
    }

    static class StorePrice {
        long storeId;
        String date;
        double price;
    }

    /** votes: user id to "up" or "down". */
    static class Comment {
        long id;
        String username, posted, message;
        int bensCredit;
        Map<Long, String> votes = new HashMap<>();
    }

    // State made by requests.
    static class User {
        long id;
        String username, email, password, facebookId, deviceToken;
        boolean push;
        int shares;
        List<Long> viewed = new ArrayList<>();
        List<Recent> recent = new ArrayList<>();
    }

    static class Alert {
        long id, userId, start, end, dealId;
        String name, keywords, notifyType;
        boolean push;
    }

    static class Recent {
        String type, title;
        long id;
        Date time;
    }

    private final String mBaseUrl;
    private final Seed mSeed;
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final List<Alert> mAlerts = new ArrayList<>();
    private int mAnonymousShares;
    private long mLastId;

    BenState(String baseUrl) {
        mBaseUrl = baseUrl;
        String json = new String(readResource("/seed.json"), StandardCharsets.UTF_8);
        mSeed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().fromJson(json, Seed.class);
        mLastId = 1000;
        for (Deal deal : mSeed.deals) {
            for (Comment comment : deal.comments) {
                comment.id = ++mLastId;
            }
        }
    }

    static byte[] readResource(String name) {
        try (InputStream in = BenState.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- Users and sessions ----

    Object register(BenServer.Request r) {
        String username = r.get("username");
        String password = r.secret("password");
        String email = r.get("email");
        refuseIf(isBlank(username) || isBlank(password) || isBlank(email),
                "Username, password and email are required");
        refuseIf(!email.contains("@"), "Please enter a valid email address");
        refuseIf(password.length() < 6, "The password must have at least 6 characters");
        for (User user : mUsers) {
            refuseIf(user.username.equalsIgnoreCase(username), "That username is already taken");
            refuseIf(user.email.equalsIgnoreCase(email), "That email is already registered");
        }
        User user = newUser(username, email);
        user.password = password;
        return userJson(user, newSession(user));
    }

    Object login(BenServer.Request r) {
        String name = r.get("username");
        for (User user : mUsers) {
            if (user.password != null && user.password.equals(r.secret("password"))
                    && (user.username.equalsIgnoreCase(name) || user.email.equalsIgnoreCase(name))) {
                return userJson(user, newSession(user));
            }
        }
        throw new Refusal("Wrong username or password");
    }

    /** The Facebook token is taken on trust; fb_client_id is the Facebook user id. */
    Object loginWithFacebook(BenServer.Request r) {
        String facebookId = r.get("fb_client_id");
        refuseIf(isBlank(r.get("fb_token")) || isBlank(facebookId), "Facebook login failed, please try again");
        User found = null;
        for (User user : mUsers) {
            if (facebookId.equals(user.facebookId)) {
                found = user;
            }
        }
        if (found == null) {
            found = newUser("facebook_" + facebookId, "");
            found.facebookId = facebookId;
        }
        return userJson(found, newSession(found));
    }

    /** Always succeeds (the app crashes on a non-2xx reply); ends the caller's session if any. */
    Object logout(BenServer.Request r) {
        if (r.token != null) {
            mSessions.remove(r.token);
        }
        return obj("message", "You are logged out");
    }

    Object changePassword(BenServer.Request r) {
        User user = requireUser(r);
        refuseIf(user.password == null || !user.password.equals(r.secret("old_password")),
                "The current password is wrong");
        String password = r.secret("new_password");
        refuseIf(password == null || password.length() < 6, "The new password must have at least 6 characters");
        user.password = password;
        return obj("username", user.username, "email", user.email, "user_id", user.id);
    }

    /** Sends no mail; answers whether an account has that email. */
    Object forgotPassword(BenServer.Request r) {
        String email = r.get("email");
        for (User user : mUsers) {
            if (!isBlank(email) && user.email.equalsIgnoreCase(email)) {
                return obj("message", "We sent instructions to reset your password to " + user.email);
            }
        }
        throw new Refusal("No account uses that email");
    }

    Object getProfile(BenServer.Request r) {
        return userJson(requireUser(r), r.token);
    }

    Object shareCount(BenServer.Request r) {
        if (r.get("user_id") == null) {
            // Shares without a user_id go to one counter shared by every anonymous caller. Nothing
            // about what was shared is recorded; only the count changes.
            return obj("share_count", ++mAnonymousShares);
        }
        long id = r.getLong("user_id", 0);
        for (User user : mUsers) {
            if (user.id == id) {
                return obj("user_id", id, "share_count", ++user.shares);
            }
        }
        throw new Refusal("Unknown user");
    }

    // ---- Push devices ----

    Object registerDevice(BenServer.Request r) {
        User user = requireUser(r);
        String token = r.get("token");
        refuseIf(isBlank(token), "The device token is missing");
        // Each user keeps a single device token, and a new registration replaces the old one.
        // Nothing in this class ever sends a message to it: the token and push flag only come back
        // in the user and device replies.
        user.deviceToken = token;
        user.push = true;
        return obj("user_id", user.id, "token", token, "pn_enabled", true);
    }

    /** Always succeeds: logging out waits for it. Forgets the device by token, else by user id. */
    Object deleteDevice(BenServer.Request r) {
        String token = r.get("token");
        long userId = r.getLong("userId", 0);
        int removed = 0;
        for (User user : mUsers) {
            if (user.deviceToken != null && (token != null ? token.equals(user.deviceToken) : user.id == userId)) {
                user.deviceToken = null;
                user.push = false;
                removed++;
            }
        }
        return obj("message", removed > 0 ? "Push notifications are off" : "No device was registered");
    }

    // ---- Deals ----

    Object getDeal(BenServer.Request r) {
        Deal deal = requireDeal(r.pathId());
        User user = userOf(r);
        Map<String, Object> json = dealJson(deal, user);
        json.put("comments", newestFirst(deal.comments).stream().map(c -> commentJson(c, user)).collect(Collectors.toList()));
        return json;
    }

    Object getDealHistory(BenServer.Request r) {
        Deal deal = requireDeal(r.pathId());
        List<Object> stores = new ArrayList<>();
        for (StorePrice item : deal.storeHistory) {
            Store store = store(item.storeId);
            stores.add(obj("id", store.id, "name", store.name, "logo_urls", images(store.logo),
                    "date", seconds(item.date), "price", item.price));
        }
        List<String> dates = new ArrayList<>();
        List<Double> bens = new ArrayList<>();
        List<Double> retail = new ArrayList<>();
        List<Double> amazon = new ArrayList<>();
        for (PricePoint point : deal.priceHistory) {
            // The app reads "MM/dd" and adds the current year itself.
            dates.add(point.date.substring(5).replace('-', '/'));
            bens.add(point.bens);
            retail.add(point.retail);
            amazon.add(point.amazon);
        }
        return obj("title", deal.title, "bens_price", deal.price, "retail_price", deal.priceRetail,
                "amazon_price", deal.amazonPrice == null ? 0 : deal.amazonPrice,
                "store_history", stores,
                "price_history", obj("dates", dates, "datasets",
                        obj("bens_price", bens, "retail_price", retail, "amazon_price", amazon)));
    }

    /** Marks a deal as viewed by the caller, most recent first. */
    Object postRecentDeal(BenServer.Request r) {
        User user = requireUser(r);
        Deal deal = requireDeal(r.getLong("deal_id", 0));
        user.viewed.remove(deal.id);
        user.viewed.add(0, deal.id);
        return obj("deal_id", deal.id);
    }

    /** The deals of the given ids (kept on the device), in that order; unknown ids are skipped. */
    Object getRecentDeals(BenServer.Request r) {
        List<Deal> deals = new ArrayList<>();
        for (String id : r.all("deal_ids")) {
            Deal deal = deal(parseLong(id));
            if (deal != null) {
                deals.add(deal);
            }
        }
        return dealsPage(deals, 1, Math.max(1, deals.size()), userOf(r));
    }

    Object recentlyViewed(BenServer.Request r) {
        User user = requireUser(r);
        return dealsPage(viewedDeals(user), r.getLong("page", 1), r.getLong("results_per_page", DEFAULT_PAGE_SIZE), user);
    }

    /**
     * Filters the deals by keyword (comma-separated terms, each needing all its words), categories
     * (a top category includes its subcategories), stores, price range, expiry, favourites (deals
     * the caller has an alert on) and recently viewed, then sorts and pages them. A user search
     * (user_search=true) by a logged-in caller is kept for GET /search/recent.
     */
    Object searchDeals(BenServer.Request r) {
        User user = userOf(r);
        boolean viewed = Boolean.TRUE.equals(r.getBool("is_recently_viewed"));
        boolean favorite = Boolean.TRUE.equals(r.getBool("is_favorite"));
        if (viewed || favorite) {
            requireUser(r);
        }
        boolean includeExpired = Boolean.TRUE.equals(r.getBool("include_expired"));
        String keyword = isBlank(r.get("keyword")) ? null : r.get("keyword");
        Set<Long> categories = parseIds(r.all("categories[]"));
        Set<Long> stores = parseIds(r.all("stores[]"));
        long from = r.getLong("price_start_range", Long.MIN_VALUE);
        long to = r.getLong("price_end_range", 0);
        List<Deal> found = new ArrayList<>();
        for (Deal deal : viewed ? viewedDeals(user) : mSeed.deals) {
            if ((!includeExpired && isExpired(deal))
                    || (favorite && alertFor(user, deal.id) == null)
                    || (!categories.isEmpty() && !categories.contains(deal.categoryId)
                        && !categories.contains(topOf(deal.categoryId)))
                    || (!stores.isEmpty() && !stores.contains(deal.storeId))
                    || deal.price < from
                    || (to > 0 && to < NO_UPPER_PRICE && deal.price > to)
                    || (keyword != null && !matches(deal, keyword))) {
                continue;
            }
            found.add(deal);
        }
        String sort = r.get("sort");
        if ("hottest".equals(sort) || "hot".equals(sort)) {
            found.sort(Comparator.comparingInt((Deal d) -> d.hotness.meter).reversed().thenComparing(NEWEST));
        } else if ("relevant".equals(sort) && keyword != null) {
            found.sort(Comparator.comparingInt((Deal d) -> titleHits(d, keyword)).reversed().thenComparing(NEWEST));
        } else if ("recently_viewed".equals(sort) && user != null) {
            found.sort(Comparator.comparingInt((Deal d) -> {
                int at = user.viewed.indexOf(d.id);
                return at < 0 ? Integer.MAX_VALUE : at;
            }));
        } else if (sort != null || !viewed) {
            found.sort(NEWEST);
        }
        if (user != null && Boolean.TRUE.equals(r.getBool("user_search"))) {
            keepSearch(user, r, keyword);
        }
        return dealsPage(found, r.getLong("page", 1), r.getLong("results_per_page", DEFAULT_PAGE_SIZE), user);
    }

    /** No caller in the app: stores and categories (any level) whose name contains the keyword. */
    Object searchStoresAndCategories(BenServer.Request r) {
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").toLowerCase(Locale.ROOT);
        List<Object> stores = new ArrayList<>();
        for (Store store : sortedStores()) {
            if (store.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                stores.add(storeJson(store));
            }
        }
        List<Object> categories = new ArrayList<>();
        for (Category category : allCategories(mSeed.categories)) {
            if (category.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                categories.add(obj("id", category.id, "name", category.name));
            }
        }
        return obj("stores", stores, "categories", categories);
    }

    /** The caller's recent searches; none for an anonymous caller. */
    Object searchUserRecent(BenServer.Request r) {
        User user = userOf(r);
        List<Object> recent = new ArrayList<>();
        if (user != null) {
            // The format DealParser.parseUserRecent reads (with 24-hour hours).
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            for (Recent item : user.recent) {
                recent.add(obj("type", item.type, "id", item.id, "title", item.title,
                        "search_time", format.format(item.time)));
            }
        }
        return obj("recent", recent);
    }

    // ---- Stores and categories ----

    Object getAllStores() {
        return sortedStores().stream().map(this::storeJson).collect(Collectors.toList());
    }

    Object getStore(BenServer.Request r) {
        Store store = store(r.pathId());
        refuseIf(store == null, "Unknown store");
        List<Deal> deals = new ArrayList<>();
        for (Deal deal : mSeed.deals) {
            if (deal.storeId == store.id) {
                deals.add(deal);
            }
        }
        deals.sort(NEWEST);
        Map<String, Object> page = dealsPage(deals, r.getLong("page", 1), STORE_PAGE_SIZE, userOf(r));
        List<Object> codes = new ArrayList<>();
        for (Code code : store.codes) {
            codes.add(obj("id", code.id, "title", code.title, "code", code.code, "description", code.description,
                    "expiration", code.expiration, "discount", code.discount, "store_url", code.storeUrl));
        }
        Map<String, Object> json = storeJson(store);
        json.put("deals", page.get("deals"));
        json.put("codes", codes);
        json.put("deals_total_pages", page.get("total_pages"));
        json.put("deals_current_page", page.get("current_page"));
        json.put("deals_total", page.get("total"));
        return json;
    }

    /** Top-level categories, without subcategories. */
    Object getCategories() {
        List<Object> list = new ArrayList<>();
        for (Category category : mSeed.categories) {
            list.add(obj("id", category.id, "name", category.name));
        }
        return list;
    }

    Object getAllCategories() {
        return categoriesJson(mSeed.categories);
    }

    Object getSubCategories(BenServer.Request r) {
        for (Category category : allCategories(mSeed.categories)) {
            if (category.id == r.pathId()) {
                return categoriesJson(category.subcategories);
            }
        }
        throw new Refusal("Unknown category");
    }

    // ---- Comments ----

    /**
     * Never fails (the app crashes on a refusal here): an unknown deal has no comments. Newest
     * first; offset skips that many more, for comments the app added to its list meanwhile.
     */
    Object getComments(BenServer.Request r) {
        Deal deal = deal(r.getLong("deal_id", 0));
        List<Comment> comments = deal == null ? new ArrayList<>() : newestFirst(deal.comments);
        User user = userOf(r);
        return page("comments", comments, r.getLong("page", 1), r.getLong("results_per_page", DEFAULT_PAGE_SIZE),
                r.getLong("offset", 0), comment -> commentJson(comment, user));
    }

    Object addComment(BenServer.Request r) {
        User user = requireUser(r);
        Deal deal = requireDeal(r.getLong("deal_id", 0));
        refuseIf(isBlank(r.get("message")), "Please write a comment first");
        Comment comment = new Comment();
        comment.id = ++mLastId;
        comment.username = user.username;
        // The comment is stamped with this server's current time, and seconds() later turns it
        // into date_posted.
        comment.posted = Instant.now().toString();
        comment.message = r.get("message");
        deal.comments.add(comment);
        return commentJson(comment, user);
    }

    /** Sets or clears the caller's vote and answers the new totals. */
    Object vote(BenServer.Request r, String vote) {
        User user = requireUser(r);
        for (Deal deal : mSeed.deals) {
            for (Comment comment : deal.comments) {
                if (comment.id == r.pathId()) {
                    if (vote.equals(UNVOTE)) {
                        comment.votes.remove(user.id);
                    } else {
                        comment.votes.put(user.id, vote);
                    }
                    return obj("vote_up", count(comment, VOTE_UP), "vote_down", count(comment, VOTE_DOWN));
                }
            }
        }
        throw new Refusal("Unknown comment");
    }

    // ---- Alerts ----

    /** A keyword alert, or a deal alert when deal_id is sent (then keyword may be left out). */
    Object createAlert(BenServer.Request r) {
        User user = requireUser(r);
        long dealId = r.getLong("deal_id", 0);
        Deal deal = dealId == 0 ? null : requireDeal(dealId);
        String keywords = r.get("keyword");
        refuseIf(isBlank(keywords) && deal == null, "Please enter keywords for the alert");
        Alert alert = new Alert();
        alert.id = ++mLastId;
        alert.userId = user.id;
        alert.keywords = keywords == null ? "" : keywords;
        alert.name = !isBlank(r.get("name")) ? r.get("name") : deal != null ? deal.title : keywords;
        alert.dealId = dealId;
        setAlert(alert, r);
        mAlerts.add(alert);
        return alertJson(alert);
    }

    /** Changes what is sent; the 0/0 prices the app sends for a deal alert are ignored. */
    Object updateAlert(BenServer.Request r) {
        Alert alert = requireAlert(requireUser(r), r.getLong("id", 0));
        refuseIf(r.get("keyword") != null && isBlank(r.get("keyword")) && alert.dealId == 0,
                "Please enter keywords for the alert");
        setAlert(alert, r);
        if (r.get("keyword") != null) {
            alert.keywords = r.get("keyword");
        }
        if (!isBlank(r.get("name"))) {
            alert.name = r.get("name");
        }
        return alertJson(alert);
    }

    private void setAlert(Alert alert, BenServer.Request r) {
        if (alert.dealId == 0 || r.getLong("price_end_range", 0) > 0) {
            long start = r.getLong("price_start_range", alert.start);
            long end = r.getLong("price_end_range", alert.end);
            refuseIf(end > 0 && start >= end, "The lowest price must be below the highest price");
            alert.start = start;
            alert.end = end;
        }
        if (r.get("notify_type") != null) {
            alert.notifyType = r.get("notify_type");
        } else if (alert.notifyType == null) {
            // Alerts only store notify_type and allow_push_notify for the replies; nothing here
            // checks new deals against an alert or notifies anyone.
            alert.notifyType = "";
        }
        if (r.getBool("allow_push_notify") != null) {
            alert.push = r.getBool("allow_push_notify");
        }
    }

    /** With id: that alert. Without: the caller's alerts, newest first, paged. */
    Object getAlerts(BenServer.Request r) {
        User user = requireUser(r);
        if (r.get("id") != null) {
            return alertJson(requireAlert(user, r.getLong("id", 0)));
        }
        List<Alert> alerts = new ArrayList<>();
        for (Alert alert : mAlerts) {
            if (alert.userId == user.id) {
                alerts.add(0, alert);
            }
        }
        return page("alerts", alerts, r.getLong("page", 1), r.getLong("results_per_page", DEFAULT_PAGE_SIZE), 0,
                this::alertJson);
    }

    /** Never fails (the app crashes on a refusal here); the message says what happened. */
    Object deleteAlert(BenServer.Request r) {
        User user = userOf(r);
        if (user == null) {
            return obj("message", "Please log in to delete alerts");
        }
        long id = r.getLong("id", 0);
        boolean removed = mAlerts.removeIf(alert -> alert.id == id && alert.userId == user.id);
        return obj("message", removed ? "The alert was deleted" : "That alert does not exist");
    }

    // ---- JSON shapes ----

    private Map<String, Object> userJson(User user, String token) {
        // Every user gets member_type "member" and bens_credit 0.0, fixed values. avatar_url is
        // built from the username alone, and device_token is whatever registerDevice last stored.
        return obj("user_id", user.id, "username", user.username, "email", user.email,
                "avatar_url", avatar(user.username), "member_type", "member", "bens_credit", 0.0,
                "pn_enabled", user.push, "access_key", token, "device_token", user.deviceToken);
    }

    private Map<String, Object> storeJson(Store store) {
        return obj("id", store.id, "name", store.name, "description", store.description,
                "is_featured", store.featured, "logo_urls", images(store.logo));
    }

    /** A deal as every list shows it; is_favorite and has_alert mean the caller has an alert on it. */
    private Map<String, Object> dealJson(Deal deal, User user) {
        Alert alert = alertFor(user, deal.id);
        return obj("id", deal.id, "title", deal.title, "price", deal.price, "price_retail", deal.priceRetail,
                "hotness", obj("label", deal.hotness.label, "meter", deal.hotness.meter),
                "date_posted", seconds(deal.posted), "bannerId", deal.bannerId,
                "description", deal.description, "is_favorite", alert != null,
                "store", storeJson(store(deal.storeId)), "poster_name", deal.posterName,
                "category_name", category(deal.categoryId).name, "store_url", deal.url,
                "share_url", mBaseUrl + "/deals/" + deal.id, "comments_count", deal.comments.size(),
                "image_urls", images(deal.image), "amazon_price", deal.amazonPrice,
                "has_price_history", !deal.priceHistory.isEmpty(), "has_alert", alert != null,
                "alert_id", alert == null ? null : alert.id, "discount_type", deal.discountType);
    }

    private Map<String, Object> dealsPage(List<Deal> deals, long page, long size, User user) {
        return page("deals", deals, page, size, 0, deal -> dealJson(deal, user));
    }

    /**
     * {current_page, total, total_pages, key: items}. A page below 1 is served as page 1, and skip
     * moves the page's start further on.
     */
    private static <T> Map<String, Object> page(String key, List<T> all, long page, long size, long skip,
            Function<T, Object> toJson) {
        int pageSize = size < 1 ? DEFAULT_PAGE_SIZE : (int) size;
        int current = (int) Math.max(1, page);
        List<Object> items = all.stream().skip(Math.max(0, (current - 1L) * pageSize + skip)).limit(pageSize)
                .map(toJson).collect(Collectors.toList());
        return obj("current_page", current, "total", all.size(), "total_pages", (all.size() + pageSize - 1) / pageSize,
                key, items);
    }

    private Map<String, Object> commentJson(Comment comment, User user) {
        // bens_credit comes only from the seed; a comment made through addComment keeps the
        // default 0.
        return obj("id", comment.id, "username", comment.username, "avatar_url", avatar(comment.username),
                "bens_credit", comment.bensCredit, "date_posted", seconds(comment.posted),
                "message", comment.message, "votes_up", count(comment, VOTE_UP),
                "votes_down", count(comment, VOTE_DOWN),
                "voted", user == null ? UNVOTE : comment.votes.getOrDefault(user.id, UNVOTE));
    }

    /** category_id is the deal's top category for deal alerts, 0 ("Custom") otherwise. */
    private Map<String, Object> alertJson(Alert alert) {
        Deal deal = deal(alert.dealId);
        return obj("id", alert.id, "name", alert.name, "keywords", alert.keywords,
                "price_start_range", alert.start, "price_end_range", alert.end, "push_notify", alert.push,
                "notify_type", alert.notifyType, "deal_id", alert.dealId, "is_deal_alert", alert.dealId > 0,
                "category_id", deal == null ? 0 : topOf(deal.categoryId));
    }

    private List<Object> categoriesJson(List<Category> categories) {
        List<Object> list = new ArrayList<>();
        for (Category category : categories) {
            list.add(obj("id", category.id, "name", category.name,
                    "subcategories", categoriesJson(category.subcategories)));
        }
        return list;
    }

    /** Every image URL points at this server, which answers with the placeholder image. */
    private Map<String, Object> images(String path) {
        return obj("1x", mBaseUrl + "/images/1x/" + path, "2x", mBaseUrl + "/images/2x/" + path,
                "3x", mBaseUrl + "/images/3x/" + path);
    }

    private String avatar(String username) {
        return mBaseUrl + "/images/avatars/" + URLEncoder.encode(username, StandardCharsets.UTF_8) + ".png";
    }

    /** An ordered map from key, value pairs; Gson leaves out the keys whose value is null. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    // ---- Lookups and helpers ----

    private User newUser(String username, String email) {
        User user = new User();
        // Ids are the user's place in mUsers plus one, so they start at 1 on each server start.
        // Users are never removed, so ids stay unique for one run.
        user.id = mUsers.size() + 1;
        user.username = username;
        user.email = email;
        mUsers.add(user);
        return user;
    }

    private String newSession(User user) {
        // Sessions live only in memory, and only logout removes one. A token from an earlier
        // server run is therefore unknown here, and requireUser answers it with the "session has
        // expired" refusal.
        String token = UUID.randomUUID().toString();
        mSessions.put(token, user);
        return token;
    }

    private User userOf(BenServer.Request r) {
        return r.token == null ? null : mSessions.get(r.token);
    }

    private User requireUser(BenServer.Request r) {
        User user = userOf(r);
        refuseIf(user == null, r.token == null ? "Please log in" : "Your session has expired, please log in again");
        return user;
    }

    private Deal deal(long id) {
        return mSeed.deals.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    private Deal requireDeal(long id) {
        Deal deal = deal(id);
        refuseIf(deal == null, "Unknown deal");
        return deal;
    }

    private Alert requireAlert(User user, long id) {
        for (Alert alert : mAlerts) {
            if (alert.id == id && alert.userId == user.id) {
                return alert;
            }
        }
        throw new Refusal("Unknown alert");
    }

    private Alert alertFor(User user, long dealId) {
        for (Alert alert : mAlerts) {
            if (user != null && alert.userId == user.id && alert.dealId == dealId) {
                return alert;
            }
        }
        return null;
    }

    private Store store(long id) {
        return mSeed.stores.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    private List<Store> sortedStores() {
        List<Store> stores = new ArrayList<>(mSeed.stores);
        stores.sort(Comparator.comparing((Store s) -> s.name, String.CASE_INSENSITIVE_ORDER));
        return stores;
    }

    private static List<Category> allCategories(List<Category> categories) {
        List<Category> all = new ArrayList<>();
        for (Category category : categories) {
            all.add(category);
            all.addAll(allCategories(category.subcategories));
        }
        return all;
    }

    private Category category(long id) {
        return allCategories(mSeed.categories).stream().filter(c -> c.id == id).findFirst().orElseThrow();
    }

    /** The top category of a category at any level (itself for a top category). */
    private long topOf(long id) {
        for (Category top : mSeed.categories) {
            if (allCategories(List.of(top)).stream().anyMatch(c -> c.id == id)) {
                return top.id;
            }
        }
        return id;
    }

    private List<Deal> viewedDeals(User user) {
        return user.viewed.stream().map(this::deal).collect(Collectors.toList());
    }

    private static boolean isExpired(Deal deal) {
        return deal.hotness.label.equals("EXPIRED") || deal.hotness.label.equals("SOLD OUT");
    }

    /** True when, for one comma-separated term, all its words are in the deal's texts. */
    private boolean matches(Deal deal, String keyword) {
        String text = (deal.title + " " + deal.description + " " + store(deal.storeId).name + " "
                + category(deal.categoryId).name).toLowerCase(Locale.ROOT);
        for (String term : keyword.toLowerCase(Locale.ROOT).split(",")) {
            boolean all = !term.isBlank();
            for (String word : term.trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static int titleHits(Deal deal, String keyword) {
        int hits = 0;
        for (String word : keyword.toLowerCase(Locale.ROOT).split("[,\\s]+")) {
            if (!word.isEmpty() && deal.title.toLowerCase(Locale.ROOT).contains(word)) {
                hits++;
            }
        }
        return hits;
    }

    private static void keepSearch(User user, BenServer.Request r, String keyword) {
        Recent recent = new Recent();
        recent.type = r.get("search_type") == null ? "term" : r.get("search_type");
        recent.id = r.getLong("search_id", 0);
        recent.title = r.get("search_title") != null ? r.get("search_title") : keyword;
        if (recent.title == null) {
            return;
        }
        recent.time = new Date();
        user.recent.removeIf(old -> old.type.equals(recent.type) && old.id == recent.id
                && old.title.equals(recent.title));
        user.recent.add(0, recent);
        if (user.recent.size() > MAX_RECENT_SEARCHES) {
            user.recent.remove(MAX_RECENT_SEARCHES);
        }
    }

    private static int count(Comment comment, String vote) {
        return (int) comment.votes.values().stream().filter(vote::equals).count();
    }

    private static List<Comment> newestFirst(List<Comment> comments) {
        List<Comment> list = new ArrayList<>(comments);
        list.sort(Comparator.comparingLong((Comment c) -> c.id).reversed());
        return list;
    }

    private static long seconds(String isoInstant) {
        return Instant.parse(isoInstant).getEpochSecond();
    }

    private static Set<Long> parseIds(List<String> values) {
        Set<Long> ids = new HashSet<>();
        for (String value : values) {
            ids.add(parseLong(value));
        }
        return ids;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void refuseIf(boolean refused, String message) {
        if (refused) {
            throw new Refusal(message);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
