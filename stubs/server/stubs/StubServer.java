/*
 * Stands in, on this machine, for the app's own backend (www.service.example, api.example,
 * dialer-backend.example, www.ads.example, www.adpoints.example), for the ad network (s.mntl.co)
 * and for Facebook's graph API (graph.facebook.com).
 *
 * One HTTPS listener on 127.0.0.1:443 and one HTTP listener on 127.0.0.1:80 tell the hosts apart
 * by the Host header and path. The build maps the host names to 127.0.0.1 (-Djdk.net.hosts.file)
 * and makes a PKCS12 store (-Djavax.net.ssl.trustStore / trustStorePassword) whose key entry is
 * this server's key and, for the clients, the certificate they trust.
 *
 * Every answer is computed from what earlier requests stored in memory: users with passcodes,
 * profiles and pictures, calls, visit hits, invites and ad impressions. Only the disclaimer texts
 * and the ad server list are the server's own settings. The "data" field (query or form body)
 * selects the action of the point.php addresses; JSON keys are those the app reads.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

	/** The sponsored-call disclaimer, English and Turkish (adrules). */
	static final String[] DISCLAIMERS = {
			"With sponsored calls on, a short advertisement is shown after your calls. Do you agree?",
			"Sponsorlu aramalar a\u00e7\u0131kken aramalar\u0131n\u0131zdan sonra k\u0131sa bir reklam "
					+ "g\u00f6sterilir. Kabul ediyor musunuz?" };
	/** The ad servers: name, priority, state (adservers). */
	static final String[][] AD_SERVERS = { { "DFP", "1", "OFF" }, { "ADMOB", "2", "OFF" } };
	/** Passcode resends allowed per number before "Exceed". */
	static final int MAX_RESENDS = 3;
	static final String PHOTO_BASE = "https://www.service.example/v1/photo/";
	static final String NOT_REGISTERED = "User Mobile number is not registerd with us";
	/** The profile fields of profilesave, in the order the answers list them. */
	static final String[] PROFILE_FIELDS = { "firstName", "lastName", "occupation", "company",
			"education", "gender", "age", "location", "aboutMe", "email" };

	static final class User {
		String cc, nat, full, passcode, guid = UUID.randomUUID().toString();
		int resends, version;
		boolean saved;
		Map<String, String> profile = new HashMap<>();
		byte[] picture;
	}

	static final class Call {
		int id;
		String callerNum, callerCc, callerFull, receiverNum, receiverCc, receiverFull;
		String start, status;
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static HttpServer http;
	private static final Random random = new Random();
	private static final Map<String, User> users = new LinkedHashMap<>();
	private static final List<Call> calls = new ArrayList<>();
	private static final Map<String, Integer> hits = new HashMap<>();
	private static final Set<String> invites = new LinkedHashSet<>();
	private static final List<String> impressions = new ArrayList<>();
	private static final Map<String, Integer> received = new HashMap<>();
	private static String[] facebookUser;
	private static Object[] facebookMore;
	private static int nextCallId = 1;

	private StubServer() {
	}

	/** Starts both listeners once; later calls do nothing. Their threads end with the JVM. */
	public static synchronized void start() {
		if (http != null)
			return;
		try {
			final HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			final HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[] { plain, secure }) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(pool);
			}
			// The dispatcher threads take their daemon status from the thread that starts them.
			Thread starter = new Thread(() -> {
				plain.start();
				secure.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			http = plain;
			System.out.println("StubServer listening on 127.0.0.1:80 and 127.0.0.1:443");
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server cannot start: " + e, e);
		}
	}

	/** Forgets everything stored: users, calls, hits, invites, impressions, the Facebook user. */
	public static synchronized void reset() {
		users.clear();
		calls.clear();
		hits.clear();
		invites.clear();
		impressions.clear();
		received.clear();
		facebookUser = null;
		nextCallId = 1;
	}

	/**
	 * The user Facebook's "me" answers with, and further "me" fields as name, value pairs (a value
	 * may be a Map or List, e.g. "hometown", Map.of("name", ...)); "/{id}/picture" serves a picture
	 * for any id.
	 */
	public static synchronized void setFacebookUser(String id, String firstName, String lastName,
			String email, String gender, Object... more) {
		facebookUser = new String[] { id, firstName, lastName, email, gender };
		facebookMore = more;
	}

	/** How many requests with this data= action (or "mobile/get" for the ad network) arrived. */
	public static synchronized int received(String action) {
		return received.getOrDefault(action, 0);
	}

	/** The passcode last sent by SMS to that number, as registration or entersupercall take it. */
	public static synchronized String sentPasscode(String countryCode, String number) {
		User u = find(countryCode, number);
		return u == null ? null : u.passcode;
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, pass);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(store, pass);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keys.getKeyManagers(), new TrustManager[0], null);
		return context;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "")
				.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> p = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
		byte[] in = ex.getRequestBody().readAllBytes();
		if (!type.startsWith("multipart/"))
			form(new String(in, StandardCharsets.UTF_8), p);
		Reply reply;
		try {
			synchronized (StubServer.class) {
				reply = route(host, path, p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = json(500, obj("msg", "Server error"));
		}
		StringBuilder log = new StringBuilder("StubServer ").append(ex.getRequestMethod()).append(' ')
				.append(host).append(path);
		for (Map.Entry<String, String> e : p.entrySet()) {
			String v = e.getValue();
			log.append(' ').append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v);
		}
		System.out.println(log.append(" -> ").append(reply.status).append(' ').append(reply.body.length).append(" bytes"));
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty())
				into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Reply route(String host, String path, Map<String, String> p) {
		switch (host) {
		case "www.service.example":
			if (path.equals("/v1/point.php") || path.equals("/v2/point.php"))
				return point(p);
			if (path.startsWith("/v1/photo/"))
				return photo(path.substring("/v1/photo/".length()));
			break;
		case "api.example":
			if (path.equals("/service/point.php"))
				return point(p);
			break;
		case "dialer-backend.example":
			if (path.equals("/app/point.php"))
				return point(p);
			break;
		case "www.ads.example":
		case "www.adpoints.example":
			if (path.equals("/webservices/point.php"))
				return point(p);
			break;
		case "s.mntl.co":
			if (path.equals("/mobile/get"))
				return ad(p);
			if (path.startsWith("/mobile/image/"))
				return adImage(path.substring("/mobile/image/".length()));
			break;
		case "graph.facebook.com":
			return facebook(path.replaceFirst("^/v\\d+\\.\\d+/", "/"));
		default:
			break;
		}
		return notFound();
	}

	/** The backend's point.php: "data" picks the action. */
	private static Reply point(Map<String, String> p) {
		String data = v(p, "data");
		received.merge(data, 1, Integer::sum);
		switch (data) {
		case "registration":
			return registration(p);
		case "nocode":
			return nocode(p);
		case "entersupercall":
			return entersupercall(p);
		case "profileDetails":
			return profileDetails(p);
		case "profilesave":
			return profilesave(p);
		case "adrules":
			return json(obj("module", "adrules", "text", List.of(DISCLAIMERS)));
		case "visithit":
			return visithit(p);
		case "adservers":
			return adservers();
		case "viewerdetails":
			return viewerdetails(p);
		case "recentCalls":
			return recentCalls(p);
		case "calldetailscall":
			return calldetailscall(p);
		case "calldetailsupdate":
			return calldetailsupdate(p);
		case "usercontacts":
			return usercontacts(p);
		case "registerednumber":
			return registerednumber();
		case "registerednumberpost":
			return registerednumberpost(p);
		case "invite":
			return invite(p);
		case "adinsert":
			return adinsert(p);
		default:
			return json(400, obj("module", data, "msg", "Unknown data"));
		}
	}

	private static Reply registration(Map<String, String> p) {
		String cc = digits(v(p, "countryCode")), nat = digits(v(p, "phnNum"));
		// The app keeps the user on the number screen for a message with "Enter Correct".
		if (nat.isEmpty())
			return json(obj("module", "registration", "msg", "Enter Correct phone number"));
		User u = users.get(cc + nat);
		if (u == null) {
			u = new User();
			u.cc = cc;
			u.nat = nat;
			u.full = cc + nat;
			users.put(u.full, u);
		}
		u.passcode = String.format("%04d", random.nextInt(10000));
		// The app tests "Passcode has been send" first, so the other text must not contain it.
		String msg = u.saved ? "User already registerd" : "Passcode has been send to your mobile number";
		// The passcode goes by SMS (sentPasscode), never in the answer.
		return json(obj("module", "registration", "msg", msg));
	}

	private static Reply nocode(Map<String, String> p) {
		User u = find(v(p, "countryCode"), v(p, "phnNum"));
		if (u == null)
			return json(obj("module", "nocode", "msg", NOT_REGISTERED));
		if (++u.resends > MAX_RESENDS)
			return json(obj("module", "nocode", "msg", "Exceed"));
		return json(obj("module", "nocode", "msg", "Passcode has been send to your mobile number"));
	}

	private static Reply entersupercall(Map<String, String> p) {
		User u = find("", v(p, "phnNum"));
		boolean ok = u != null && u.passcode != null && u.passcode.equals(v(p, "passcode"));
		return json(obj("module", "entersupercall", "msg", ok ? "Login Successfull" : "Invalid passcode"));
	}

	private static Reply profileDetails(Map<String, String> p) {
		User u = find(v(p, "countryCode"), v(p, "phnNum"));
		if (u == null)
			return json(obj("module", "profileDetails", "msg", NOT_REGISTERED));
		return json(obj("module", "profileDetails", "Profile Details", obj("First Name", f(u, "firstName"),
				"Last Name", f(u, "lastName"), "Occupation", f(u, "occupation"), "Company", f(u, "company"),
				"Education", f(u, "education"), "Gender", f(u, "gender"), "Photo", photoUrl(u),
				"Age", f(u, "age"), "About Me", f(u, "aboutMe"), "Location", f(u, "location"),
				"Email", f(u, "email"), "guid", u.guid)));
	}

	/** Stores the whole profile; "photo" (base64 picture) replaces the picture when given. */
	private static Reply profilesave(Map<String, String> p) {
		User u = find(v(p, "countryCode"), v(p, "phnNum"));
		if (u == null)
			return json(obj("module", "profilesave", "msg", NOT_REGISTERED));
		u.profile.clear();
		for (String field : PROFILE_FIELDS)
			u.profile.put(field, v(p, field).trim());
		String photo = v(p, "photo");
		if (!photo.isEmpty() && !photo.equals("no")) {
			u.picture = Base64.getMimeDecoder().decode(photo);
			u.version++;
		}
		u.saved = true;
		return json(obj("module", "profilesave", "msg", "Profile saved", "Photo", photoUrl(u), "guid", u.guid));
	}

	private static Reply visithit(Map<String, String> p) {
		int count = hits.merge(digits(v(p, "userNum")), 1, Integer::sum);
		return json(obj("module", "visithit", "msg", "Hit stored", "hits", count));
	}

	private static Reply adservers() {
		List<Object> names = new ArrayList<>(), priorities = new ArrayList<>(), states = new ArrayList<>();
		for (String[] server : AD_SERVERS) {
			names.add(server[0]);
			priorities.add(server[1]);
			states.add(server[2]);
		}
		return json(obj("module", "adservers", "name", names, "priority", priorities, "state", states));
	}

	/** phnNum: the other party (any form); toPhnNum: the asking user. */
	private static Reply viewerdetails(Map<String, String> p) {
		User u = find("", v(p, "phnNum"));
		if (u == null)
			return json(obj("module", "viewerdetails", "msg", NOT_REGISTERED));
		User me = find("", v(p, "toPhnNum"));
		String meFull = me != null ? me.full : digits(v(p, "toPhnNum"));
		String lastTalk = "NA";
		for (Call c : calls)
			if (c.callerFull.equals(u.full) && c.receiverFull.equals(meFull)
					|| c.callerFull.equals(meFull) && c.receiverFull.equals(u.full))
				lastTalk = c.start;
		return json(obj("module", "viewerdetails", "Viewer Details", obj("First Name", f(u, "firstName"),
				"Last Name", f(u, "lastName"), "Last Talk", lastTalk, "Location", f(u, "location"),
				"Company", f(u, "company"), "Occupation", f(u, "occupation"), "aboutMe", f(u, "aboutMe"),
				"Photo", photoUrl(u))));
	}

	/** The user's stored calls, newest first. */
	private static Reply recentCalls(Map<String, String> p) {
		String me = canon(v(p, "phnNum"), v(p, "countryCode"));
		List<Object> out = new ArrayList<>(), in = new ArrayList<>();
		for (int i = calls.size() - 1; i >= 0; i--) {
			Call c = calls.get(i);
			if (c.callerFull.equals(me)) {
				User r = users.get(c.receiverFull);
				// A registered receiver's national number: the app puts the country code in front.
				out.add(obj("Name", name(r), "Suprcall User", r != null ? "yes" : "no",
						"Country Code", r != null ? r.cc : c.receiverCc, "Receiver Number", r != null ? r.nat : c.receiverNum,
						"Call Start Time", c.start, "Call Status", c.status,
						"Profile Photo", r != null ? photoUrl(r) : "no"));
			}
			if (c.receiverFull.equals(me)) {
				User k = users.get(c.callerFull);
				String cc = k != null ? k.cc : c.callerCc;
				// The app puts the country code in front of "Caller Number" itself.
				String number = k != null ? k.nat
						: c.callerFull.startsWith(cc) ? c.callerFull.substring(cc.length()) : c.callerFull;
				in.add(obj("Name", name(k), "Suprcall User", k != null ? "yes" : "no", "Country Code", cc,
						"Caller Number", number, "Call Start Time", c.start, "Call Status", c.status,
						"Profile Photo", k != null ? photoUrl(k) : "no"));
			}
		}
		return json(obj("module", "recentCalls", "Outgoingcalls", out, "Incomingcalls", in));
	}

	/** userNum calls dialledNum. */
	private static Reply calldetailscall(Map<String, String> p) {
		Call c = new Call();
		c.id = nextCallId++;
		c.callerNum = v(p, "userNum");
		c.callerCc = digits(v(p, "userCountryCode"));
		c.callerFull = canon(c.callerNum, c.callerCc);
		c.receiverNum = v(p, "dialledNum");
		c.receiverCc = digits(v(p, "receiverCountryCode"));
		c.receiverFull = canon(c.receiverNum, c.receiverCc);
		c.start = v(p, "startTime");
		c.status = v(p, "callStatus");
		calls.add(c);
		return json(obj("module", "calldetailscall", "msg", "Call details stored", "id", String.valueOf(c.id)));
	}

	private static Reply calldetailsupdate(Map<String, String> p) {
		for (Call c : calls)
			if (String.valueOf(c.id).equals(v(p, "id").trim())) {
				c.status = v(p, "callStatus");
				return json(obj("module", "calldetailsupdate", "msg", "Call status updated"));
			}
		return json(obj("module", "calldetailsupdate", "msg", "No call found"));
	}

	/** The registered users among the comma-separated numbers in "list". */
	private static Reply usercontacts(Map<String, String> p) {
		Set<User> found = new LinkedHashSet<>();
		for (String number : v(p, "list").split(",")) {
			User u = find("", number);
			if (u != null)
				found.add(u);
		}
		List<Object> subscribers = new ArrayList<>();
		for (User u : found)
			subscribers.add(obj("Phone Number", u.nat, "Country Code", u.cc, "Name", name(u),
					"Occupation", f(u, "occupation"), "About Me", f(u, "aboutMe"), "Photo", photoUrl(u),
					"Company", f(u, "company"), "Education", f(u, "education"), "Gender", f(u, "gender"),
					"Age", f(u, "age"), "Location", f(u, "location")));
		return json(obj("module", "usercontacts", "Registered Subscriber", subscribers));
	}

	private static Reply registerednumber() {
		List<Object> national = new ArrayList<>(), full = new ArrayList<>();
		for (User u : users.values()) {
			national.add(u.nat);
			full.add(u.full);
		}
		return json(obj("module", "registerednumber", "Registered Number", national,
				"Registered Number with country code", full));
	}

	/** The registered ones among the comma-separated numbers in "mobileNo". */
	private static Reply registerednumberpost(Map<String, String> p) {
		Set<Object> full = new LinkedHashSet<>();
		for (String number : v(p, "mobileNo").split(",")) {
			User u = find("", number);
			if (u != null)
				full.add(u.full);
		}
		if (full.isEmpty())
			return json(obj("module", "registerednumberpost", "msg", "No result found"));
		return json(obj("module", "registerednumberpost", "Registered Number with country code",
				new ArrayList<>(full)));
	}

	private static Reply invite(Map<String, String> p) {
		boolean added = invites.add(v(p, "userNum") + "|" + v(p, "guestNum") + "|" + v(p, "type"));
		return json(obj("module", "Invite", "msg",
				added ? "Success. Invite info stored in database" : "Already invited"));
	}

	private static Reply adinsert(Map<String, String> p) {
		impressions.add(v(p, "showname") + "|" + v(p, "useremail").trim() + "|" + v(p, "adimage") + "|"
				+ v(p, "adtime"));
		return json(obj("module", "Adinsert", "msg", "Success", "count", impressions.size()));
	}

	/** The user's picture, or a plain placeholder while there is none. */
	private static Reply photo(String file) {
		User u = users.get(file.replaceFirst("\\.png$", ""));
		if (u == null)
			return notFound();
		if (u.picture == null)
			return image(png(200, 200, 0xB0B0B0));
		boolean jpeg = u.picture.length > 1 && (u.picture[0] & 0xFF) == 0xFF && (u.picture[1] & 0xFF) == 0xD8;
		return new Reply(200, jpeg ? "image/jpeg" : "image/png", u.picture);
	}

	/** The ad network: one image ad sized and tagged from the request's w, h, g and s. */
	private static Reply ad(Map<String, String> p) {
		received.merge("mobile/get", 1, Integer::sum);
		int w = size(v(p, "w"), 320), h = size(v(p, "h"), 480);
		String g = digitsOrLetters(v(p, "g")), s = digitsOrLetters(v(p, "s"));
		String image = "http://s.mntl.co/mobile/image/" + w + "x" + h + "/" + g + ".png";
		return json(obj("Success", "true", "Ads", List.of(obj(
				"Media", obj("Source", image),
				"Url", obj("Impression", "//s.mntl.co/mobile/impression/" + s + "/" + g + "%3fcb%3d[CACHEBUSTER]",
						"Click", "//s.mntl.co/mobile/click/" + s + "/" + g + "%3fcb%3d[CACHEBUSTER]"),
				"Download", obj("Android", obj("AppName", s,
						"DownloadUrl", "http://s.mntl.co/mobile/go?u=http%3a%2f%2fs.mntl.co%2fmobile%2fapp%2f" + s)),
				"Social", obj("Facebook", obj("PageUrl", ""))))));
	}

	/** "<w>x<h>/<g>.png": a plain picture of that size, its colour taken from g. */
	private static Reply adImage(String rest) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)/(.+)\\.png").matcher(rest);
		if (!m.matches())
			return notFound();
		return image(png(size(m.group(1), 320), size(m.group(2), 480), m.group(3).hashCode() & 0xFFFFFF));
	}

	/** Graph API: "me" from setFacebookUser, "/{id}/picture" a plain picture. */
	private static Reply facebook(String path) {
		String[] parts = path.split("/");
		if (parts.length == 2 && parts[1].equals("me")) {
			String[] u = facebookUser;
			if (u == null)
				return json(400, obj("error", obj("message", "No signed-in user", "type", "OAuthException", "code", 190)));
			// Every field comes back whatever fields the request asks for, and no access token is
			// checked. The Graph API, by contrast, returns only id and name without a fields
			// parameter and refuses requests that carry no token.
			Map<String, Object> me = obj("id", s(u[0]), "name", (s(u[1]) + " " + s(u[2])).trim(), "first_name", s(u[1]),
					"last_name", s(u[2]), "email", s(u[3]), "gender", s(u[4]));
			me.putAll(obj(facebookMore));
			return json(me);
		}
		if (parts.length == 3 && parts[2].equals("picture"))
			return image(png(200, 200, parts[1].hashCode() & 0xFFFFFF));
		return notFound();
	}

	// ---- helpers ----

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static String s(String value) {
		return value == null ? "" : value;
	}

	/** A stored profile field, "no" when never given. */
	private static String f(User u, String field) {
		String value = u.profile.get(field);
		return value == null || value.isEmpty() ? "no" : value;
	}

	private static String name(User u) {
		if (u == null)
			return "";
		String first = f(u, "firstName"), last = f(u, "lastName");
		return ((first.equals("no") ? "" : first) + " " + (last.equals("no") ? "" : last)).trim();
	}

	private static String photoUrl(User u) {
		return PHOTO_BASE + u.full + ".png?v=" + u.version;
	}

	/** The digits of a number without leading zeros ("+90 (555) 01" gives "9055501"). */
	private static String digits(String number) {
		return number.replaceAll("\\D", "").replaceFirst("^0+", "");
	}

	private static String digitsOrLetters(String value) {
		String clean = value.replaceAll("[^A-Za-z0-9_-]", "");
		return clean.isEmpty() ? "no" : clean;
	}

	/** A registered user whose number (with or without country code) this is. */
	private static User find(String cc, String number) {
		String d = digits(number);
		User u = users.get(digits(cc) + d);
		if (u != null || d.isEmpty())
			return u;
		for (User each : users.values())
			if (d.equals(each.full) || d.equals(each.nat))
				return each;
		return null;
	}

	/** Country code + national number: "+"/"00" numbers carry their code, others take cc. */
	private static String canon(String number, String cc) {
		User u = find(cc, number);
		if (u != null)
			return u.full;
		String t = number.trim();
		return t.startsWith("+") || t.startsWith("00") ? digits(t) : digits(cc) + digits(t);
	}

	private static int size(String value, int fallback) {
		try {
			return Math.max(1, Math.min(2000, Integer.parseInt(value.trim())));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static Reply json(Object value) {
		return json(200, value);
	}

	/** One line of JSON: the app's readers stop at the first empty line. */
	private static Reply json(int status, Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return new Reply(status, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void write(StringBuilder out, Object value) {
		if (value instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(out, e.getKey());
				out.append(':');
				write(out, e.getValue());
				sep = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String sep = "";
			for (Object item : (List<?>) value) {
				out.append(sep);
				write(out, item);
				sep = ",";
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20 || c > 0x7E)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		}
	}

	private static Reply image(byte[] png) {
		return new Reply(200, "image/png", png);
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
	}

	/** A plain w x h PNG in one colour with a lighter frame. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			int frame = Math.max(1, Math.min(w, h) / 20), light = (rgb >> 1 & 0x7F7F7F) + 0x808080;
			for (int y = 0; y < h; y++) {
				rows.write(0);
				for (int x = 0; x < w; x++) {
					int c = x < frame || y < frame || x >= w - frame || y >= h - frame ? light : rgb;
					rows.write(c >> 16 & 0xFF);
					rows.write(c >> 8 & 0xFF);
					rows.write(c & 0xFF);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
				rows.writeTo(z);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
