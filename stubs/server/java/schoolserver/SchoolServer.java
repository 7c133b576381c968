package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school server the app signs in to and syncs with. It is not the real server:
 * it answers the app's service calls and file downloads from its own data folder (users, school
 * configuration, products, resources, notifications, files) and keeps what the app saves in
 * memory. Licensing always refuses: the token answer grants no licence, and access-code
 * activation and redeem codes are refused.
 *
 * Run: java schoolserver.SchoolServer PORT [DATA_FOLDER] (see README.md); it listens on
 * 127.0.0.1 only. The app's school address is then 127.0.0.1:PORT.
 */
public class SchoolServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final Path files;
    private final JsonObject school;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final JsonObject notifications;

    /** State: what the server issued and what the app saved or read. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> favorites = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> savedFilters = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> providerAccounts = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> readNotifications = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> downloads = new ConcurrentHashMap<>();
    private final List<JsonElement> statements = new ArrayList<>();
    /** Path prefixes that are down: requests to them answer 503 until they are back. */
    private final Set<String> down = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        SchoolServer server = start(port, data);
        System.out.println("School server stand-in on http://127.0.0.1:" + server.port() + " with data " + data.toAbsolutePath());
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the data folder given. */
    public static SchoolServer start(int port, Path data) throws IOException {
        SchoolServer server = new SchoolServer(port, data);
        server.http.start();
        return server;
    }

    private SchoolServer(int port, Path data) throws IOException {
        files = data.resolve("files").toAbsolutePath().normalize();
        school = read(data.resolve("school.json"));
        for (JsonElement u : read(data.resolve("users.json")).getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            String name = user.get("userName").getAsString();
            users.put(name, user);
            Map<String, String> fav = new ConcurrentHashMap<>();
            for (JsonElement id : user.getAsJsonArray("favorites")) {
                fav.put(id.getAsString(), "2026-01-01 00:00:00");
            }
            favorites.put(name, fav);
        }
        JsonObject catalogue = read(data.resolve("products.json"));
        for (JsonElement p : catalogue.getAsJsonArray("products")) {
            products.put(p.getAsJsonObject().get("productId").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement p : catalogue.getAsJsonArray("resources")) {
            resources.put(p.getAsJsonObject().get("productId").getAsString(), p.getAsJsonObject());
        }
        notifications = read(data.resolve("notifications.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                handle(new Call(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The library filter the user last saved (55): kind "drm" (the DRM store) or "es" (the catalogue); null if none. */
    public JsonElement savedFilter(String kind, String userName) {
        return savedFilters.get(kind + ":" + userName);
    }

    /** The last token issued to the user, or null. */
    public String tokenOf(String userName) {
        String found = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(userName)) {
                found = e.getKey();
            }
        }
        return found;
    }

    /** Takes the services or files under the path prefix down (503) or brings them back. */
    public void setDown(String pathPrefix, boolean isDown) {
        if (isDown) {
            down.add(pathPrefix);
        } else {
            down.remove(pathPrefix);
        }
    }

    // ------------------------------------------------------------------ routing

    private void handle(Call c) throws IOException {
        for (String prefix : down) {
            if (c.path.startsWith(prefix)) {
                c.reply(503, error(503, "Service unavailable"));
                return;
            }
        }
        String path = c.path.startsWith("/nuclei/") ? c.path.substring("/nuclei".length()) : c.path;
        if (path.startsWith("/files/")) {
            file(c, path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/services/analytic/v1.0/")) {
            analytics(c, path);
            return;
        }
        switch (path) {
            case "/services/user/account/forgetpassword.json": forgotPassword(c); return;
            case "/services/configuration/getDeviceConfigInfo.json": tenantConfig(c); return;
            case "/services/configuration/getDeviceConfigAppInfo.json": moduleConfig(c); return;
            case "/services/authenticate/getToken.json": token(c); return;
            case "/services/secure/authenticate/validateToken.json": validateToken(c); return;
            case "/services/secure/licensing/accesscode/activation.json":
            case "/services/license/v1.0/assignaccesscode": refuseLicence(c); return;
            case "/services/encryption/content/database/activate.json": aesKey(c); return;
            case "/services/catalog/productdetaillist.json": catalogue(c); return;
            case "/services/catalog/getMyResources.json": myResources(c); return;
            case "/services/product/v1.0/es/searchProducts": search(c, false); return;
            case "/services/product/v1.0/es/searchFavOrAssignedProducts": search(c, true); return;
            case "/services/product/v1.0/es/getUserProductFilter": loadFilter(c, "es"); return;
            case "/services/product/v1.0/es/addUpdateUserProductFilter": saveFilter(c, "es"); return;
            case "/api/persistentfilter/managelibraryfilterDevice.json": loadFilter(c, "drm"); return;
            case "/api/persistentfilter/addUpdatemanagelibraryfilterDevice.json": saveFilter(c, "drm"); return;
            case "/services/common/getFiltersUsingToken.json": filters(c); return;
            case "/services/secure/notification/getusernotifications.json": notificationList(c); return;
            case "/services/secure/notification/getNotificationCountDetails.json": notificationCount(c); return;
            case "/services/secure/notification/readunreadnotification": notificationRead(c); return;
            case "/services/secure/notification/readAllUnreadNotifications.json": notificationReadAll(c); return;
            case "/services/assessment/offline/getBookAssignment.json":
            case "/services/assessment/delivery/getBookAssignmentQuestion.json": assessments(c); return;
            case "/services/secure/assessment/rendering/get-player-status.json": assessmentPlayer(c); return;
            case "/api/Releases/current": collaborationReleases(c); return;
            case "/services/configuration/getSchoolConfig.json": schoolConfig(c); return;
            case "/services/secure/configuration/reader.json": readerConfig(c); return;
            case "/services/common/getMacDesktopURLUsingToken.json": externalLinks(c); return;
            case "/services/secure/favouriteProduct/add-update-favourite-product":
            case "/services/secure/favouriteProduct/delete-favourite-product": favorite(c); return;
            case "/services/epl/getUserProviderInfo.json": providerInfo(c); return;
            case "/services/epl/saveUserProviderInfo.json": saveProviderInfo(c); return;
            case "/services/catalog/downloadContentStatus.json": downloadStatus(c); return;
            case "/api/concurrencymoblie/release-concurrency.json": releaseConcurrency(c); return;
            case "/services/secure/annotation/getannotation": annotations(c); return;
            case "/services/secure/reader/resource/get-page-audio.json": pageAudio(c); return;
            case "/services/secure/tincanreceiver/insertstatement.json": tinCan(c); return;
            case "/api/campionsso/security/usercheck.json": ssoUserCheck(c); return;
            case "/api/admin/scrom/getLRSDetails.json": scorm(c); return;
            case "/services/getMobyReadDetails.json": mobyRead(c); return;
            case "/services/checkHeartbeat.json": heartbeat(c); return;
            case "/product/downloadReaderThemejsonAndAssets.htm": readerTheme(c); return;
            case "/security/users/userlogin.htm": homeworkPage(c); return;
            case "/product/launchProduct.htm":
            case "/ltiConsumerLauncher/ltiLauncher.htm": launchProduct(c); return;
            default: c.reply(404, error(404, "No such service: " + c.path));
        }
    }

    // ------------------------------------------------------------------ sign-in and configuration

    private void forgotPassword(Call c) throws IOException {
        JsonObject user = users.get(c.query("username"));
        if (user == null) {
            c.reply(400, validation("username", "No user with that name"));
            return;
        }
        c.reply(200, ok("A new password was sent to " + user.get("firstName").getAsString() + "'s mail."));
    }

    private void tenantConfig(Call c) throws IOException {
        if (c.query("deviceType") != null) {
            String company = c.query("companyName");
            if (company == null || !company.equalsIgnoreCase(school.get("companyName").getAsString())) {
                c.reply(404, error(404, "No school with that company name"));
                return;
            }
        } else if (!contains(school.getAsJsonArray("appIds"), c.query("appId"))) {
            c.reply(404, error(404, "Unknown app id"));
            return;
        }
        JsonObject config = school.getAsJsonObject("tenantConfig").deepCopy();
        config.addProperty("code", 200);
        config.addProperty("httpsEnabled", school.get("httpsEnabled").getAsBoolean());
        config.addProperty("apiHostName", c.host());
        config.addProperty("tenantPrimaryDomain", c.host());
        config.addProperty("nucleiDomain", c.base() + "/nuclei");
        config.addProperty("serverPath", c.host());
        c.reply(200, config);
    }

    private void moduleConfig(Call c) throws IOException {
        if (!contains(school.getAsJsonArray("appIds"), c.query("appId"))) {
            c.reply(404, error(404, "Unknown app id"));
            return;
        }
        JsonObject answer = ok(null);
        answer.add("modules", school.getAsJsonObject("moduleConfig"));
        c.reply(200, answer);
    }

    private void token(Call c) throws IOException {
        JsonObject body = c.body();
        JsonObject user = null;
        if (body.has("ssoType")) {
            String type = str(body, "ssoType");
            String code = str(body, "ssoCode");
            for (JsonObject u : users.values()) {
                JsonObject sso = u.getAsJsonObject("sso");
                if (code != null && sso.has(type) && sso.get(type).getAsString().equals(code)) {
                    user = u;
                }
            }
            if (user == null) {
                c.reply(400, validation("ssoCode", "This sign-in code is not known to the school."));
                return;
            }
        } else {
            String name = str(body, "userName");
            String password = str(body, "password");
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                c.reply(400, validation(name == null || name.isEmpty() ? "userName" : "password", "Required."));
                return;
            }
            user = users.get(name);
            if (user == null || !user.get("password").getAsString().equals(password)) {
                c.reply(400, validation("password", "The user name or password is wrong."));
                return;
            }
        }
        String name = user.get("userName").getAsString();
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        JsonObject answer = ok(null);
        answer.addProperty("token", token);
        answer.addProperty("userName", name);
        answer.addProperty("firstName", user.get("firstName").getAsString());
        answer.addProperty("lastName", user.get("lastName").getAsString());
        answer.addProperty("role", user.get("role").getAsString());
        answer.addProperty("login_type", user.get("loginType").getAsInt());
        answer.addProperty("tenantName", school.get("tenantName").getAsString());
        answer.addProperty("userStatus", "ACTIVE");
        answer.addProperty("sysDate", LocalDate.now().toString());
        answer.add("productsIds", user.getAsJsonArray("assigned"));
        answer.add("licensingSrvRes", error(403, "This server grants no licence."));
        c.reply(200, answer);
    }

    private void validateToken(Call c) throws IOException {
        String user = tokens.get(String.valueOf(c.query("token")));
        JsonObject inner = user == null ? error(401, "Invalid or expired token") : ok(null);
        if (user != null) {
            inner.addProperty("userName", user);
        }
        JsonObject answer = new JsonObject();
        answer.add("innerObjects", inner);
        c.reply(200, answer);
    }

    private void refuseLicence(Call c) throws IOException {
        if (user(c) != null) {
            c.reply(403, error(403, "Access codes cannot be activated on this server."));
        }
    }

    private void aesKey(Call c) throws IOException {
        if (user(c) != null) {
            JsonObject answer = ok(null);
            answer.addProperty("contentAesKey", school.get("contentDatabaseAesKey").getAsString());
            c.reply(200, answer);
        }
    }

    private void schoolConfig(Call c) throws IOException {
        JsonObject object = users.containsKey(c.query("userName")) ? ok(null) : error(404, "Unknown user");
        JsonObject visibility = new JsonObject();
        visibility.addProperty("visibilty", school.get("nucleiVisibility").getAsBoolean());
        object.add("nucleiVisibility", visibility);
        JsonObject answer = new JsonObject();
        answer.add("object", object);
        c.reply(200, answer);
    }

    private void readerConfig(Call c) throws IOException {
        if (user(c) != null) {
            JsonObject answer = ok(null);
            answer.add("readerConfig", school.get("readerConfig"));
            c.reply(200, answer);
        }
    }

    private void externalLinks(Call c) throws IOException {
        String user = user(c);
        if (user != null) {
            JsonObject links = ok(null);
            String role = users.get(user).get("role").getAsString();
            JsonElement menu = school.getAsJsonObject("externalLinks").get(role);
            links.add("menuNameAndUrl", menu == null ? new JsonArray() : menu);
            JsonObject answer = new JsonObject();
            answer.add("userTypeUrlLinkSrvRes", links);
            c.reply(200, answer);
        }
    }

    // ------------------------------------------------------------------ products

    /** A product as the catalogue answers it, for the user given (null: the store). */
    private JsonObject product(Call c, JsonObject data, String user) {
        JsonObject p = data.deepCopy();
        String id = p.get("productId").getAsString();
        for (String internal : new String[]{"file", "thumbnail", "assessments", "pageAudio", "toolName", "link", "concurrency"}) {
            p.remove(internal);
        }
        p.addProperty("downloadPath", data.has("link") ? data.get("link").getAsString() : c.base() + "/files/" + data.get("file").getAsString());
        p.addProperty("thumbnailImage", c.base() + "/files/" + data.get("thumbnail").getAsString());
        p.addProperty("cartImage", c.base() + "/files/" + data.get("thumbnail").getAsString());
        for (String list : new String[]{"genreNames", "listTagName", "filterList"}) {
            if (!p.has(list)) {
                p.add(list, new JsonArray());
            }
        }
        if (!p.has("launchToolId")) {
            p.addProperty("launchToolId", 0);
        }
        p.addProperty("renderMetadata", "");
        p.addProperty("bookType", p.get("productType").getAsString());
        p.addProperty("totalContent", 1);
        p.addProperty("sysDate", LocalDate.now().toString());
        p.addProperty("subStartDate", LocalDate.now().minusMonths(1).toString());
        p.addProperty("subExpiryDate", LocalDate.now().plusYears(1).toString());
        p.addProperty("assignmentModifiedDate", "2026-01-01 00:00:00");
        boolean assigned = user != null && contains(users.get(user).getAsJsonArray("assigned"), id);
        String favoriteTime = user == null ? null : favorites.get(user).get(id);
        p.addProperty("isAssigned", assigned);
        p.addProperty("assigned", assigned);
        p.addProperty("isFavorite", favoriteTime != null);
        p.addProperty("favourite", favoriteTime != null);
        p.addProperty("favoriteModifiedTime", favoriteTime == null ? "" : favoriteTime);
        return p;
    }

    private void catalogue(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject body = c.body();
        JsonArray detail = new JsonArray();
        if (body.has("productId")) {
            JsonObject p = products.get(str(body, "productId"));
            if (p == null) {
                c.reply(404, error(404, "Unknown product"));
                return;
            }
            detail.add(product(c, p, user));
        } else {
            for (JsonElement id : users.get(user).getAsJsonArray("assigned")) {
                detail.add(product(c, products.get(id.getAsString()), user));
            }
        }
        JsonObject answer = ok(null);
        answer.add("productDetail", detail);
        c.reply(200, answer);
    }

    private void myResources(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : users.get(user).getAsJsonArray("resources")) {
            list.add(product(c, resources.get(id.getAsString()), user));
        }
        JsonObject inner = ok(null);
        inner.add("products", list);
        JsonObject answer = new JsonObject();
        answer.add("innerObjects", inner);
        c.reply(200, answer);
    }

    /** Store search (by productIds, or a page by offset and limit); favOrAssigned keeps the user's. */
    private void search(Call c, boolean favOrAssigned) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject body = c.body();
        List<JsonObject> found = new ArrayList<>();
        if (body.has("productIds") && body.get("productIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("productIds")) {
                JsonObject p = products.get(id.getAsString());
                if (p != null) {
                    found.add(product(c, p, user));
                }
            }
            if (found.isEmpty() && body.getAsJsonArray("productIds").size() > 0) {
                c.reply(404, error(404, "Unknown product"));
                return;
            }
        } else {
            for (JsonObject p : products.values()) {
                JsonObject entry = product(c, p, user);
                if (!favOrAssigned || entry.get("assigned").getAsBoolean() || entry.get("favourite").getAsBoolean()) {
                    found.add(entry);
                }
            }
            int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
            int limit = body.has("limit") && body.get("limit").getAsInt() > 0 ? body.get("limit").getAsInt() : found.size();
            found = new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
        }
        JsonObject answer = ok(null);
        answer.addProperty("totalCount", found.size());
        answer.add("productDetail", GSON.toJsonTree(found));
        c.reply(200, answer);
    }

    private void filters(Call c) throws IOException {
        if (user(c) != null) {
            JsonObject answer = ok(null);
            answer.add("filterList", school.get("filters"));
            c.reply(200, answer);
        }
    }

    private void loadFilter(Call c, String kind) throws IOException {
        String user = user(c);
        if (user != null) {
            JsonElement saved = savedFilters.get(kind + ":" + user);
            JsonObject answer = ok(null);
            answer.add("userProductFilterResponse", saved == null ? new JsonObject() : saved);
            c.reply(200, answer);
        }
    }

    private void saveFilter(Call c, String kind) throws IOException {
        String user = user(c);
        if (user != null) {
            JsonObject filter = c.body();
            for (String login : new String[]{"token", "userName", "tenantName", "appId"}) {
                filter.remove(login);
            }
            savedFilters.put(kind + ":" + user, filter);
            c.reply(200, ok("Filter saved"));
        }
    }

    private void favorite(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject body = c.body();
        String id = str(body, "productId");
        if (id == null || !products.containsKey(id)) {
            c.reply(404, error(404, "Unknown product"));
            return;
        }
        boolean add = c.path.contains("add-update") && (!body.has("favourite") || body.get("favourite").getAsBoolean());
        if (add) {
            favorites.get(user).put(id, LocalDate.now() + " 00:00:00");
        } else {
            favorites.get(user).remove(id);
        }
        JsonObject answer = ok(null);
        answer.addProperty("productId", id);
        answer.addProperty("favourite", add);
        c.reply(200, answer);
    }

    private void downloadStatus(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject status = c.body().has("object") ? c.body().getAsJsonObject("object") : c.body();
        String id = str(status, "productId");
        if (id == null || !(products.containsKey(id) || resources.containsKey(id))) {
            c.reply(404, error(404, "Unknown product"));
            return;
        }
        downloads.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(id, String.valueOf(str(status, "downloadStatus")));
        c.reply(200, ok("Download status saved"));
    }

    private void releaseConcurrency(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        String id = c.query("productId");
        Map<String, String> mine = downloads.getOrDefault(user, new HashMap<>());
        if (id == null || !products.containsKey(id)) {
            c.reply(404, error(404, "Unknown product"));
            return;
        }
        JsonObject answer = ok(null);
        answer.addProperty("released", mine.remove(id) != null);
        c.reply(200, answer);
    }

    private void providerInfo(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject body = c.body();
        JsonObject p = products.get(String.valueOf(str(body, "bookID")));
        JsonObject res = new JsonObject();
        if (p == null || !p.has("launchToolType")) {
            res.addProperty("code", 404);
        } else {
            JsonObject account = providerAccounts.get(user + ":" + p.get("launchToolId").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("toolType", p.get("launchToolType").getAsString());
            info.addProperty("toolName", p.get("toolName").getAsString());
            info.addProperty("providerUserName", account == null ? "" : str(account, "providerUserName"));
            info.addProperty("providerUserPassword", account == null ? "" : str(account, "providerUserPassword"));
            res.addProperty("code", 200);
            res.add("thirdPartyUserInfoVO", info);
        }
        JsonObject answer = new JsonObject();
        answer.add("externalToolValueServiceRes", res);
        c.reply(200, answer);
    }

    private void saveProviderInfo(Call c) throws IOException {
        String user = user(c);
        if (user != null) {
            JsonObject body = c.body();
            String tool = str(body, "toolID");
            if (tool == null) {
                c.reply(400, validation("toolID", "Required."));
                return;
            }
            providerAccounts.put(user + ":" + tool, body);
            c.reply(200, ok("Saved"));
        }
    }

    private void assessments(Call c) throws IOException {
        if (user(c) == null) {
            return;
        }
        String id = c.query("content_id");
        JsonObject p = products.get(String.valueOf(id));
        JsonObject inner = p == null || !p.has("assessments") ? error(404, "No assessments for this product") : ok(null);
        inner.addProperty("contentId", id);
        if (p != null && p.has("assessments")) {
            inner.add("assessments", p.get("assessments"));
        }
        JsonObject answer = new JsonObject();
        answer.add("innerObjects", inner);
        c.reply(200, answer);
    }

    private void assessmentPlayer(Call c) throws IOException {
        if (user(c) != null) {
            JsonObject player = school.getAsJsonObject("assessmentPlayer");
            JsonObject inner = ok(null);
            inner.addProperty("playerPath", c.base() + "/files/" + player.get("file").getAsString());
            inner.addProperty("playerVersion", player.get("version").getAsInt());
            JsonObject answer = new JsonObject();
            answer.add("innerObjects", inner);
            c.reply(200, answer);
        }
    }

    private void collaborationReleases(Call c) throws IOException {
        JsonArray modules = new JsonArray();
        for (JsonElement m : school.getAsJsonArray("collaborationModules")) {
            JsonObject module = new JsonObject();
            module.addProperty("name", str(m.getAsJsonObject(), "name"));
            module.addProperty("version", str(m.getAsJsonObject(), "version"));
            module.addProperty("path", "/files/" + str(m.getAsJsonObject(), "file"));
            modules.add(module);
        }
        JsonObject answer = new JsonObject();
        answer.add("module", modules);
        c.reply(200, answer);
    }

    private void annotations(Call c) throws IOException {
        String user = user(c);
        if (user != null) {
            String id = str(c.body(), "productId");
            JsonArray list = new JsonArray();
            for (JsonElement a : users.get(user).getAsJsonArray("annotations")) {
                if (id == null || id.equals(str(a.getAsJsonObject(), "productId"))) {
                    list.add(a);
                }
            }
            JsonObject answer = ok(null);
            answer.add("annotations", list);
            c.reply(200, answer);
        }
    }

    private void pageAudio(Call c) throws IOException {
        if (user(c) == null) {
            return;
        }
        JsonObject p = products.get(String.valueOf(c.query("product_id")));
        if (p == null) {
            c.reply(404, error(404, "Unknown product"));
            return;
        }
        JsonArray audio = new JsonArray();
        if (p.has("pageAudio")) {
            for (JsonElement a : p.getAsJsonArray("pageAudio")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("page", a.getAsJsonObject().get("page").getAsInt());
                entry.addProperty("url", c.base() + "/files/" + str(a.getAsJsonObject(), "file"));
                audio.add(entry);
            }
        }
        JsonObject answer = ok(null);
        answer.add("audio", audio);
        c.reply(200, answer);
    }

    private void analytics(Call c, String path) throws IOException {
        if (user(c) == null) {
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject user = users.get(name);
        if (user == null) {
            c.reply(404, error(404, "Unknown user"));
            return;
        }
        JsonObject answer = ok(null);
        if (path.contains("/book-completion/")) {
            Map<String, String> mine = downloads.getOrDefault(name, new HashMap<>());
            answer.addProperty("assigned", user.getAsJsonArray("assigned").size());
            answer.addProperty("downloaded", mine.size());
        } else {
            answer.addProperty("annotations", user.getAsJsonArray("annotations").size());
        }
        c.reply(200, answer);
    }

    // ------------------------------------------------------------------ notifications

    private JsonArray notificationsOf(String user) {
        JsonArray list = new JsonArray();
        JsonArray mine = notifications.has(user) ? notifications.getAsJsonArray(user) : new JsonArray();
        Set<String> read = readNotifications.getOrDefault(user, Set.of());
        for (JsonElement n : mine) {
            JsonObject entry = n.getAsJsonObject().deepCopy();
            entry.addProperty("isread", read.contains(str(entry, "notificationId")));
            entry.addProperty("learnerUserName", user);
            list.add(entry);
        }
        return list;
    }

    private void notificationList(Call c) throws IOException {
        String user = c.query("userName");
        if (!users.containsKey(user)) {
            c.reply(404, error(404, "Unknown user"));
            return;
        }
        JsonObject answer = ok(null);
        answer.add("notificationList", notificationsOf(user));
        c.reply(200, answer);
    }

    private void notificationCount(Call c) throws IOException {
        String user = user(c);
        if (user != null) {
            int unread = 0;
            for (JsonElement n : notificationsOf(user)) {
                unread += n.getAsJsonObject().get("isread").getAsBoolean() ? 0 : 1;
            }
            JsonObject answer = ok(null);
            answer.addProperty("unreadCount", unread);
            c.reply(200, answer);
        }
    }

    private void notificationRead(Call c) throws IOException {
        String user = user(c);
        if (user == null) {
            return;
        }
        JsonObject body = c.body();
        String id = str(body, "notificationId");
        Set<String> read = readNotifications.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        if (!body.has("isread") || body.get("isread").getAsBoolean()) {
            read.add(String.valueOf(id));
        } else {
            read.remove(id);
        }
        c.reply(200, ok("Saved"));
    }

    private void notificationReadAll(Call c) throws IOException {
        String user = c.query("userName");
        if (!users.containsKey(user)) {
            c.reply(404, error(404, "Unknown user"));
            return;
        }
        Set<String> read = readNotifications.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        for (JsonElement n : notificationsOf(user)) {
            read.add(str(n.getAsJsonObject(), "notificationId"));
        }
        c.reply(200, ok("All read"));
    }

    // ------------------------------------------------------------------ other services

    private void tinCan(Call c) throws IOException {
        if (user(c) != null) {
            synchronized (statements) {
                statements.add(c.body());
                JsonObject answer = ok(null);
                answer.addProperty("stored", statements.size());
                c.reply(200, answer);
            }
        }
    }

    private void ssoUserCheck(Call c) throws IOException {
        boolean known = users.containsKey(c.query("username"));
        JsonObject answer = known ? ok(null) : error(404, "Unknown user");
        answer.addProperty("exists", known);
        c.reply(200, answer);
    }

    private void scorm(Call c) throws IOException {
        String user = user(c);
        if (user != null) {
            JsonObject scorm = school.getAsJsonObject("scorm");
            JsonObject answer = ok(null);
            answer.addProperty("endpoint", c.base() + str(scorm, "endpoint"));
            answer.addProperty("authUser", str(scorm, "authUser"));
            answer.addProperty("actor", user);
            c.reply(200, answer);
        }
    }

    private void mobyRead(Call c) throws IOException {
        if (user(c) != null) {
            JsonObject answer = ok(null);
            answer.addProperty("launchUrl", c.base() + str(school.getAsJsonObject("mobyRead"), "launchPath"));
            c.reply(200, answer);
        }
    }

    private void heartbeat(Call c) throws IOException {
        if (user(c) != null) {
            c.reply(200, ok("alive"));
        }
    }

    private void readerTheme(Call c) throws IOException {
        JsonElement theme = school.getAsJsonObject("readerThemes").get(String.valueOf(c.query("readerThemeId")));
        if (theme == null) {
            c.reply(404, error(404, "Unknown reader theme"));
            return;
        }
        file(c, theme.getAsString());
    }

    /**
     * The web sign-in that opens the homework pages (POST, form body with landingPage and, last,
     * landingPageParam): a page naming the landing page and listing the assessments of the user's
     * products, each linking to the assessment player as index.html?lsType=web&assignmentID=id.
     */
    private void homeworkPage(Call c) throws IOException {
        String user = tokens.get(String.valueOf(c.query("usertoken")));
        String form = new String(c.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (user == null || !"POST".equals(c.exchange.getRequestMethod())) {
            html(c, 401, "<p>Your session has ended. Please sign in again.</p>");
            return;
        }
        Matcher page = Pattern.compile("landingPage=([^&]*)").matcher(form);
        int param = form.indexOf("landingPageParam=");
        StringBuilder body = new StringBuilder("<h1 id=\"landingPage\">" + (page.find() ? page.group(1) : "") + "</h1>");
        body.append("<p id=\"landingPageParam\">").append(param < 0 ? "" : form.substring(param + "landingPageParam=".length())).append("</p><ul>");
        for (JsonElement id : users.get(user).getAsJsonArray("assigned")) {
            JsonObject p = products.get(id.getAsString());
            if (p != null && p.has("assessments")) {
                for (JsonElement a : p.getAsJsonArray("assessments")) {
                    body.append("<li><a href=\"").append(c.base()).append("/assessment/index.html?lsType=web&assignmentID=")
                            .append(str(a.getAsJsonObject(), "assessmentId")).append("\">").append(str(a.getAsJsonObject(), "title")).append("</a></li>");
                }
            }
        }
        html(c, 200, body.append("</ul>").toString());
    }

    /**
     * A product opened in the browser (launchProduct.htm for external resources and PSS tools,
     * ltiLauncher.htm for LTI tools; token and productid in the query): for a token it issued and
     * a product or resource of that user, a 302 to the product's link where it has one, else a
     * page naming it; 401 for another token, 404 for another product.
     */
    private void launchProduct(Call c) throws IOException {
        String user = tokens.get(String.valueOf(c.query("token")));
        if (user == null) {
            html(c, 401, "<p>Your session has ended. Please sign in again.</p>");
            return;
        }
        String id = String.valueOf(c.query("productid"));
        JsonObject p = contains(users.get(user).getAsJsonArray("assigned"), id) ? products.get(id)
                : contains(users.get(user).getAsJsonArray("resources"), id) ? resources.get(id) : null;
        if (p == null) {
            html(c, 404, "<p>This product is not in your library.</p>");
        } else if (p.has("link")) {
            c.exchange.getResponseHeaders().set("Location", str(p, "link"));
            c.reply(302, error(302, "Moved"));
        } else {
            html(c, 200, "<h1 id=\"product\">" + str(p, "title") + "</h1>");
        }
    }

    private static void html(Call c, int status, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Homework</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        c.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        c.exchange.sendResponseHeaders(status, bytes.length);
        c.exchange.getResponseBody().write(bytes);
    }

    // ------------------------------------------------------------------ files

    /** The download status the user last reported for the product (download URL or service 26), or null. */
    public String downloadStatusOf(String userName, String productId) {
        return downloads.getOrDefault(userName, Map.of()).get(productId);
    }

    /**
     * Serves data/files/rel: 302 where the data says it moved, Range answered with 206 or 416. A
     * product download (productid and token in the query) records its downloadStatus and answers
     * 211 when the product's "concurrency" copies are all held by other users (not released by 52).
     */
    private void file(Call c, String rel) throws IOException {
        String id = c.query("productid");
        String user = tokens.get(String.valueOf(c.query("token")));
        if (id != null && user != null) {
            JsonObject p = products.get(id);
            long others = downloads.entrySet().stream().filter(e -> !e.getKey().equals(user) && e.getValue().containsKey(id)).count();
            if (p != null && p.has("concurrency") && others >= p.get("concurrency").getAsInt()) {
                c.reply(211, error(211, "Every copy of this product is in use"));
                return;
            }
            downloads.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(id, String.valueOf(c.query("downloadStatus")));
        }
        JsonObject moved = school.getAsJsonObject("movedFiles");
        if (moved.has(rel)) {
            c.exchange.getResponseHeaders().set("Location", c.base() + "/files/" + moved.get(rel).getAsString());
            c.reply(302, error(302, "Moved"));
            return;
        }
        Path file = files.resolve(rel).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            c.reply(404, error(404, "No such file"));
            return;
        }
        long length = Files.size(file);
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = c.exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (start >= length) {
                c.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                c.exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            status = 206;
            c.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String name = file.getFileName().toString();
        c.exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        c.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] bytes = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(start);
            in.readFully(bytes);
        }
        c.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = c.exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The user of the token the request carries; answers 401 and returns null when unknown. */
    private String user(Call c) throws IOException {
        String token = c.query("token");
        if (token == null) {
            token = c.query("userToken");
        }
        if (token == null) {
            token = str(c.body(), "token");
        }
        String user = token == null ? null : tokens.get(token);
        if (user == null) {
            c.reply(401, error(401, "Invalid or expired token"));
        }
        return user;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonArray validation(String field, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("field", field);
        e.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(e);
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject read(Path path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) {
        try {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException ignored) {
            // the client has gone
        }
    }

    /** One request: its path, query and JSON body. */
    private static class Call {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> query = new HashMap<>();
        private JsonObject body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        String query(String key) {
            return query.get(key);
        }

        String host() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }

        String base() {
            return "http://" + host();
        }

        JsonObject body() throws IOException {
            if (body == null) {
                body = new JsonObject();
                try (InputStream in = exchange.getRequestBody()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    }
                }
            }
            return body;
        }

        void reply(int status, JsonElement json) {
            send(exchange, status, json);
        }
    }
}
