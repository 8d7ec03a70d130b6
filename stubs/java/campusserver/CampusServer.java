/**
 * Stand-in for the school's campus-card server, used by tests and the start: answers every path the app
 * posts to from its own users, sessions (gid -> userid, made by /login) and stored data. Each user has its own
 * gid, made when it is added; /login answers that gid, whichever gid the phone sent.
 */
package campusserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CampusServer {

	/** One user: JSON-named fields, messages (newest first), chosen questions {dictval, answer}. */
	public static class User {
		public final Map<String, String> fields = new HashMap<>();
		public final List<Map<String, String>> messages = new ArrayList<>();
		public final List<String[]> questions = new ArrayList<>();
		KeyPair keys;
	}

	private static final List<String> GID_PATHS = List.of("/account/getaccountinfo", "/account/getuserinfo",
			"/message/getmymessages", "/cardpickup/report", "/suggest/submit", "/security/getmyquestions",
			"/security/checkanswers", "/security/getquestionlist", "/security/savequestions");

	public final Map<String, User> users = new HashMap<>();
	/** The account's gid -> userid of the accounts that logged in. */
	public final Map<String, String> sessions = new HashMap<>();
	/** dictval -> caption. */
	public final Map<String, String> questionDict = new LinkedHashMap<>();
	public final List<Map<String, String>> reports = new ArrayList<>();
	public final List<Map<String, String>> feedback = new ArrayList<>();
	public final byte[] topPng;
	private final Map<String, String> update = new LinkedHashMap<>();
	private final KeyPair signKeys = rsa();
	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private int nextMsgId = 1;

	public CampusServer() {
		String[] q = {"您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？", "您小学的名称是？", "您最喜欢的老师是？"};
		for (int i = 0; i < q.length; i++) {
			questionDict.put(String.valueOf(i + 1), q[i]);
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, new Color(0x2E7D32).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		topPng = out.toByteArray();
		setUpdate("1.0", null, "");
	}

	public CampusServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes a user with random gid, uid, schoolcode, secretkey, RSA key pair and phone and plain defaults. */
	public synchronized User addUser(String userid, String password, String username) {
		User u = new User();
		u.keys = rsa();
		String[] kv = {"userid", userid, "password", password, "username", username, "gid", hex(16),
				"uid", digits(8), "schoolcode", "10041" + digits(4), "secretkey", hex(16),
				"rsapbulic", Base64.getEncoder().encodeToString(u.keys.getPublic().getEncoded()),
				"phone", "138" + digits(8), "balance", "0.00", "bankcardcnt", "0", "bankcardflag", "0",
				"schoolcardcnt", "1", "accountflag", "0", "sex", "男", "schoolcollege", "信息学院",
				"schoolprofessional", "软件工程", "schoolclass", "1班", "email", userid + "@school.edu",
				"custtype", "学生", "timelimit", "200", "daylimit", "500"};
		for (int i = 0; i < kv.length; i += 2) {
			u.fields.put(kv[i], kv[i + 1]);
		}
		u.fields.put("mobile", u.fields.get("phone"));
		users.put(userid, u);
		return u;
	}

	public synchronized User user(String userid) {
		return users.get(userid);
	}

	public PrivateKey privateKey(String userid) {
		return user(userid).keys.getPrivate();
	}

	/** Key that verifies the signatures of /walletapi/wallet/sign. */
	public PublicKey signPublicKey() {
		return signKeys.getPublic();
	}

	/** Adds a message as the newest one; returns its msgid. */
	public synchronized String addMessage(String userid, String title, String content) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("msgid", String.valueOf(nextMsgId++));
		m.put("title", title);
		m.put("content", content);
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		user(userid).messages.add(0, m);
		return m.get("msgid");
	}

	/** Sets the user's three questions: dictval1, answer1, dictval2, answer2, dictval3, answer3. */
	public synchronized void setQuestions(String userid, String... qa) {
		List<String[]> list = user(userid).questions;
		list.clear();
		for (int i = 0; i + 1 < qa.length; i += 2) {
			list.add(new String[]{qa[i], qa[i + 1]});
		}
	}

	/** url null = url() + "/app.apk" at answer time. */
	public synchronized void setUpdate(String version, String url, String remark) {
		update.put("version", version);
		update.put("downloadurl", url);
		update.put("remark", remark);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.startsWith("/h5/") && users.containsKey(path.substring(4))) {
			Map<String, String> f = users.get(path.substring(4)).fields;
			send(ex, 200, "text/html", "<html><body><h1>" + f.get("username") + "</h1><p>余额 "
					+ f.get("balance") + "</p></body></html>");
			return;
		}
		if (path.equals("/walletapi/wallet/sign")) {
			Map<?, ?> req = gson.fromJson(body, Map.class);
			Object data = req == null ? null : req.get("data");
			if (data == null || data.toString().isEmpty()) {
				send(ex, 200, json("retcode", "1", "retmsg", "签名数据为空"));
				return;
			}
			try {
				Signature s = Signature.getInstance("SHA256withRSA");
				s.initSign(signKeys.getPrivate());
				s.update(data.toString().getBytes(StandardCharsets.UTF_8));
				send(ex, 200, json("retcode", "0", "retmsg", "", "result", Base64.getEncoder().encodeToString(s.sign())));
			} catch (Exception e) {
				throw new IOException(e);
			}
			return;
		}
		Map<String, String> p = form(body);
		if (path.equals("/login")) {
			User u = users.get(p.get("userid"));
			if (u == null || !u.fields.get("password").equals(p.get("password"))) {
				send(ex, 200, json("retcode", "1", "retmsg", "用户名或密码错误"));
				return;
			}
			u.fields.put("deviceToken", hex(16));
			sessions.put(u.fields.get("gid"), p.get("userid"));
			Map<String, Object> r = json("retcode", "0", "retmsg", "");
			pick(r, u, "gid", "userid", "username", "uid", "secretkey", "rsapbulic", "schoolcode", "phone",
					"bankcardcnt", "bankcardflag", "schoolcardcnt", "deviceToken");
			send(ex, 200, r);
			return;
		}
		if (path.equals("/oauth2/queryschoolpictures")) {
			send(ex, 200, json("retcode", "0", "topimg", Base64.getEncoder().encodeToString(topPng)));
			return;
		}
		if (path.equals("/app/checkupdate")) {
			Map<String, Object> r = new LinkedHashMap<>(update);
			if (r.get("downloadurl") == null) {
				r.put("downloadurl", url() + "/app.apk");
			}
			send(ex, 200, r);
			return;
		}
		if (!GID_PATHS.contains(path)) {
			send(ex, 404, null, "");
			return;
		}
		User u = users.get(sessions.get(p.get(path.equals("/cardpickup/report") ? "" : "gid")));
		if (u == null) {
			send(ex, 401, null, "");
			return;
		}
		String userid = u.fields.get("userid");
		switch (path) {
			case "/account/getaccountinfo": {
				Map<String, Object> r = json("accname", u.fields.get("username"));
				pick(r, u, "balance", "bankcardcnt", "bankcardflag", "schoolcardcnt", "accountflag");
				r.put("wanxiaoh5", u.fields.getOrDefault("wanxiaoh5", url() + "/h5/" + userid));
				send(ex, 200, r);
				return;
			}
			case "/account/getuserinfo": {
				Map<String, Object> r = json("accname", u.fields.get("username"));
				pick(r, u, "sex", "schoolcollege", "schoolprofessional", "schoolclass", "email", "mobile",
						"custtype", "timelimit", "daylimit");
				send(ex, 200, r);
				return;
			}
			case "/message/getmymessages": {
				int n = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
				int from = Math.min((n - 1) * 10, u.messages.size());
				int to = Math.min(from + 10, u.messages.size());
				send(ex, 200, json("pageNo", n, "nextPage", to < u.messages.size() ? n + 1 : n,
						"list", new ArrayList<>(u.messages.subList(from, to))));
				return;
			}
			case "/cardpickup/report": {
				Map<String, String> r = new LinkedHashMap<>(p);
				r.remove("");
				r.put("userid", userid);
				reports.add(r);
				send(ex, 200, json("retcode", "0", "retmsg", "提交成功"));
				return;
			}
			case "/suggest/submit": {
				String content = p.getOrDefault("content", "");
				if (content.trim().isEmpty()) {
					send(ex, 200, json("retcode", "1", "retmsg", "反馈内容不能为空"));
					return;
				}
				Map<String, String> r = new LinkedHashMap<>();
				r.put("userid", userid);
				r.put("content", content);
				feedback.add(r);
				send(ex, 200, json("retcode", "0", "retmsg", "提交成功"));
				return;
			}
			case "/security/getmyquestions": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (String[] q : u.questions) {
					list.add(json("question", questionDict.get(q[0])));
				}
				send(ex, 200, list);
				return;
			}
			case "/security/checkanswers": {
				boolean ok = u.questions.size() == 3;
				for (int i = 0; ok && i < 3; i++) {
					ok = u.questions.get(i)[1].equals(p.get("answer" + (i + 1)));
				}
				send(ex, 200, ok ? json("retcode", "0", "retmsg", "")
						: json("retcode", "1", "retmsg", u.questions.isEmpty() ? "尚未设置密保问题" : "答案不正确"));
				return;
			}
			case "/security/getquestionlist": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (Map.Entry<String, String> e : questionDict.entrySet()) {
					list.add(json("dictcaption", e.getValue(), "id", json("dictval", e.getKey())));
				}
				send(ex, 200, list);
				return;
			}
			default: { // /security/savequestions
				List<String[]> chosen = new ArrayList<>();
				for (int i = 1; i <= 3; i++) {
					String q = p.get("question" + i), a = p.getOrDefault("answer" + i, "");
					if (!questionDict.containsKey(q) || a.isEmpty()) {
						send(ex, 200, json("retcode", "1", "retmsg", "问题或答案不完整"));
						return;
					}
					chosen.add(new String[]{q, a});
				}
				u.questions.clear();
				u.questions.addAll(chosen);
				send(ex, 200, json("retcode", "0", "retmsg", "保存成功"));
				return;
			}
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i >= 0) {
				p.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
			}
		}
		return p;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static Map<String, Object> json(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void pick(Map<String, Object> r, User u, String... names) {
		for (String n : names) {
			r.put(n, u.fields.get(n));
		}
	}

	private void send(HttpExchange ex, int code, Object answer) throws IOException {
		send(ex, code, "application/json", gson.toJson(answer));
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		}
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static KeyPair rsa() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
