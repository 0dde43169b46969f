/*
 * Stand-in for the site's app/*.php JSON interface, for running and testing the app locally.
 *
 * Usage: java StandInServer <port> <dataDir>   (port 0 = any free port; dataDir defaults to
 * stubs/server and holds seed.json and the placeholder images in img/). It listens on 127.0.0.1
 * and prints "StandInServer listening on <port>" once ready. The data is held in memory, seeded
 * from seed.json at start: registration with an SMS code (printed to stdout as
 * "SMS code for <mobile>: <code>" in place of an SMS), login with a PHPSESSID cookie, user info
 * and edits, comments, likes and favourites, exchanges that cost points and stock, messages with
 * their read flag, complaints and tips with their uploaded files, shake points.
 * Like PHP it keeps the last value of a repeated query parameter and accepts //app/... paths;
 * every answer is HTTP 200 with a JSON body, except images, downloads and phone.php (HTML).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	static final String NEED_LOGIN = "请先登录";

	final File dataDir;
	final JSONObject seed;
	final Map<Integer, JSONObject> articles = new HashMap<Integer, JSONObject>();
	/** Users by mobile; each keeps its password under "pwd". */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** PHPSESSID -> mobile of the logged-in user. */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** mobile -> SMS code last sent. */
	final Map<String, String> codes = new HashMap<String, String>();
	/** "articleId:who" for likes (who = mobile, or ip:address without a user) and favourites. */
	final Set<String> diggs = new HashSet<String>(), stows = new HashSet<String>();
	final JSONArray comments, pms, exchanges, complaints = new JSONArray();
	/** Uploaded files (and the version download) by the path they are served at. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final SecureRandom random = new SecureRandom();
	int nextId = 1000;

	StandInServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
		JSONArray a = seed.getJSONArray("articles");
		// On the site a host is an article too: view.php opens it from the hosts' list.
		JSONArray h = seed.getJSONArray("hosts");
		for (int i = 0; i < h.length(); i++) {
			JSONObject o = h.getJSONObject(i);
			a.put(new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title")).put("litpic", o.getString("litpic"))
					.put("description", "兴趣：" + o.getString("xingqu") + " 名言：" + o.getString("mingyan"))
					.put("body", "<p>兴趣：" + o.getString("xingqu") + "</p><p>名言：" + o.getString("mingyan") + "</p><p><img src=\"" + o.getString("litpic") + "\"/></p>"));
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			o.put("pubdate", o.optString("pubdate", seed.getString("pubdate")));
			o.put("click", o.optInt("click"));
			o.put("goodpost", o.optInt("goodpost"));
			o.put("path", o.optString("path"));
			o.put("body", o.optString("body", "<p>" + o.getString("description") + "</p><p><img src=\"" + o.getString("litpic") + "\"/></p>"));
			articles.put(o.getInt("id"), o);
		}
		JSONArray u = seed.getJSONArray("users");
		for (int i = 0; i < u.length(); i++)
			users.put(u.getJSONObject(i).getString("mobile"), u.getJSONObject(i));
		comments = numbered(seed.getJSONArray("comments"));
		pms = numbered(seed.getJSONArray("pms"));
		exchanges = numbered(seed.getJSONArray("exchanges"));
		for (int i = 0; i < pms.length(); i++)
			pms.getJSONObject(i).put("hasview", 0);
		for (int i = 0; i < exchanges.length(); i++) {
			JSONObject e = exchanges.getJSONObject(i);
			JSONObject g = gift(e.getInt("cid"));
			e.put("litpic", g.getString("litpic")).put("giftname", g.getString("giftname"));
		}
		JSONObject v = seed.getJSONObject("version");
		files.put(v.getString("url"), ("Stand-in download of version " + v.getString("version") + "\n").getBytes(StandardCharsets.UTF_8));
	}

	JSONArray numbered(JSONArray list) {
		for (int i = 0; i < list.length(); i++)
			list.getJSONObject(i).put("id", nextId++);
		return list;
	}

	/** An uploaded file part of a multipart POST. */
	static class Upload {
		String field, name;
		byte[] data;
	}

	public void handle(HttpExchange ex) throws IOException {
		List<Upload> items = new ArrayList<Upload>();
		try {
			// the raw string: java.net.URI would read "//app/..." as a host named "app"
			String uri = ex.getRequestURI().toString(), path = uri.split("\\?", 2)[0].replaceAll("/+", "/");
			Map<String, String> p = new HashMap<String, String>();
			parseQuery(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null, p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(ex.getRequestMethod()) && type != null) {
				if (type.startsWith("multipart/")) {
					FileItemIterator it = new FileUpload().getItemIterator(context(ex, type));
					while (it.hasNext()) {
						FileItemStream part = it.next();
						if (part.isFormField()) {
							p.put(part.getFieldName(), Streams.asString(part.openStream(), "UTF-8"));
						} else {
							Upload u = new Upload();
							u.field = part.getFieldName();
							u.name = part.getName();
							u.data = part.openStream().readAllBytes();
							items.add(u);
						}
					}
				} else {
					// Any POST body whose type is not multipart is read here as a URL-encoded
					// form. PHP fills $_POST only for application/x-www-form-urlencoded and
					// multipart/form-data bodies.
					parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
				}
			}
			if (path.startsWith("/uploads/")) {
				sendFile(ex, path);
			} else if (path.startsWith("/app/") && path.endsWith(".php")) {
				Object out = answer(ex, path.substring(5, path.length() - 4), p, items);
				if (out instanceof String)
					send(ex, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, "application/json; charset=utf-8", msg(0, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", msg(0, "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	Object answer(HttpExchange ex, String name, Map<String, String> p, List<Upload> items) throws Exception {
		String sid = sessionId(ex), mobile = sessions.get(sid);
		JSONObject user = mobile == null ? null : users.get(mobile);
		String dopost = str(p, "dopost");
		if (name.equals("index")) {
			JSONArray out = new JSONArray(), slides = seed.getJSONArray("slides");
			for (int i = 0; i < slides.length() && i < num(p, "num", 5); i++)
				out.put(summary(articles.get(slides.getInt(i))));
			return out;
		}
		if (name.matches("list|enter|lvyou|demand|picture|video|spec_list")) {
			String key = str(p, "id").length() > 0 ? name + "/" + str(p, "id") : name;
			JSONArray ids = seed.getJSONObject("lists").optJSONArray(key), out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++)
				out.put(summary(articles.get(ids.getInt(i))));
			return page(out, p);
		}
		if (name.equals("special")) {
			JSONArray l = seed.getJSONObject("specials").optJSONArray(str(p, "id"));
			return page(l == null ? new JSONArray() : l, p);
		}
		if (name.equals("channel")) {
			JSONObject c = seed.getJSONObject("channels"), out = new JSONObject();
			for (String k : c.keySet())
				out.put(k, "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + c.getString(k));
			return out;
		}
		if (name.equals("jmd")) {
			JSONObject g = seed.getJSONObject("guides").optJSONObject(str(p, "id"));
			return g == null ? msg(0, "频道不存在") : g;
		}
		if (name.equals("host"))
			return page(seed.getJSONArray("hosts"), p);
		if (name.equals("list_gift")) {
			JSONArray out = new JSONArray(), g = seed.getJSONArray("gifts");
			for (int i = 0; i < g.length(); i++)
				out.put(giftOut(g.getJSONObject(i)));
			return page(out, p);
		}
		if (name.equals("view_gift")) {
			JSONObject g = gift(num(p, "id", 0));
			return g == null ? msg(0, "礼品不存在") : giftOut(g);
		}
		if (name.equals("view")) {
			JSONObject a = articles.get(num(p, "id", 0));
			if (a == null)
				return msg(0, "文章不存在");
			a.put("click", a.getInt("click") + 1);
			String who = mobile != null ? mobile : "ip:" + ex.getRemoteAddress().getAddress().getHostAddress();
			JSONObject out = summary(a).put("body", a.getString("body"))
					.put("is_digg", diggs.contains(a.getInt("id") + ":" + who) ? 1 : 0)
					.put("is_stow", mobile != null && stows.contains(a.getInt("id") + ":" + mobile) ? 1 : 0);
			return new JSONObject().put("article", out);
		}
		if (name.equals("feedback") && dopost.equals("getlist")) {
			JSONArray out = new JSONArray();
			for (int i = comments.length() - 1; i >= 0; i--)
				if (comments.getJSONObject(i).getInt("aid") == num(p, "id", 0))
					out.put(comments.getJSONObject(i));
			return page(out, p);
		}
		if (name.equals("digg")) {
			JSONObject a = articles.get(num(p, "id", 0));
			if (a == null)
				return msg(0, "文章不存在");
			if (str(p, "flag").equals("stow")) {
				if (mobile == null)
					return msg(0, NEED_LOGIN);
				if (!stows.add(a.getInt("id") + ":" + mobile))
					return msg(4, "您已经收藏过了");
				return msg(2, "收藏成功");
			}
			String who = mobile != null ? mobile : "ip:" + ex.getRemoteAddress().getAddress().getHostAddress();
			if (!diggs.add(a.getInt("id") + ":" + who))
				return msg(0, "您已经赞过了");
			a.put("goodpost", a.getInt("goodpost") + 1);
			return msg(2, "点赞成功").put("num", String.valueOf(a.getInt("goodpost")));
		}
		if (name.equals("mcode")) {
			String m = str(p, "mobile");
			if (!m.matches("1\\d{10}"))
				return msg(1, "请输入正确的手机号码");
			if (users.containsKey(m))
				return msg(2, "该手机号码已注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(m, code);
			System.out.println("SMS code for " + m + ": " + code);
			System.out.flush();
			return msg(0, "验证码已发送");
		}
		if (name.equals("reg")) {
			String m = str(p, "userid");
			if (!str(p, "agree").equals("1"))
				return msg(0, "请先同意注册协议");
			if (users.containsKey(m))
				return msg(0, "该手机号码已注册");
			if (!codes.containsKey(m) || !codes.get(m).equals(str(p, "vdcode")))
				return msg(0, "验证码错误");
			if (str(p, "pwd").length() == 0 || !str(p, "pwd").equals(str(p, "pwdc")))
				return msg(0, "两次输入的密码不一致");
			codes.remove(m);
			users.put(m, new JSONObject().put("mobile", m).put("pwd", str(p, "pwd")).put("uname", m).put("scores", 100)
					.put("face", "/uploads/allimg/face.png").put("birthday", "2000-01-01").put("sex", "保密"));
			pms.put(new JSONObject().put("id", nextId++).put("mobile", m).put("subject", "欢迎注册")
					.put("message", "欢迎您成为本站会员，注册赠送100积分，可在积分商城兑换礼品。").put("sendtime", now()).put("hasview", 0));
			return msg(10, "注册成功");
		}
		if (name.equals("login")) {
			for (JSONObject u : users.values()) {
				if ((u.getString("mobile").equals(str(p, "userid")) || u.getString("uname").equals(str(p, "userid")))
						&& u.getString("pwd").equals(str(p, "pwd"))) {
					byte[] b = new byte[13];
					random.nextBytes(b);
					String newSid = new java.math.BigInteger(1, b).toString(36);
					// A session here lasts until quit.php removes it or the process ends. With
					// PHP's default session settings, an idle session can be discarded once it is
					// older than session.gc_maxlifetime.
					sessions.put(newSid, u.getString("mobile"));
					ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + newSid + "; path=/");
					return new JSONObject().put("status", 6).put("msg", "登录成功");
				}
			}
			return msg(0, "用户名或密码错误");
		}
		if (name.equals("version"))
			return seed.getJSONObject("version");
		if (name.equals("phone"))
			return phonePage(str(p, "key"));
		if (name.equals("quit")) {
			sessions.remove(sid);
			return msg(1, "退出成功");
		}
		// everything below needs a logged-in user
		if (user == null)
			return msg(0, NEED_LOGIN);
		if (name.equals("user/userinfo")) {
			JSONObject out = new JSONObject(user.toString());
			out.remove("pwd");
			return out;
		}
		if (name.equals("user/edit_info") && dopost.equals("pass")) {
			if (!user.getString("pwd").equals(str(p, "opwd")))
				return msg(0, "原密码错误");
			if (str(p, "pwd").length() == 0 || !str(p, "pwd").equals(str(p, "pwdc")))
				return msg(0, "两次输入的新密码不一致");
			user.put("pwd", str(p, "pwd"));
			return msg(10, "密码修改成功");
		}
		if (name.equals("user/edit_info") && dopost.equals("info")) {
			for (Upload f : items)
				if (f.field.equals("face") && f.data.length > 0)
					user.put("face", store("userup/" + mobile, f));
			for (String k : new String[] { "uname", "sex", "birthday" })
				if (str(p, k).length() > 0)
					user.put(k, str(p, k));
			return msg(1, "资料修改成功");
		}
		if (name.equals("feedback") && dopost.equals("save")) {
			if (str(p, "msg").length() == 0)
				return msg(0, "评论内容不能为空");
			comments.put(new JSONObject().put("id", nextId++).put("aid", num(p, "id", 0)).put("username", user.getString("uname"))
					.put("mface", user.getString("face")).put("msg", str(p, "msg")).put("good", 0).put("dtime", now()));
			return msg(1, "评论成功");
		}
		if (name.equals("buy_gift") && dopost.equals("save")) {
			JSONObject g = gift(num(p, "cid", 0));
			int n = num(p, "num", 1);
			if (g == null)
				return msg(0, "礼品不存在");
			if (str(p, "name").length() == 0 || str(p, "mobile").length() == 0 || str(p, "addr").length() == 0)
				return msg(0, "请填写完整的收货信息");
			if (n < 1 || g.getInt("stock") < n)
				return msg(0, "库存不足");
			if (user.getDouble("scores") < g.getInt("price") * n)
				return msg(0, "您的积分不足");
			g.put("stock", g.getInt("stock") - n);
			user.put("scores", user.getDouble("scores") - g.getInt("price") * n);
			exchanges.put(new JSONObject().put("id", nextId++).put("mobile", mobile).put("cid", g.getInt("cid")).put("num", n)
					.put("litpic", g.getString("litpic")).put("giftname", g.getString("giftname")).put("times", now())
					.put("isfh", 0).put("postname", "").put("postno", "").put("name", str(p, "name"))
					.put("tel", str(p, "mobile")).put("addr", str(p, "addr")));
			return msg(5, "兑换成功");
		}
		if (name.equals("my_gift"))
			return page(mine(exchanges, mobile), p);
		if (name.equals("list_pms"))
			return page(mine(pms, mobile), p);
		if (name.equals("view_pms")) {
			for (int i = 0; i < pms.length(); i++) {
				JSONObject m = pms.getJSONObject(i);
				if (m.getInt("id") == num(p, "id", 0) && m.getString("mobile").equals(mobile))
					return m.put("hasview", 1);
			}
			return msg(0, "消息不存在");
		}
		if (name.equals("my_complaint") && dopost.equals("save")) {
			if (str(p, "title").length() == 0)
				return msg(0, "请填写内容");
			int id = nextId++;
			JSONObject c = new JSONObject().put("id", id).put("mobile", mobile).put("kind", str(p, "id"))
					.put("title", str(p, "title")).put("time", now()).put("litpic", new JSONArray()).put("video", new JSONArray());
			for (Upload f : items)
				if (f.data.length > 0 && f.field.matches("(litpic|video)\\[\\]"))
					c.getJSONArray(f.field.substring(0, f.field.length() - 2)).put(store("complaint/" + id, f));
			complaints.put(c);
			return msg(13, "提交成功");
		}
		if (name.equals("my_complaint")) {
			JSONArray out = new JSONArray();
			for (Object o : mine(complaints, mobile))
				if (((JSONObject) o).getString("kind").equals(str(p, "id")))
					out.put(o);
			return page(out, p);
		}
		if (name.equals("shake")) {
			int points = 1 + random.nextInt(10);
			user.put("scores", user.getDouble("scores") + points);
			return msg(1, "恭喜您获得" + points + "积分！").put("scores", user.getDouble("scores"));
		}
		return msg(0, "接口不存在");
	}

	/** An article as lists hand it out: everything but the body; counts as strings, like PHP's rows. */
	JSONObject summary(JSONObject a) {
		int count = 0;
		for (int i = 0; i < comments.length(); i++)
			if (comments.getJSONObject(i).getInt("aid") == a.getInt("id"))
				count++;
		return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("litpic", a.getString("litpic"))
				.put("description", a.getString("description")).put("path", a.getString("path")).put("pubdate", a.getString("pubdate"))
				.put("click", String.valueOf(a.getInt("click"))).put("goodpost", String.valueOf(a.getInt("goodpost")))
				.put("comment", String.valueOf(count));
	}

	JSONObject gift(int cid) {
		JSONArray g = seed.getJSONArray("gifts");
		for (int i = 0; i < g.length(); i++)
			if (g.getJSONObject(i).getInt("cid") == cid)
				return g.getJSONObject(i);
		return null;
	}

	JSONObject giftOut(JSONObject g) {
		return new JSONObject(g.toString()).put("price", String.valueOf(g.getInt("price"))).put("stock", String.valueOf(g.getInt("stock")));
	}

	/** The user's own entries of a list, newest first. */
	JSONArray mine(JSONArray all, String mobile) {
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--)
			if (all.getJSONObject(i).getString("mobile").equals(mobile))
				out.put(all.getJSONObject(i));
		return out;
	}

	/** One page of a list: {"page","totalpage","list"}; num and page come from the query. */
	JSONObject page(JSONArray all, Map<String, String> p) {
		int num = Math.max(1, num(p, "num", 10)), page = Math.max(1, num(p, "page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * num; i < all.length() && i < page * num; i++)
			list.put(all.get(i));
		return new JSONObject().put("page", page).put("totalpage", Math.max(1, (all.length() + num - 1) / num)).put("list", list);
	}

	/** Keeps an uploaded file in memory and returns the path it is served at. */
	String store(String prefix, Upload f) {
		String n = f.name == null ? "" : f.name;
		String ext = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')).toLowerCase() : ".png";
		String path = "/uploads/" + prefix + "_" + (nextId++) + ext;
		files.put(path, f.data);
		return path;
	}

	String phonePage(String key) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>电话查询</title></head><body><form action=\"phone.php\" method=\"get\"><input name=\"key\" value=\"" + html(key)
				+ "\" placeholder=\"输入名称或号码\"><button type=\"submit\">查询</button></form><ul>");
		JSONArray list = seed.getJSONArray("phones");
		for (int i = 0; i < list.length(); i++) {
			String n = list.getJSONObject(i).getString("name"), t = list.getJSONObject(i).getString("number");
			if (n.contains(key) || t.contains(key))
				sb.append("<li><a href=\"javascript:void(0)\" onclick=\"app.callPhone('").append(html(t)).append("','").append(html(n))
						.append("')\">").append(html(n)).append(" ").append(html(t)).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] body = files.get(path);
		File img = new File(new File(dataDir, "img"), path.substring(path.lastIndexOf('/') + 1));
		if (body == null && img.isFile())
			body = Files.readAllBytes(img.toPath());
		if (body == null) {
			send(ex, "application/json; charset=utf-8", msg(0, "文件不存在").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : path.endsWith(".mp4") ? "video/mp4"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, type, body);
	}

	void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The live PHPSESSID the app sends as "cookie: PHPSESSID=<v>;" (in any cookie header), or null. */
	String sessionId(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		String sid = null;
		for (int i = 0; headers != null && i < headers.size(); i++)
			for (String c : headers.get(i).split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1]))
					sid = kv[1];
			}
		return sid;
	}

	@SuppressWarnings("deprecation")
	RequestContext context(final HttpExchange ex, final String type) {
		return new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return type;
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() throws IOException {
				return ex.getRequestBody();
			}
		};
	}

	/** Like PHP: a repeated parameter keeps its last value. */
	static void parseQuery(String q, Map<String, String> p) {
		if (q == null)
			return;
		// Each name is kept exactly as sent, so repeated "litpic[]" or "video[]" fields leave only
		// their last value under the literal key "litpic[]", and dots or spaces in a name stay as
		// they are. PHP instead gathers values of a "name[]" parameter into an array under "name",
		// and turns dots and spaces in parameter names into underscores.
		for (String pair : q.split("&")) {
			if (pair.length() == 0)
				continue;
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static String str(Map<String, String> p, String k) {
		return p.containsKey(k) ? p.get(k).trim() : "";
	}

	static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(str(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JSONObject msg(int status, String msg) {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StandInServer handler = new StandInServer(new File(args.length > 1 ? args[1] : "stubs/server"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		// no executor: requests are handled one at a time on the server's thread, so the data needs no locks
		server.start();
		System.out.println("StandInServer listening on " + server.getAddress().getPort());
		System.out.flush();
	}
}
