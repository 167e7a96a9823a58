// Stand-in for the platform server behind CXConfigManager.getHost() (sign-in, billing and customer service).
// It is not the real platform: a plain Java HTTP server on 127.0.0.1 that keeps users, codes, orders and
// questions in memory and answers each `act` the SDK's models send with the JSON they parse, plus the few
// HTML pages the SDK loads in its WebViews. It uses the SDK's own Base64 and AesEncryptionUtil with the same
// keys as the calling code, and runs outside Android: java platform.PlatformServer [port] (default 8765).
// It also stands in for WeChat's sign-in service (CXConfigManager.WX_API): /sns/oauth2/access_token takes only
// a code that weixinCode(...) issued, and /sns/userinfo answers for the token it gave. Its pay pages carry a
// simulated success only for an order that payNextOrder() marked as paid.
package platform;

import com.elbevan.sdk.exception.ExceptionType;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlatformServer {

	// The keys of the calling code
	/** CxUserModel: login, register and change_passwd `param` */
	static final String USER_KEY = "AES_KEY_PLACEHOLDER", USER_IV = "AES_IV_PLACEHOLDER";
	/** CxInitModel weixin_auth, CxWebViewFragment login link */
	static final String WEB_KEY = "YOUR_AES_KEY", WEB_IV = "YOUR_AES_IV";
	/** CxWxModel threelogin `param`, CxPaymentActivity web_pay `param` and its pay/pay_status links */
	static final String PAY_KEY = "YOUR_AES_KEY_16B", PAY_IV = "YOUR_AES_IV_16BY";
	/** CxWebViewFragment forum sign */
	static final String BBS_SIGN_KEY = "YOUR_BBS_SIGN_KEY";

	static final String WX_APPID = "wx0000standin0000";
	static final String WX_SECRET = "standin-wechat-secret";
	/** A code may not be sent again to the same address sooner than this (the SDK's button counts 60 s) */
	static final long RESEND_MILLIS = 60 * 1000;
	static final int PAGE_SIZE = 10;

	/** get_config login kinds (qq, weixin, weibo, guest): 1 on, 0 off. Tests may change them; reset() restores. */
	public static final Map<String, Integer> LOGIN_KINDS = new LinkedHashMap<String, Integer>();
	/** get_config register kinds (account, email, phone): 1 on, 0 off. */
	public static final Map<String, Integer> REGISTER_KINDS = new LinkedHashMap<String, Integer>();
	/** get_config sends the side_button items (the floating button) when true. */
	public static boolean sideButton;

	static class User {
		String uid, account, password = "", phone = "", email = "", nickName, token, openid = "";
	}

	static class Code {
		String code;
		long time;
	}

	static class Order {
		String orderId, cpBillNo, goodsName;
		int price;
		boolean paid;
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RANDOM = new Random();
	private static final List<User> users = new ArrayList<User>();
	private static final Map<String, Code> codes = new HashMap<String, Code>();
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
	/** WeChat sign-in: code or access token -> {openid, nickname} */
	private static final Map<String, String[]> weixinCodes = new HashMap<String, String[]>();
	private static final Map<String, String[]> weixinTokens = new HashMap<String, String[]>();
	private static boolean payNext;
	private static int nextId = 10001;
	private static HttpServer server;

	static {
		reset();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("PlatformServer: http://127.0.0.1:" + port + "/");
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) and returns its port; if running, returns its port. */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", PlatformServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Forgets every user, code, order and question, and turns every config kind back on. */
	public static synchronized void reset() {
		users.clear();
		codes.clear();
		orders.clear();
		questions.clear();
		weixinCodes.clear();
		weixinTokens.clear();
		payNext = false;
		for (String kind : new String[] { "qq", "weixin", "weibo", "guest" }) {
			LOGIN_KINDS.put(kind, 1);
		}
		for (String kind : new String[] { "account", "email", "phone" }) {
			REGISTER_KINDS.put(kind, 1);
		}
		sideButton = true;
	}

	/** A test plays WeChat: the code WeChat hands the game's WXEntryActivity for this user. */
	public static synchronized String weixinCode(String openid, String nickname) {
		String code = UUID.randomUUID().toString().replace("-", "");
		weixinCodes.put(code, new String[] { openid, nickname });
		return code;
	}

	/** A test pays: the next web_pay order's pages carry a simulated success. */
	public static synchronized void payNextOrder() {
		payNext = true;
	}

	/** The last code sent to this phone or e-mail, or null. */
	public static synchronized String lastCode(String to) {
		Code code = codes.get(to);
		return code == null ? null : code.code;
	}

	/** The last question serviceadd kept (uid, ask, ctime, reply_content, reply_time, phone, qtype, image), or null. */
	public static synchronized Map<String, Object> lastQuestion() {
		return questions.isEmpty() ? null : questions.get(questions.size() - 1);
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			System.out.println("PlatformServer: " + exchange.getRequestMethod() + " " + path + " act=" + p.get("act"));
			if (path.endsWith("/bbsServerAPi.php")) {
				body = forumPage(p);
			} else if (path.endsWith("/site.html")) {
				body = sitePage(p);
			} else if (path.contains("/sns/")) {
				body = weixin(path, p);
			} else if (path.endsWith("/alipaywap.html") || path.endsWith("/tenpaywap.html")) {
				body = wapPayPage(p, path.endsWith("/alipaywap.html") ? "alipaywap" : "tenpay");
			} else {
				body = act(p, base);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = error(-10000);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private static synchronized String act(Map<String, String> p, String base) {
		String act = get(p, "act");
		switch (act) {
		case "get_config": return getConfig(base);
		case "login": return login(p);
		case "register": return register(p);
		case "send_code": return sendCode(p);
		case "check_code": return codeMatches(get(p, "to"), get(p, "code")) ? ok(new JsonObject()) : error(-10003);
		case "reset_passwd": return resetPasswd(p);
		case "change_passwd": return changePasswd(p);
		case "bind": return bind(p);
		case "change_bind": return changeBind(p);
		case "serviceadd": return serviceAdd(p);
		case "servicelist": return serviceList(p);
		case "threelogin": return threeLogin(p, base);
		case "web_pay": return webPay(p, base);
		default: return error(-10000);
		}
	}

	// ---------------------------------------------------------------- acts

	private static String getConfig(String base) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("login", LOGIN_KINDS);
		data.put("register", REGISTER_KINDS);
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (sideButton) {
			items.add(menuItem("个人中心", "sidebar_my.png", "1", "PersonalCenter", "PersonalCenter"));
			items.add(menuItem("客服中心", "sidebar_customer_service.png", "1", "CustomerService", "CustomerService"));
			items.add(menuItem("论坛", "sidebar_bbs.png", "2", base + "/bbsServerAPi.php?uname=@uname@&pwd=@pwd@"
					+ "&gid=@gid@&clientip=@clientip@&serverid=@serverid@&sign=@sign@", "BBS"));
			items.add(menuItem("官网", "sidebar_official_website.png", "2", base + "/site.html", "OfficialWebsite"));
			items.add(menuItem("游戏中心", "sidebar_gamecenter.png", "3", "GameCenter", "GameCenter"));
		}
		data.put("side_button", items);
		Map<String, String> auth = new LinkedHashMap<String, String>();
		auth.put("AppID", WX_APPID);
		auth.put("AppSecret", WX_SECRET);
		data.put("weixin_auth", encrypt(GSON.toJson(auth), WEB_KEY, WEB_IV));
		return ok(data);
	}

	private static Map<String, String> menuItem(String name, String image, String type, String action, String module) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("name", name);
		item.put("image", image);
		item.put("type", type);
		item.put("action", action);
		item.put("module", module);
		return item;
	}

	/** `token`, or `param` = AES(Base64({"account","password":md5})) */
	private static String login(Map<String, String> p) {
		if (!get(p, "token").isEmpty()) {
			User user = userByToken(p);
			return user == null ? error(-10007) : ok(userData(user));
		}
		JsonObject param = decrypt(get(p, "param"), USER_KEY, USER_IV);
		if (param == null) {
			return error(-10000);
		}
		User user = userByName(str(param, "account"));
		if (user == null) {
			return error(-10007);
		}
		if (!user.password.equalsIgnoreCase(str(param, "password"))) {
			return error(-10008);
		}
		return ok(userData(user));
	}

	/** `param` as login, `login_type` 0 normal / 3 guest / 4 phone (with `code`) / 5 e-mail */
	private static String register(Map<String, String> p) {
		JsonObject param = decrypt(get(p, "param"), USER_KEY, USER_IV);
		if (param == null || str(param, "account").isEmpty()) {
			return error(-10000);
		}
		String account = str(param, "account");
		String password = str(param, "password");
		String type = get(p, "login_type");
		if (password.isEmpty()) {
			return error(-10016);
		}
		if (type.equals("4") || type.equals("5")) {
			String utype = type.equals("4") ? "phone" : "email";
			if (!validAddress(utype, account)) {
				return error(utype.equals("phone") ? -10009 : -10014);
			}
			if (userByAddress(utype, account) != null) {
				return error(taken(utype));
			}
			if (type.equals("4") && !codeMatches(account, get(p, "code"))) {
				return error(-10003);
			}
		} else if (!type.equals("0") && !type.equals("3")) {
			return error(-10000);
		}
		if (userByName(account) != null) {
			return error(-10001, "ERROR_USERNAME_EXISTS");
		}
		User user = newUser(account, type.equals("3") ? "游客" + account : account);
		user.password = password;
		if (type.equals("4")) {
			user.phone = account;
			codes.remove(account);
		} else if (type.equals("5")) {
			user.email = account;
		}
		return ok(userData(user));
	}

	/** `send_type` REG/PWD/BIND/CHANGEBIND, `to`, `utype` phone/email, `uid` when not REG */
	private static String sendCode(Map<String, String> p) {
		String type = get(p, "send_type");
		String to = get(p, "to");
		String utype = get(p, "utype");
		if (!validAddress(utype, to)) {
			return error(utype.equals("email") ? -10014 : -10009);
		}
		User holder = userByAddress(utype, to);
		if (type.equals("REG") || type.equals("BIND")) {
			if (holder != null) {
				return error(taken(utype));
			}
		} else if (type.equals("PWD")) {
			if (holder == null) {
				return error(utype.equals("phone") ? -10015 : -10013);
			}
		} else if (type.equals("CHANGEBIND")) {
			// the new address must be free, the old one is the user's own
			if (holder != null && !holder.uid.equals(get(p, "uid"))) {
				return error(taken(utype));
			}
		} else {
			return error(-10000);
		}
		Code last = codes.get(to);
		if (last != null && System.currentTimeMillis() - last.time < RESEND_MILLIS) {
			return error(-10012);
		}
		Code code = new Code();
		code.code = String.format("%06d", RANDOM.nextInt(1000000));
		code.time = System.currentTimeMillis();
		codes.put(to, code);
		System.out.println("PlatformServer: send_code " + type + " to " + to + ": " + code.code);
		return ok(new JsonObject());
	}

	/** `account` = the bound phone or e-mail, `new_pwd` md5, `utype`, `code` */
	private static String resetPasswd(Map<String, String> p) {
		String account = get(p, "account");
		String utype = get(p, "utype");
		User user = userByAddress(utype, account);
		if (user == null) {
			return error(utype.equals("email") ? -10013 : -10015);
		}
		if (!codeMatches(account, get(p, "code"))) {
			return error(-10003);
		}
		if (get(p, "new_pwd").isEmpty()) {
			return error(-10016);
		}
		user.password = get(p, "new_pwd");
		codes.remove(account);
		return ok(new JsonObject());
	}

	/** `token`, `param` = AES(Base64({"new_pwd":md5,"password":md5})) */
	private static String changePasswd(Map<String, String> p) {
		User user = userByToken(p);
		if (user == null) {
			return error(-10007);
		}
		JsonObject param = decrypt(get(p, "param"), USER_KEY, USER_IV);
		if (param == null || str(param, "new_pwd").isEmpty()) {
			return error(-10000);
		}
		if (!user.password.equalsIgnoreCase(str(param, "password"))) {
			return error(-10019);
		}
		if (user.password.equalsIgnoreCase(str(param, "new_pwd"))) {
			return error(-10011);
		}
		user.password = str(param, "new_pwd");
		return ok(new JsonObject());
	}

	/** `token`, `to`, `utype`, `code`, `new_pwd` md5 (the password the user sets; empty keeps the old one) */
	private static String bind(Map<String, String> p) {
		User user = userByToken(p);
		if (user == null) {
			return error(-10007);
		}
		String to = get(p, "to");
		String utype = get(p, "utype");
		if (!validAddress(utype, to)) {
			return error(utype.equals("email") ? -10014 : -10009);
		}
		User holder = userByAddress(utype, to);
		if (holder != null && holder != user) {
			return error(taken(utype));
		}
		if (!codeMatches(to, get(p, "code"))) {
			return error(-10003);
		}
		setAddress(user, utype, to);
		if (!get(p, "new_pwd").isEmpty()) {
			user.password = get(p, "new_pwd");
		}
		codes.remove(to);
		return ok(userData(user));
	}

	/** `token`, `to` (the new address), `utype`, `code` (of the new address), `last_code` (of the bound one) */
	private static String changeBind(Map<String, String> p) {
		User user = userByToken(p);
		if (user == null) {
			return error(-10007);
		}
		String to = get(p, "to");
		String utype = get(p, "utype");
		String old = utype.equals("email") ? user.email : user.phone;
		if (old.isEmpty()) {
			return error(-10010);
		}
		if (!validAddress(utype, to)) {
			return error(utype.equals("email") ? -10014 : -10009);
		}
		User holder = userByAddress(utype, to);
		if (holder != null && holder != user) {
			return error(taken(utype));
		}
		if (!codeMatches(old, get(p, "last_code")) || !codeMatches(to, get(p, "code"))) {
			return error(-10003);
		}
		setAddress(user, utype, to);
		codes.remove(old);
		codes.remove(to);
		return ok(userData(user));
	}

	/** POST `token`, `content`, `phone`, `qtype`, `image` (Base64 picture or empty), `serverid` */
	private static String serviceAdd(Map<String, String> p) {
		User user = userByToken(p);
		if (user == null) {
			return error(-10007);
		}
		if (get(p, "content").isEmpty()) {
			return error(-10000);
		}
		Map<String, Object> question = new LinkedHashMap<String, Object>();
		question.put("uid", user.uid);
		question.put("ask", get(p, "content"));
		question.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		question.put("reply_content", "");
		question.put("reply_time", "");
		question.put("phone", get(p, "phone"));
		question.put("qtype", get(p, "qtype"));
		question.put("image", get(p, "image").isEmpty() ? 0 : 1);
		questions.add(question);
		return ok(new JsonObject());
	}

	/** `token`, `page` (from 1): data.list of the user's questions, newest first, PAGE_SIZE a page */
	private static String serviceList(Map<String, String> p) {
		User user = userByToken(p);
		if (user == null) {
			return error(-10007);
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (int i = questions.size() - 1; i >= 0; i--) {
			if (user.uid.equals(questions.get(i).get("uid"))) {
				mine.add(questions.get(i));
			}
		}
		int page = Math.max(1, get(p, "page").isEmpty() ? 1 : Integer.parseInt(get(p, "page")));
		int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(mine.size(), from + PAGE_SIZE);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> question : mine.subList(from, to)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "ask", "ctime", "reply_content", "reply_time" }) {
				item.put(key, question.get(key));
			}
			list.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", list);
		data.put("page", page);
		data.put("total", mine.size());
		return ok(data);
	}

	/**
	 * login_mode client: login_platform weixin, `param` = AES(Base64({"openid","nickname"})): the user.
	 * login_mode web: login_platform qq/weibo (optional `openid`, default "demo"): a page whose link is
	 * cxsdk://api/login/ + AES(Base64(the user)), as CxWebViewFragment decrypts it.
	 */
	private static String threeLogin(Map<String, String> p, String base) {
		String platform = get(p, "login_platform");
		if (get(p, "login_mode").equals("client") && platform.equals("weixin")) {
			JsonObject param = decrypt(get(p, "param"), PAY_KEY, PAY_IV);
			if (param == null || str(param, "openid").isEmpty()) {
				return error(-1);
			}
			return ok(userData(thirdUser(platform, str(param, "openid"), str(param, "nickname"))));
		}
		if (get(p, "login_mode").equals("web") && (platform.equals("qq") || platform.equals("weibo"))) {
			String openid = get(p, "openid").isEmpty() ? "demo" : get(p, "openid");
			String title = platform.equals("qq") ? "QQ登录" : "微博登录";
			User user = thirdUser(platform, openid, platform + "_" + openid);
			String link = "cxsdk://api/login/" + encrypt(GSON.toJson(userData(user)), WEB_KEY, WEB_IV);
			return page(title, "<p><a id=\"login\" href=\"" + link + "\">以 " + user.nickName + " 登录</a></p>");
		}
		return error(-10000);
	}

	/**
	 * `param` = AES(Base64({"uid","cp_bill_no","goods_name","goods_price","extra"})): a page whose links are
	 * cxsdk://api/pay/ + AES(Base64({"type",...})) for each channel, and cxsdk://api/pay_status/ links for
	 * cancel and, when the order is paid, for a simulated success per channel, as CxPaymentActivity parses them.
	 */
	private static String webPay(Map<String, String> p, String base) {
		JsonObject param = decrypt(get(p, "param"), PAY_KEY, PAY_IV);
		if (param == null || str(param, "cp_bill_no").isEmpty()) {
			return error(-10000);
		}
		Order order = new Order();
		order.orderId = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
		order.cpBillNo = str(param, "cp_bill_no");
		order.goodsName = str(param, "goods_name");
		order.price = Integer.parseInt(str(param, "goods_price"));
		order.paid = payNext;
		payNext = false;
		orders.put(order.orderId, order);

		StringBuilder html = new StringBuilder();
		html.append("<p>商品：").append(order.goodsName).append("，金额：").append(order.price)
				.append("，订单：").append(order.cpBillNo).append("</p>\n<ul>\n");
		String alipayInfo = "partner=\"standin\"&out_trade_no=\"" + order.orderId + "\"&subject=\"" + order.goodsName
				+ "\"&total_fee=\"" + order.price + "\"";
		html.append(li(payLink(channel("alipaysdk", order, alipayInfo)), "支付宝"));
		html.append(li(payLink(channel("unionpay", order, "TN" + order.orderId)), "银联"));
		html.append(li(payLink(channel("alipaywap", order, base + "/alipaywap.html?order_id=" + order.orderId)),
				"支付宝网页"));
		html.append(li(payLink(channel("tenpaywap", order, base + "/tenpaywap.html?order_id=" + order.orderId)),
				"财付通网页"));
		Map<String, Object> wx = new LinkedHashMap<String, Object>();
		wx.put("appid", WX_APPID);
		wx.put("partnerid", "1900000109");
		wx.put("prepayid", "wx" + order.orderId);
		wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		wx.put("package", "Sign=WXPay");
		wx.put("sign", md5(order.orderId + WX_SECRET).toUpperCase());
		Map<String, Object> weixin = new LinkedHashMap<String, Object>();
		weixin.put("type", "weixin");
		weixin.put("param", wx);
		html.append(li(payLink(weixin), "微信"));
		html.append("</ul>\n<ul>\n");
		for (String paychannel : new String[] { "alipaysdk", "unionpay", "alipaywap", "tenpay" }) {
			if (order.paid) {
				html.append(li(successLink(order, paychannel), "模拟支付成功（" + paychannel + "）"));
			}
		}
		html.append("</ul>\n<p>").append(cancelLink()).append("</p>");
		return page("充值中心", html.toString());
	}

	private static Map<String, Object> channel(String type, Order order, String info) {
		Map<String, Object> choice = new LinkedHashMap<String, Object>();
		choice.put("type", type);
		choice.put("order_id", order.orderId);
		choice.put("info", info);
		return choice;
	}

	private static String payLink(Map<String, Object> choice) {
		return "cxsdk://api/pay/" + encrypt(GSON.toJson(choice), PAY_KEY, PAY_IV);
	}

	private static String successLink(Order order, String paychannel) {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("action", "success");
		status.put("amount", order.price);
		status.put("orderid", order.cpBillNo);
		status.put("platformOrderid", order.orderId);
		status.put("paychannel", paychannel);
		return "cxsdk://api/pay_status/" + encrypt(GSON.toJson(status), PAY_KEY, PAY_IV);
	}

	private static String cancelLink() {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("action", "cancel");
		return "<a id=\"cancel\" href=\"cxsdk://api/pay_status/" + encrypt(GSON.toJson(status), PAY_KEY, PAY_IV)
				+ "\">取消支付</a>";
	}

	private static String li(String href, String text) {
		return "<li><a href=\"" + href + "\">" + text + "</a></li>\n";
	}

	/**
	 * WeChat's sign-in service: access_token (`appid`, `secret`, `code`) answers access_token and openid;
	 * userinfo (`access_token`, `openid`) answers openid and nickname; else WeChat's errcode and errmsg.
	 */
	private static synchronized String weixin(String path, Map<String, String> p) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (path.endsWith("/sns/oauth2/access_token")) {
			if (!WX_APPID.equals(get(p, "appid")) || !WX_SECRET.equals(get(p, "secret"))) {
				return weixinError(40125, "invalid appsecret");
			}
			String[] user = weixinCodes.remove(get(p, "code"));
			if (user == null) {
				return weixinError(40029, "invalid code");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			weixinTokens.put(token, user);
			answer.put("access_token", token);
			answer.put("expires_in", 7200);
			answer.put("openid", user[0]);
			answer.put("scope", "snsapi_userinfo");
			return GSON.toJson(answer);
		}
		String[] user = weixinTokens.get(get(p, "access_token"));
		if (!path.endsWith("/sns/userinfo") || user == null || !user[0].equals(get(p, "openid"))) {
			return weixinError(40014, "invalid access_token");
		}
		answer.put("openid", user[0]);
		answer.put("nickname", user[1]);
		return GSON.toJson(answer);
	}

	private static String weixinError(int errcode, String errmsg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("errcode", errcode);
		answer.put("errmsg", errmsg);
		return GSON.toJson(answer);
	}

	// ---------------------------------------------------------------- pages

	/** The wap cashier the alipaywap/tenpaywap choice loads: a simulated success if paid, and a cancel link. */
	private static synchronized String wapPayPage(Map<String, String> p, String paychannel) {
		Order order = orders.get(get(p, "order_id"));
		if (order == null) {
			return page("网页支付", "<p>订单不存在</p>");
		}
		String title = paychannel.equals("alipaywap") ? "支付宝网页支付" : "财付通网页支付";
		String success = order.paid ? "<p><a id=\"success\" href=\"" + successLink(order, paychannel)
				+ "\">模拟支付成功</a></p>\n" : "";
		return page(title, "<p>订单：" + order.orderId + "，金额：" + order.price + "</p>\n" + success + "<p>"
				+ cancelLink() + "</p>");
	}

	/** The forum: CxWebViewFragment fills uname, pwd, gid, clientip, serverid and sign into its address. */
	private static String forumPage(Map<String, String> p) {
		// pwd is Base64 put into the address unescaped: a '+' arrives as a space
		String pwd = get(p, "pwd").replace(' ', '+');
		String sign = md5(get(p, "uname") + pwd + get(p, "gid") + get(p, "serverid") + BBS_SIGN_KEY);
		boolean signed = sign.equals(get(p, "sign"));
		return page("论坛", "<p id=\"user\">" + (signed ? "欢迎，" + get(p, "uname") : "签名错误") + "</p>\n<p>游戏："
				+ get(p, "gid") + "，区服：" + get(p, "serverid") + "，IP：" + get(p, "clientip") + "</p>");
	}

	/** The official site, with a second page to go back from. */
	private static String sitePage(Map<String, String> p) {
		if (get(p, "p").equals("news")) {
			return page("官网新闻", "<p>新闻：新版本上线</p>");
		}
		return page("官网", "<p>欢迎来到游戏官网</p>\n<p><a id=\"news\" href=\"site.html?p=news\">新闻</a></p>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n<h3>"
				+ title + "</h3>\n" + body + "\n</body></html>\n";
	}

	// ---------------------------------------------------------------- users and codes

	private static User newUser(String account, String nickName) {
		User user = new User();
		user.uid = String.valueOf(nextId++);
		user.account = account;
		user.nickName = nickName;
		user.token = UUID.randomUUID().toString().replace("-", "");
		users.add(user);
		return user;
	}

	private static User thirdUser(String platform, String openid, String nickName) {
		for (User user : users) {
			if (user.openid.equals(platform + ":" + openid)) {
				return user;
			}
		}
		User user = newUser(platform + "_" + openid, nickName);
		user.openid = platform + ":" + openid;
		return user;
	}

	/** The account name, or a bound phone or e-mail */
	private static User userByName(String name) {
		for (User user : users) {
			if (user.account.equals(name)) {
				return user;
			}
		}
		User user = userByAddress("phone", name);
		return user != null ? user : userByAddress("email", name);
	}

	private static User userByAddress(String utype, String address) {
		for (User user : users) {
			if (!address.isEmpty() && address.equals(utype.equals("email") ? user.email : user.phone)) {
				return user;
			}
		}
		return null;
	}

	private static User userByToken(Map<String, String> p) {
		for (User user : users) {
			if (user.token.equals(get(p, "token"))) {
				return user;
			}
		}
		return null;
	}

	private static void setAddress(User user, String utype, String address) {
		if (utype.equals("email")) {
			user.email = address;
		} else {
			user.phone = address;
		}
	}

	private static Map<String, Object> userData(User user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", user.uid);
		data.put("account", user.account);
		data.put("email", user.email);
		data.put("phone", user.phone);
		data.put("nick_name", user.nickName);
		data.put("token", user.token);
		return data;
	}

	private static boolean codeMatches(String to, String code) {
		Code sent = codes.get(to);
		return sent != null && !code.isEmpty() && sent.code.equals(code);
	}

	private static boolean validAddress(String utype, String address) {
		if (utype.equals("phone")) {
			return address.matches("1\\d{10}");
		}
		return utype.equals("email") && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static int taken(String utype) {
		return utype.equals("email") ? -10018 : -10017;
	}

	// ---------------------------------------------------------------- helpers

	/** A parameter, "" when absent (or sent as "null") */
	private static String get(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.equals("null") ? "" : value;
	}

	private static String str(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}

	private static String ok(Object data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", 1);
		answer.put("data", data);
		return GSON.toJson(answer);
	}

	private static String error(int code) {
		return error(code, ExceptionType.getExceptionMsg(code));
	}

	private static String error(int code, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", code);
		answer.put("msg", msg);
		return GSON.toJson(answer);
	}

	/** AES of the Base64 of the text, as the SDK builds its params */
	private static String encrypt(String text, String key, String iv) {
		return AesEncryptionUtil.encrypt(Base64.encode(text.getBytes(StandardCharsets.UTF_8)), key, iv);
	}

	/** The JSON object inside an AES(Base64(JSON)) param, or null */
	private static JsonObject decrypt(String param, String key, String iv) {
		try {
			String base64 = AesEncryptionUtil.decrypt(param, key, iv);
			return JsonParser.parseString(new String(Base64.decode(base64), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
