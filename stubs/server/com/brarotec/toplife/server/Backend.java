// Local stand-in for the app's backend (tests and the start example): the state and every call the app makes.
package com.brarotec.toplife.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * In-memory state seeded from seed.json; {@link #call} answers one request from it.
 */
class Backend {
	static final String HOST = "http://app.service.example";
	static final String[] PROFILE = { "nickname", "head_img", "sex", "city" };
	static final String[] MEDIA = { "img", "img_list", "radio", "filetime", "video" };

	private final Path seed;
	private JsonObject db;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Backend(Path seed) {
		this.seed = seed;
	}

	synchronized void load() {
		try {
			db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + seed, e);
		}
		long now = now();
		for (String coll : new String[] { "users", "posts", "comments", "goods_comments", "orders", "articles" }) {
			for (JsonObject o : all(coll)) {
				for (String k : new String[] { "created_time", "end_time", "reg_time", "last_login_time" }) {
					long v = lng(o, k);
					if (v != 0 && Math.abs(v) < 1000000000L) {
						o.addProperty(k, now + v);
					}
				}
			}
		}
		files.clear();
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JsonObject call(String path, JsonObject d) {
		int uid = num(d, "user_id");
		JsonObject u = find("users", uid);
		JsonObject p = find("posts", num(d, "subject_id"));
		if (d.has("subject_id") && p == null) {
			return fail("帖子不存在或已删除");
		}
		switch (path) {
		case "User/login": {
			JsonObject x = by("users", "phone", str(d, "phone"));
			if (x == null || !str(x, "password").equals(str(d, "password"))) {
				return fail("用户名或密码错误");
			}
			x.addProperty("last_login_time", now());
			return ok(arr(user(x)));
		}
		case "User/thirdPartyLogin": {
			String openId = str(d, "open_id");
			if (openId.isEmpty()) {
				return fail("第三方登录失败");
			}
			List<JsonObject> acc = where("third_party", a -> num(a, "type") == num(d, "type")
					&& str(a, "open_id").equals(openId));
			JsonObject x = acc.isEmpty() ? null : find("users", num(acc.get(0), "user_id"));
			if (x == null) {
				x = newUser("", "", str(d, "nickname"));
				for (String k : PROFILE) {
					if (!k.equals("nickname") && d.has(k)) {
						x.addProperty(k, str(d, k));
					}
				}
				db.getAsJsonArray("third_party").add(obj("type", num(d, "type"), "open_id", openId, "user_id", num(x, "id")));
			}
			x.addProperty("last_login_time", now());
			return ok(arr(user(x)));
		}
		case "User/register":
		case "User/findPassword": {
			String phone = str(d, "phone");
			JsonObject x = by("users", "phone", phone);
			boolean register = path.equals("User/register");
			if (phone.isEmpty() || (x != null) == register) {
				return fail(phone.isEmpty() ? "手机号不能为空" : register ? "该手机号已注册" : "该手机号未注册");
			}
			if (register) {
				newUser(phone, str(d, "password"), "用户" + phone.substring(Math.max(0, phone.length() - 4)));
			} else {
				x.addProperty("password", str(d, "password"));
			}
			return ok(new JsonObject());
		}
		case "User/updateUserInfo": {
			if (d.has("newpwd")) {
				if (!str(u, "password").equals(str(d, "password"))) {
					return fail("原密码错误");
				}
				u.addProperty("password", str(d, "newpwd"));
			}
			JsonObject other = by("users", "nickname", str(d, "nickname"));
			if (d.has("nickname") && other != null && other != u) {
				return fail("该昵称已被使用");
			}
			for (String k : PROFILE) {
				if (d.has(k)) {
					u.addProperty(k, str(d, k));
				}
			}
			return ok(user(u));
		}
		case "User/getUserVip":
			return ok(obj("level", num(u, "vip")));
		case "User/vipInfo": {
			int level = num(u, "vip");
			JsonObject v = by("vip_levels", "level", String.valueOf(level));
			return ok(obj("level", level, "name", str(v, "name"), "benefit", str(v, "benefit")));
		}
		case "User/userScore":
			return ok(obj("score", num(u, "score")));
		case "User/mark":
			if (marked(uid)) {
				return fail("今天已经签到过了");
			}
			db.getAsJsonArray("marks").add(obj("user_id", uid, "date", LocalDate.now().toString()));
			u.addProperty("score", num(u, "score") + 1);
			return ok(new JsonObject());
		case "User/checkMark":
			return ok(obj("marked", marked(uid) ? 1 : 0));
		case "User/getNewPackage": {
			JsonObject v = db.getAsJsonObject("version");
			return ok(obj("url", compare(str(d, "version_no"), str(v, "version_no")) >= 0 ? "1" : str(v, "url")));
		}
		case "System/noLogin":
			return str(d, "sid").isEmpty() ? fail("缺少设备串号") : ok(new JsonObject());
		case "User/getAddressList": {
			JsonArray a = new JsonArray();
			for (JsonObject x : where("addresses", x -> num(x, "user_id") == uid)) {
				a.add(copy(x, "id", "name", "province", "city", "area", "address", "postalcode", "tel", "is_default"));
			}
			return ok(a);
		}
		case "User/addAddress": {
			int id = nextId("addresses");
			JsonObject x = obj("id", id, "user_id", uid, "is_default",
					where("addresses", a -> num(a, "user_id") == uid).isEmpty() ? "1" : "0");
			for (String k : new String[] { "name", "province", "city", "area", "address", "postalcode", "tel" }) {
				x.addProperty(k, str(d, k));
			}
			db.getAsJsonArray("addresses").add(x);
			return ok(obj("id", id));
		}
		case "User/deleteAddress":
		case "User/setDefaultAddress": {
			JsonObject x = find("addresses", num(d, "address_id"));
			if (x == null || num(x, "user_id") != uid) {
				return fail("地址不存在");
			}
			boolean wasDefault = str(x, "is_default").equals("1");
			if (path.equals("User/deleteAddress")) {
				db.getAsJsonArray("addresses").remove(x);
				List<JsonObject> rest = where("addresses", a -> num(a, "user_id") == uid);
				if (wasDefault && !rest.isEmpty()) {
					rest.get(0).addProperty("is_default", "1");
				}
			} else {
				for (JsonObject a : where("addresses", a -> num(a, "user_id") == uid)) {
					a.addProperty("is_default", a == x ? "1" : "0");
				}
			}
			return ok(new JsonObject());
		}
		case "Index/getAllpic":
		case "Index/getGoodsPic":
			return ok(obj("list", ads(num(d, "type"))));

		// ------------------------------------------------------------ circles
		case "Circle/getCircle": {
			JsonObject c = find("circles", num(d, "circle_id"));
			if (c == null) {
				return fail("圈子不存在");
			}
			List<JsonObject> posts = where("posts", x -> num(x, "circle_id") == num(c, "id"));
			posts.sort(Comparator.comparing((JsonObject x) -> str(x, "top")).reversed()
					.thenComparing(x -> -lng(x, "created_time")).thenComparing(x -> -num(x, "id")));
			JsonArray list = new JsonArray();
			for (JsonObject x : page(posts, d)) {
				list.add(post(x, uid));
			}
			return ok(obj("list", list, "auth", auth(c, uid), "circle", master(c, uid)));
		}
		case "Circle/getCircleMembers": {
			List<JsonObject> ms = new ArrayList<JsonObject>();
			for (JsonElement e : find("circles", num(d, "circle_id")).getAsJsonArray("members")) {
				ms.add(e.getAsJsonObject());
			}
			ms.sort(Comparator.comparing(m -> num(m, "role")));
			JsonArray list = new JsonArray();
			for (JsonObject m : page(ms, d)) {
				JsonObject x = find("users", num(m, "user_id"));
				list.add(obj("user_id", num(m, "user_id"), "nickname", str(x, "nickname"), "head_img", str(x, "head_img"),
						"role_id", num(m, "role")));
			}
			return ok(obj("list", list));
		}
		case "Circle/joinCircle": {
			JsonObject c = find("circles", num(d, "circle_id"));
			if (member(c, uid) != null) {
				return fail("您已加入该圈子");
			}
			c.getAsJsonArray("members").add(obj("user_id", uid, "role", 2, "muted", false));
			return ok(new JsonObject());
		}
		case "Circle/exitCircle": {
			JsonObject c = find("circles", num(d, "circle_id"));
			JsonObject m = member(c, uid);
			if (m == null) {
				return fail("您还没有加入该圈子");
			}
			if (num(m, "role") == 1) {
				return fail("圈主不能退出圈子");
			}
			c.getAsJsonArray("members").remove(m);
			return ok(new JsonObject());
		}
		case "Circle/getSubjectInfo": {
			JsonObject c = find("circles", num(p, "circle_id"));
			JsonObject o = post(p, uid);
			o.addProperty("role_id", role(c, uid));
			o.add("lists", comments(p, d));
			o.add("auth", auth(c, uid));
			return ok(o);
		}
		case "Circle/getSubjectCommentList":
			return ok(obj("list", comments(p, d)));
		case "Circle/activityList":
		case "Activity/getMyActivity": {
			boolean mine = path.startsWith("Activity");
			List<JsonObject> posts = where("posts", x -> str(x, "is_activity").equals("1")
					&& (!mine || has(x.getAsJsonArray("signups"), uid)));
			posts.sort(Comparator.comparing((JsonObject x) -> -lng(x, "created_time")).thenComparing(x -> -num(x, "id")));
			JsonArray list = new JsonArray();
			for (JsonObject x : page(posts, d)) {
				list.add(post(x, uid));
			}
			return ok(obj("list", list));
		}
		case "Activity/signUp": {
			if (lng(p, "end_time") != 0 && lng(p, "end_time") < now()) {
				return fail("活动已结束");
			}
			if (has(p.getAsJsonArray("signups"), uid)) {
				return fail("您已报名该活动");
			}
			p.getAsJsonArray("signups").add(uid);
			return ok(new JsonObject());
		}
		case "Circle/mentionList": {
			List<JsonObject> cs = where("comments", c -> str(c, "at").equals(str(u, "nickname")));
			cs.sort(Comparator.comparing((JsonObject c) -> -lng(c, "created_time")).thenComparing(c -> -num(c, "id")));
			JsonArray list = new JsonArray();
			for (JsonObject c : page(cs, d)) {
				list.add(obj("nickname", str(find("users", num(c, "user_id")), "nickname"), "content", str(c, "content")));
			}
			return ok(obj("list", list));
		}
		case "Circle/addSubject": {
			JsonObject c = find("circles", num(d, "circle_id"));
			if (!auth(c, uid).get("add_subject_comment").getAsBoolean()) {
				return fail("您没有发帖权限");
			}
			JsonObject x = obj("id", nextId("posts"), "circle_id", num(c, "id"), "user_id", uid, "type", num(d, "type"),
					"content", str(d, "content"), "top", "0", "is_activity", "0", "end_time", 0, "created_time", now(),
					"share_num", 0, "likes", new JsonArray(), "signups", new JsonArray(), "goods", new JsonArray());
			media(d, x);
			db.getAsJsonArray("posts").add(x);
			return ok(new JsonObject());
		}
		case "Circle/addSubjectComment": {
			if (!auth(find("circles", num(p, "circle_id")), uid).get("add_subject_comment").getAsBoolean()) {
				return fail("您没有评论权限");
			}
			JsonObject c = obj("id", nextId("comments"), "subject_id", num(p, "id"), "user_id", uid, "type", num(d, "type"),
					"content", str(d, "subject_comment_content"), "at", str(d, "at"), "created_time", now());
			media(d, c);
			db.getAsJsonArray("comments").add(c);
			return ok(new JsonObject());
		}
		case "Circle/deleteSubject":
		case "Circle/addSubjectTop":
		case "Circle/minusSubjectTop": {
			if (role(find("circles", num(p, "circle_id")), uid) != 1) {
				return fail("只有圈主可以操作");
			}
			if (path.equals("Circle/deleteSubject")) {
				db.getAsJsonArray("posts").remove(p);
				for (JsonObject c : where("comments", c -> num(c, "subject_id") == num(p, "id"))) {
					db.getAsJsonArray("comments").remove(c);
				}
			} else {
				p.addProperty("top", path.equals("Circle/addSubjectTop") ? "1" : "0");
			}
			return ok(new JsonObject());
		}
		case "Circle/addSubjectLike":
		case "Circle/cancelLiked":
		case "Circle/cancelSubjectLike": {
			JsonArray likes = p.getAsJsonArray("likes");
			if (!path.equals("Circle/addSubjectLike")) {
				if (!likes.remove(new JsonPrimitive(uid))) {
					return fail("您还没有赞过");
				}
				// the circle's unlike shows the score block; the post detail's (noZan) reads a plain true
				JsonObject score = addScore(u, -1);
				return ok(path.equals("Circle/cancelLiked") ? score : new JsonPrimitive(true));
			}
			if (!auth(find("circles", num(p, "circle_id")), uid).get("like_subject").getAsBoolean()) {
				return fail("请先加入圈子");
			}
			if (has(likes, uid)) {
				return fail("您已经赞过了");
			}
			likes.add(uid);
			return ok(addScore(u, 1));
		}
		case "Circle/addShareSubject":
			p.addProperty("share_num", num(p, "share_num") + 1);
			return ok(addScore(u, 1));
		case "Circle/kickMember":
		case "Circle/muteMember":
		case "Circle/deleteSubjectComment": {
			JsonObject cm = find("comments", num(d, "comment_id"));
			if (cm == null) {
				return fail("评论不存在");
			}
			JsonObject c = find("circles", num(find("posts", num(cm, "subject_id")), "circle_id"));
			boolean own = path.equals("Circle/deleteSubjectComment") && num(cm, "user_id") == uid;
			if (!own && role(c, uid) != 1) {
				return fail("只有圈主可以操作");
			}
			if (path.equals("Circle/deleteSubjectComment")) {
				db.getAsJsonArray("comments").remove(cm);
				return ok(addScore(u, 1));
			}
			JsonObject m = member(c, num(cm, "user_id"));
			if (m == null) {
				return fail("该用户不是圈子成员");
			}
			if (num(m, "role") == 1) {
				return fail("不能对圈主操作");
			}
			if (path.equals("Circle/kickMember")) {
				c.getAsJsonArray("members").remove(m);
			} else {
				m.addProperty("muted", true);
			}
			return ok(addScore(u, 1));
		}
		case "Circle/songZuan": {
			JsonObject c = find("circles", num(d, "circle_id"));
			if (u == null) {
				return fail("请先登录");
			}
			int n = num(d, "zuan_num");
			c.addProperty("hot", num(c, "hot") + n);
			c.addProperty("zuan_num", num(c, "zuan_num") + n);
			return ok(obj("data", obj("hot", String.valueOf(num(c, "hot")), "zun_num", num(c, "zuan_num"))));
		}
		case "TopLife/search": {
			String key = str(d, "keyword");
			String ch = str(d, "channel_id");
			List<JsonObject> as = where("articles", a -> (ch.isEmpty() || str(a, "channel_id").equals(ch))
					&& (str(a, "title").contains(key) || str(a, "s_title").contains(key)));
			as.sort(Comparator.comparing((JsonObject a) -> -lng(a, "created_time")).thenComparing(a -> -num(a, "id")));
			JsonArray list = new JsonArray();
			for (JsonObject a : page(as, d)) {
				JsonObject o = copy(a, "id", "title", "s_title", "backgroundimg", "content", "content2");
				JsonObject w = find("users", num(a, "user_id"));
				o.addProperty("nickname", str(w, "nickname"));
				o.addProperty("head_img", str(w, "head_img"));
				o.addProperty("channel_name", str(by("channels", "id", str(a, "channel_id")), "name"));
				o.addProperty("created_time", String.valueOf(lng(a, "created_time")));
				list.add(o);
			}
			return ok(obj("list", list));
		}

		// ------------------------------------------------------------ mall
		case "Mall/index": {
			JsonArray list = new JsonArray();
			for (JsonObject g : page(where("goods", g -> num(g, "category") != 3), d)) {
				list.add(goods(g, u));
			}
			return ok(obj("ad", obj("list", ads(num(d, "type"))), "goods_list", obj("list", list)));
		}
		case "Mall/getGoodsList":
		case "Mall/searchGoods": {
			boolean search = path.equals("Mall/searchGoods");
			String key = str(d, "keyword");
			JsonArray list = new JsonArray();
			for (JsonObject g : page(where("goods", g -> search ? str(g, "name").contains(key) && num(g, "category") != 3
					: num(g, "category") == num(d, "type")), d)) {
				list.add(goods(g, u));
			}
			return ok(obj("list", list));
		}
		case "Mall/getGoodsInfo": {
			JsonObject g = find("goods", num(d, "goods_id"));
			List<JsonObject> cs = goodsComments(num(g, "id"));
			double sum = 0;
			for (JsonObject c : cs) {
				sum += num(c, "level");
			}
			JsonArray coms = new JsonArray();
			for (JsonObject c : cs.subList(0, Math.min(3, cs.size()))) {
				coms.add(goodsComment(c));
			}
			JsonArray bundle = new JsonArray();
			for (JsonElement e : g.getAsJsonArray("bundle")) {
				JsonObject b = find("goods", e.getAsInt());
				bundle.add(obj("id", num(b, "id"), "name", str(b, "name"), "img", first(b), "introduction",
						str(b, "introduction"), "price", str(b, "price")));
			}
			return ok(obj("id", num(g, "id"), "name", str(g, "name"), "price", str(g, "price"), "img", str(g, "img"),
					"introduction", str(g, "introduction"), "introduction_url", str(g, "introduction_url"),
					"liked", has(g.getAsJsonArray("likes"), uid) ? "1" : "0", "comment_num", cs.size(),
					"avg_score", cs.isEmpty() ? "" : String.format("%.1f", sum / cs.size()), "comment_list", coms,
					"goods_list", bundle, "attr_list", g.get("attrs").deepCopy()));
		}
		case "Mall/getGoodsCommentList": {
			JsonArray list = new JsonArray();
			for (JsonObject c : page(goodsComments(num(d, "goods_id")), d)) {
				list.add(goodsComment(c));
			}
			return ok(obj("list", list));
		}
		case "Mall/likeGoods":
		case "Mall/cancelLiked": {
			JsonObject g = find("goods", num(d, "goods_id"));
			if (u == null) {
				return fail("请先登录");
			}
			JsonArray likes = g.getAsJsonArray("likes");
			if (path.equals("Mall/cancelLiked")) {
				return likes.remove(new JsonPrimitive(uid)) ? ok(new JsonObject()) : fail("您还没有收藏该商品");
			}
			if (has(likes, uid)) {
				return fail("您已经收藏过了");
			}
			likes.add(uid);
			return ok(new JsonObject());
		}
		case "Mall/addGoodsToCart": {
			JsonObject row = cartRow(uid, num(d, "goods_id"));
			if (row == null) {
				row = obj("user_id", uid, "goods_id", num(d, "goods_id"), "goods_num", 0);
				db.getAsJsonArray("carts").add(row);
			}
			row.addProperty("goods_num", num(row, "goods_num") + num(d, "goods_num"));
			row.addProperty("goods_attr", str(d, "goods_attr"));
			return ok(new JsonObject());
		}
		case "Mall/showCart":
			return ok(cart(uid));
		case "Mall/editCart": {
			JsonObject gs = d.getAsJsonObject("goods");
			for (String k : gs.keySet()) {
				JsonObject row = cartRow(uid, Integer.parseInt(k));
				if (row != null && num(gs, k) <= 0) {
					db.getAsJsonArray("carts").remove(row);
				} else if (row != null) {
					row.addProperty("goods_num", num(gs, k));
				}
			}
			return ok(cart(uid));
		}
		case "Mall/addOrder": {
			JsonObject addr = find("addresses", num(d, "address_id"));
			if (addr == null || num(addr, "user_id") != uid) {
				return fail("请选择收货地址");
			}
			boolean points = str(d, "pay_type").equals("0");
			int id = nextId("orders");
			int scorePrice = 0;
			JsonArray items = new JsonArray();
			for (JsonElement e : d.getAsJsonArray("goods")) {
				JsonObject it = e.getAsJsonObject();
				scorePrice += num(find("goods", num(it, "goods_id")), "integral") * num(it, "goods_num");
				items.add(obj("goods_id", num(it, "goods_id"), "goods_num", num(it, "goods_num"), "goods_attr",
						str(it, "goods_attr"), "status", "3", "is_comment", "0"));
			}
			if (points && scorePrice > num(u, "score")) {
				return fail("积分不足");
			}
			if (points) {
				u.addProperty("score", num(u, "score") - scorePrice);
			}
			String code = (points ? "11" : "10") + LocalDate.now().toString().replace("-", "") + String.format("%04d", id);
			db.getAsJsonArray("orders").add(obj("id", id, "order_code", code, "user_id", uid, "pay_type", str(d, "pay_type"),
					"created_time", now(), "items", items));
			if (bool(d, "shopcar")) {
				for (JsonElement e : items) {
					db.getAsJsonArray("carts").remove(cartRow(uid, num(e.getAsJsonObject(), "goods_id")));
				}
			}
			return ok(obj("order_id", id));
		}
		case "Mall/getOrderList": {
			List<JsonObject> os = where("orders", o -> num(o, "user_id") == uid);
			os.sort(Comparator.comparing((JsonObject o) -> -lng(o, "created_time")).thenComparing(o -> -num(o, "id")));
			JsonArray list = new JsonArray();
			for (JsonObject o : page(os, d)) {
				list.add(order(o, u));
			}
			return ok(obj("list", list));
		}
		case "Mall/returnGoods":
		case "Mall/addGoodsComment": {
			JsonObject item = null;
			for (JsonElement e : find("orders", num(d, "order_id")).getAsJsonArray("items")) {
				if (item == null && num(e.getAsJsonObject(), "goods_id") == num(d, "goods_id")) {
					item = e.getAsJsonObject();
				}
			}
			if (path.equals("Mall/returnGoods")) {
				item.addProperty("status", "2");
				item.addProperty("rg_status", "");
				return ok(new JsonObject());
			}
			if (!str(item, "is_comment").equals("0")) {
				return fail("该商品已评价");
			}
			item.addProperty("is_comment", "1");
			db.getAsJsonArray("goods_comments").add(obj("id", nextId("goods_comments"), "goods_id", num(item, "goods_id"),
					"user_id", uid, "content", str(d, "content"), "level", num(d, "level"), "created_time", now()));
			return ok(new JsonObject());
		}
		default:
			return fail("接口不存在: " + path);
		}
	}

	// ---------------------------------------------------------------- shapes

	private JsonObject user(JsonObject u) {
		JsonObject o = copy(u, "phone", "nickname", "head_img", "sex", "birthday", "city", "email", "introduction",
				"role_id", "status", "push", "circle_id");
		o.addProperty("id", String.valueOf(num(u, "id")));
		o.addProperty("last_login_time", String.valueOf(lng(u, "last_login_time")));
		o.addProperty("reg_time", String.valueOf(lng(u, "reg_time")));
		o.addProperty("score", num(u, "score"));
		o.addProperty("disabled", str(u, "disabled").isEmpty() ? "No" : str(u, "disabled"));
		return o;
	}

	private JsonObject newUser(String phone, String password, String nickname) {
		int id = nextId("users");
		String nick = nickname.isEmpty() ? "用户" + id : nickname;
		JsonObject u = obj("id", id, "phone", phone, "password", password, "nickname",
				by("users", "nickname", nick) == null ? nick : nick + id, "sex", "1", "role_id", "0", "status", "1",
				"reg_time", now(), "push", "1", "circle_id", "1");
		db.getAsJsonArray("users").add(u);
		return u;
	}

	/** Adds the point that a like, share or moderation earns (or takes back an unliked one), and says so in the app's score block. */
	private static JsonObject addScore(JsonObject u, int points) {
		u.addProperty("score", num(u, "score") + points);
		return obj("score", obj("type", points > 0 ? 0 : 1, "exchange", String.valueOf(Math.abs(points))));
	}

	private JsonArray ads(int position) {
		JsonArray a = new JsonArray();
		for (JsonObject x : where("ads", x -> num(x, "position") == position)) {
			a.add(obj("id", num(x, "id"), "img", str(x, "img"), "type", num(x, "type"), "url", str(x, "url")));
		}
		return a;
	}

	private JsonObject member(JsonObject circle, int uid) {
		for (JsonElement e : circle.getAsJsonArray("members")) {
			if (num(e.getAsJsonObject(), "user_id") == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int role(JsonObject circle, int uid) {
		JsonObject m = member(circle, uid);
		return m == null ? -1 : num(m, "role");
	}

	private JsonObject auth(JsonObject circle, int uid) {
		JsonObject m = member(circle, uid);
		return obj("add_subject_comment", m != null && !bool(m, "muted"), "like_subject", m != null);
	}

	private JsonObject master(JsonObject c, int uid) {
		int id = num(c, "id");
		return obj("id", id, "name", str(c, "name"), "nickname", str(find("users", num(c, "owner_id")), "nickname"),
				"introduction", str(c, "introduction"), "user_num", c.getAsJsonArray("members").size(),
				"subject_num", where("posts", p -> num(p, "circle_id") == id).size(), "hot", String.valueOf(num(c, "hot")),
				"zuan_num", num(c, "zuan_num"), "head_img", str(c, "head_img"), "role_id", role(c, uid));
	}

	/** A post, or (parent != null) a comment of that post, in the app's Post shape. */
	private JsonObject item(JsonObject x, JsonObject parent, int uid) {
		JsonObject post = parent == null ? x : parent;
		int sid = num(post, "id");
		JsonObject author = find("users", num(x, "user_id"));
		JsonObject o = obj("subject_id", sid, "id", num(x, "id"), "user_id", num(x, "user_id"), "circle_id",
				num(post, "circle_id"), "nickname", str(author, "nickname"), "head_img", str(author, "head_img"),
				"content", str(x, "content"), "created_time", lng(x, "created_time"), "type", num(x, "type"));
		for (String k : MEDIA) {
			o.addProperty(k, str(x, k));
		}
		boolean isPost = parent == null;
		JsonArray likes = isPost ? x.getAsJsonArray("likes") : new JsonArray();
		o.addProperty("like_num", likes.size());
		o.addProperty("comment_num", isPost ? where("comments", c -> num(c, "subject_id") == sid).size() : 0);
		o.addProperty("share_num", num(x, "share_num"));
		o.addProperty("liked", has(likes, uid) ? "1" : "0");
		o.addProperty("top", isPost && str(x, "top").equals("1") ? "1" : "0");
		o.addProperty("is_activity", isPost && str(x, "is_activity").equals("1") ? "1" : "0");
		o.addProperty("end_time", lng(x, "end_time"));
		o.addProperty("signUp", isPost && has(x.getAsJsonArray("signups"), uid) ? 1 : 0);
		JsonArray goods = new JsonArray();
		if (isPost) {
			for (JsonElement e : x.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject();
				String gid = String.valueOf(num(g, "goods_id"));
				goods.add(obj("id", gid, "goods_id", gid, "is_pic", str(g, "is_pic"), "img_url", str(g, "img_url"),
						"word", str(g, "word")));
			}
		}
		o.add("goodList", goods);
		return o;
	}

	private JsonObject post(JsonObject p, int uid) {
		JsonObject o = item(p, null, uid);
		o.add("lists", comments(p, obj("limit", 2)));
		return o;
	}

	private JsonArray comments(JsonObject p, JsonObject paging) {
		List<JsonObject> cs = where("comments", c -> num(c, "subject_id") == num(p, "id"));
		cs.sort(Comparator.comparing(c -> lng(c, "created_time")));
		JsonArray a = new JsonArray();
		for (JsonObject c : page(cs, paging)) {
			a.add(item(c, p, 0));
		}
		return a;
	}

	private String first(JsonObject g) {
		return str(g, "img").split(",")[0];
	}

	/** The member price only for a VIP user; anyone else gets the price as vip_price, which the order list shows and sums. */
	private JsonObject goods(JsonObject g, JsonObject u) {
		int id = num(g, "id");
		return obj("id", id, "goods_id", id, "name", str(g, "name"), "code", str(g, "code"), "price", str(g, "price"),
				"vip_price", str(g, num(u, "vip") > 0 ? "vip_price" : "price"), "integral", num(g, "integral"),
				"imgPath", str(g, "img"), "img", first(g));
	}

	private List<JsonObject> goodsComments(int goodsId) {
		List<JsonObject> cs = where("goods_comments", c -> num(c, "goods_id") == goodsId);
		cs.sort(Comparator.comparing((JsonObject c) -> -lng(c, "created_time")).thenComparing(c -> -num(c, "id")));
		return cs;
	}

	private JsonObject goodsComment(JsonObject c) {
		return obj("nickname", str(find("users", num(c, "user_id")), "nickname"), "content", str(c, "content"),
				"created_time", String.valueOf(lng(c, "created_time")));
	}

	private JsonObject cartRow(int uid, int goodsId) {
		List<JsonObject> rows = where("carts", c -> num(c, "user_id") == uid && num(c, "goods_id") == goodsId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private JsonArray cart(int uid) {
		JsonArray a = new JsonArray();
		for (JsonObject c : where("carts", c -> num(c, "user_id") == uid)) {
			JsonObject o = goods(find("goods", num(c, "goods_id")), find("users", uid));
			o.addProperty("goods_num", String.valueOf(num(c, "goods_num")));
			o.addProperty("goods_attr", str(c, "goods_attr"));
			a.add(o);
		}
		return a;
	}

	private JsonObject order(JsonObject o, JsonObject u) {
		double price = 0;
		int scorePrice = 0;
		JsonArray items = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject it = e.getAsJsonObject();
			JsonObject g = find("goods", num(it, "goods_id"));
			JsonObject x = goods(g, u);
			int n = num(it, "goods_num");
			price += Double.parseDouble(str(x, "vip_price")) * n;
			scorePrice += num(g, "integral") * n;
			x.addProperty("goods_num", String.valueOf(n));
			x.addProperty("score_price", num(g, "integral"));
			for (String k : new String[] { "status", "rg_status", "is_comment", "logistics_code", "company_name", "company_id" }) {
				x.addProperty(k, str(it, k));
			}
			// the chosen attributes (a JSON object as text) as [{attr_values}]
			JsonArray attrs = new JsonArray();
			if (!str(it, "goods_attr").isEmpty()) {
				JsonObject chosen = JsonParser.parseString(str(it, "goods_attr")).getAsJsonObject();
				for (String k : chosen.keySet()) {
					attrs.add(obj("attr_values", str(chosen, k)));
				}
			}
			x.add("lists", attrs);
			items.add(x);
		}
		boolean points = str(o, "pay_type").equals("0");
		return obj("id", num(o, "id"), "order_code", str(o, "order_code"), "pay_type", str(o, "pay_type"),
				"price", points ? "0.00" : String.format("%.2f", price), "score_price", points ? scorePrice : 0,
				"goodsList", items);
	}

	/** Stores the Base64 *_file fields of a request and puts their URLs into the post or comment. */
	private void media(JsonObject d, JsonObject target) {
		for (String[] kind : new String[][] { { "img", "png" }, { "radio", "amr" }, { "video", "mp4" } }) {
			String url = "";
			if (d.has(kind[0] + "_file")) {
				String path = "/upload/" + kind[0] + "_" + (files.size() + 1) + "." + kind[1];
				files.put(path, Base64.getDecoder().decode(str(d, kind[0] + "_file")));
				url = HOST + path;
			}
			target.addProperty(kind[0], url);
		}
		target.addProperty("filetime", str(d, "filetime"));
		if (!str(target, "video").isEmpty()) {
			target.addProperty("img", HOST + "/img/video_cover.png");
		}
		target.addProperty("img_list", str(target, "img"));
	}

	private boolean marked(int uid) {
		String today = LocalDate.now().toString();
		return !where("marks", m -> num(m, "user_id") == uid && str(m, "date").equals(today)).isEmpty();
	}

	/** Compares dotted version numbers part by part. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? lng(x[i]) : 0, q = i < y.length ? lng(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- state and JSON helpers

	private List<JsonObject> all(String coll) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(coll)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private List<JsonObject> where(String coll, Predicate<JsonObject> p) {
		List<JsonObject> l = all(coll);
		l.removeIf(p.negate());
		return l;
	}

	private JsonObject by(String coll, String key, String value) {
		List<JsonObject> l = where(coll, o -> str(o, key).equals(value));
		return l.isEmpty() ? null : l.get(0);
	}

	private JsonObject find(String coll, int id) {
		return by(coll, "id", String.valueOf(id));
	}

	private int nextId(String coll) {
		int max = 0;
		for (JsonObject o : all(coll)) {
			max = Math.max(max, num(o, "id"));
		}
		return max + 1;
	}

	private static <T> List<T> page(List<T> l, JsonObject d) {
		int start = Math.max(0, num(d, "start"));
		int limit = num(d, "limit") > 0 ? num(d, "limit") : 10;
		return start >= l.size() ? new ArrayList<T>() : l.subList(start, Math.min(l.size(), start + limit));
	}

	private static boolean has(JsonArray a, int id) {
		return a.contains(new JsonPrimitive(id));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JsonObject ok(JsonElement data) {
		JsonObject r = obj("code", 1000, "msg", "system ok");
		r.add("data", data);
		return r;
	}

	static JsonObject fail(String msg) {
		return obj("code", 1001, "msg", msg);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	static JsonArray arr(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	static JsonObject copy(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement v = src.get(k);
			o.add(k, v == null || v.isJsonNull() ? new JsonPrimitive("") : v.deepCopy());
		}
		return o;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long lng(String s) {
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long lng(JsonObject o, String k) {
		return lng(str(o, k));
	}

	static int num(JsonObject o, String k) {
		return (int) lng(o, k);
	}

	static boolean bool(JsonObject o, String k) {
		String s = str(o, k);
		return s.equals("true") || s.equals("1");
	}
}
