/*
 * Plain stand-in (not the real thing) for the account service https://login.app.example and its upload
 * host (upload.example, upload-wifi.example), for tests and local runs. State lives in memory; answers
 * are computed from the requests. Reached through the JVM's https proxy settings: a loopback CONNECT
 * listener piped into an HttpsServer (keytool PKCS12 key, also the client trustStore). start() sets it
 * up in-process; main() runs it and prints the client -D flags.
 */
package cn.garmevio.loginstub;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.*;
import java.util.*;
import java.util.regex.*;

import javax.net.ssl.*;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountService {
	static final String PASS = "loginstub";
	static final String[] PROFILE = {"user_id", "nickname", "user_icon", "sex", "mobile", "zone_num", "signature",
			"birthday_year", "birthday_month", "birthday_day", "location_id", "free_credit"};
	static final String[] KEYS = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
	static final Map<String, JSONObject> s_users = new HashMap<>(); // user_id -> profile, pwd, tokens
	static final Map<String, String> s_ids = new HashMap<>(); // zone-phone or partner:openid -> user_id
	static final Map<String, String> s_codes = new HashMap<>(); // zone-phone -> SMS code
	static final Map<String, String> s_uploads = new HashMap<>(); // upload access_token -> file name
	static final Map<String, byte[]> s_files = new HashMap<>();
	static int s_nextId = 100001;
	static boolean s_started;

	public static void main(String[] args) throws Exception {
		start();
		StringBuilder sb = new StringBuilder("account-service stand-in running; client JVM flags:");
		for (String k : KEYS) sb.append(" -D").append(k).append('=').append(System.getProperty(k));
		System.out.println(sb);
	}

	/** Starts the servers once and sets the proxy and trustStore system properties. */
	public static synchronized void start() throws Exception {
		if (s_started) return;
		// keep a key made by another class loader (Robolectric sandbox): cached SSL factories trust it
		File ks = new File(String.valueOf(System.getProperty(KEYS[2])));
		if (!ks.getName().equals("loginstub.p12") || !ks.exists()) {
			ks = new File(Files.createTempDirectory("loginstub").toFile(), "loginstub.p12");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-alias", "login", "-dname", "CN=login.app.example", "-ext", "san=dns:login.app.example,dns:upload.example,dns:upload-wifi.example",
					"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(KeyStore.getInstance(ks, PASS.toCharArray()), PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", AccountService::api);
		https.createContext("/store/", AccountService::upload);
		https.start();
		ServerSocket listener = new ServerSocket(0, 50, lo);
		int target = https.getAddress().getPort();
		daemon(() -> {
			while (true) tunnel(listener.accept(), target);
		});

		String[] values = {lo.getHostAddress(), "" + listener.getLocalPort(), ks.getPath(), PASS, "PKCS12"};
		for (int i = 0; i < KEYS.length; i++) System.setProperty(KEYS[i], values[i]);
		s_started = true;
	}

	interface Io { void run() throws IOException; }

	static void daemon(Io r) {
		Thread t = new Thread(() -> {
			try { r.run(); } catch (IOException e) { }
		});
		t.setDaemon(true);
		t.start();
	}

	/** Answers a CONNECT to login.app.example:443 or the upload host on 8080, then pipes the bytes both ways to the HttpsServer. */
	static void tunnel(Socket c, int port) {
		daemon(() -> {
			try (c; Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				InputStream in = c.getInputStream();
				StringBuilder head = new StringBuilder();
				while (!head.toString().endsWith("\r\n\r\n")) {
					int b = in.read();
					if (b < 0) return;
					head.append((char) b);
				}
				boolean ok = head.toString().matches("(?s)CONNECT (login\\.app\\.example:443|upload(-wifi)?\\.example:8080) .*");
				c.getOutputStream().write(("HTTP/1.1 " + (ok ? "200 OK" : "502 Bad Gateway") + "\r\n\r\n").getBytes());
				if (!ok) return;
				daemon(() -> {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				});
				s.getInputStream().transferTo(c.getOutputStream());
			}
		});
	}

	static synchronized void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), r;
		try {
			String req = null;
			for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&"))
				if (kv.startsWith("req=")) req = URLDecoder.decode(kv.substring(4), UTF_8);
			JSONObject all = new JSONObject(req), p = all.getJSONObject("param");
			JSONObject o = !hex("MD5", "poco_" + p + "_app").substring(5, 24).equals(all.optString("sign_code"))
					? fail(-2, "bad sign_code") : call(path.replaceAll(".*/|_api\\.php$", ""), p);
			r = o == null ? "{\"code\":404,\"msg\":\"no such api\"}" : o.toString();
		} catch (Exception e) {
			r = "{\"code\":400,\"msg\":\"bad request\"}";
		}
		send(ex, 200, r.getBytes(UTF_8));
	}

	static JSONObject call(String api, JSONObject p) throws Exception {
		String key = g(p, "zone_num") + "-" + g(p, "phone");
		JSONObject u = s_users.get(p.has("user_id") ? g(p, "user_id") : s_ids.get(key));
		switch (api) {
			case "get_sms_verify_code":
				s_codes.put(key, String.format("%06d", (int) (Math.random() * 1e6)));
				return ok(obj("verify_code", s_codes.get(key)));
			case "check_sms_verify_code":
				if (!codeOk(p, key, false)) return fail(2, "wrong verify code");
				return ok(obj("check_result", true, "user_id", u == null ? "" : id(u)));
			case "check_mobile_is_register":
				return ok(obj("check_result", u != null));
			case "create_account_by_mobile":
				if (u != null) return fail(3, "mobile already registered");
				if (!codeOk(p, key, true)) return fail(2, "wrong verify code");
				u = newUser().put("zone_num", g(p, "zone_num")).put("mobile", g(p, "phone"));
				s_ids.put(key, id(u));
				return ok(login(u));
			case "login_account":
				if (u == null) return fail(4, "mobile not registered");
				if (!g(u, "pwd").equals(hex("MD5", g(p, "password")))) return fail(5, "wrong password");
				return ok(login(u));
			case "change_password": // reset by SMS code
				if (u == null) return fail(4, "mobile not registered");
				if (!codeOk(p, key, true)) return fail(2, "wrong verify code");
				u.put("pwd", hex("MD5", g(p, "password")));
				return ok(login(u));
			case "partner_login": {
				if (g(p, "openid").isEmpty() || g(p, "access_token").isEmpty())
					return fail(10, "partner authorization missing");
				String pk = g(p, "partner") + ":" + g(p, "openid");
				boolean first = !s_ids.containsKey(pk);
				u = first ? newUser() : s_users.get(s_ids.get(pk));
				s_ids.put(pk, id(u));
				return ok(obj("user_info", obj("user_id", id(u), "pwd_hash", g(u, "pwd"), "is_first", first),
						"access_info", issue(u), "check_mobile", g(u, "mobile").isEmpty() ? null
						: obj("zone_num", g(u, "zone_num"), "mobile", g(u, "mobile"))));
			}
		}
		if (u == null) return fail(7, "no such user");
		if (api.matches("update_user_password|bind_mobile_by_user_id|trigger_credit_action")
				&& !g(u, "token").equals(g(p, "access_token"))) return fail(9, "invalid access token");
		switch (api) {
			case "get_user_info": {
				JSONObject d = new JSONObject();
				for (String k : PROFILE) d.put(k, g(u, k));
				return ok(d);
			}
			case "update_user_info":
				if (p.has("pwd") && !g(p, "pwd").equals(g(p, "repwd"))) return fail(8, "passwords differ");
				// pwd sets the first password; once one is set it must match it
				if (p.has("pwd") && !g(u, "pwd").matches("|" + hex("MD5", g(p, "pwd")))) return fail(5, "wrong password");
				for (String k : PROFILE) if (p.has(k) && !k.matches("user_id|mobile|zone_num|free_credit")) u.put(k, g(p, k));
				if (p.has("pwd")) u.put("pwd", hex("MD5", g(p, "pwd")));
				return ok(null);
			case "update_user_password":
				if (!g(u, "pwd").equals(hex("MD5", g(p, "old_pwd")))) return fail(5, "wrong password");
				u.put("pwd", hex("MD5", g(p, "new_pwd")));
				return ok(null);
			case "bind_mobile_by_user_id": {
				String owner = s_ids.get(key);
				if (owner != null && !owner.equals(id(u))) return fail(3, "mobile already registered");
				if (p.optBoolean("b_check_verify_code", true) && !codeOk(p, key, true)) return fail(2, "wrong verify code");
				s_ids.remove(g(u, "zone_num") + "-" + g(u, "mobile"));
				s_ids.put(key, id(u));
				u.put("zone_num", g(p, "zone_num")).put("mobile", g(p, "phone"));
				if (!g(p, "password").isEmpty()) u.put("pwd", hex("MD5", g(p, "password")));
				return ok(null);
			}
			case "trigger_credit_action": {
				String ids = g(p, "action_id");
				int v = 10 * ids.split(",").length; // 10 credit per action id
				u.put("free_credit", String.valueOf(Integer.parseInt(g(u, "free_credit")) + v));
				return ok(obj("credit_value", v, "credit_message", "+" + v + " credit for action " + ids));
			}
			case "refresh_access_token_info":
				if (!g(u, "refresh").equals(g(p, "refresh_token"))) return fail(12, "invalid refresh token");
				return ok(obj("access_info", issue(u)));
			case "get_beauty_oss_upload_token": {
				String file = "head_" + id(u) + "_" + rnd() + "." + g(p, "file_ext"), token = rnd();
				s_uploads.put(token, file);
				return ok(obj("access_token", token, "access_key", rnd(), "expire_in", "3600", "identify", "head",
						"file_name", file, "file_url", "https://upload.example:8080/store/file/" + file));
			}
		}
		return null;
	}

	/** Upload host: POST /store/upload (multipart: signed "data" field, "upFile"), GET /store/file/NAME. */
	static synchronized void upload(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] stored = path.startsWith("/store/file/") ? s_files.get(path.substring(12)) : null;
		if (!path.equals("/store/upload")) {
			send(ex, stored == null ? 404 : 200, stored == null ? "not found".getBytes() : stored);
			return;
		}
		Map<String, String> parts = new HashMap<>();
		String token = String.valueOf(ex.getRequestURI().getQuery()).replaceFirst(".*access_token=([^&]*).*|.*", "$1");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("; name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) parts.put(m.group(1), part.substring(h + 4, part.length() - 2));
		}
		String file = s_uploads.get(token);
		int code;
		try {
			JSONObject data = new JSONObject(new String(parts.get("data").getBytes(ISO_8859_1), UTF_8));
			JSONObject params = data.getJSONObject("params");
			String sign = hex("SHA-1", ("object_store/poco/upload" + params + data.get("time") + "bodyauth").replace("\\", ""));
			code = file == null || !file.equals(params.optString("key")) ? 1
					: !sign.equals(data.optString("sign")) ? 2 : !parts.containsKey("upFile") ? 3 : 0;
		} catch (Exception e) {
			code = 4;
		}
		if (code == 0) {
			s_files.put(file, parts.get("upFile").getBytes(ISO_8859_1));
			s_uploads.remove(token);
		}
		send(ex, 200, ("{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "refused") + "\"}").getBytes());
	}

	static boolean codeOk(JSONObject p, String key, boolean use) {
		boolean ok = !g(p, "verify_code").isEmpty() && g(p, "verify_code").equals(s_codes.get(key));
		if (ok && use) s_codes.remove(key);
		return ok;
	}

	static JSONObject newUser() throws Exception {
		String id = String.valueOf(s_nextId++);
		JSONObject u = new JSONObject();
		for (String k : PROFILE) u.put(k, "");
		s_users.put(id, u.put("user_id", id).put("nickname", "user" + id).put("free_credit", "0").put("pwd", ""));
		return u;
	}

	/** New access and refresh token for the user; the old ones stop working. */
	static JSONObject issue(JSONObject u) throws Exception {
		u.put("token", rnd()).put("refresh", rnd()).put("expire", System.currentTimeMillis() / 1000 + 7200);
		return obj("user_id", id(u), "access_token", g(u, "token"), "expire_time", u.getLong("expire"),
				"refresh_token", g(u, "refresh"));
	}

	static String id(JSONObject u) {
		return u.optString("user_id");
	}

	static String g(JSONObject o, String k) {
		return o.optString(k);
	}

	static JSONObject login(JSONObject u) throws Exception {
		return obj("user_id", id(u), "pwd_hash", g(u, "pwd"), "access_info", issue(u));
	}

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(JSONObject data) throws Exception {
		JSONObject d = obj("ret_code", 0, "ret_msg", "success");
		return obj("code", 200, "data", data == null ? d : d.put("ret_data", data));
	}

	static JSONObject fail(int code, String msg) throws Exception {
		return obj("code", 200, "data", obj("ret_code", code, "ret_msg", msg));
	}

	static String rnd() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String hex(String alg, String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static void send(HttpExchange ex, int status, byte[] b) throws IOException {
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
