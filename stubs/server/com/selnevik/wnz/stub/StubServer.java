package com.selnevik.wnz.stub;

import com.selnevik.wnz.net.APIUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * STAND-IN for the shop's server (https://manage.farmshop.example/api/server), which can't be had.
 *
 * A small HTTP server on 127.0.0.1 answering the 19 operations the app's TracePlatformApi calls.
 * Every call is a form POST to /api/server whose field "method" picks
 * the operation, "message" is the JSON text of the arguments and "sign" is APIUtil.sign of the other
 * fields (key "YOUR_DEFAULT_KEY" for login and verification code, else the member's secret).
 * Replies are {"code","msg"[,"result"]}; "000" is success. Failure codes: 001 bad sign, 002 unknown
 * member or wrong password/code, 003 not found or wrong state, 004 balance plus credit too low,
 * 005 bad message, 009 unknown method.
 * GET /apk/NAME serves the file the data names for NAME (the app-update download).
 *
 * Data: shop-data.json beside this file, loaded at start (and by reset()); state stays in memory.
 * Run: java -cp ... com.selnevik.wnz.stub.StubServer PORT   (PORT 0 = any free port; prints the URL)
 */
public class StubServer {

	static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
	static final String DATA_FILE = "stubs/server/com/selnevik/wnz/stub/shop-data.json";
	static final String LOGIN = "wnz.system.member.login", VERIFYCODE = "wnz.system.sms.verifycode";
	static final Set<String> METHODS = new HashSet<String>(Arrays.asList(LOGIN, VERIFYCODE,
			"wnz.trade.category.search", "wnz.trade.brand.search", "wnz.trade.goods.search",
			"wnz.trade.order.search", "wnz.trade.order.create", "wnz.trade.order.delete",
			"wnz.trade.order.pay", "wnz.trade.order.takedeliver", "wnz.fin.account.get",
			"wnz.fin.luckymoneyrecord.create", "wnz.fin.luckymoneyrecord.pageLuckymoneyrecord",
			"wnz.layout.ad.search", "wnz.trade.orderhistory.search", "wnz.system.member.modifyPassword",
			"wnz.trade.order.stat", "wnz.trade.count.countWNZ", "wnz.trade.count.accountInfo"));

	private final HttpServer http;
	private JSONObject data;
	private final Map<String, String> codes = new HashMap<String, String>();
	private int nextId;

	private StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/server", this::api);
		http.createContext("/apk/", this::apk);
		http.start();
	}

	/** Starts a server with fresh data on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The URL TracePlatformApi posts to (system property wnz.api.url). */
	public String url() {
		return base() + "/api/server";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code sent to this phone number, or null. */
	public synchronized String verifyCode(String username) {
		return codes.get(username);
	}

	/** Reloads the data file, dropping every change and every verification code. */
	public synchronized void reset() {
		try {
			File file = new File(DATA_FILE);
			InputStream in = file.exists() ? Files.newInputStream(file.toPath())
					: StubServer.class.getResourceAsStream("shop-data.json");
			String text;
			try {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
			data = JSONObject.fromObject(relativeDates(text));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		codes.clear();
		nextId = 1;
		for (JSONObject o : list("orders")) nextId = Math.max(nextId, o.getInt("id") + 1);
		for (JSONObject r : list("records")) nextId = Math.max(nextId, r.getInt("id") + 1);
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in shop server: " + server.url());
	}

	// ---------------------------------------------------------------- HTTP

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private void api(HttpExchange ex) throws IOException {
		JSONObject reply;
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			reply = handle(form);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail("005", "请求参数错误");
		}
		send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void apk(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/apk/".length());
		JSONObject apks = data.getJSONObject("apk");
		File file = apks.has(name) ? new File(apks.getString(name)) : null;
		if (file == null || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JSONObject handle(Map<String, String> form) {
		String method = form.get("method");
		if (method == null || !METHODS.contains(method)) {
			return fail("009", "未知的接口方法：" + method);
		}
		String sign = form.remove("sign");
		JSONObject m = JSONObject.fromObject(form.containsKey("message") ? form.get("message") : "{}");
		JSONObject member = null;
		if (method.equals(LOGIN) || method.equals(VERIFYCODE)) {
			if (!APIUtil.sign(form, DEFAULT_KEY).equals(sign)) return fail("001", "签名错误");
		} else if (m.has("memberid")) {
			member = find("members", "id", m.getString("memberid"));
			if (member == null) return fail("002", "用户不存在");
			if (!APIUtil.sign(form, member.getString("secret")).equals(sign)) return fail("001", "签名错误");
		} else {
			for (JSONObject each : list("members")) {
				if (APIUtil.sign(form, each.getString("secret")).equals(sign)) member = each;
			}
			if (member == null) return fail("001", "签名错误");
		}
		switch (method) {
		case LOGIN: return login(m);
		case VERIFYCODE: return verifyCode(m);
		case "wnz.trade.category.search": return ok(array("categories"), "查询成功");
		case "wnz.trade.brand.search": return ok(array("brands"), "查询成功");
		case "wnz.trade.goods.search": return goods(m);
		case "wnz.trade.order.search": return orderSearch(member, m);
		case "wnz.trade.order.create": return orderCreate(member, m);
		case "wnz.trade.order.delete": return orderDelete(member, m);
		case "wnz.trade.order.pay": return orderPay(member, m);
		case "wnz.trade.order.takedeliver": return takeDeliver(member, m);
		case "wnz.fin.account.get": return ok(member.getJSONObject("account"), "查询成功");
		case "wnz.fin.luckymoneyrecord.create": return luckyCreate(member, m);
		case "wnz.fin.luckymoneyrecord.pageLuckymoneyrecord": return luckyList(member, m);
		case "wnz.layout.ad.search": return ok(array("ads"), "查询成功");
		case "wnz.trade.orderhistory.search": return orderHistory(member, m);
		case "wnz.system.member.modifyPassword": return modifyPassword(member, m);
		case "wnz.trade.order.stat": return orderStat(member, m);
		case "wnz.trade.count.countWNZ": return coinSummary(member, m);
		default: return coinList(member, m);
		}
	}

	// ---------------------------------------------------------------- operations

	private JSONObject login(JSONObject m) {
		JSONObject member = find("members", "username", m.getString("username"));
		String password = m.optString("password");
		if ("2".equals(m.optString("loginType"))) {
			if (member == null || !password.equals(codes.get(member.getString("username")))) {
				return fail("002", "验证码错误");
			}
		} else if (member == null || !password.equals(member.getString("password"))) {
			return fail("002", "用户名或密码错误");
		}
		JSONObject r = new JSONObject();
		for (String key : new String[] { "id", "name", "headimg", "shopname", "secret", "address", "apkversion" }) {
			r.put(key, member.get(key));
		}
		String apkurl = member.getString("apkurl");
		r.put("apkurl", apkurl.startsWith("/") ? base() + apkurl : apkurl);
		r.put("region", member.getJSONObject("region"));
		r.put("account", member.getJSONObject("account"));
		return ok(r, "登录成功");
	}

	private JSONObject verifyCode(JSONObject m) {
		String username = m.optString("username");
		if (find("members", "username", username) == null) return fail("002", "该手机号未注册");
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(username, code);
		System.out.println("[StubServer] SMS verification code for " + username + ": " + code);
		return ok(null, "验证码已发送，请注意查收短信");
	}

	/** cagid and brandid filter the goods; "" or "0" means all, as in the app. */
	private JSONObject goods(JSONObject m) {
		JSONArray result = new JSONArray();
		for (JSONObject g : list("goods")) {
			if (!all(m.optString("cagid")) && !m.optString("cagid").equals(g.getString("category"))
					|| !all(m.optString("brandid")) && !m.optString("brandid").equals(g.getString("brand"))) {
				continue;
			}
			JSONObject r = new JSONObject();
			for (String key : new String[] { "id", "name", "title", "remark", "spec", "price", "sale" }) {
				r.put(key, g.get(key));
			}
			double price = g.getDouble("price");
			r.put("cover", g.optString("cover", ""));
			r.put("undercarriageTime", g.optString("undercarriageTime", ""));
			r.put("originalPrice", g.optDouble("originalPrice", price));
			r.put("promotionPrice", g.optDouble("promotionPrice", price));
			r.put("expired", g.optInt("expired", 0));
			r.put("daysRemaining", g.optInt("daysRemaining", 0));
			r.put("category", find("categories", "id", g.getString("category")));
			r.put("brand", find("brands", "id", g.getString("brand")));
			result.add(r);
		}
		return ok(result, "查询成功");
	}

	private JSONObject orderSearch(JSONObject member, JSONObject m) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : mine("orders", member)) {
			if (matches(m.optString("status"), o.getString("status"))
					&& matches(m.optString("paystatus"), o.getString("paystatus"))
					&& matches(m.optString("deliverstatus"), String.valueOf(deliverstatus(o)))) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> b.getString("createtime").compareTo(a.getString("createtime")) != 0
				? b.getString("createtime").compareTo(a.getString("createtime"))
				: b.getInt("id") - a.getInt("id"));
		JSONArray result = new JSONArray();
		for (JSONObject o : page(rows, m)) result.add(orderJson(member, o));
		return ok(result, "查询成功");
	}

	private JSONObject orderCreate(JSONObject member, JSONObject m) {
		JSONArray items = m.getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (find("goods", "id", item.getString("goodsid")) == null) return fail("003", "商品不存在");
			if (item.getInt("amount") <= 0) return fail("003", "购买数量不正确");
		}
		String now = now();
		JSONArray ids = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject goods = find("goods", "id", item.getString("goodsid"));
			int id = nextId++;
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("memberid", member.getInt("id"));
			o.put("orderno", "WNZ" + now.replaceAll("[^0-9]", "").substring(0, 8) + id);
			o.put("goodsid", goods.getInt("id"));
			o.put("amount", item.getInt("amount"));
			o.put("price", goods.getDouble("price"));
			o.put("status", 1);
			o.put("paystatus", 0);
			o.put("createtime", now);
			o.put("paytime", "");
			o.put("sendtime", "");
			o.put("history", new JSONArray());
			data.getJSONArray("orders").add(o);
			addHistory(order(member, id), now, "订单已提交，等待付款");
			ids.add(id);
		}
		JSONObject r = new JSONObject();
		r.put("ids", ids);
		return ok(r, "下单成功");
	}

	private JSONObject orderDelete(JSONObject member, JSONObject m) {
		JSONObject o = order(member, m.getInt("orderid"));
		if (o == null) return fail("003", "订单不存在");
		if (o.getInt("status") != 1 || o.getInt("paystatus") != 0) return fail("003", "只能删除未付款的订单");
		data.getJSONArray("orders").remove(o);
		return ok(null, "删除成功");
	}

	private JSONObject orderPay(JSONObject member, JSONObject m) {
		JSONArray orderids = m.getJSONArray("orderids");
		if (orderids.isEmpty()) return fail("003", "未选择订单");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		double total = 0;
		for (int i = 0; i < orderids.size(); i++) {
			JSONObject o = order(member, Integer.parseInt(orderids.getString(i)));
			if (o == null) return fail("003", "订单不存在");
			if (o.getInt("status") != 1 || o.getInt("paystatus") != 0 || orders.contains(o)) {
				return fail("003", "订单" + o.getString("orderno") + "不是待付款订单");
			}
			orders.add(o);
			total += o.getDouble("price") * o.getInt("amount");
		}
		total = r2(total);
		JSONObject account = member.getJSONObject("account");
		double balance = account.getDouble("balance"), debt = account.getDouble("debt");
		if (total > r2(balance + account.getDouble("creditline") - debt)) return fail("004", "余额不足");
		String now = now();
		double borrowed = r2(Math.max(0, total - balance));
		account.put("balance", r2(balance - total + borrowed));
		account.put("debt", r2(debt + borrowed));
		for (JSONObject o : orders) {
			o.put("paystatus", 1);
			o.put("paytime", now);
			addHistory(o, now, "订单已付款，等待发货");
			JSONObject goods = find("goods", "id", o.getString("goodsid"));
			addRecord(member, 2, r2(o.getDouble("price") * o.getInt("amount")), now,
					goods.getString("name") + "," + o.getInt("amount")).put("number", o.getInt("amount"));
		}
		if (borrowed > 0) addRecord(member, 4, borrowed, now, "信贷支付");
		JSONObject r = new JSONObject();
		r.put("total", total);
		r.put("balance", account.getDouble("balance"));
		r.put("paytime", now);
		return ok(r, "支付成功");
	}

	private JSONObject takeDeliver(JSONObject member, JSONObject m) {
		JSONObject o = order(member, m.getInt("orderid"));
		if (o == null) return fail("003", "订单不存在");
		if (o.getInt("status") != 4) return fail("003", "该订单尚未发货，不能签收");
		o.put("status", 5);
		addHistory(o, now(), "已签收，订单完成");
		return ok(null, "签收成功");
	}

	private JSONObject orderHistory(JSONObject member, JSONObject m) {
		JSONObject o = order(member, m.getInt("orderid"));
		if (o == null) return fail("003", "订单不存在");
		JSONArray history = o.getJSONArray("history"), result = new JSONArray();
		for (int i = history.size() - 1; i >= 0; i--) {
			JSONObject step = new JSONObject();
			step.put("createtime", history.getJSONArray(i).getString(0));
			step.put("status", history.getJSONArray(i).getString(1));
			result.add(step);
		}
		return ok(result, "查询成功");
	}

	private JSONObject luckyCreate(JSONObject member, JSONObject m) {
		JSONArray labelnos = m.optJSONArray("labelnos");
		List<String> asked = new ArrayList<String>();
		for (int i = 0; labelnos != null && i < labelnos.size(); i++) asked.add(labelnos.getString(i));
		if (asked.isEmpty()) asked.add("");
		JSONArray result = new JSONArray();
		for (String labelno : asked) {
			JSONObject label = find("labels", "labelno", labelno);
			JSONObject r = new JSONObject();
			r.put("labelno", labelno);
			if (label == null) {
				r.put("money", 0);
				r.put("msg", "无法识别的红包");
				r.put("status", 1);
			} else if (label.getInt("memberid") != 0) {
				r.put("money", label.getDouble("money"));
				r.put("msg", "红包已被领取");
				r.put("status", 2);
			} else {
				label.put("memberid", member.getInt("id"));
				JSONObject account = member.getJSONObject("account");
				account.put("balance", r2(account.getDouble("balance") + label.getDouble("money")));
				addRecord(member, 3, label.getDouble("money"), now(), "扫码红包").put("labelno", labelno);
				r.put("money", label.getDouble("money"));
				r.put("msg", "领取成功");
				r.put("status", 3);
			}
			result.add(r);
		}
		return ok(result, "抢红包成功");
	}

	private JSONObject luckyList(JSONObject member, JSONObject m) {
		List<JSONObject> rows = records(member, 3, "");
		double total = 0;
		for (JSONObject rec : rows) total += rec.getDouble("money");
		JSONArray datalist = new JSONArray();
		for (JSONObject rec : page(rows, m)) {
			JSONObject r = new JSONObject();
			r.put("id", rec.getInt("id"));
			r.put("labelno", rec.optString("labelno", ""));
			r.put("money", rec.getDouble("money"));
			r.put("createtime", rec.getString("time"));
			datalist.add(r);
		}
		JSONObject r = new JSONObject();
		r.put("total", r2(total));
		r.put("datalist", datalist);
		return ok(r, "查询成功");
	}

	private JSONObject modifyPassword(JSONObject member, JSONObject m) {
		if (!member.getString("password").equals(m.optString("oldPassword"))) return fail("002", "原密码错误");
		String newPassword = m.optString("newPassword");
		if (newPassword.isEmpty()) return fail("003", "新密码不能为空");
		member.put("password", newPassword);
		return ok(null, "密码修改成功");
	}

	/** Paid orders of the month (by pay time), summed per goods. */
	private JSONObject orderStat(JSONObject member, JSONObject m) {
		String month = month(m, true);
		Map<Integer, JSONObject> byGoods = new TreeMap<Integer, JSONObject>();
		double totalPrice = 0;
		int totalNumber = 0;
		for (JSONObject o : mine("orders", member)) {
			if (o.getInt("paystatus") != 1 || !o.getString("paytime").startsWith(month)) continue;
			JSONObject goods = find("goods", "id", o.getString("goodsid"));
			JSONObject row = byGoods.get(goods.getInt("id"));
			if (row == null) {
				row = new JSONObject();
				row.put("id", goods.getInt("id"));
				row.put("price", 0.0);
				row.put("name", goods.getString("name"));
				row.put("number", 0);
				byGoods.put(goods.getInt("id"), row);
			}
			double money = o.getDouble("price") * o.getInt("amount");
			row.put("price", r2(row.getDouble("price") + money));
			row.put("number", row.getInt("number") + o.getInt("amount"));
			totalPrice += money;
			totalNumber += o.getInt("amount");
		}
		JSONObject r = new JSONObject();
		r.put("datalist", JSONArray.fromObject(new ArrayList<JSONObject>(byGoods.values())));
		r.put("totalPirce", r2(totalPrice));
		r.put("totalNumber", totalNumber);
		return ok(r, "查询成功");
	}

	private JSONObject coinSummary(JSONObject member, JSONObject m) {
		String month = month(m, true);
		JSONObject account = member.getJSONObject("account");
		JSONObject r = new JSONObject();
		r.put("balance", account.getDouble("balance"));
		r.put("monthExpend", sum(records(member, 2, month)));
		r.put("monthRecharge", sum(records(member, 1, month)));
		r.put("totalExpend", sum(records(member, 2, "")));
		r.put("totalRecharge", sum(records(member, 1, "")));
		r.put("totalRedpackge", sum(records(member, 3, "")));
		r.put("credit", r2(account.getDouble("creditline") - account.getDouble("debt")));
		return ok(r, "查询成功");
	}

	/** Records of one type (1 recharge, 2 expense, 3 red packet, 4 credit) in the month (year for 4), newest first, after the cursor id. */
	private JSONObject coinList(JSONObject member, JSONObject m) {
		int type = m.getInt("type");
		List<JSONObject> rows = records(member, type, month(m, type != 4));
		int amount = 0;
		for (JSONObject rec : rows) amount += type == 2 ? rec.optInt("number", 0) : 1;
		int start = 0, cursor = m.optInt("id", 0);
		if (cursor != 0) {
			start = rows.size();
			for (int i = 0; i < rows.size(); i++) if (rows.get(i).getInt("id") == cursor) start = i + 1;
		}
		int size = m.optInt("pageSize", 10);
		JSONArray voList = new JSONArray();
		for (JSONObject rec : rows.subList(start, Math.min(rows.size(), start + size))) {
			JSONObject r = new JSONObject();
			r.put("id", rec.getInt("id"));
			r.put("time", rec.getString("time"));
			r.put("money", rec.getDouble("money"));
			r.put("action", rec.getString("action"));
			voList.add(r);
		}
		JSONObject r = new JSONObject();
		r.put("monthMoney", sum(rows));
		r.put("monthAmount", amount);
		r.put("voList", voList);
		return ok(r, "查询成功");
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok(Object result, String msg) {
		JSONObject r = new JSONObject();
		r.put("code", "000");
		r.put("msg", msg);
		if (result != null) r.put("result", result);
		return r;
	}

	private static JSONObject fail(String code, String msg) {
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("msg", msg);
		return r;
	}

	private JSONArray array(String name) {
		return data.getJSONArray(name);
	}

	private List<JSONObject> list(String name) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.size(); i++) rows.add(array.getJSONObject(i));
		return rows;
	}

	private JSONObject find(String name, String key, String value) {
		for (JSONObject row : list(name)) if (row.getString(key).equals(value)) return row;
		return null;
	}

	private List<JSONObject> mine(String name, JSONObject member) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : list(name)) if (row.getInt("memberid") == member.getInt("id")) rows.add(row);
		return rows;
	}

	private JSONObject order(JSONObject member, int id) {
		for (JSONObject o : mine("orders", member)) if (o.getInt("id") == id) return o;
		return null;
	}

	private JSONObject orderJson(JSONObject member, JSONObject o) {
		JSONObject goods = find("goods", "id", o.getString("goodsid"));
		int status = o.getInt("status");
		JSONObject r = new JSONObject();
		r.put("id", o.getInt("id"));
		r.put("orderno", o.getString("orderno"));
		r.put("total", r2(o.getDouble("price") * o.getInt("amount")));
		r.put("amount", o.getInt("amount"));
		r.put("receiverName", member.getString("name"));
		r.put("address", member.getString("address"));
		r.put("mobile", member.getString("username"));
		r.put("createtime", o.getString("createtime"));
		r.put("sendtime", o.getString("sendtime"));
		r.put("paytime", o.getString("paytime"));
		r.put("status", status);
		r.put("paystatus", o.getInt("paystatus"));
		r.put("deliverstatus", deliverstatus(o));
		JSONObject g = new JSONObject();
		g.put("id", goods.getInt("id"));
		g.put("name", goods.getString("name"));
		g.put("brand", find("brands", "id", goods.getString("brand")).getString("name"));
		g.put("title", goods.getString("title"));
		g.put("cover", goods.optString("cover", ""));
		JSONObject item = new JSONObject();
		item.put("id", o.getInt("id"));
		item.put("price", o.getDouble("price"));
		item.put("amount", o.getInt("amount"));
		item.put("goods", g);
		JSONArray items = new JSONArray();
		items.add(item);
		r.put("orderItemList", items);
		return r;
	}

	private static void addHistory(JSONObject order, String time, String status) {
		JSONArray step = new JSONArray();
		step.add(time);
		step.add(status);
		order.getJSONArray("history").add(step);
	}

	/** Appends an account record and returns the stored one (so a caller may add fields). */
	private JSONObject addRecord(JSONObject member, int type, double money, String time, String action) {
		JSONObject rec = new JSONObject();
		rec.put("id", nextId++);
		rec.put("memberid", member.getInt("id"));
		rec.put("type", type);
		rec.put("money", money);
		rec.put("time", time);
		rec.put("action", action);
		JSONArray records = data.getJSONArray("records");
		records.add(rec);
		return records.getJSONObject(records.size() - 1);
	}

	/** The member's records of a type whose time starts with prefix, newest first. */
	private List<JSONObject> records(JSONObject member, int type, String prefix) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rec : mine("records", member)) {
			if (rec.getInt("type") == type && rec.getString("time").startsWith(prefix)) rows.add(rec);
		}
		rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")) != 0
				? b.getString("time").compareTo(a.getString("time"))
				: b.getInt("id") - a.getInt("id"));
		return rows;
	}

	private static double sum(List<JSONObject> rows) {
		double total = 0;
		for (JSONObject rec : rows) total += rec.getDouble("money");
		return r2(total);
	}

	/** One page (pageNumber from 1, pageSize) of rows; empty past the end. */
	private static List<JSONObject> page(List<JSONObject> rows, JSONObject m) {
		int size = Math.max(1, m.optInt("pageSize", 10));
		int from = Math.max(0, m.optInt("pageNumber", 1) - 1) * size;
		return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** "yyyy-MM" (or "yyyy" without the month) from the message's year and month. */
	private static String month(JSONObject m, boolean withMonth) {
		String year = String.format("%04d", m.getInt("year"));
		return withMonth ? year + String.format("-%02d", m.getInt("month")) : year;
	}

	private static boolean matches(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	private static boolean all(String filter) {
		return filter.isEmpty() || filter.equals("0");
	}

	/** 1 once the order is finished (received), as the finished tab asks; else 0. */
	private static int deliverstatus(JSONObject o) {
		return o.getInt("status") == 5 ? 1 : 0;
	}

	private static double r2(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Replaces "@K/D" in the data text with the date of day D, K months before today (see shop-data.json). */
	static String relativeDates(String text) {
		LocalDate today = LocalDate.now();
		Matcher matcher = Pattern.compile("@(-?\\d+)/(\\d+)").matcher(text);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			int back = Integer.parseInt(matcher.group(1));
			LocalDate month = today.minusMonths(back);
			int day = Math.min(Integer.parseInt(matcher.group(2)), month.lengthOfMonth());
			if (back == 0) day = Math.min(day, today.getDayOfMonth());
			matcher.appendReplacement(out, month.withDayOfMonth(day).toString());
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
