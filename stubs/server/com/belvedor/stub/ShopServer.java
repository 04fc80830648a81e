/* Stand-in for the shop backend, which can't be had: one loopback port serving the app's HTTP endpoints and its WebSocket, with shops and orders in memory seeded from stubs/seed.json. Our own code, for the tests and the start only. */
package com.belvedor.stub;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.*;

public class ShopServer {
	static final String SEED = "stubs/seed.json", APK = "stubs/JYBEForShop.apk";
	static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The latest app version, as CheckVersion.aspx reports it. */
	public volatile String latestVersion = "1.0.4";
	/** Stored SubmitMoney requests: {shopid, price, account, phone}. */
	public final List<String[]> withdrawals = new CopyOnWriteArrayList<>();

	final Map<String, Shop> shops = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Conn> online = new HashMap<>();
	final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	ServerSocket server;
	Thread acceptor;
	int nextId = 1;

	public static class Shop {
		public String id, name, password, trueName, phone, email, qq, address;
		public double balance, lat, lng;
		public String gpsLat, gpsLng;
	}

	public static class Dish {
		public String name;
		public int count;
		public double price;

		public Dish(String name, int count, double price) {
			this.name = name;
			this.count = count;
			this.price = price;
		}
	}

	public static class Order {
		public String id, shopId, userId, userName, realName, phone, address, addtime, note, sentTime, payMode, payState;
		public int state, isShopSet, eatType, people;
		public double sentMoney;
		public String profit = "", remark = "", interval = "";
		public final List<Dish> dishes = new ArrayList<>();

		public double total() {
			double t = sentMoney;
			for (Dish d : dishes) t += d.count * d.price;
			return Math.round(t * 100) / 100.0;
		}
	}

	/** A WebSocket connection; shopId is set while it is that shop's logged-in connection. */
	static class Conn {
		final Socket socket;
		final OutputStream out;
		volatile String shopId;

		Conn(Socket socket, OutputStream out) {
			this.socket = socket;
			this.out = out;
		}

		synchronized void frame(int opcode, byte[] data) {
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(0x80 | opcode);
				if (data.length < 126) {
					b.write(data.length);
				} else if (data.length <= 0xFFFF) {
					b.write(126);
					b.write(data.length >> 8);
					b.write(data.length);
				} else {
					b.write(127);
					for (int i = 7; i >= 0; i--) b.write((int) ((long) data.length >> (8 * i)));
				}
				b.write(data);
				out.write(b.toByteArray());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(String text) {
			frame(1, text.getBytes(StandardCharsets.UTF_8));
		}

		void close() {
			quiet(socket);
		}
	}

	public static ShopServer start() throws IOException {
		ShopServer s = new ShopServer();
		try {
			s.seed(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad " + SEED, e);
		}
		s.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		s.acceptor = new Thread(s::acceptLoop, "ShopServer-accept");
		s.acceptor.setDaemon(true);
		s.acceptor.start();
		return s;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Closes the listener and every connection; the port is free once this returns. */
	public void stop() {
		quiet(server);
		// The listener's socket is released only when its accept thread has woken.
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Socket s : sockets) quiet(s);
		synchronized (this) {
			online.clear();
		}
	}

	public synchronized Shop shop(String id) {
		return id == null ? null : shops.get(id);
	}

	public synchronized Order order(String id) {
		return id == null ? null : orders.get(id);
	}

	/** Creates a new order for the shop and pushes it to the shop's logged-in WebSocket connection, if any. */
	public synchronized Order addOrder(String shopId) {
		if (!shops.containsKey(shopId)) throw new IllegalArgumentException("no shop " + shopId);
		Order o = new Order();
		o.id = String.valueOf(nextId++);
		o.shopId = shopId;
		o.userId = "u900";
		o.userName = "wangwu";
		o.realName = "王五";
		o.phone = "13900000009";
		o.address = "新地址9号";
		o.addtime = LocalDateTime.now().format(TIME);
		o.note = "";
		o.sentTime = "尽快送达";
		o.payMode = "货到付款";
		o.payState = "0";
		o.people = 1;
		o.sentMoney = 5.0;
		o.dishes.add(new Dish("酸菜鱼", 1, 38.0));
		o.dishes.add(new Dish("米饭", 1, 2.0));
		orders.put(o.id, o);
		Conn c = online.get(shopId);
		if (c != null) c.send("ORDER::" + simple(o));
		return o;
	}

	public synchronized boolean isOnline(String shopId) {
		return online.containsKey(shopId);
	}

	/** Closes every WebSocket connection. */
	public void dropConnections() {
		synchronized (this) {
			online.clear();
		}
		for (Conn c : conns) {
			c.shopId = null;
			c.close();
		}
	}

	synchronized void seed(JSONObject j) throws JSONException {
		JSONArray a = j.getJSONArray("shops");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Shop s = new Shop();
			s.id = o.getString("id");
			s.name = o.getString("name");
			s.password = o.getString("password");
			s.trueName = o.optString("trueName");
			s.phone = o.optString("phone");
			s.email = o.optString("email");
			s.qq = o.optString("qq");
			s.address = o.optString("address");
			s.balance = o.optDouble("balance", 0);
			s.lat = o.optDouble("lat", 0);
			s.lng = o.optDouble("lng", 0);
			shops.put(s.id, s);
		}
		nextId = j.optInt("firstOrderId", 1);
		LocalDateTime t0 = LocalDateTime.parse(j.optString("startTime", "2024-05-01 10:00:00"), TIME);
		a = j.getJSONArray("orders");
		for (int k = 0; k < a.length(); k++) {
			JSONObject e = a.getJSONObject(k);
			JSONArray states = e.optJSONArray("states"), sets = e.optJSONArray("shopSets");
			JSONArray user = e.getJSONArray("user"), dishes = e.getJSONArray("dishes");
			int count = e.optInt("count", 1);
			for (int i = 0; i < count; i++) {
				Order o = new Order();
				o.addtime = t0.plusMinutes(10L * (orders.size())).format(TIME);
				o.id = String.valueOf(nextId++);
				o.shopId = e.getString("shopid");
				o.state = states == null ? 0 : states.getInt(i % states.length());
				o.isShopSet = sets == null ? 0 : sets.getInt(i % sets.length());
				o.userId = user.getString(0);
				o.userName = user.getString(1);
				o.realName = user.getString(2);
				o.phone = user.getString(3);
				o.address = user.getString(4);
				for (int d = 0; d < dishes.length(); d++) {
					JSONArray x = dishes.getJSONArray(d);
					o.dishes.add(new Dish(x.getString(0), x.getInt(1) + (d == 0 ? i % 3 : 0), x.getDouble(2)));
				}
				o.sentMoney = e.optDouble("sentmoney", 0);
				o.sentTime = e.optString("sentTime");
				o.eatType = e.optInt("eattype");
				o.people = e.optInt("people", 1);
				o.payMode = e.optString("payMode");
				o.payState = e.optString("payState");
				o.note = e.optString("note");
				orders.put(o.id, o);
			}
		}
	}

	void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				sockets.add(s);
				Thread t = new Thread(() -> handle(s), "ShopServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (server.isClosed()) return;
			}
		}
	}

	void handle(Socket s) {
		try (s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			String[] rl = line == null ? new String[0] : line.split(" ");
			if (rl.length < 2) return;
			Map<String, String> h = new HashMap<>();
			for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
				int c = l.indexOf(':');
				if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
			}
			String target = rl[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
			int q = target.indexOf('?');
			String path = ("/" + (q < 0 ? target : target.substring(0, q))).replaceAll("/+", "/").toLowerCase(Locale.ROOT);
			Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			if (q >= 0) parseForm(target.substring(q + 1), p);
			int len = toInt(h.get("content-length"), 0);
			if (len > 0) parseForm(new String(in.readNBytes(len), StandardCharsets.UTF_8), p);
			if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
				readLine(in);
				parseForm(body.toString(StandardCharsets.UTF_8), p);
			}
			if (path.equals("/websocket.aspx")) {
				if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
					websocket(s, in, out, h);
				} else {
					respond(out, 200, "application/json; charset=utf-8",
						utf8("{\"state\":1,\"Host\":\"127.0.0.1\",\"WebPort\":\"" + port() + "\"}"));
				}
			} else if (path.equals("/jybeforshop.apk")) {
				respond(out, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(APK)));
			} else {
				JSONObject r = path.startsWith("/app/shop/") ? api(path.substring(10), p) : null;
				if (r == null) respond(out, 404, "text/plain; charset=utf-8", utf8("Not Found"));
				else respond(out, 200, "text/plain; charset=utf-8", utf8(r.toString()));
			}
		} catch (IOException | RuntimeException ignored) {
		} finally {
			sockets.remove(s);
		}
	}

	/** One endpoint under /App/Shop/ (name lowercased); null when unknown. */
	synchronized JSONObject api(String name, Map<String, String> p) {
		Shop s = shop(p.get("shopid"));
		Order o = order(p.get("orderid"));
		JSONObject noShop = obj("state", 0, "msg", "商家不存在");
		switch (name) {
			case "getorderlistbyuserid.aspx": return orderList(p);
			case "getorderdetailbyorderid.aspx": return o == null ? obj("state", 0) : detail(o);
			case "saveorderstate.aspx": {
				int v = toInt(p.get("state"), Integer.MIN_VALUE);
				if (o == null || v == Integer.MIN_VALUE) return obj("state", 0);
				if (v == 1 || v == 2) o.isShopSet = v;
				else o.state = v;
				return obj("state", 1);
			}
			case "updateorderstatebyorderid.aspx": {
				int v = toInt(p.get("state"), Integer.MIN_VALUE);
				if (o == null || v == Integer.MIN_VALUE) return obj("orderid", p.get("orderid"), "state", "0");
				o.state = v;
				o.interval = p.getOrDefault("interval", "");
				return obj("orderid", o.id, "state", "1");
			}
			case "getshoplocalinfobyshopid.aspx": return s == null ? noShop : obj("lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng));
			case "getusermoney.aspx": return s == null ? noShop : obj("price", String.valueOf(s.balance));
			case "submitmoney.aspx": {
				if (s == null) return noShop;
				String price = p.getOrDefault("Price", "").trim();
				double v;
				try {
					v = Double.parseDouble(price);
				} catch (NumberFormatException e) {
					v = Double.NaN;
				}
				if (!(v > 0) || Double.isInfinite(v)) return obj("state", 0, "msg", "金额不正确");
				if (v > s.balance) return obj("state", 0, "msg", "余额不足");
				withdrawals.add(new String[] {s.id, price, p.get("revevar1"), p.get("Phone")});
				return obj("state", 1, "msg", "");
			}
			case "setprofit.aspx": {
				if (o == null) return obj("state", "0");
				o.remark = p.getOrDefault("togoremark", "");
				o.profit = p.getOrDefault("profit", "");
				return obj("state", "1");
			}
			case "getshopinfo.aspx": return s == null ? noShop : obj("state", 1, "msg", "", "truename", s.trueName,
				"username", s.name, "phone", s.phone, "email", s.email, "qq", s.qq);
			case "saveshopinfo.aspx": {
				if (s == null) return noShop;
				s.trueName = p.getOrDefault("truename", s.trueName);
				s.phone = p.getOrDefault("phone", s.phone);
				s.email = p.getOrDefault("email", s.email);
				s.qq = p.getOrDefault("qq", s.qq);
				return obj("state", 1, "msg", "保存成功");
			}
			case "resetpassword.aspx": {
				if (s == null) return noShop;
				if (!s.password.equals(p.get("oldpassword"))) return obj("state", 0, "msg", "原密码错误");
				String pw = p.get("newpassword");
				if (pw == null || pw.isEmpty()) return obj("state", 0, "msg", "新密码不能为空");
				s.password = pw;
				return obj("state", 1, "msg", "修改密码成功");
			}
			case "checkversion.aspx": {
				String v = latestVersion;
				return obj("state", v.equals(p.get("version")) ? "0" : "1", "version", v);
			}
			default: return null;
		}
	}

	JSONObject orderList(Map<String, String> p) {
		String st = p.get("state");
		int index = Math.max(1, toInt(p.get("pageindex"), 1)), size = toInt(p.get("pagesize"), 20);
		if (size <= 0) size = 20;
		List<Order> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (!o.shopId.equals(p.get("did"))) continue;
			if (st == null || st.isEmpty() || st.equals("-1") || st.equals(String.valueOf(o.state))) list.add(o);
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
		JSONArray arr = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) arr.put(simple(list.get(i)));
		return obj("page", String.valueOf(index), "total", String.valueOf((list.size() + size - 1) / size), "orderlist", arr);
	}

	/** The short form of an order, as in the order list and the ORDER:: push. */
	JSONObject simple(Order o) {
		return obj("orderid", o.id, "shopname", shops.get(o.shopId).trueName, "address", o.address, "addtime", o.addtime,
			"totalmoney", String.valueOf(o.total()), "state", o.state, "IsShopSet", o.isShopSet);
	}

	JSONObject detail(Order o) {
		Shop s = shops.get(o.shopId);
		StringBuilder foods = new StringBuilder();
		JSONArray list = new JSONArray();
		for (Dish d : o.dishes) {
			foods.append(foods.length() > 0 ? "," : "").append(d.name).append('*').append(d.count);
			list.put(obj("foodname", d.name, "count", d.count, "price", d.price).toString());
		}
		double total = o.total();
		return obj("foodinorderString", foods.toString(), "eattype", o.eatType, "people", o.people, "oldprice", total,
			"address", o.address, "phone", o.phone, "userid", o.userId, "username", o.userName, "addtime", o.addtime,
			"sentmoney", o.sentMoney, "SentTime", o.sentTime, "orderid", o.id, "shopname", s.trueName, "shopid", s.id,
			"note", o.note, "state", o.state, "shopaddress", s.address, "shoptel", s.phone, "realname", o.realName,
			"PayMode", o.payMode, "paystate", o.payState, "OrderTotal", String.valueOf(total), "IsShopSet", o.isShopSet,
			"list", list);
	}

	void websocket(Socket s, InputStream in, OutputStream out, Map<String, String> h) throws IOException {
		String accept = Base64.getEncoder().encodeToString(digest("SHA-1", h.get("sec-websocket-key") + WS_GUID));
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
			+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		Conn c = new Conn(s, out);
		conns.add(c);
		try {
			login(c, cookies(h.get("cookie")));
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			int msgOp = 0;
			while (true) {
				int b0 = in.read(), b1 = in.read();
				if (b0 < 0 || b1 < 0) break;
				int op = b0 & 15;
				long len = b1 & 127;
				if (len >= 126) {
					byte[] l = in.readNBytes(len == 126 ? 2 : 8);
					len = 0;
					for (byte x : l) len = (len << 8) | (x & 0xFF);
				}
				if (len > (1 << 24)) break;
				byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
				byte[] data = in.readNBytes((int) len);
				if (data.length < len) break;
				if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i & 3];
				if (op == 8) {
					c.frame(8, data.length >= 2 ? new byte[] {data[0], data[1]} : new byte[0]);
					break;
				}
				if (op == 9) c.frame(10, data);
				if (op >= 8) continue;
				if (op != 0) msgOp = op;
				msg.write(data);
				if ((b0 & 0x80) != 0) {
					if (msgOp == 1) onText(c, msg.toString(StandardCharsets.UTF_8));
					msg.reset();
				}
			}
		} finally {
			conns.remove(c);
			synchronized (this) {
				if (c.shopId != null && online.get(c.shopId) == c) online.remove(c.shopId);
			}
			c.close();
		}
	}

	synchronized void login(Conn c, Map<String, String> ck) {
		Shop s = null;
		for (Shop x : shops.values()) if (x.name.equals(ck.get("name"))) s = x;
		String pw = ck.get("password");
		if (s == null || pw == null || !md5(s.password).equalsIgnoreCase(pw)) {
			c.send("Login::{\"state\":0}");
			return;
		}
		Conn old = online.put(s.id, c);
		if (old != null && old != c) {
			old.shopId = null;
			old.send("Login::{\"state\":2}");
		}
		c.shopId = s.id;
		c.send("Login::" + obj("state", 1, "userid", s.id, "name", s.trueName));
	}

	void onText(Conn c, String text) {
		for (String m : text.split(":-:")) {
			m = m.trim();
			if (!m.startsWith("GPS")) continue;
			try {
				JSONObject g = new JSONObject(m.substring(3).trim());
				synchronized (this) {
					Shop s = c.shopId == null ? null : shops.get(c.shopId);
					if (s != null) {
						s.gpsLat = g.optString("lat");
						s.gpsLng = g.optString("lng");
					}
				}
			} catch (JSONException ignored) {
			}
		}
	}

	static Map<String, String> cookies(String header) {
		Map<String, String> m = new HashMap<>();
		if (header == null) return m;
		for (String part : header.split(";")) {
			int e = part.indexOf('=');
			if (e > 0) m.put(part.substring(0, e).trim(), decode(part.substring(e + 1).trim()));
		}
		return m;
	}

	static void parseForm(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			into.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (b.size() > 16384) throw new IOException("line too long");
			if (c != '\r') b.write(c);
		}
		return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
			+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static void quiet(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] digest(String alg, String s) {
		try {
			return MessageDigest.getInstance(alg).digest(utf8(s));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lowercase hex MD5 of the UTF-8 text, as the app puts it in its cookie. */
	public static String md5(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : digest("MD5", s)) b.append(String.format("%02x", x & 0xFF));
		return b.toString();
	}
}
