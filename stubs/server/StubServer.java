// Stand-in for the three servers the courier app talks to and that can't be had here:
//  - the app's API server (app.merchant.example, POST /app/*.do),
//  - the chat file server (POST /upload.do?method=upload, GET /files/<name>),
//  - Baidu's LBS cloud (/geodata/v3/poi/create|update|list, /geosearch/v3/nearby).
// Plain HTTP on 127.0.0.1, state in memory, uploaded files in the data dir. JDK only:
//   java stubs/server/StubServer.java <port> <seed file> <data dir>
// Seed file: one record a line, "courier|order|poi" then tab-separated key=value pairs.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    static final Map<String, Courier> couriers = new LinkedHashMap<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final List<Poi> pois = new ArrayList<>();
    static Path dataDir;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java StubServer.java <port> <seed file> <data dir>");
            System.exit(2);
        }
        loadSeed(Paths.get(args[1]));
        dataDir = Files.createDirectories(Paths.get(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + args[0] + " (" + couriers.size() + " couriers, "
                + orders.size() + " orders, " + pois.size() + " pois)");
    }

    // ---------------------------------------------------------------- records

    static class Courier {
        String id, account, pwd, name, identityNo, company, phone, city, intro;
        String photo = "", picture = "", bdUserId = "", bdChnId = ""; // photo, picture: "/files/<name>"
        int status, grade, weight, deviceType;
        double balance, basePrice, extendPrice;
        long createTime;

        // AppFirmLoginResponse.UserLogin
        Map<String, Object> json(String base) {
            int orderNum = 0; // orders taken (in service or done)
            for (Order o : orders.values()) {
                if (id.equals(o.expressId) && o.status >= 1) orderNum++;
            }
            return obj("id", id, "account", account, "pwd", "", "name", name, "status", status,
                    "balance", balance, "identityNo", identityNo, "company", company, "grade", grade,
                    "photoUrl", url(base, photo), "pictureUrl", url(base, picture), "phone", phone, "city", city,
                    "basePrice", basePrice, "extendPrice", extendPrice, "intro", intro, "orderNum", orderNum,
                    "createTime", createTime, "bdUserId", bdUserId, "bdChnId", bdChnId, "deviceType", deviceType);
        }
    }

    static class Order {
        int id, status, type; // status 0 new, 1 in service, 2 done; type 0 reserved, 1 snatch
        String expressId, userId, userName, receiveAddr, receivePhone, userLon, userLat, expressLon, expressLat,
                content, tradeNo;
        long createTime, updateTime;

        // APPfindServeListResponse.Datum
        Map<String, Object> json() {
            Courier c = couriers.get(expressId);
            return obj("expressId", expressId, "expressName", c == null ? "" : c.name, "userId", userId,
                    "userName", userName, "receiveAddr", receiveAddr, "receivePhone", receivePhone,
                    "userLon", userLon, "userLat", userLat, "expressLon", expressLon, "expressLat", expressLat,
                    "id", id, "content", content, "status", status, "type", type, "createTime", createTime,
                    "updateTime", updateTime, "unreadNum", 0, "tradeNo", tradeNo);
        }
    }

    static class Poi {
        int id;
        String table, userId, title, address;
        double lng, lat;
        int coordType;

        Map<String, Object> json() {
            return obj("id", id, "geotable_id", table, "user_id", userId, "title", title, "address", address,
                    "location", Arrays.asList(lng, lat), "coord_type", coordType);
        }
    }

    static Courier courier(Map<String, String> m) {
        Courier c = new Courier();
        c.id = str(m, "id");
        c.account = str(m, "account");
        c.pwd = str(m, "pwd");
        c.name = str(m, "name");
        c.identityNo = str(m, "identityNo");
        c.company = str(m, "company");
        c.phone = str(m, "phone");
        c.city = str(m, "city");
        c.intro = str(m, "intro");
        c.status = (int) num(m, "status");
        c.grade = (int) num(m, "grade");
        c.weight = (int) num(m, "weight");
        c.balance = num(m, "balance");
        c.basePrice = num(m, "basePrice");
        c.extendPrice = num(m, "extendPrice");
        c.createTime = System.currentTimeMillis() - (long) (num(m, "minutesAgo") * 60000);
        return c;
    }

    static Order order(Map<String, String> m) {
        Order o = new Order();
        o.id = (int) num(m, "id");
        o.status = (int) num(m, "status");
        o.type = (int) num(m, "type");
        o.expressId = str(m, "expressId");
        o.userId = str(m, "userId");
        o.userName = str(m, "userName");
        o.receiveAddr = str(m, "receiveAddr");
        o.receivePhone = str(m, "receivePhone");
        o.userLon = str(m, "userLon");
        o.userLat = str(m, "userLat");
        o.expressLon = str(m, "expressLon");
        o.expressLat = str(m, "expressLat");
        o.content = str(m, "content");
        o.tradeNo = str(m, "tradeNo");
        o.createTime = System.currentTimeMillis() - (long) (num(m, "minutesAgo") * 60000);
        o.updateTime = o.createTime;
        return o;
    }

    // the form fields of LBSCloudUtil's create and update
    static Poi poi(Map<String, String> m) {
        Poi p = new Poi();
        p.id = pois.size() + 1;
        p.table = str(m, "geotable_id");
        p.userId = str(m, "user_id");
        p.title = str(m, "title");
        p.address = str(m, "address");
        p.lat = num(m, "latitude");
        p.lng = num(m, "longitude");
        p.coordType = (int) num(m, "coord_type");
        return p;
    }

    static void loadSeed(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t");
            Map<String, String> m = new HashMap<>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                m.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
            }
            switch (cells[0]) {
                case "courier": Courier c = courier(m); couriers.put(c.id, c); break;
                case "order": Order o = order(m); orders.put(o.id, o); break;
                case "poi": pois.add(poi(m)); break;
                default: throw new IOException("unknown seed record: " + cells[0]);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static class Part {
        String fileName;
        byte[] data;
    }

    static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, Part> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
            } else if (body.length > 0) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            synchronized (StubServer.class) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, files, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Reply route(String method, String path, Map<String, String> p, Map<String, Part> files, String base)
            throws IOException {
        switch (path) {
            case "/app/express_register.do": return register(p, files, base);
            case "/app/express_login.do": return login(p, base);
            case "/app/express_detail_exp.do": return courierDetail(p, base);
            case "/app/express_update.do": return courierUpdate(p);
            case "/app/express_findOrderList.do": return orderList(p);
            case "/app/express_detail_order.do": return orderDetail(p);
            case "/app/express_snatchOrder.do": return snatch(p);
            case "/app/WithdrawApply.do": return withdraw(p);
            case "/upload.do": return upload(p, files);
            // No ak parameter is read or checked on these LBS cloud paths, unlike Baidu's LBS
            // cloud, which refuses a request without a valid ak.
            case "/geodata/v3/poi/create": return poiCreate(p);
            case "/geodata/v3/poi/update": return poiUpdate(p);
            case "/geodata/v3/poi/list": return poiList(p);
            case "/geosearch/v3/nearby": return nearby(p);
        }
        if (path.startsWith("/files/") && method.equals("GET")) return serveFile(path.substring(7));
        return text(404, "not found");
    }

    // ---------------------------------------------------------------- app API

    static Reply register(Map<String, String> p, Map<String, Part> files, String base) throws IOException {
        String[] required = {"account", "账号", "pwd", "密码", "identityNo", "身份证号", "name", "姓名", "company", "快递公司",
                "phone", "手机号", "city", "城市", "weight", "货物重量", "basePrice", "首重价格", "extendPrice", "续重价格"};
        for (int i = 0; i < required.length; i += 2) {
            if (str(p, required[i]).isBlank()) return fail(required[i + 1] + "不能为空");
        }
        if (files.get("photo") == null || files.get("picture") == null) return fail("请上传头像和证件照");
        if (findAccount(p.get("account")) != null) return fail("该账号已被注册");
        Courier c;
        try {
            c = courier(p);
        } catch (NumberFormatException e) {
            return fail("价格或重量格式不正确");
        }
        int max = 10000;
        for (String id : couriers.keySet()) max = Math.max(max, Integer.parseInt(id));
        c.id = String.valueOf(max + 1);
        c.grade = 0;
        c.balance = 0;
        c.status = 0;
        c.createTime = System.currentTimeMillis();
        c.photo = store(files.get("photo"));
        c.picture = store(files.get("picture"));
        couriers.put(c.id, c);
        return ok(c.id);
    }

    static Reply login(Map<String, String> p, String base) {
        if (str(p, "account").isEmpty() || str(p, "pwd").isEmpty()) return fail("账号和密码不能为空");
        Courier c = findAccount(p.get("account"));
        if (c == null || !c.pwd.equals(p.get("pwd"))) return fail("账号或密码错误");
        return ok(c.json(base));
    }

    static Reply courierDetail(Map<String, String> p, String base) {
        Courier c = couriers.get(str(p, "expressId"));
        return c == null ? fail("快递员不存在") : ok(c.json(base));
    }

    static Reply courierUpdate(Map<String, String> p) {
        Courier c = couriers.get(str(p, "id"));
        if (c == null) return fail("快递员不存在");
        if (p.containsKey("bdUserId")) c.bdUserId = p.get("bdUserId");
        if (p.containsKey("bdChnId")) c.bdChnId = p.get("bdChnId");
        if (p.containsKey("deviceType")) c.deviceType = (int) num(p, "deviceType");
        return ok("");
    }

    // the courier's orders (expressId), of one status when status is given, newest first, page pageNo (from 1)
    static Reply orderList(Map<String, String> p) {
        String expressId = str(p, "expressId");
        if (!couriers.containsKey(expressId)) return fail("快递员不存在");
        String status = str(p, "status").trim();
        int pageNo = p.containsKey("pageNo") ? (int) num(p, "pageNo") : 1;
        int pageSize = p.containsKey("pageSize") ? (int) num(p, "pageSize") : 30;
        if (pageNo < 1 || pageSize < 1) return fail("分页参数错误");
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (expressId.equals(o.expressId) && (status.isEmpty() || status.equals(String.valueOf(o.status)))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.createTime).thenComparingInt(o -> o.id).reversed());
        List<Object> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(list.size(), pageNo * pageSize); i++) {
            page.add(list.get(i).json());
        }
        return ok(page);
    }

    static Reply orderDetail(Map<String, String> p) {
        Order o = findOrder(p);
        return o == null ? fail("订单不存在") : ok(o.json());
    }

    static Reply snatch(Map<String, String> p) {
        Order o = findOrder(p);
        if (o == null) return fail("订单不存在");
        Courier c = couriers.get(str(p, "expressId"));
        if (c == null) return fail("快递员不存在");
        if (o.status != 0 || !(o.expressId.isEmpty() || o.expressId.equals(c.id))) return fail("该订单已被抢走");
        o.status = 1;
        o.expressId = c.id;
        o.expressLon = str(p, "expressLon");
        o.expressLat = str(p, "expressLat");
        o.updateTime = System.currentTimeMillis();
        return ok("");
    }

    static Reply withdraw(Map<String, String> p) {
        Courier c = couriers.get(str(p, "uid"));
        if (c == null) return fail("用户不存在");
        if (str(p, "alipayNo").isBlank()) return fail("请输入支付宝账号");
        BigDecimal money;
        try {
            money = new BigDecimal(str(p, "money").trim());
        } catch (NumberFormatException e) {
            return fail("提现金额不正确");
        }
        if (money.signum() <= 0) return fail("提现金额不正确");
        BigDecimal balance = BigDecimal.valueOf(c.balance);
        if (money.compareTo(balance) > 0) return fail("余额不足");
        c.balance = balance.subtract(money).doubleValue();
        return ok("");
    }

    static Courier findAccount(String account) {
        for (Courier c : couriers.values()) {
            if (c.account.equals(account)) return c;
        }
        return null;
    }

    static Order findOrder(Map<String, String> p) {
        try {
            return orders.get(Integer.parseInt(str(p, "orderId").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Reply ok(Object data) {
        return json(obj("result", obj("resultCode", "", "message", ""), "data", data));
    }

    static Reply fail(String message) {
        return json(obj("result", obj("resultCode", "1", "message", message)));
    }

    // ---------------------------------------------------------------- file server

    static Reply upload(Map<String, String> p, Map<String, Part> files) throws IOException {
        if (!"upload".equals(p.get("method"))) return text(400, "unknown method");
        if (files.get("file") == null) return text(400, "no file");
        return text(200, "\r\n" + store(files.get("file")));
    }

    // keeps the file in the data dir under a new name, gives its path "/files/<name>"
    static String store(Part part) throws IOException {
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && part.fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,8}")) ext = part.fileName.substring(dot);
        Path f = Files.createTempFile(dataDir, "f", ext);
        Files.write(f, part.data);
        return "/files/" + f.getFileName();
    }

    static Reply serveFile(String name) throws IOException {
        Path f = dataDir.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(f)) {
            return text(404, "not found");
        }
        String type = Files.probeContentType(f);
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    // ---------------------------------------------------------------- LBS cloud

    static Poi findPoi(String table, String userId) {
        for (Poi poi : pois) {
            if (poi.table.equals(table) && poi.userId.equals(userId)) return poi;
        }
        return null;
    }

    static Reply poiCreate(Map<String, String> p) {
        if (str(p, "geotable_id").isEmpty() || !p.containsKey("latitude") || !p.containsKey("longitude")) {
            return json(obj("status", 2, "message", "参数错误"));
        }
        if (!str(p, "user_id").isEmpty() && findPoi(p.get("geotable_id"), p.get("user_id")) != null) {
            return json(obj("status", 3002, "message", "唯一索引重复"));
        }
        Poi poi = poi(p);
        pois.add(poi);
        return json(obj("status", 0, "message", "成功", "id", poi.id));
    }

    static Reply poiUpdate(Map<String, String> p) {
        Poi poi = findPoi(str(p, "geotable_id"), str(p, "user_id"));
        if (poi == null) return json(obj("status", 3003, "message", "无查询结果"));
        if (p.containsKey("title")) poi.title = p.get("title");
        if (p.containsKey("address")) poi.address = p.get("address");
        if (p.containsKey("latitude")) poi.lat = num(p, "latitude");
        if (p.containsKey("longitude")) poi.lng = num(p, "longitude");
        if (p.containsKey("coord_type")) poi.coordType = (int) num(p, "coord_type");
        return json(obj("status", 0, "message", "成功", "id", poi.id));
    }

    // the POIs of the table, of the user_id and title when given
    static Reply poiList(Map<String, String> p) {
        List<Poi> found = new ArrayList<>();
        for (Poi poi : pois) {
            if (poi.table.equals(str(p, "geotable_id"))
                    && (!p.containsKey("user_id") || poi.userId.equals(p.get("user_id")))
                    && (!p.containsKey("title") || poi.title.equals(p.get("title")))) {
                found.add(poi);
            }
        }
        List<Object> page = new ArrayList<>();
        for (Poi poi : page(found, p)) page.add(poi.json());
        return json(obj("status", 0, "message", "成功", "size", page.size(), "total", found.size(), "pois", page));
    }

    // the POIs of the table within radius metres of location "lng,lat", nearest first
    static Reply nearby(Map<String, String> p) {
        String[] loc = str(p, "location").split(",");
        if (loc.length != 2) return json(obj("status", 2, "message", "参数错误"));
        double lng = Double.parseDouble(loc[0].trim()), lat = Double.parseDouble(loc[1].trim());
        double radius = p.containsKey("radius") ? num(p, "radius") : 1000;
        Map<Poi, Double> distance = new HashMap<>();
        List<Poi> found = new ArrayList<>();
        for (Poi poi : pois) {
            double d = distance(lat, lng, poi.lat, poi.lng);
            if (poi.table.equals(str(p, "geotable_id")) && d <= radius) {
                distance.put(poi, d);
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(distance::get));
        List<Object> page = new ArrayList<>();
        for (Poi poi : page(found, p)) {
            Map<String, Object> m = poi.json();
            m.put("distance", Math.round(distance.get(poi)));
            page.add(m);
        }
        return json(obj("status", 0, "message", "成功", "size", page.size(), "total", found.size(), "contents", page));
    }

    // page_index (from 0) of page_size (10 by default)
    static List<Poi> page(List<Poi> list, Map<String, String> p) {
        int size = p.containsKey("page_size") ? (int) num(p, "page_size") : 10;
        int from = (p.containsKey("page_index") ? (int) num(p, "page_index") : 0) * size;
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    // great-circle distance in metres
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- parsing and JSON

    static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    static double num(Map<String, String> m, String key) {
        String v = str(m, key).trim();
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static String url(String base, String path) {
        return path.isEmpty() ? "" : base + path;
    }

    // "a=1&b=2" (url-encoded); a name without "=" gets ""
    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // multipart/form-data: text parts into fields, parts with a filename into files
    static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // CRLF before the delimiter
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.data = data;
                files.put(name, part);
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    // name="..." of the part's Content-Disposition
    static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) return item.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Reply(200, "application/json;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int code, String s) {
        return new Reply(code, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) o) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : String.valueOf(o).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
