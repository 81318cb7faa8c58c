/*
 * Stand-in for the app's server (which cannot be had), used by the tests and the app's start only.
 * Store: the replacement's whole state, kept in memory (accounts, sessions, goods, DIY items and
 * their photos, carts, orders, messages, cards with comments, love codes, shares, version, push
 * ids), and the answer to every API call. One lock: every call is synchronized.
 */
package com.symerix.stubs;

import static com.symerix.stubs.Json.obj;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToIntFunction;

final class Store {

	/** 一次回复 */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String cookie; // 登录时新开的 PHPSESSID

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static final class User {
		int id;
		String account, password, nickname, email = "", sinaUid, sinaToken, sinaExpires;
		Map<String, Object> address;
	}

	static final class Goods {
		int id;
		String name, price, subhead, unit, desc;
	}

	static final class Diy {
		int id, userId, goodsId, cardNumber;
		String name, price, params, state = "6";
		long created, updated;
		List<Card> cards = new ArrayList<Card>();
	}

	static final class Card {
		int id, userId, diyId, sort, visitors;
		String pncode, thumb, content = "", hash = "", lovecode = "0";
		long created;
		List<Comment> comments = new ArrayList<Comment>();
		Map<String, Object> data = new HashMap<String, Object>(); // 爱码内容：photo, text, record
	}

	static final class Comment {
		int id, userId;
		Comment parent;
		String content;
		long created;
	}

	static final class Msg {
		int id, userId, fromUid;
		String type, title, text, isNew = "1";
		long created;
		Card card;
		Comment comment;
	}

	static final class Order {
		int id, userId;
		String sn, state = "0", name, cityCode, province, city, district, address, phone, payType;
		BigDecimal goodsPrice, expressPrice;
		long created, updated;
		List<Object> lines = new ArrayList<Object>();
	}

	/** 需要登录的接口 */
	private static final Set<String> NEED_LOGIN = new HashSet<String>(Arrays.asList("user/show",
			"user/oauth_list", "diy/save", "diy/list", "diy/show", "diy/upload", "cart/info", "cart/add",
			"cart/clear", "order/submit", "order/pay", "order/detail", "order/list", "message/list",
			"comment/pub", "share", "barcode/photo", "barcode/record", "barcode/text", "voice/pub"));

	/** 与 App 自带的地区库相同的地区：代码 名称 */
	private static final String REGIONS = "110000北京市 310000上海市 440000广东省 330000浙江省 110100北京市 "
			+ "310100上海市 440100广州市 440300深圳市 441900东莞市 330100杭州市 330200宁波市 110101东城区 "
			+ "110102西城区 110105朝阳区 110108海淀区 310101黄浦区 310104徐汇区 440104越秀区 440106天河区 "
			+ "440304福田区 440305南山区 330102上城区 330106西湖区 330203海曙区";

	private final String base;
	private final Map<String, String> regions = new HashMap<String, String>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	private final Map<Integer, Diy> diys = new LinkedHashMap<Integer, Diy>();
	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private final Map<Integer, Map<Integer, Integer>> carts = new HashMap<Integer, Map<Integer, Integer>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();
	final List<String> shares = new ArrayList<String>();
	final List<String> deviceIds = new ArrayList<String>();
	private int versionCode = 1;
	private String versionName = "1.0";
	private int seq = 100; // 新建的用户、DIY、卡片、评论、消息、订单共用的 id
	private int pnSeq = 577100;
	private int orderSeq = 0;

	Store(String base) {
		this.base = base;
		for (String r : REGIONS.split(" ")) {
			regions.put(r.substring(0, 6), r.substring(6));
		}
		seed();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---------------------------------------------------------------- 初始数据

	private void seed() {
		long t = now() - 30 * 86400;
		User me = user(1, "小爱");
		me.account = "user@example.com";
		me.password = "secret1";
		me.email = me.account;
		user(2, "小明");
		user(3, "阿琳");
		goods(1, "LOMO卡片", "19.9", "复古小卡片，一套12张", "12");
		goods(2, "拍立得相纸", "15.0", "白边方照，一套9张", "9");
		goods(3, "明信片", "12.0", "可以寄出的照片明信片，一套6张", "6");
		Card sample = card(1, 1, "865164577058", t);
		sample.content = "西湖边的秋天";
		Card love = card(2, 1, "865164577060", t);
		love.lovecode = "1";
		love.content = "扫一扫，听我想对你说的话";
		love.hash = "5f2b1c9e7a3d4b8c";
		Comment c1 = comment(1, 2, sample, null, "好漂亮的卡片", t + 3600);
		Comment c2 = comment(2, 3, sample, null, "在哪里拍的？", t + 7200);
		comment(3, 1, sample, c2, "在西湖边", t + 7300);
		Comment c4 = comment(4, 2, love, null, "收到你的爱码了", t + 9000);
		String voice = "[record duration=5]" + base + "static/voice/1.mp3[/record]";
		file("static/voice/1.mp3", Media.silentMp3(40), "audio/mpeg");
		Object[][] rows = { { 0, "欢迎来到爱的流声机，快去做一套自己的卡片吧" }, { 2, c1 }, { 0, "新品上架：拍立得相纸" },
				{ 3, c2 }, { 0, "你的卡片本周被看了10次" }, { 2, c4 }, { 0, "明信片限时九折" }, { 3, "周末一起去拍照吧" },
				{ 0, "系统维护通知：今晚2点到3点" }, { 2, voice }, { 0, "送你一张5元优惠券" }, { 3, "圣诞节快乐" } };
		for (int i = 0; i < rows.length; i++) {
			Msg m = new Msg();
			m.id = i + 1;
			m.userId = 1;
			m.fromUid = (Integer) rows[i][0];
			m.created = t + 86400 * (i + 1);
			m.isNew = i < 9 ? "0" : "1";
			if (rows[i][1] instanceof Comment) {
				m.comment = (Comment) rows[i][1];
				m.card = m.comment == c4 ? love : sample;
				m.type = m.card.lovecode.equals("1") ? "2" : "1";
				m.title = users.get(m.fromUid).nickname + (m.type.equals("2") ? "评论了你的爱码" : "评论了你的卡片");
				m.text = m.comment.content;
			} else {
				m.type = "0";
				m.title = m.fromUid == 0 ? "系统消息" : users.get(m.fromUid).nickname + "给你留言";
				m.text = (String) rows[i][1];
			}
			messages.add(m);
		}
	}

	private User user(int id, String nickname) {
		User u = new User();
		u.id = id;
		u.nickname = nickname;
		users.put(id, u);
		return u;
	}

	private void goods(int id, String name, String price, String subhead, String unit) {
		Goods g = new Goods();
		g.id = id;
		g.name = name;
		g.price = price;
		g.subhead = subhead;
		g.unit = unit;
		g.desc = "把手机里的照片印成" + name + "：" + subhead + "。";
		goods.put(id, g);
	}

	private Card card(int id, int userId, String pncode, long created) {
		Card c = new Card();
		c.id = id;
		c.userId = userId;
		c.pncode = pncode;
		c.created = created;
		c.thumb = base + "static/card/" + pncode + ".png";
		cards.put(pncode, c);
		return c;
	}

	private Comment comment(int id, int userId, Card card, Comment parent, String content, long created) {
		Comment c = new Comment();
		c.id = id;
		c.userId = userId;
		c.parent = parent;
		c.content = content;
		c.created = created;
		card.comments.add(c);
		return c;
	}

	private String file(String path, byte[] data, String type) {
		files.put(path, data);
		fileTypes.put(path, type);
		return base + path;
	}

	/** 上传的文件存到 static/<dir>/<id>.<扩展名>，返回它的绝对地址 */
	private String store(String dir, Multipart.Part part, String defaultExt) {
		String name = part.filename == null ? "" : part.filename.toLowerCase();
		String ext = name.matches(".*\\.[a-z0-9]{2,4}$") ? name.substring(name.lastIndexOf('.') + 1) : defaultExt;
		String type = part.type != null && !part.type.startsWith("application/octet-stream") ? part.type
				: ext.equals("png") ? "image/png" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("amr") ? "audio/amr" : "image/jpeg";
		return file("static/" + dir + "/" + (++seq) + "." + ext, part.data, type);
	}

	// ---------------------------------------------------------------- 测试用的控制

	synchronized void setOrderPaid(String sn) {
		Order o = orders.get(sn);
		if (o == null) {
			throw new IllegalArgumentException("no order " + sn);
		}
		o.state = "1";
		o.updated = now();
	}

	synchronized void setVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	synchronized List<String> shares() {
		return new ArrayList<String>(shares);
	}

	synchronized List<String> deviceIds() {
		return new ArrayList<String>(deviceIds);
	}

	// ---------------------------------------------------------------- 回复

	private static Reply json(Object v) {
		return new Reply(HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok(Object info) {
		return json(obj("result", 1, "info", info));
	}

	private static Reply done(String message) {
		return ok(obj("message", message));
	}

	private static Reply err(int code, String message) {
		return json(obj("result", 0, "error_code", code, "message", message));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Reply(HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static BigDecimal dec(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal d) {
		return d.stripTrailingZeros().toPlainString();
	}

	// ---------------------------------------------------------------- 路由

	synchronized Reply handle(String path, Map<String, String> p, Map<String, Multipart.Part> files, String sid) {
		Integer uid = sid == null ? null : sessions.get(sid);
		User u = uid == null ? null : users.get(uid);
		if (NEED_LOGIN.contains(path) && u == null) {
			return err(1000, "请先登录");
		}
		switch (path) {
		case "user/login": return login(p);
		case "user/oauth_login": return oauthLogin(p);
		case "user/show": return ok(userJson(u));
		case "user/logout":
			if (sid != null) {
				sessions.remove(sid);
			}
			return done("已登出");
		case "user/oauth_list": return oauthList(u);
		case "diy/goods": return diyGoods();
		case "diy/detail": return diyDetail(p);
		case "diy/save": return diySave(u, p);
		case "diy/list": return diyList(u, p);
		case "diy/show": return diyShow(u, p);
		case "diy/upload": return diyUpload(u, p, files);
		case "cart/info": return ok(cartJson(u, sid));
		case "cart/add": return cartAdd(u, p, sid);
		case "cart/clear":
			cart(u).clear();
			return done("购物车已清空");
		case "order/submit": return orderSubmit(u, p);
		case "order/pay": return orderPay(u, p);
		case "pay/alipay_web": return alipayWeb(p);
		case "order/detail": return orderDetail(u, p);
		case "order/list": return orderList(u, p);
		case "message/list": return messageList(u, p);
		case "comment/pub": return commentPub(u, p);
		case "comment/list": return commentList(p);
		case "share": return share(u, p);
		case "barcode/photo": case "barcode/record": case "barcode/text": return barcode(u, path, p, files);
		case "card/show": return cardShow(u, p);
		case "lovecode/show": return loveCodeShow(p);
		case "voice/pub": return voicePub(u, p, files);
		case "app/version": return ok(obj("version_code", String.valueOf(versionCode), "version_name", versionName,
				"download_url", base + "static/app/symerix.apk", "update_log", "爱的流声机 " + versionName + " 版"));
		case "push/register":
			deviceIds.add(p.getOrDefault("device_id", ""));
			return done("已注册");
		default: return staticFile(path);
		}
	}

	private Reply staticFile(String path) {
		byte[] data = files.get(path);
		if (data != null) {
			return new Reply(HttpURLConnection.HTTP_OK, fileTypes.get(path), data);
		}
		if (path.equals("static/app/symerix.apk")) {
			return new Reply(HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive",
					("symerix " + versionName).getBytes(StandardCharsets.UTF_8));
		}
		if (path.endsWith(".png") && (path.startsWith("emotions/") || path.startsWith("static/goods/")
				|| path.startsWith("static/avatar/") || path.startsWith("static/card/"))) {
			int h = path.hashCode();
			int rgb = ((h & 0x7f) + 0x60) << 16 | ((h >> 8 & 0x7f) + 0x60) << 8 | ((h >> 16 & 0x7f) + 0x60);
			int size = path.startsWith("emotions/") ? 24 : 120;
			return new Reply(HttpURLConnection.HTTP_OK, "image/png", Media.png(size, size, rgb));
		}
		return notFound();
	}

	// ---------------------------------------------------------------- 用户

	private Reply login(Map<String, String> p) {
		for (User x : users.values()) {
			if (x.account != null && x.account.equals(p.get("account"))) {
				return x.password.equals(p.get("password")) ? session(x) : err(1002, "密码错误");
			}
		}
		return err(1001, "账号不存在");
	}

	private Reply oauthLogin(Map<String, String> p) {
		String theid = p.getOrDefault("oauth_theid", ""), token = p.getOrDefault("oauth_token", "");
		if (theid.isEmpty() || token.isEmpty()) {
			return err(1003, "授权信息不完整");
		}
		User f = null;
		for (User x : users.values()) {
			if (theid.equals(x.sinaUid)) {
				f = x;
			}
		}
		if (f == null) {
			f = user(++seq, "微博用户" + theid);
			f.sinaUid = theid;
		}
		f.sinaToken = token;
		f.sinaExpires = p.getOrDefault("expires_in", "");
		return session(f);
	}

	private Reply session(User x) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, x.id);
		Reply r = ok(userJson(x));
		r.cookie = sid;
		return r;
	}

	private String avatar(int userId) {
		return base + "static/avatar/" + userId + ".png";
	}

	private Map<String, Object> userJson(User u) {
		return obj("user_id", String.valueOf(u.id), "nickname", u.nickname, "phone", "", "phone_validate", "0",
				"email", u.email, "email_validate", u.email.isEmpty() ? "0" : "1", "sex", "0", "location", "",
				"birthday", "", "avatar", avatar(u.id), "account", "0", "account_gift", "0",
				"address", u.address == null ? "" : u.address);
	}

	private Reply oauthList(User u) {
		Map<String, Object> sina = obj("oauth_type", "sina", "state", u.sinaUid == null ? 0 : 1);
		if (u.sinaUid != null) {
			sina.putAll(obj("oauth_theid", u.sinaUid, "oauth_nickname", u.nickname, "oauth_avatar", avatar(u.id),
					"expires_in", u.sinaExpires));
		}
		return ok(Collections.singletonList(sina));
	}

	// ---------------------------------------------------------------- 商品与 DIY

	private String thumb(int goodsId) {
		return base + "static/goods/" + goodsId + ".png";
	}

	private Reply diyGoods() {
		List<Object> list = new ArrayList<Object>();
		String time = String.valueOf(now() - 60 * 86400);
		for (Goods g : goods.values()) {
			list.add(obj("goods_id", String.valueOf(g.id), "goods_name", g.name, "goods_price", g.price,
					"goods_subhead", g.subhead, "goods_sellcount", "0", "goods_favor", "0", "goods_number", "999",
					"goods_type", "1", "goods_state", "1", "goodscat_id", "1", "goods_name_style", "",
					"visitor_count", "0", "goods_thumb", thumb(g.id), "goods_group", "0", "goods_groupthumb", "",
					"goods_groupname", "", "diy_data", Json.write(obj("unit", g.unit)), "goods_sn", "G00" + g.id,
					"goods_desc", g.desc, "sort_order", String.valueOf(g.id), "created_at", time, "update_at", time));
		}
		return ok(list);
	}

	private Reply diyDetail(Map<String, String> p) {
		Goods g = goods.get(num(p.getOrDefault("id", ""), -1));
		if (g == null) {
			return notFound();
		}
		return html(g.name, "<h2>" + esc(g.name) + "</h2><p>" + esc(g.subhead) + "</p><p>￥" + esc(g.price)
				+ "</p><img src=\"" + thumb(g.id) + "\" width=\"120\" height=\"120\"><p>" + esc(g.desc) + "</p>");
	}

	private Diy myDiy(User u, String id) {
		Diy d = diys.get(num(id == null ? "" : id, -1));
		return d != null && d.userId == u.id ? d : null;
	}

	private Map<String, Object> diyJson(Diy d) {
		return obj("diygoods_id", String.valueOf(d.id), "diygoods_state", d.state, "user_id", String.valueOf(d.userId),
				"goods_id", String.valueOf(d.goodsId), "diygoods_name", d.name, "diygoods_price", d.price,
				"diygoods_thumb", thumb(d.goodsId), "card_number", String.valueOf(d.cardNumber),
				"created_at", String.valueOf(d.created), "update_at", String.valueOf(d.updated));
	}

	private Reply diySave(User u, Map<String, String> p) {
		Goods g = goods.get(num(p.getOrDefault("goods_id", ""), -1));
		if (g == null) {
			return err(2001, "商品不存在");
		}
		Diy d = new Diy();
		d.id = ++seq;
		d.userId = u.id;
		d.goodsId = g.id;
		d.name = p.getOrDefault("goods_name", g.name);
		d.price = p.getOrDefault("price", g.price);
		d.cardNumber = num(p.getOrDefault("photo_count", ""), 0);
		d.params = p.getOrDefault("params", "");
		d.created = d.updated = now();
		diys.put(d.id, d);
		cart(u).put(d.id, 1);
		Map<String, Object> info = diyJson(d);
		info.put("params", d.params);
		return ok(info);
	}

	/** 倒序列表的一页；返回 [这一页, 页数] */
	private static <T> Object[] page(List<T> newestFirst, Map<String, String> p) {
		int page = Math.max(1, num(p.getOrDefault("page", ""), 1)), count = num(p.getOrDefault("count", ""), 10);
		count = count > 0 ? count : 10;
		int from = Math.min(newestFirst.size(), (page - 1) * count);
		return new Object[] { newestFirst.subList(from, Math.min(newestFirst.size(), from + count)), page,
				Math.max(1, (newestFirst.size() + count - 1) / count) };
	}

	private Reply diyList(User u, Map<String, String> p) {
		List<Diy> mine = new ArrayList<Diy>();
		for (Diy d : diys.values()) {
			if (d.userId == u.id) {
				mine.add(0, d);
			}
		}
		Object[] pg = page(mine, p);
		List<Object> list = new ArrayList<Object>();
		for (Object o : (List<?>) pg[0]) {
			Diy d = (Diy) o;
			List<Object> cs = new ArrayList<Object>();
			for (Card c : d.cards) {
				cs.add(obj("card_id", String.valueOf(c.id), "thumbnail_pic", c.thumb, "date", String.valueOf(c.created),
						"text", c.content, "created_at", String.valueOf(c.created), "visitor_count",
						String.valueOf(c.visitors), "card_sort", String.valueOf(c.sort)));
			}
			Map<String, Object> m = diyJson(d);
			m.put("cards", cs);
			list.add(m);
		}
		return ok(obj("count", mine.size(), "max", pg[2], "page", pg[1], "diy", list));
	}

	private Reply diyShow(User u, Map<String, String> p) {
		Diy d = myDiy(u, p.get("id"));
		if (d == null) {
			return err(2002, "DIY不存在");
		}
		Map<String, Object> info = diyJson(d);
		info.put("params", d.params);
		if (!d.state.equals("6")) {
			List<Object> cs = new ArrayList<Object>();
			for (Card c : d.cards) {
				User owner = users.get(c.userId);
				cs.add(obj("card_id", String.valueOf(c.id), "user_id", String.valueOf(c.userId), "card_thumb", c.thumb,
						"thumbnail_pic", c.thumb, "bmiddle_pic", c.thumb, "original_pic", c.thumb, "geo", "",
						"location", "", "date", String.valueOf(c.created), "text", c.content,
						"created_at", String.valueOf(c.created), "visitor_count", String.valueOf(c.visitors),
						"user_nickname", owner.nickname, "user_avatar", avatar(owner.id), "user_link", "",
						"oauth_type", owner.sinaUid == null ? "" : "sina", "oauth_theid", owner.sinaUid == null ? "" : owner.sinaUid,
						"card_source", "diy", "card_theid", String.valueOf(d.id), "card_url", cardUrl(c), "hash", c.hash,
						"card_data", "", "card_sort", String.valueOf(c.sort), "pncode", c.pncode));
			}
			info.put("cards", cs);
		}
		return ok(info);
	}

	private String cardUrl(Card c) {
		return base + "card/show?pncode=" + c.pncode;
	}

	private Reply diyUpload(User u, Map<String, String> p, Map<String, Multipart.Part> files) {
		Diy d = myDiy(u, p.get("diygoods_id"));
		if (d == null) {
			return err(2002, "DIY不存在");
		}
		Multipart.Part f = files.get("Filedata");
		if (f == null) {
			return err(2003, "没有上传文件");
		}
		Card c = card(0, u.id, "865164" + (pnSeq++), now());
		c.thumb = store("photo", f, "jpg");
		c.id = seq;
		c.diyId = d.id;
		c.sort = d.cards.size() + 1;
		d.cards.add(c);
		d.updated = c.created;
		if (d.cards.size() >= d.cardNumber) {
			d.state = "1";
		}
		return done("上传成功");
	}

	// ---------------------------------------------------------------- 购物车与订单

	private Map<Integer, Integer> cart(User u) {
		return carts.computeIfAbsent(u.id, k -> new LinkedHashMap<Integer, Integer>());
	}

	/** [商品总价, 运费] */
	private BigDecimal[] totals(User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map.Entry<Integer, Integer> e : cart(u).entrySet()) {
			sum = sum.add(dec(diys.get(e.getKey()).price).multiply(BigDecimal.valueOf(e.getValue())));
		}
		return new BigDecimal[] { sum, sum.compareTo(BigDecimal.valueOf(54)) >= 0 ? BigDecimal.ZERO : BigDecimal.TEN };
	}

	private Map<String, Object> cartJson(User u, String sid) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : cart(u).entrySet()) {
			Diy d = diys.get(e.getKey());
			list.add(obj("user_id", String.valueOf(u.id), "session_id", sid, "type", "diy", "goods_id",
					String.valueOf(d.goodsId), "diygoods_id", String.valueOf(d.id), "goods_name", goods.get(d.goodsId).name,
					"goods_price", d.price, "goods_thumb", thumb(d.goodsId), "number", String.valueOf(e.getValue()),
					"is_gift", "0", "goods_number", "999", "diygoods", obj("card_number", String.valueOf(d.cardNumber),
							"diygoods_name", d.name, "update_at", String.valueOf(d.updated))));
		}
		BigDecimal[] t = totals(u);
		return obj("cart", obj("diy", list), "express", obj("express_name", "快递", "express_price", money(t[1]),
				"express_time", "3-5天", "express_type", "1", "pay_type", "6"), "price", money(t[0].add(t[1])),
				"express_price", money(t[1]), "goods_price", money(t[0]));
	}

	private Reply cartAdd(User u, Map<String, String> p, String sid) {
		Diy d = myDiy(u, p.get("diygoods_id"));
		if (d == null) {
			return err(2002, "DIY不存在");
		}
		cart(u).merge(d.id, Math.max(1, num(p.getOrDefault("number", ""), 1)), Integer::sum);
		return ok(cartJson(u, sid));
	}

	private String region(String code) {
		return code.length() == 6 ? regions.getOrDefault(code, "") : "";
	}

	private Reply orderSubmit(User u, Map<String, String> p) {
		Map<Integer, Integer> cart = cart(u);
		if (cart.isEmpty()) {
			return err(3001, "购物车是空的");
		}
		Order o = new Order();
		o.id = ++seq;
		o.userId = u.id;
		o.sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++orderSeq);
		o.name = p.getOrDefault("name", "");
		o.cityCode = p.getOrDefault("city_code", "");
		String code = o.cityCode + "000000";
		o.province = region(code.substring(0, 2) + "0000");
		o.city = region(code.substring(0, 4) + "00");
		o.district = code.substring(4, 6).equals("00") ? "" : region(o.cityCode);
		o.address = p.getOrDefault("address", "");
		o.phone = p.getOrDefault("phone", "");
		o.payType = p.getOrDefault("pay_type", "6");
		BigDecimal[] t = totals(u);
		o.goodsPrice = t[0];
		o.expressPrice = t[1];
		o.created = o.updated = now();
		for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
			Diy d = diys.get(e.getKey());
			o.lines.add(obj("order_id", String.valueOf(o.id), "user_id", String.valueOf(u.id), "type", "diy",
					"goods_id", String.valueOf(d.goodsId), "diygoods_id", String.valueOf(d.id), "goods_name",
					goods.get(d.goodsId).name, "goods_price", d.price, "goods_thumb", thumb(d.goodsId),
					"number", String.valueOf(e.getValue()), "is_gift", "0",
					"diygoods", obj("diygoods_name", d.name, "card_number", String.valueOf(d.cardNumber))));
		}
		orders.put(o.sn, o);
		cart.clear();
		u.address = obj("name", o.name, "city_code", o.cityCode, "province", o.province, "city", o.city,
				"district", o.district, "address", o.address, "phone", o.phone);
		return json(obj("result", 1, "info", obj("id", o.sn, "order_sn", o.sn), "message", "订单已提交"));
	}

	private Order myOrder(User u, String sn) {
		Order o = orders.get(sn);
		return o != null && o.userId == u.id ? o : null;
	}

	private static String price(Order o) {
		return money(o.goodsPrice.add(o.expressPrice));
	}

	private Reply orderPay(User u, Map<String, String> p) {
		Order o = myOrder(u, p.get("order_sn"));
		if (o == null) {
			return err(3002, "订单不存在");
		}
		if (!o.state.equals("0")) {
			return err(3003, "订单已支付");
		}
		if (!p.getOrDefault("pay_type", "").isEmpty()) {
			o.payType = p.get("pay_type");
		}
		String sign = o.payType.equals("5")
				? "partner=\"2088000000000000\"&seller=\"pay@symerix.example\"&out_trade_no=\"" + o.sn
						+ "\"&subject=\"爱的流声机订单\"&body=\"DIY\"&total_fee=\"" + price(o) + "\""
				: base + "pay/alipay_web?order_sn=" + o.sn;
		return ok(obj("id", o.sn, "price", price(o), "sign", sign));
	}

	/** 网页支付页：按钮只通知 App，从不把订单改成已付款（那只由测试调用 setOrderPaid） */
	private Reply alipayWeb(Map<String, String> p) {
		Order o = orders.get(p.getOrDefault("order_sn", ""));
		if (o == null) {
			return html("支付宝", "<p>订单不存在</p>");
		}
		return html("支付宝", "<h3>支付宝网页支付</h3><p>订单号：" + o.sn + "</p><p>金额：￥" + price(o)
				+ "</p><button id=\"pay\" onclick=\"window.symerix.payFinished()\">完成支付</button>");
	}

	private Reply orderDetail(User u, Map<String, String> p) {
		Order o = myOrder(u, p.get("order_sn"));
		boolean asHtml = "html".equals(p.get("type"));
		if (o == null) {
			return asHtml ? html("订单详情", "<p>订单不存在</p>") : err(3002, "订单不存在");
		}
		Map<String, Object> express = obj("express_type", "1", "express_name", "快递", "express_time", "3-5天",
				"express_price", money(o.expressPrice));
		if (!asHtml) {
			return ok(obj("order_info", obj("order_id", String.valueOf(o.id), "order_sn", o.sn, "order_state", o.state,
					"name", o.name, "phone", o.phone, "province", o.province, "city", o.city, "district", o.district,
					"address", o.address, "price", price(o), "goods_price", money(o.goodsPrice), "express_price",
					money(o.expressPrice), "pay_type", o.payType, "created_at", String.valueOf(o.created),
					"update_at", String.valueOf(o.updated)), "goods_list", obj("diy", o.lines), "express", express));
		}
		StringBuilder sb = new StringBuilder("<h3>订单号：" + o.sn + "</h3><p>状态：" + (o.state.equals("0") ? "待付款" : "已付款")
				+ "</p><p>收货人：" + esc(o.name) + " " + esc(o.phone) + "</p><p>地址：" + esc(o.province + o.city + o.district
				+ o.address) + "</p><table>");
		for (Object line : o.lines) {
			Map<?, ?> l = (Map<?, ?>) line;
			sb.append("<tr><td>").append(esc((String) ((Map<?, ?>) l.get("diygoods")).get("diygoods_name"))).append("（")
					.append(esc((String) l.get("goods_name"))).append("）</td><td>￥").append(esc((String) l.get("goods_price")))
					.append(" × ").append(l.get("number")).append("</td></tr>");
		}
		return html("订单详情", sb.append("</table><p>商品：￥").append(money(o.goodsPrice)).append("</p><p>运费：￥")
				.append(money(o.expressPrice)).append("</p><p>合计：￥").append(price(o)).append("</p>").toString());
	}

	private Reply orderList(User u, Map<String, String> p) {
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.userId == u.id) {
				mine.add(0, o);
			}
		}
		Object[] pg = page(mine, p);
		List<Object> list = new ArrayList<Object>();
		for (Object x : (List<?>) pg[0]) {
			Order o = (Order) x;
			list.add(obj("order_sn", o.sn, "price", price(o), "order_state", o.state, "user_id", String.valueOf(o.userId),
					"update_at", String.valueOf(o.updated), "name", o.name, "phone", o.phone, "province", o.province,
					"city", o.city, "address", o.address, "express_price", money(o.expressPrice)));
		}
		return ok(obj("order", list, "count", mine.size(), "max", pg[2], "page", pg[1]));
	}

	// ---------------------------------------------------------------- 消息、评论、分享

	/** 按 max_id / since_id / count 取一段倒序列表，返回 next_cursor（-1：后面没有了） */
	private static <T> long window(List<T> newestFirst, ToIntFunction<T> id, Map<String, String> p,
			Function<T, Object> view, List<Object> out) {
		int max = num(p.getOrDefault("max_id", ""), 0), since = num(p.getOrDefault("since_id", ""), 0);
		int count = num(p.getOrDefault("count", ""), 20);
		count = count > 0 ? count : 20;
		T last = null;
		for (T t : newestFirst) {
			int i = id.applyAsInt(t);
			if ((max > 0 && i >= max) || (since > 0 && i <= since)) {
				continue;
			}
			if (out.size() == count) {
				return id.applyAsInt(last);
			}
			out.add(view.apply(t));
			last = t;
		}
		return -1;
	}

	private Reply messageList(User u, Map<String, String> p) {
		List<Msg> mine = new ArrayList<Msg>();
		for (Msg m : messages) {
			if (m.userId == u.id) {
				mine.add(m);
			}
		}
		mine.sort((a, b) -> b.id - a.id);
		List<Object> list = new ArrayList<Object>();
		long next = window(mine, m -> m.id, p, m -> {
			User from = users.get(m.fromUid);
			Map<String, Object> j = obj("message_id", String.valueOf(m.id), "type", m.type, "user_id",
					String.valueOf(m.userId), "from_nickname", from == null ? "爱的流声机" : from.nickname,
					"from_uid", String.valueOf(m.fromUid), "from_avatar", avatar(m.fromUid), "title", m.title,
					"message", m.text, "created_at", String.valueOf(m.created), "is_new", m.isNew, "is_push", "0");
			if (m.card != null) {
				j.put("params", obj(m.type.equals("2") ? "barcode_hash" : "card_pn", m.type.equals("2") ? m.card.hash
						: m.card.pncode, "comment_id", String.valueOf(m.comment.id), "thumbnail_pic", m.card.thumb));
			}
			return j;
		}, list);
		return ok(obj("next_cursor", next, "total_number", String.valueOf(mine.size()), "messages", list));
	}

	private Map<String, Object> commentJson(Comment c) {
		User w = users.get(c.userId);
		Map<String, Object> j = obj("comment_id", String.valueOf(c.id), "user_avatar", avatar(w.id), "user_id",
				String.valueOf(w.id), "user_nickname", w.nickname, "user_link", "", "content", c.content,
				"created_at", String.valueOf(c.created), "parent_id", c.parent == null ? "0" : String.valueOf(c.parent.id));
		if (c.parent != null) {
			User pw = users.get(c.parent.userId);
			j.put("parent", obj("comment_id", String.valueOf(c.parent.id), "user_id", String.valueOf(pw.id),
					"user_nickname", pw.nickname, "user_avatar", avatar(pw.id), "content", c.parent.content));
		}
		return j;
	}

	/** 新评论；评论别人的卡片时给卡片主人发一条消息 */
	private Comment addComment(User u, Card card, Comment parent, String content) {
		Comment c = comment(++seq, u.id, card, parent, content, now());
		if (card.userId != u.id) {
			Msg m = new Msg();
			m.id = ++seq;
			m.userId = card.userId;
			m.fromUid = u.id;
			m.type = card.lovecode.equals("1") ? "2" : "1";
			m.title = u.nickname + (m.type.equals("2") ? "评论了你的爱码" : "评论了你的卡片");
			m.text = content;
			m.created = c.created;
			m.card = card;
			m.comment = c;
			messages.add(m);
		}
		return c;
	}

	/** 评论所在的卡片：pncode；爱码的评论（type "2"）App 只知道它的 hash，也可用 hash */
	private Card commentCard(Map<String, String> p) {
		String id = p.getOrDefault("pncode", "");
		Card c = cards.get(id);
		return c == null && "2".equals(p.get("type")) ? loveCode(id) : c;
	}

	private Reply commentPub(User u, Map<String, String> p) {
		Card card = commentCard(p);
		if (card == null) {
			return err(4001, "卡片不存在");
		}
		Comment parent = null;
		String pid = p.getOrDefault("parent_id", "0");
		if (!pid.isEmpty() && !pid.equals("0")) {
			for (Comment c : card.comments) {
				if (String.valueOf(c.id).equals(pid)) {
					parent = c;
				}
			}
			if (parent == null) {
				return err(4002, "评论不存在");
			}
		}
		return ok(commentJson(addComment(u, card, parent, p.getOrDefault("content", ""))));
	}

	private Reply commentList(Map<String, String> p) {
		Card card = commentCard(p);
		if (card == null) {
			return err(4001, "卡片不存在");
		}
		List<Comment> all = new ArrayList<Comment>(card.comments);
		all.sort((a, b) -> b.id - a.id);
		List<Object> list = new ArrayList<Object>();
		long next = window(all, c -> c.id, p, c -> {
			Map<String, Object> j = commentJson(c);
			User w = users.get(c.userId);
			j.putIfAbsent("parent", "");
			j.put("source", "爱的流声机");
			j.put("oauth_type", w.sinaUid == null ? "" : "sina");
			j.put("oauth_theid", w.sinaUid == null ? "" : w.sinaUid);
			return j;
		}, list);
		return ok(obj("comments", list, "next_cursor", next, "total_number", all.size()));
	}

	private Reply share(User u, Map<String, String> p) {
		String type = p.getOrDefault("oauth_type", "");
		if (!type.equals("sina") || u.sinaUid == null) {
			return err(5001, "请先绑定微博");
		}
		shares.add(type + ":" + p.getOrDefault("id", "") + ":" + p.getOrDefault("content", ""));
		return done("分享成功");
	}

	// ---------------------------------------------------------------- 卡片、爱码、语音

	private Card loveCode(String hash) {
		for (Card c : cards.values()) {
			if (c.lovecode.equals("1") && c.hash.equals(hash)) {
				return c;
			}
		}
		return null;
	}

	private Reply barcode(User u, String path, Map<String, String> p, Map<String, Multipart.Part> files) {
		Card lc = loveCode(p.getOrDefault("hash", ""));
		if (lc == null || lc.userId != u.id) {
			return json(obj("result", 0, "error_code", 4004, "message", "无权编辑"));
		}
		String kind = path.substring("barcode/".length());
		Multipart.Part f = files.get("Filedata");
		if (!kind.equals("text") && f == null) {
			return err(2003, "没有上传文件");
		}
		Map<String, Object> item = obj("barcodedata_id", String.valueOf(++seq), "content",
				kind.equals("text") ? p.getOrDefault("content", "") : store("love", f, kind.equals("photo") ? "jpg" : "amr"));
		if (kind.equals("record")) {
			item.put("duration", p.getOrDefault("duration", "0"));
		}
		item.put("created_at", String.valueOf(now()));
		lc.data.put(kind, item);
		return json(obj("result", 1));
	}

	private Reply cardShow(User u, Map<String, String> p) {
		Card c = cards.get(p.getOrDefault("pncode", ""));
		if (c == null) {
			return err(4001, "卡片不存在");
		}
		c.visitors++;
		return ok(obj("barcode_id", String.valueOf(c.id), "user_id", String.valueOf(c.userId), "content", c.content,
				"thumb", c.thumb, "created_at", String.valueOf(c.created), "visitor_count", String.valueOf(c.visitors),
				"geo", "", "hash", c.hash, "lovecode", c.lovecode, "url", cardUrl(c),
				"editable", u != null && u.id == c.userId ? "1" : "0"));
	}

	private Reply loveCodeShow(Map<String, String> p) {
		Card lc = loveCode(p.getOrDefault("hash", ""));
		if (lc == null) {
			return err(4003, "爱码不存在");
		}
		return json(obj("photo", lc.data.getOrDefault("photo", ""), "text", lc.data.getOrDefault("text", ""),
				"record", lc.data.getOrDefault("record", "")));
	}

	private Reply voicePub(User u, Map<String, String> p, Map<String, Multipart.Part> files) {
		Card card = cards.get(p.getOrDefault("pncode", ""));
		if (card == null) {
			return err(4001, "卡片不存在");
		}
		Multipart.Part f = files.get("Filedata");
		if (f == null) {
			return err(2003, "没有上传文件");
		}
		// 播放器只认 .mp3 的语音地址，录音原样存在 .mp3 路径下
		String duration = p.getOrDefault("duration", "0");
		String url = file("static/voice/" + (++seq) + ".mp3", f.data, "audio/mpeg");
		Comment c = addComment(u, card, null, "[record duration=" + duration + "]" + url + "[/record]");
		return ok(obj("comment_id", String.valueOf(c.id), "content", c.content, "duration", duration, "url", url,
				"created_at", String.valueOf(c.created)));
	}
}
