// Replacement server (test code): one in-process HTTP server on a free loopback port that stands in for the servers the
// app talks to: the SOAP locator (/locator.asmx) and member service (/service.asmx), the member JSON REST API (/json) and
// the app's own backend (/backend, incl. the games' server). State lives in memory, seeded from seed.json beside this file.
package com.tortalin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every request, whatever its path, goes through handle, which holds the instance lock while it
 * dispatches. So the maps, JSON arrays and counter below are read and changed by one request at a
 * time, and the two public hooks take the same lock. Nothing is written back to the seed file, so
 * each started server begins from the same seed, with its relative dates worked out again at
 * start.
 */
public class ReplacementServer {
	/** The seed, relative to the project directory (the working directory of `mvn test`). */
	public static final String SEED = "stubs/server/com/tortalin/server/seed.json";

	/**
	 * Element order of a GetProfile answer. Keys that are also in ITEM are written as lists, the
	 * rest as single text elements, and a key the member lacks as an empty tag.
	 */
	private static final String[] PROFILE = { "customer-number", "actor-id", "ic", "title", "first-name", "last-name",
			"birthdate", "member-since", "join-location", "status", "default-address", "addresses", "home-phone",
			"office-phone", "mobile-phone", "email", "interests", "contact-preferences", "properties", "family" };
	/**
	 * Maps a list field to the element name of one entry. getProfile uses it to write lists and
	 * readProfile to tell lists apart when reading; e.g. interests [A, B] is written as
	 * <interests><code>A</code><code>B</code></interests>.
	 */
	private static final Map<String, String> ITEM = Map.of("addresses", "address", "interests", "code",
			"contact-preferences", "code", "properties", "property", "family", "family-member");

	/**
	 * One finished HTTP answer: the status, the Content-Type and the raw body bytes that handle
	 * sends.
	 */
	private record Reply(int code, String type, byte[] body) {
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final ExecutorService pool;
	/**
	 * Scheme, loopback address and the port picked at start. Every URL the server hands out is
	 * built from it, including the ones placed into the seed.
	 */
	private final String base;
	/**
	 * The whole data set, parsed once from the expanded seed and then changed in place by the
	 * handlers.
	 */
	private final JsonObject db;
	/**
	 * Tokens issued by /json/user/authenticate. They never expire, and every other JSON call's
	 * Token header is checked against them.
	 */
	private final Set<String> tokens = new java.util.HashSet<>();
	/**
	 * Open receipt upload requests by request id, each holding the member's token number and the
	 * station. Only a successful upload removes an entry.
	 */
	private final Map<String, JsonObject> uploads = new HashMap<>();
	/**
	 * Uploaded profile photos, keyed by the trimmed, upper-cased nric part of the upload and
	 * served back under /profiles/profile-<key>.jpg.
	 */
	private final Map<String, byte[]> photos = new HashMap<>();
	/**
	 * Search text mapped to the number of times it found something. The map keeps insertion order
	 * and is seeded with the seed's top searches at 0, so among equal counts the seeded ones stay
	 * first in searchtop.
	 */
	private final Map<String, Integer> searches = new LinkedHashMap<>();
	/**
	 * hits holds the beacon promotions delivered to each device, pushTokens the last token form
	 * posted for each device id, and errors the posted error reports.
	 */
	private final JsonArray hits = new JsonArray(), pushTokens = new JsonArray(), errors = new JsonArray();
	/**
	 * One counter shared by new members, upload request ids, beacon hits and game receipts, so
	 * their numbers do not repeat within one server. The first use gives 1001.
	 */
	private int seq = 1000;

	public static ReplacementServer start() throws IOException {
		return start(Paths.get(SEED));
	}

	/**
	 * Binds, loads the seed and starts serving before it returns, so the URLs can be used at once.
	 */
	public static ReplacementServer start(Path seed) throws IOException {
		return new ReplacementServer(seed);
	}

	public static void main(String[] args) throws IOException {
		// Starts the server by hand, with an optional seed path as the first argument. The printed
		// port differs on each start.
		ReplacementServer s = start(args.length > 0 ? Paths.get(args[0]) : Paths.get(SEED));
		System.out.println("locator " + s.getLocatorUrl() + "\nservice " + s.getServiceUrl() + "\njson    "
				+ s.getJsonUrl() + "\nbackend " + s.getBackendUrl());
	}

	private ReplacementServer(Path seed) throws IOException {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server to
		// this host. Backlog 0 takes the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Must be set before expand runs on the next line, because {backend} is replaced with a
		// URL built from it.
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		db = JsonParser.parseString(expand(Files.readString(seed))).getAsJsonObject();
		// Every seeded top search starts at count 0, so searchtop lists it before anyone has
		// searched.
		for (JsonElement s : db.getAsJsonArray("top_search"))
			searches.put(s.getAsString(), 0);
		// Daemon threads do not keep the JVM alive when the caller ends without calling stop.
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		// A single root context sends every path to handle, which does its own routing.
		http.createContext("/", this::handle);
		http.start();
	}

	public String getBaseUrl() { return base; }
	public String getLocatorUrl() { return base + "/locator.asmx"; }
	public String getServiceUrl() { return base + "/service.asmx"; }
	public String getJsonUrl() { return base + "/json"; }
	public String getBackendUrl() { return base + "/backend"; }

	/** The push token last posted for a device id (buuukid), or null. */
	public synchronized String getPushToken(String buuukid) {
		// Linear scan. The token case keeps at most one entry per device id, so the first match is
		// also the latest post.
		for (JsonElement t : pushTokens)
			if (s(t.getAsJsonObject(), "buuukid").equals(buuukid))
				return s(t.getAsJsonObject(), "token");
		return null;
	}

	/** Switches a member benefit (ebid, ecat, mwallet, ibeacon) on (1) or off (0), as the mall's staff would. */
	public synchronized void setBenefitStatus(String benefit, int status) {
		// Changes the benefit_status entry that ebidstatus reads, so the next ebidstatus answer
		// shows the new status. An unknown benefit name has no entry and throws a
		// NullPointerException.
		db.getAsJsonObject("benefit_status").getAsJsonObject(benefit).addProperty("status", status);
	}

	/**
	 * Stops at once, without waiting for open exchanges, then interrupts the worker threads.
	 */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Fills the seed's placeholders: {backend}, {days:N}, {dmy:N}, {ymd:N} (yyyyMMdd'T'HH:mm:ss), {utime:N} and {usec:N} (N days or seconds from now). */
	private String expand(String seed) {
		// Each match is replaced in order. For example, with the clock at 1,000,000 s, {utime:2}
		// gives 1000000 + 2 × 86400 = 1172800, while {usec:2} gives 1000002. {days:N} takes the
		// default yyyy-MM-dd'T'HH:mm:ss form in the chain below.
		Matcher m = Pattern.compile("\"?\\{(days|dmy|ymd|utime|usec):(-?\\d+)\\}\"?").matcher(seed.replace("{backend}", getBackendUrl()));
		StringBuilder b = new StringBuilder();
		long now = System.currentTimeMillis();
		while (m.find()) {
			long n = Long.parseLong(m.group(2));
			// unix times become JSON numbers (quotes dropped), dates stay strings
			String v = m.group(1).equals("usec") ? String.valueOf(now / 1000 + n)
					: m.group(1).equals("utime") ? String.valueOf(now / 1000 + n * 86400)
					: "\"" + new SimpleDateFormat(m.group(1).equals("dmy") ? "dd/MM/yyyy" : m.group(1).equals("ymd") ? "yyyyMMdd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US)
							.format(new Date(now + n * 86400000L)) + "\"";
			// appendReplacement copies the text between matches. The replacements hold only
			// digits, date characters and quotes, so no $ or backslash needs quoting.
			m.appendReplacement(b, v);
		}
		return m.appendTail(b).toString();
	}

	private void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			String path = x.getRequestURI().getPath();
			// The body is read before the lock is taken, so a slow upload does not hold up other
			// requests.
			byte[] body = x.getRequestBody().readAllBytes();
			// One lock for all handlers. The seed tree, the maps and seq are plain collections
			// shared by the pool's threads.
			synchronized (this) {
				// Any path ending in .asmx is SOAP, so the locator and the member service share
				// one dispatcher. /json/ drops five characters and keeps the leading slash
				// (/json/user/authenticate becomes /user/authenticate); /backend/ drops eight.
				if (path.endsWith(".asmx"))
					r = soap(body);
				else if (path.startsWith("/json/"))
					r = json(x, path.substring(5), body);
				else
					r = backend(x, path.startsWith("/backend/") ? path.substring(8) : path, body);
			}
		} catch (Exception e) {
			// A handler's exception becomes a 500 whose body is the exception's text, and its
			// trace goes to standard error.
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		x.getResponseHeaders().set("Content-Type", r.type);
		// HttpServer takes -1 as "no body"; 0 would mean a chunked body of unknown length.
		x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(r.body);
		}
	}

	// ---- SOAP: dispatch on the first element in the body; always 200 and one <MResponse><MResult>.

	private Reply soap(byte[] body) throws Exception {
		// Namespace awareness is needed for getLocalName, which gives the method name without its
		// prefix.
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		// The first element child of the first Body element, in any namespace, names the method. A
		// missing Body or an empty one throws here, and handle turns that into a 500.
		Element m = kids(el(env, "Body")).get(0);
		String name = m.getLocalName(), res;
		switch (name) {
		case "Locate": res = locate(m); break;
		case "SearchProfile": res = searchProfile(m); break;
		case "Login": res = login(m); break;
		case "ValidateIC": res = validateIC(m); break;
		case "GetProfile": res = getProfile(m); break;
		case "UpdateProfile": res = updateProfile(m); break;
		case "SendForgotPasswordEmail": res = forgotPassword(m); break;
		case "ChangePassword": res = changePassword(m); break;
		case "CreatePassword": res = createPassword(m); break;
		case "GetProfileSummary": res = profileSummary(m); break;
		case "LookupPostalCode": res = lookupPostal(m); break;
		case "GetList": res = getList(m); break;
		case "CreateProfile": res = createProfile(m); break;
		case "ReceiptUploadRequest": res = receiptRequest(m); break;
		case "UploadReceipt": res = uploadReceipt(m); break;
		case "GetAlerts": res = getAlerts(m); break;
		// An unknown method still gets HTTP 200, with response code 1 inside the result.
		default: res = err(1, "Unknown method " + name);
		}
		// res goes in as markup, not as escaped text, so the Result element holds the XML the
		// handler built. The wrapper elements are named after the method.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + res + "</" + name + "Result></"
				+ name + "Response></soap:Body></soap:Envelope>";
		return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private String locate(Element m) {
		String key = t(m, "key");
		// Only the keys iphoneapp and restapi are known. They point the app at this server's own
		// member service and JSON API, so every later call stays here.
		String url = "iphoneapp".equals(key) ? getServiceUrl() : "restapi".equals(key) ? getJsonUrl() : null;
		return url == null ? err(3, "Unknown key " + key) : "<response>" + x("response-code", "0") + x("value", url) + "</response>";
	}

	private String searchProfile(Element m) {
		String id = t(m, "ic");
		JsonObject mem = null;
		for (JsonElement e : db.getAsJsonArray("members")) {
			JsonObject o = e.getAsJsonObject();
			// Every member is compared and the last match wins. The trimmed argument matches a
			// member's ic without regard to case, or its mobile-phone exactly.
			if (id != null && (s(o, "ic").equalsIgnoreCase(id.trim()) || s(o, "mobile-phone").equals(id.trim())))
				mem = o;
		}
		// Code 0 without a profile is the app's "member does not exist".
		if (mem == null)
			return "<search-results>" + x("response-code", "0") + "</search-results>";
		// Postal code of the member's last HOME address. It stays empty when there is none, which
		// gives an empty postal-code tag.
		String postal = "";
		for (JsonElement a : mem.has("addresses") ? mem.getAsJsonArray("addresses") : new JsonArray())
			if (a.isJsonObject() && s(a.getAsJsonObject(), "address-type").equals("HOME"))
				postal = s(a.getAsJsonObject(), "postal-code");
		return "<search-results>" + x("response-code", "0") + "<profile>" + x("customer-number", s(mem, "customer-number"))
				+ x("token-number", s(mem, "token-number")) + x("ic", s(mem, "ic")) + x("name", name(mem))
				+ x("email", s(mem, "email")) + x("mobile-phone", s(mem, "mobile-phone")) + x("home-phone", s(mem, "home-phone"))
				+ x("office-phone", s(mem, "office-phone")) + x("status", s(mem, "status")) + x("dob", s(mem, "birthdate"))
				+ x("postal-code", postal) + "</profile></search-results>";
	}

	private String login(Element m) {
		// member finds a member by token number, customer number or ic, so any of the three works
		// as memberToken.
		JsonObject mem = member(t(m, "memberToken"));
		if (mem == null)
			return err(3, "Member does not exist");
		// Checks run in this order: unknown member (3), no password yet (7), wrong password (6).
		if (!mem.has("password"))
			return err(7, "No password has been created for this member");
		if (!s(mem, "password").equals(t(m, "memberPassword")))
			return err(6, "Wrong password");
		// The device id of the last successful login is kept on the member record.
		mem.addProperty("udid", t(m, "udid"));
		return "<profile-summary>" + x("response-code", "0") + x("customer-number", s(mem, "customer-number"))
				+ x("name", name(mem)) + x("IC", s(mem, "ic").toUpperCase(Locale.US)) + x("email", s(mem, "email"))
				+ x("member-since", s(mem, "member-since")) + "<memberships>" + membership(mem) + "</memberships></profile-summary>";
	}

	private String membership(JsonObject mem) {
		JsonObject ms = mem.getAsJsonObject("membership"), acc = account(mem);
		// The balance from account is written as a double's text, e.g. 120.0, and used three
		// times. The history's expiry is the nearest expiring lot's date, or an empty tag when
		// nothing is left to expire.
		String bal = String.valueOf(acc.get("Balance").getAsDouble());
		return "<membership>" + x("membership-number", s(mem, "token-number")) + x("type", s(ms, "type"))
				+ x("tier", s(ms, "Tier")) + x("point-balance", bal) + x("expiry-date", s(ms, "ExpiryDate"))
				+ "<accounts><points>" + x("name", "STAR$") + x("point-balance", bal) + "</points></accounts>"
				+ "<account-details><point-history>" + x("name", "STAR$") + x("point-balance", bal)
				+ x("expiry-date", s(acc, "NearestExpiringDate")) + "</point-history></account-details></membership>";
	}

	private String validateIC(Element m) {
		// String.valueOf turns a missing nric into the text null, which upper-cases to NULL and
		// then fails the pattern.
		String ic = String.valueOf(t(m, "nric")).trim().toUpperCase(Locale.US);
		// Only validationType SGNRIC is checked; any other type, or none, is answered as valid.
		boolean ok = !"SGNRIC".equals(t(m, "validationType")) || nric(ic);
		return "<membership-list>" + x("response-code", "0") + x("result", String.valueOf(ok)) + "</membership-list>";
	}

	/** Singapore NRIC/FIN check letter (weights 2765432, S/T and F/G tables). */
	private static boolean nric(String ic) {
		// Shape first: S, T, F or G, then seven digits and one capital letter. Anything else is
		// invalid without further computation.
		if (!ic.matches("[STFG]\\d{7}[A-Z]"))
			return false;
		int[] w = { 2, 7, 6, 5, 4, 3, 2 };
		// T and G numbers start the sum at 4. For example, digits 1234567 weigh
		// 2+14+18+20+20+18+14 = 106; with S, 106 % 11 = 7 picks D from JZIHGFEDCBA, and with T,
		// 110 % 11 = 0 picks J.
		int sum = ic.charAt(0) == 'T' || ic.charAt(0) == 'G' ? 4 : 0;
		for (int i = 0; i < 7; i++)
			sum += (ic.charAt(i + 1) - '0') * w[i];
		String letters = ic.charAt(0) == 'S' || ic.charAt(0) == 'T' ? "JZIHGFEDCBA" : "XWUTRQPNMLK";
		return letters.charAt(sum % 11) == ic.charAt(8);
	}

	private String getProfile(Element m) {
		JsonObject mem = member(t(m, "memberToken"));
		if (mem == null)
			return err(3, "Member does not exist");
		StringBuilder b = new StringBuilder("<profile>").append(x("response-code", "0"));
		// Walks PROFILE, so elements always come in that order whatever order the record holds its
		// keys in. A key missing from the record still gives an empty tag.
		for (String k : PROFILE) {
			if (!ITEM.containsKey(k)) {
				b.append(x(k, s(mem, k)));
				continue;
			}
			b.append('<').append(k).append('>');
			if (mem.has(k))
				for (JsonElement e : mem.getAsJsonArray(k)) {
					// List entries that are plain strings, such as interest codes, become one
					// element each. Object entries get one child element per field, in the
					// record's field order.
					if (!e.isJsonObject()) {
						b.append(x(ITEM.get(k), e.getAsString()));
						continue;
					}
					b.append('<').append(ITEM.get(k)).append('>');
					for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
						b.append(x(f.getKey(), f.getValue().getAsString()));
					b.append("</").append(ITEM.get(k)).append('>');
				}
			b.append("</").append(k).append('>');
		}
		return b.append("</profile>").toString();
	}

	/** Copies a profile element (as UpdateProfile and CreateProfile send it) into a member, lists included. */
	private static void readProfile(Element p, JsonObject mem, Set<String> skip) {
		// Reads direct children only. A list's entries without element children are stored as
		// strings and the others as objects of their children's texts, so a profile written by
		// getProfile reads back into the same shape.
		for (Element c : kids(p)) {
			String k = c.getLocalName();
			if (skip.contains(k))
				continue;
			if (!ITEM.containsKey(k)) {
				// Scalar fields take the text as sent, so an empty element empties the field.
				mem.addProperty(k, c.getTextContent());
				continue;
			}
			JsonArray a = new JsonArray();
			for (Element i : kids(c)) {
				if (kids(i).isEmpty()) {
					a.add(i.getTextContent());
					continue;
				}
				JsonObject o = new JsonObject();
				for (Element f : kids(i))
					o.addProperty(f.getLocalName(), f.getTextContent());
				a.add(o);
			}
			// A list that is sent replaces the stored one whole; lists not sent stay as they are.
			mem.add(k, a);
		}
	}

	private String updateProfile(Element m) {
		Element p = null;
		// all searches every depth, and the loop keeps the last profile element that contains a
		// customer-number. Without one, the member counts as unknown.
		for (Element e : all(m, "profile"))
			if (el(e, "customer-number") != null)
				p = e;
		JsonObject mem = p == null ? null : member(t(p, "customer-number"));
		if (mem == null)
			return err(3, "Member does not exist");
		// The identity fields and member-since are never overwritten from the request.
		readProfile(p, mem, Set.of("customer-number", "actor-id", "ic", "member-since"));
		return "<profile>" + x("response-code", "0") + "</profile>";
	}

	private String forgotPassword(Element m) {
		// The member is looked up by the nric element, though member also accepts a token or
		// customer number there.
		JsonObject mem = member(t(m, "nric"));
		if (mem == null)
			return err(3, "Member does not exist");
		if (!mem.has("password"))
			return err(7, "No password has been created for this member");
		// The e-mail is compared trimmed and without regard to case. A missing email element
		// becomes the text null.
		if (!s(mem, "email").equalsIgnoreCase(String.valueOf(t(m, "email")).trim()))
			return err(3, "The e-mail address does not match our records");
		// No mail is sent; only the time is recorded on the member, as reset-mail-sent.
		mem.addProperty("reset-mail-sent", now());
		return "<response>" + x("response-code", "0") + "</response>";
	}

	private String changePassword(Element m) {
		JsonObject mem = member(t(m, "memberToken"));
		if (mem == null)
			return err(3, "Member does not exist");
		if (!s(mem, "password").equals(t(m, "oldPassword")))
			return err(6, "Wrong password");
		// The new password is stored exactly as sent, with no rules on its length or content.
		mem.addProperty("password", t(m, "newPassword"));
		return "<profile-summary>" + x("response-code", "0") + "</profile-summary>";
	}

	private String createPassword(Element m) {
		JsonObject mem = member(t(m, "memberToken"));
		if (mem == null)
			return err(3, "Member does not exist");
		// Refuses when a password already exists; changing it goes through ChangePassword.
		if (mem.has("password"))
			return err(7, "A password already exists");
		mem.addProperty("password", t(m, "memberPassword"));
		return "<profile-summary>" + x("response-code", "0") + "</profile-summary>";
	}

	private String profileSummary(Element m) {
		JsonObject mem = member(t(m, "memberToken"));
		if (mem == null)
			return err(3, "Member does not exist");
		// The same summary as login gives, without the IC, e-mail and member-since fields, and
		// with no password check.
		return "<profile-summary>" + x("response-code", "0") + x("customer-number", s(mem, "customer-number"))
				+ x("name", name(mem)) + "<memberships>" + membership(mem) + "</memberships></profile-summary>";
	}

	private String lookupPostal(Element m) {
		// The postal code is trimmed and looked up as a key of the seed's postal_codes object. A
		// missing code becomes the key null.
		JsonObject pc = db.getAsJsonObject("postal_codes"), a = pc.getAsJsonObject(String.valueOf(t(m, "postalCode")).trim());
		if (a == null)
			return err(3, "Invalid postal code");
		return "<address-info>" + x("response-code", "0") + x("street-no", s(a, "street-no")) + x("street", s(a, "street"))
				+ x("building", s(a, "building")) + "</address-info>";
	}

	private String getList(Element m) {
		String name = t(m, "listName");
		JsonArray l = db.getAsJsonObject("lists").getAsJsonArray(String.valueOf(name));
		if (l == null)
			return err(3, "Unknown list " + name);
		// The list's own name becomes the element name of the answer, with one item per code/value
		// pair.
		StringBuilder b = new StringBuilder("<" + name + ">").append(x("response-code", "0"));
		for (JsonElement e : l)
			b.append("<item>").append(x("code", s(e.getAsJsonObject(), "code"))).append(x("value", s(e.getAsJsonObject(), "value"))).append("</item>");
		return b.append("</").append(name).append('>').toString();
	}

	private String createProfile(Element m) {
		Element p = el(m, "profile");
		// el finds the first profile element at any depth. Without one, readProfile below throws,
		// and handle answers 500.
		String ic = String.valueOf(t(p, "ic")).trim();
		// An ic already held by any member, compared without regard to case, is refused before
		// anything is stored.
		for (JsonElement e : db.getAsJsonArray("members"))
			if (s(e.getAsJsonObject(), "ic").equalsIgnoreCase(ic))
				return err(3, "This IC/passport number is already registered.");
		JsonObject mem = new JsonObject(), d = db.getAsJsonObject("defaults");
		// Numbers come from the shared counter. If nothing has used it yet, the first sign-up gets
		// C0001001, token 8000001001 and actor A0001001.
		int n = ++seq;
		// The request's fields go in first, so the fixed fields written after them (ic, numbers,
		// status, udid) override anything sent under those names.
		readProfile(p, mem, Set.of("version", "membership-type", "tier"));
		mem.addProperty("ic", ic);
		mem.addProperty("customer-number", "C000" + n);
		mem.addProperty("token-number", "800000" + n);
		mem.addProperty("actor-id", "A000" + n);
		mem.addProperty("status", "ACTIVE");
		mem.addProperty("udid", t(m, "udid"));
		// Deep copy, so members never share one membership object with the defaults or with each
		// other.
		JsonObject ms = d.getAsJsonObject("membership").deepCopy();
		if (t(p, "tier") != null && !t(p, "tier").isEmpty())
			ms.addProperty("Tier", t(p, "tier"));
		// Valid from now, expiring 365 days later.
		ms.addProperty("ValidFrom", now());
		ms.addProperty("ExpiryDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000L)));
		mem.add("membership", ms);
		mem.add("chances", d.getAsJsonArray("chances").deepCopy());
		// a new member also holds the properties every member record has (an empty IU Number) that it was not sent
		if (!mem.has("properties"))
			mem.add("properties", new JsonArray());
		// Each default property is added unless a sent property has the same name, compared
		// without regard to case. In that case the sent value is kept and not the default.
		for (JsonElement dp : d.getAsJsonArray("properties")) {
			boolean sent = false;
			for (JsonElement sp : mem.getAsJsonArray("properties"))
				sent |= sp.isJsonObject() && s(sp.getAsJsonObject(), "name").equalsIgnoreCase(s(dp.getAsJsonObject(), "name"));
			if (!sent)
				mem.getAsJsonArray("properties").add(dp.deepCopy());
		}
		// Empty lists, so account, getAlerts, utilize and the JSON calls can read them without
		// null checks. Any lists sent under these names are replaced.
		for (String k : new String[] { "transactions", "alerts", "vouchers", "products", "benefits", "spark-relations" })
			mem.add(k, new JsonArray());
		db.getAsJsonArray("members").add(mem);
		return "<profile>" + x("response-code", "0") + x("customer-number", s(mem, "customer-number"))
				+ x("token-number", s(mem, "token-number")) + "</profile>";
	}

	private String receiptRequest(Element m) {
		JsonObject mem = member(t(m, "member-number"));
		if (mem == null)
			return err(3, "Member does not exist");
		// The request id ties a later UploadReceipt to this member and station. It stays open
		// until an upload succeeds.
		String id = "REQ" + (++seq);
		JsonObject u = new JsonObject();
		u.addProperty("member", s(mem, "token-number"));
		u.addProperty("station", t(m, "station"));
		uploads.put(id, u);
		return "<response>" + x("response-code", "0") + x("request-id", id) + "</response>";
	}

	private String uploadReceipt(Element m) throws IOException {
		JsonObject mem = member(t(m, "member-number"));
		JsonObject u = uploads.get(String.valueOf(t(m, "requestId")));
		if (mem == null)
			return err(3, "Member does not exist");
		if (u == null || !s(u, "member").equals(s(mem, "token-number")))
			return err(3, "Unknown upload request");
		byte[] img;
		try {
			// The MIME decoder accepts line breaks in the Base64 text. Text that cannot be decoded
			// is treated as an empty image and refused below.
			img = Base64.getMimeDecoder().decode(String.valueOf(t(m, "receipt-image")));
		} catch (IllegalArgumentException e) {
			img = new byte[0];
		}
		// The bytes must start with FF D8, the JPEG start-of-image marker, and decode to at least
		// 100 × 100 pixels. A failed check leaves the request open for another upload.
		if (img.length < 2 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8)
			return err(3, "The receipt image is not a JPEG picture");
		BufferedImage pic = ImageIO.read(new ByteArrayInputStream(img));
		if (pic == null || pic.getWidth() < 100 || pic.getHeight() < 100)
			return err(3, "The receipt picture is too small to read");
		// Removed only now, so each request id yields at most one accepted receipt.
		uploads.remove(t(m, "requestId"));
		JsonObject a = new JsonObject();
		a.addProperty("request-id", t(m, "requestId"));
		a.addProperty("upload-date", now());
		a.addProperty("station", t(m, "station"));
		// station is the one sent with the upload, upload-station the one given when the request
		// was made.
		a.addProperty("upload-station", s(u, "station"));
		a.addProperty("status", "PENDING");
		a.addProperty("image-bytes", img.length);
		// Stored as an alert, which GetAlerts lists newest first.
		mem.getAsJsonArray("alerts").add(a);
		return "<response>" + x("response-code", "0") + "</response>";
	}

	private String getAlerts(Element m) {
		JsonObject mem = member(t(m, "memberNo"));
		if (mem == null)
			return err(3, "Member does not exist");
		// Newest first by comparing the upload-date texts, which sort as times because now()
		// writes fixed-width fields.
		List<JsonObject> l = sorted(mem.getAsJsonArray("alerts"), "upload-date");
		StringBuilder b = new StringBuilder("<response>").append(x("response-code", "0")).append("<receipts>");
		// maxCount defaults to 100 when it is missing or not a number.
		for (JsonObject a : l.subList(0, Math.min(l.size(), num(t(m, "maxCount"), 100)))) {
			b.append("<receipt>");
			// Empty or missing fields are left out instead of being sent as empty tags.
			for (String k : new String[] { "request-id", "upload-date", "status", "qualified-status", "mall", "merchant", "upload-station", "upload-mall" })
				if (!s(a, k).isEmpty())
					b.append(x(k, s(a, k)));
			b.append("</receipt>");
		}
		return b.append("</receipts></response>").toString();
	}

	// ---- JSON REST: /user/authenticate gives a token that every other call carries in the Token header.

	private Reply json(HttpExchange x, String p, byte[] body) {
		// Parameters come from both the query and the body, so each call may send them either way.
		Map<String, String> q = params(x, body);
		if (p.equals("/user/authenticate")) {
			// A fresh random token of 32 hex digits per call, answered as a bare JSON string; the
			// request's parameters are not read here.
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.add(t);
			return js(200, new JsonPrimitive(t));
		}
		// A missing header becomes the text null, which is never issued, so the call gets the 401.
		if (!tokens.contains(String.valueOf(x.getRequestHeaders().getFirst("Token"))))
			return js(401, error("E401", "Missing or invalid token"));
		// Path segments without the leading slash: /member/C1/vouchers splits into member, C1,
		// vouchers. A third segment not handled below falls through to the later checks and ends
		// as 404.
		String[] s = p.substring(1).split("/");
		if (s.length == 3 && (s[0].equals("profile") || s[0].equals("member"))) {
			JsonObject mem = member(s[1]);
			if (mem == null)
				return js(404, error("E02", "Member does not exist"));
			switch (s[2]) {
			case "account-balance": return js(200, summary(mem, true));
			// Newest first by Date text, at most maxNo entries (100 when maxNo is missing or
			// unreadable).
			case "transactions": return js(200, limit(sorted(mem.getAsJsonArray("transactions"), "Date"), num(q.get("maxNo"), 100)));
			// A status of all, or no status, lists every voucher; any other value filters on
			// Status without regard to case.
			case "vouchers": return js(200, filter(mem.getAsJsonArray("vouchers"), "Status", "all".equalsIgnoreCase(q.get("status")) ? null : q.get("status")));
			case "products": return js(200, filter(mem.getAsJsonArray("products"), "ProductCategory", q.get("ProductCategory")));
			case "benefits": return js(200, mem.getAsJsonArray("benefits"));
			}
		}
		if (p.equals("/customize/spark-relations-summary")) {
			JsonObject mem = member(q.get("memberNumber"));
			if (mem == null)
				return js(404, error("E02", "Member does not exist"));
			JsonArray a = new JsonArray();
			// Relations are member ids. Ids that match no member are skipped, and each member
			// found is summarised with its products included (own is false).
			for (JsonElement r : mem.getAsJsonArray("spark-relations"))
				if (member(r.getAsString()) != null)
					a.add(summary(member(r.getAsString()), false));
			return js(200, a);
		}
		if (p.equals("/location/list")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("malls"))
				if (q.get("locationCode") == null || s(e.getAsJsonObject(), "mall_code").equalsIgnoreCase(q.get("locationCode")))
					a.add(obj("LocationCode", s(e.getAsJsonObject(), "mall_code"), "Mall", s(e.getAsJsonObject(), "mall_name")));
			return js(200, a);
		}
		if (p.equals("/lookup/sub-list")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("china_address"))
				if (s(e.getAsJsonObject(), "ParentCodeSystem").equalsIgnoreCase(String.valueOf(q.get("parentlistName")))
						&& s(e.getAsJsonObject(), "ParentTypeCode").equals(q.get("parentCode")))
					a.add(e);
			return js(200, a);
		}
		// Both /voucher/<number>/utilize and /voucher/utilize with a VoucherNumber parameter reach
		// utilize.
		if (s[0].equals("voucher") && s[s.length - 1].equals("utilize"))
			return utilize(s.length == 3 ? s[1] : q.get("VoucherNumber"), q);
		if (p.startsWith("/transaction/update-rating")) {
			// With more than two segments the last one is the receipt, e.g.
			// /transaction/update-rating/R7 gives R7; otherwise the first non-empty named
			// parameter is used.
			String receipt = s.length > 2 ? s[s.length - 1] : first(q, "ReceiptNo", "receiptNo", "receipt");
			// The key "" holds a value sent without a name, as in a body of =4. If no key has a
			// value, the raw body text is the rating.
			String rating = first(q, "", "rating", "Rating");
			if (rating == null)
				rating = new String(body, StandardCharsets.UTF_8).trim();
			// The first transaction of any member with that receipt number takes the rating, which
			// must be one digit from 1 to 5. No match or a bad rating answers the text false.
			for (JsonElement me : db.getAsJsonArray("members"))
				for (JsonElement t : me.getAsJsonObject().getAsJsonArray("transactions"))
					if (s(t.getAsJsonObject(), "ReceiptNo").equals(receipt) && rating.matches("[1-5]")) {
						t.getAsJsonObject().addProperty("Rating", Integer.parseInt(rating));
						return new Reply(200, "text/plain", "true".getBytes(StandardCharsets.UTF_8));
					}
			return new Reply(200, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
		}
		return js(404, error("E404", "Not found: " + p));
	}

	/** Marks a voucher or e-catalogue product used; success answers the updated voucher (no ErrorCode). */
	private Reply utilize(String no, Map<String, String> q) {
		// All members are searched, vouchers before products, and a number matches either
		// VoucherNumber or ProductNumber. Every outcome is HTTP 200; failures carry ErrorCode E01,
		// E02 or E03 in the body.
		for (JsonElement me : db.getAsJsonArray("members"))
			for (String list : new String[] { "vouchers", "products" })
				for (JsonElement e : me.getAsJsonObject().getAsJsonArray(list)) {
					JsonObject v = e.getAsJsonObject();
					if (!s(v, "VoucherNumber").equals(no) && !s(v, "ProductNumber").equals(no))
						continue;
					String st = s(v, "Status").toUpperCase(Locale.US);
					// Status is compared upper-cased, so Used and used both block a second use.
					if (st.equals("USED") || st.equals("COLLECTED"))
						return js(200, error("E01", "Voucher already used"));
					if (st.equals("EXPIRED") || st.equals("CANCELLED"))
						return js(200, error("E03", "Voucher is no longer valid"));
					v.addProperty("Status", "USED");
					v.addProperty("UtilizeDate", now());
					// locationCode defaults to the empty text.
					v.addProperty("UtilizeLocationCode", q.getOrDefault("locationCode", ""));
					return js(200, v);
				}
		return js(200, error("E02", "Voucher not found"));
	}

	/** STAR$ account of a member, computed from its transactions: earned lots expire first-in first-out. */
	private JsonObject account(JsonObject mem) {
		// Only points in the currency tested below count. Earned entries add to earned and to the
		// lot of their expiry date; every other type adds to used.
		double earned = 0, used = 0;
		// Lots are keyed by expiry text, and equal dates merge into one lot. For the fixed-width
		// timestamp form the TreeMap's string order is date order, so the earliest lot comes
		// first.
		TreeMap<String, Double> lots = new TreeMap<>();
		for (JsonElement t : mem.getAsJsonArray("transactions"))
			for (JsonElement pe : t.getAsJsonObject().getAsJsonArray("Points")) {
				JsonObject pt = pe.getAsJsonObject();
				if (!s(pt, "Currency").equals("STAR$"))
					continue;
				double a = pt.get("Amount").getAsDouble();
				if (s(pt, "Type").equals("Earned")) {
					earned += a;
					lots.merge(s(pt, "ExpiryDate"), a, Double::sum);
				} else
					used += a;
			}
		JsonArray exp = new JsonArray();
		double left = used;
		// Used points come out of the earliest lots first. With lots of 100 (earlier) and 50
		// (later) and 120 used, the first lot ends at 0 and carries 20 on, and the second ends at
		// 30. ExpirySummaries then holds one entry of 30, and Balance is 150 − 120 = 30.
		for (Map.Entry<String, Double> l : lots.entrySet()) {
			double rest = l.getValue() - Math.min(l.getValue(), left);
			left -= l.getValue() - rest;
			if (rest > 0)
				exp.add(obj("Amount", rest, "ExpiryDate", l.getKey()));
		}
		// With nothing left to expire, the nearest expiry is empty with amount 0. Refund, the
		// transfers and Expired are fixed at 0, and Balance is earned minus used whatever the
		// dates.
		JsonObject first = exp.size() > 0 ? exp.get(0).getAsJsonObject() : obj("Amount", 0, "ExpiryDate", "");
		return obj("PointType", "STAR$", "Earned", earned, "Refund", 0, "TransferIn", 0, "TransferOut", 0, "Used", used,
				"Expired", 0, "NearestExpiringDate", s(first, "ExpiryDate"), "NearestExpiringAmount", first.get("Amount"),
				"Balance", earned - used, "ExpirySummaries", exp);
	}

	/**
	 * Works on a deep copy of the membership, so renaming type to Type below leaves the stored
	 * record alone. Own answers (account-balance) carry an empty product list; relation summaries
	 * carry the member's products.
	 */
	private JsonObject summary(JsonObject mem, boolean own) {
		JsonObject ms = mem.getAsJsonObject("membership").deepCopy();
		ms.addProperty("MemberNo", s(mem, "token-number"));
		JsonArray acc = new JsonArray();
		acc.add(account(mem));
		ms.add("AccountSummaries", acc);
		ms.add("ChanceSummaries", mem.getAsJsonArray("chances"));
		ms.add("MemberProducts", own ? new JsonArray() : mem.getAsJsonArray("products"));
		ms.remove("type");
		ms.addProperty("Type", s(mem.getAsJsonObject("membership"), "type"));
		JsonArray a = new JsonArray();
		a.add(ms);
		JsonObject o = new JsonObject();
		o.add("MembershipSummaries", a);
		return o;
	}

	// ---- App backend: path = the CapitastarConst constant's name after URL_, in any case, with or without _ and -.

	private Reply backend(HttpExchange x, String path, byte[] body) throws Exception {
		// Photo URLs are matched first, before the key is normalised. Their id part is trimmed and
		// upper-cased to find the upload.
		Matcher ph = Pattern.compile(".*/profiles/profile-(.+)\\.jpg").matcher(path);
		if (ph.matches()) {
			byte[] img = photos.get(ph.group(1).trim().toUpperCase(Locale.US));
			return img == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", img);
		}
		// Every /img/ path answers with a generated picture.
		if (path.startsWith("/img/"))
			return new Reply(200, "image/png", png(path));
		Map<String, String> q = params(x, body);
		// Key normalisation: lower case, one known extension cut, every _ and - dropped, slashes
		// trimmed at both ends. For example, /Share_Link.json becomes sharelink and
		// /cny/12/register becomes cny/12/register.
		String k = path.toLowerCase(Locale.US).replaceAll("\\.(json|php|html|aspx)$", "").replaceAll("[_-]", "").replaceAll("^/+|/+$", "");
		// Matched by suffix, so any prefix before errorstats/exception is accepted. The report's
		// parameters are kept in errors.
		if (k.endsWith("errorstats/exception")) {
			errors.add(gson.toJsonTree(q));
			return js(200, obj("status", "OK"));
		}
		// page/<name> and the six fixed names are answered as HTML pages.
		if (k.startsWith("page/") || k.matches("about|tnc|benefits|faq|ebid|ecat"))
			return page(k, q);
		Matcher cny = Pattern.compile("cny/(\\d+)/(register|result)").matcher(k);
		if (cny.matches())
			return cny.group(2).equals("register") ? cnyRegister(cny.group(1), q) : cnyResult(cny.group(1));
		switch (k) {
		case "sharelink": return js(200, obj("url", s(db, "share_link")));
		case "highlights": return js(200, valid(db.getAsJsonArray("highlights")));
		case "offers": return js(200, valid(db.getAsJsonArray("offers")));
		case "ebidstatus": {
			JsonObject o = new JsonObject();
			// start and end in the seed are days from now, so the window moves with the clock. A
			// start of -1 and an end of 30 give a day ago and thirty days ahead, as unix seconds
			// in strings.
			long now = System.currentTimeMillis() / 1000;
			for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("benefit_status").entrySet()) {
				JsonObject b = e.getValue().getAsJsonObject();
				o.addProperty(e.getKey() + "_status", s(b, "status"));
				o.addProperty(e.getKey() + "_start_utime", String.valueOf(now + b.get("start").getAsLong() * 86400));
				o.addProperty(e.getKey() + "_end_utime", String.valueOf(now + b.get("end").getAsLong() * 86400));
				o.addProperty(e.getKey() + "_text", s(b, "text"));
			}
			return js(200, o);
		}
		case "token": {
			// The whole parameter map is stored, and earlier entries for the same buuukid are
			// removed first, so each device keeps only its latest token.
			JsonObject t = gson.toJsonTree(q).getAsJsonObject();
			for (int i = pushTokens.size() - 1; i >= 0; i--)
				if (s(pushTokens.get(i).getAsJsonObject(), "buuukid").equals(String.valueOf(q.get("buuukid"))))
					pushTokens.remove(i);
			pushTokens.add(t);
			return js(200, obj("status", "OK"));
		}
		// s is the query text. A missing one gives the empty text, which search treats as matching
		// everything but does not count.
		case "search": return search(String.valueOf(q.getOrDefault("s", "")).trim());
		case "searchtop": {
			List<Map.Entry<String, Integer>> l = new ArrayList<>(searches.entrySet());
			// Highest count first. The sort is stable, so ties keep insertion order, seeded
			// searches before new ones, and at most ten are listed.
			l.sort((a, b) -> b.getValue() - a.getValue());
			JsonArray a = new JsonArray();
			for (Map.Entry<String, Integer> e : l.subList(0, Math.min(10, l.size())))
				a.add(e.getKey());
			return js(200, obj("top_search", a));
		}
		case "searchshops": {
			JsonArray a = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("shops"))
				if (s(e.getAsJsonObject(), "search_tenant_id").equals(q.get("tid")))
					a.add(e);
			return js(200, obj("shops", a));
		}
		case "nearestmall": return nearestMall(q);
		case "beaconloc": return beaconLoc(q);
		case "beaconpromo": {
			JsonArray a = new JsonArray();
			// A device's delivered beacon promotions, in delivery order. beaconpromoclear removes
			// them, which also lets beaconloc deliver the same promotions again.
			for (JsonElement h : hits)
				if (s(h.getAsJsonObject(), "buuukid").equals(q.get("buuukid")))
					a.add(h);
			return js(200, obj("promos", a));
		}
		case "beaconpromoclear": {
			int n = 0;
			for (int i = hits.size() - 1; i >= 0; i--)
				if (s(hits.get(i).getAsJsonObject(), "buuukid").equals(q.get("buuukid"))) {
					hits.remove(i);
					n++;
				}
			return js(200, obj("status", "OK", "cleared", n));
		}
		case "benefitcards": return js(200, obj("benefit_cards", db.getAsJsonArray("benefit_cards")));
		case "mvouchersettings": return js(200, db.getAsJsonObject("mvoucher_settings"));
		case "qrcodeparams": return qrcode(q);
		case "profile": return photoUpload(x, body);
		case "userranking": return js(200, obj("games", db.getAsJsonArray("games"), "game_chance_enabled", db.get("game_chance_enabled")));
		case "gameranking": {
			JsonArray ranks = new JsonArray();
			// One rank per player, best score first. Members appear by name with their profile
			// photo URL; guests appear as Player plus the last four characters of their id, with
			// the generated /img/player.png.
			for (Map.Entry<String, Integer> e : best(q.get("game_id")))
				ranks.add(obj("label", label(e.getKey()), "top_score", e.getValue(), "img_url",
						member(e.getKey()) != null ? getBackendUrl() + "/profiles/profile-" + s(member(e.getKey()), "customer-number") + ".jpg" : getBackendUrl() + "/img/player.png"));
			JsonArray g = new JsonArray();
			// game_id defaults to 2 when it is missing, the same default best uses.
			g.add(obj("game_id", num(q.get("game_id"), 2), "ranks", ranks));
			return js(200, obj("games", g));
		}
		case "startup": return js(200, db.getAsJsonObject("slot"));
		case "deposits": {
			// The deposit is stored before ranking, so the new score already counts; pts defaults
			// to 0.
			db.getAsJsonArray("deposits").add(obj("game_id", num(q.get("game_id"), 2), "uuid", q.getOrDefault("uuid", ""),
					"mid", q.getOrDefault("mid", ""), "pts", num(q.get("pts"), 0)));
			List<Map.Entry<String, Integer>> b = best(q.get("game_id"));
			String me = player(q.getOrDefault("mid", ""), q.getOrDefault("uuid", ""));
			// high is the player's best score in this game, not necessarily the one just sent.
			// rank is 1 plus the number of players with a higher best, so ties share a rank: bests
			// of 90, 70 and 70, with this player at 70, give rank 2 of 3.
			int high = 0, rank = 1;
			for (Map.Entry<String, Integer> e : b)
				if (e.getKey().equals(me))
					high = e.getValue();
			for (Map.Entry<String, Integer> e : b)
				if (e.getValue() > high)
					rank++;
			return js(200, obj("high_score", high, "rank", rank, "n_players", b.size()));
		}
		case "pa/creategame": return paGame(q);
		case "cny/currentgame": return cnyCurrent();
		}
		// Unknown keys answer 404 with the raw path, not the normalised key.
		return new Reply(404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	private Reply search(String s) {
		// Case-insensitive substring matching on the lower-cased query.
		String w = s.toLowerCase(Locale.US);
		JsonArray malls = new JsonArray(), promos = new JsonArray(), tenants = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("malls"))
			if (has(e, w, "mall_name", "short_desc", "road_name"))
				malls.add(e);
		for (JsonElement e : db.getAsJsonArray("promotions")) {
			// Each promotion is copied and given the shops its shop_ids name, so the answer
			// carries them without changing the stored promotion.
			JsonObject p = e.getAsJsonObject().deepCopy();
			JsonArray shops = new JsonArray();
			for (JsonElement sh : db.getAsJsonArray("shops"))
				for (JsonElement id : p.getAsJsonArray("shop_ids"))
					if (s(sh.getAsJsonObject(), "id").equals(id.getAsString()))
						shops.add(sh);
			p.add("shops", shops);
			// A promotion matches on its own texts or on any attached shop's store_name.
			if (has(p, w, "display_name", "mall_name", "long_desc") || has(shops, w))
				promos.add(p);
		}
		for (JsonElement e : db.getAsJsonArray("tenants"))
			if (has(e, w, "business_name"))
				tenants.add(e);
		// a query that finds something counts toward the top searches
		if (!w.isEmpty() && malls.size() + promos.size() + tenants.size() > 0)
			searches.merge(w, 1, Integer::sum);
		return js(200, obj("malls", malls, "promotions", promos, "shops", tenants));
	}

	private static boolean has(JsonElement e, String w, String... keys) {
		// For an array, the keys are ignored and each item is tested on store_name only. Missing
		// fields are the empty text, which only the empty query matches.
		if (e.isJsonArray()) {
			for (JsonElement i : e.getAsJsonArray())
				if (has(i, w, "store_name"))
					return true;
			return false;
		}
		for (String k : keys)
			if (s(e.getAsJsonObject(), k).toLowerCase(Locale.US).contains(w))
				return true;
		return false;
	}

	private Reply nearestMall(Map<String, String> q) {
		try {
			// parseDouble fails on a missing or non-numeric coordinate, and the catch below turns
			// that into near_mall 0.
			double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng")), bestD = Double.MAX_VALUE;
			JsonObject best = null;
			for (JsonElement e : db.getAsJsonArray("malls")) {
				JsonObject m = e.getAsJsonObject();
				double d = metres(lat, lng, m.get("lat").getAsDouble(), m.get("lng").getAsDouble());
				// A mall qualifies only when the point lies within its radius in metres. Of the
				// qualifying malls the closest wins, and on a tie the first in seed order.
				if (d <= m.get("radius").getAsDouble() && d < bestD) {
					bestD = d;
					best = m;
				}
			}
			if (best != null)
				return js(200, obj("near_mall", 1, "mall_code", s(best, "mall_code")));
		} catch (RuntimeException e) {
			// unreadable coordinates: no mall
		}
		return js(200, obj("near_mall", 0));
	}

	/**
	 * Haversine distance on a sphere of radius 6,371,000 m: 0.01° of latitude along one meridian
	 * gives about 1,112 m.
	 */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A detected beacon: its active promotion is delivered once per device and recorded for the promo list. */
	private Reply beaconLoc(Map<String, String> q) {
		long now = System.currentTimeMillis() / 1000;
		for (JsonElement be : db.getAsJsonArray("beacons")) {
			JsonObject b = be.getAsJsonObject();
			// A beacon matches on uuid without regard to case, and on major and minor as exact
			// texts.
			if (!s(b, "uuid").equalsIgnoreCase(String.valueOf(q.get("uuid"))) || !s(b, "major").equals(q.get("major")) || !s(b, "minor").equals(q.get("minor")))
				continue;
			for (JsonElement pe : db.getAsJsonArray("beacon_promos")) {
				JsonObject p = pe.getAsJsonObject();
				// The promotion must belong to that beacon and lie inside its valid window, both
				// ends included.
				if (!s(p, "beacon_id").equals(s(b, "beacon_id")) || p.get("valid_from_utime").getAsLong() > now || p.get("valid_to_utime").getAsLong() < now)
					continue;
				// The first promotion in seed order that passes decides the answer. If this device
				// already has it, is_valid is false even when a later promotion would be new.
				for (JsonElement h : hits)
					if (s(h.getAsJsonObject(), "buuukid").equals(q.get("buuukid")) && s(h.getAsJsonObject(), "beacon_promo_id").equals(s(p, "beacon_promo_id")))
						return js(200, obj("is_valid", false));
				JsonObject h = p.deepCopy();
				h.addProperty("id", ++seq);
				h.addProperty("buuukid", q.getOrDefault("buuukid", ""));
				h.addProperty("m_id", q.getOrDefault("mid", ""));
				h.addProperty("mode", q.getOrDefault("mode", "0"));
				h.addProperty("utime", now);
				// Coordinates default to the beacon's own when the request has none.
				h.addProperty("lat", q.getOrDefault("lat", s(b, "lat")));
				h.addProperty("lng", q.getOrDefault("lng", s(b, "lng")));
				hits.add(h);
				// The answer is a fresh copy without the hit fields, marked is_valid true.
				JsonObject r = p.deepCopy();
				r.addProperty("is_valid", true);
				return js(200, r);
			}
		}
		return js(200, obj("is_valid", false));
	}

	/** A scanned campaign QR: checks secret = md5(lat + secret + lng), then credits the campaign's STAR$ once per member. */
	private Reply qrcode(Map<String, String> q) throws Exception {
		// Written as 32 lower-case hex digits, zero-padded on the left, over the UTF-8 text of
		// lat, the seed's qr_secret and lng.
		String sum = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5")
				.digest((q.get("lat") + s(db, "qr_secret") + q.get("lng")).getBytes(StandardCharsets.UTF_8))));
		// Leading zeros are stripped on both sides and case is ignored, so a hash printed without
		// its leading zeros still matches.
		if (!sum.replaceFirst("^0+", "").equalsIgnoreCase(String.valueOf(q.get("secret")).replaceFirst("^0+", "")))
			return js(200, obj("status", 0, "message", "This QR code could not be verified.", "url", ""));
		JsonObject mem = member(q.get("m_id"));
		if (mem == null)
			return js(200, obj("status", 0, "message", "Please log in to collect this reward.", "url", ""));
		for (JsonElement ce : db.getAsJsonArray("qr_campaigns")) {
			JsonObject c = ce.getAsJsonObject();
			if (!s(c, "type").equals(q.get("type")) || !s(c, "action").equals(q.get("action")) || !s(c, "item_id").equals(q.get("item_id")))
				continue;
			// Once per member and campaign: a transaction with this receipt number marks the
			// reward as collected.
			String receipt = "QR-" + s(c, "type") + "-" + s(c, "item_id");
			for (JsonElement t : mem.getAsJsonArray("transactions"))
				if (s(t.getAsJsonObject(), "ReceiptNo").equals(receipt))
					return js(200, obj("status", 0, "message", "You have already collected this reward.", "url", s(c, "url")));
			earn(mem, receipt, "QR reward", c.get("stars").getAsDouble());
			return js(200, obj("status", 1, "message", s(c, "message"), "url", s(c, "url")));
		}
		return js(200, obj("status", 0, "message", "This QR code is not valid.", "url", ""));
	}

	/**
	 * Adds a transaction with one Earned lot that expires 365 days later. account picks it up, so
	 * the balance rises by stars at once.
	 */
	private void earn(JsonObject mem, String receipt, String what, double stars) {
		JsonArray pts = new JsonArray();
		pts.add(obj("ProductType", "POINTS", "ProductName", "STAR$", "ExpiryDate",
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000L)),
				"Currency", "STAR$", "Amount", stars, "Type", "Earned"));
		mem.getAsJsonArray("transactions").add(obj("ReceiptNo", receipt, "Date", now(), "LocationCode", "", "Location", what,
				"PaymentMode", "", "Description", what, "Rating", 0, "Points", pts, "Purchases", new JsonArray()));
	}

	private Reply photoUpload(HttpExchange x, byte[] body) {
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		if (bi < 0)
			return js(400, obj("status", "FAIL", "message", "multipart expected"));
		// The separator is -- plus the boundary parameter, with quotes removed and cut at the next
		// ;. ISO-8859-1 maps each byte to one char, so offsets found in the text are byte offsets
		// of the body.
		byte[] sep = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		// Each part runs from one separator to the next. The closing --boundary-- is found as a
		// separator too, so the last part is read, and the loop ends when no separator follows.
		for (int at = indexOf(body, sep, 0); at >= 0;) {
			int next = indexOf(body, sep, at + sep.length);
			if (next < 0)
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			// The part header ends at the first blank line after the separator. The content starts
			// four bytes after that and stops two bytes before the next separator, which drops the
			// CRLF in front of it.
			if (head > 0 && head < next) {
				// The part's name comes from name="..." in its headers; a later part with the same
				// name replaces an earlier one.
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, at, head - at, StandardCharsets.ISO_8859_1));
				if (n.find())
					parts.put(n.group(1), java.util.Arrays.copyOfRange(body, head + 4, next - 2));
			}
			at = next;
		}
		if (!parts.containsKey("nric") || !parts.containsKey("file") || parts.get("file").length == 0)
			return js(400, obj("status", "FAIL", "message", "nric and file are required"));
		// The photo is keyed by the nric text, trimmed and upper-cased, the same form the photo
		// route looks up.
		String id = new String(parts.get("nric"), StandardCharsets.UTF_8).trim().toUpperCase(Locale.US);
		photos.put(id, parts.get("file"));
		return js(200, obj("profile", obj("public_url", getBackendUrl() + "/profiles/profile-" + id + ".jpg")));
	}

	/**
	 * Plain byte search starting at from; -1 when b does not occur in what is left.
	 */
	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** One spin of the PA slot: spends a PAssion Star Win chance; the outcomes repeat in seed order; wins credit STAR$. */
	private Reply paGame(Map<String, String> q) {
		JsonObject mem = member(q.get("mid"));
		if (mem == null)
			return js(200, obj("status", "FAIL", "message", "Member does not exist"));
		JsonObject ch = null;
		// If several chances have that name, the last one is used. A member without one, or with
		// no balance left, gets FAIL and nothing changes.
		for (JsonElement c : mem.getAsJsonArray("chances"))
			if (s(c.getAsJsonObject(), "Name").equalsIgnoreCase("PAssion Star Win"))
				ch = c.getAsJsonObject();
		if (ch == null || ch.get("Balance").getAsDouble() <= 0)
			return js(200, obj("status", "FAIL", "message", "No chance left"));
		ch.addProperty("Balance", ch.get("Balance").getAsDouble() - 1);
		ch.addProperty("Used", ch.get("Used").getAsDouble() + 1);
		JsonArray outs = db.getAsJsonArray("pa_outcomes");
		// The int cast applies to Used − 1 before the modulo. With three outcomes, the first,
		// fourth and seventh spins all get the first outcome.
		JsonObject r = outs.get((int) (ch.get("Used").getAsDouble() - 1) % outs.size()).getAsJsonObject().deepCopy();
		// A win credits game_winning_star through earn, with a fresh PA- receipt taken from the
		// counter.
		if (r.get("win_status").getAsInt() == 1)
			earn(mem, "PA-" + (++seq), "PAssion Star Win", r.get("game_winning_star").getAsDouble());
		r.addProperty("status", "OK");
		return js(200, r);
	}

	private JsonObject cny(String id) {
		for (JsonElement g : db.getAsJsonArray("cny_games"))
			if (s(g.getAsJsonObject(), "id").equals(id))
				return g.getAsJsonObject();
		return null;
	}

	private Reply cnyCurrent() {
		long now = System.currentTimeMillis() / 1000;
		JsonObject g = null;
		// The first game is taken, then replaced by each later game whose end (start_time +
		// duration) is still ahead. The answer is the last unfinished game in seed order, or the
		// first game when all have ended.
		for (JsonElement e : db.getAsJsonArray("cny_games"))
			if (g == null || e.getAsJsonObject().get("start_time").getAsLong() + e.getAsJsonObject().get("duration").getAsLong() > now)
				g = e.getAsJsonObject();
		// Null only when the seed lists no games.
		if (g == null)
			return js(200, obj("current_percentage", 0));
		// Progress counts the seeded registered number plus the players who registered here. For
		// example, 40 + 5 against a target of 90 gives 45 × 100 / 90 = 50; the result is capped at
		// 100, and a target of 0 is divided as 1.
		int regs = g.get("registered").getAsInt() + (g.has("members") ? g.getAsJsonArray("members").size() : 0);
		// is_result_calculated is 1 once the game's end has passed.
		boolean over = g.get("start_time").getAsLong() + g.get("duration").getAsLong() < now;
		JsonObject cur = obj("id", g.get("id").getAsInt(), "start_time", g.get("start_time").getAsLong(), "duration", g.get("duration").getAsInt(),
				"success_msg", s(g, "success_msg"), "failed_msg", s(g, "failed_msg"), "result_url",
				getBackendUrl() + "/cny/" + s(g, "id") + "/result.json", "is_result_calculated", over ? 1 : 0, "created_at", s(g, "created_at"));
		return js(200, obj("current_percentage", Math.min(100, regs * 100 / Math.max(1, g.get("target").getAsInt())), "current_game", cur));
	}

	private Reply cnyRegister(String id, Map<String, String> q) {
		JsonObject g = cny(id);
		if (g == null)
			return js(200, obj("message", "Game not found"));
		// The members list is created on first registration. An unknown game still answers 200.
		if (!g.has("members"))
			g.add("members", new JsonArray());
		JsonPrimitive who = new JsonPrimitive(player(q.getOrDefault("mid", ""), q.getOrDefault("bid", "")));
		// Each player is listed once: by member number, or by the device id bid for guests.
		if (!g.getAsJsonArray("members").contains(who))
			g.getAsJsonArray("members").add(who);
		return js(200, obj("message", "success"));
	}

	private Reply cnyResult(String id) {
		JsonObject g = cny(id);
		if (g == null)
			return js(404, obj("message", "Game not found"));
		// The seeded results are copied, then every registered player is added with the game's own
		// pts.
		JsonArray r = g.getAsJsonArray("results").deepCopy();
		if (g.has("members"))
			for (JsonElement m : g.getAsJsonArray("members"))
				r.add(obj("m_id", m.getAsString(), "pts", g.get("pts")));
		return js(200, obj("results", r));
	}

	/**
	 * The member number identifies a player; guests without one are identified by the device id.
	 */
	private static String player(String mid, String device) {
		return mid == null || mid.isEmpty() ? device : mid;
	}

	/** Best score per player (member number, or device id for guests) of one game, highest first. */
	private List<Map.Entry<String, Integer>> best(String game) {
		Map<String, Integer> b = new HashMap<>();
		for (JsonElement e : db.getAsJsonArray("deposits")) {
			JsonObject d = e.getAsJsonObject();
			// game defaults to 2, and deposits store game_id as a number whose text is compared.
			// Each player keeps the highest of their deposits.
			if (s(d, "game_id").equals(String.valueOf(num(game, 2))))
				b.merge(player(s(d, "mid"), s(d, "uuid")), d.get("pts").getAsInt(), Math::max);
		}
		List<Map.Entry<String, Integer>> l = new ArrayList<>(b.entrySet());
		// Sorted by best score, highest first.
		l.sort((x, y) -> y.getValue() - x.getValue());
		return l;
	}

	private String label(String player) {
		JsonObject m = member(player);
		// Guests show as Player plus the last four characters of their id, or the whole id when it
		// is shorter.
		return m != null ? name(m) : "Player " + player.substring(Math.max(0, player.length() - 4));
	}

	private Reply page(String k, Map<String, String> q) {
		String name = k.startsWith("page/") ? k.substring(5) : k;
		// The text comes from the seed's pages when present. Otherwise ebid and ecat name the
		// member their link carries, and any other page shows only its name.
		String text = db.getAsJsonObject("pages").has(name) ? s(db.getAsJsonObject("pages"), name)
				: k.matches("ebid|ecat") ? name + " for " + (pageMember(q) == null ? "an unknown member" : name(pageMember(q))) : name;
		// Name and text are escaped, so seed texts appear as plain text in the page.
		String html = "<html><head><title>" + esc(name) + "</title></head><body><div class=\"content-container\"><div class=\"content\"><h1>"
				+ esc(name) + "</h1><p>" + esc(text) + "</p></div></div></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The member an eBid/e-Catalogue link names: mtk (token) and mno (customer number) as Util.encryptWithCapitastarKey makes them. */
	private JsonObject pageMember(Map<String, String> q) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key is the UTF-8 bytes of the seed's page_key, so it must have a length AES
			// accepts (16, 24 or 32 bytes). mno and mtk are Base64 of the ciphertexts.
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(s(db, "page_key").getBytes(StandardCharsets.UTF_8), "AES"));
			JsonObject m = member(new String(c.doFinal(Base64.getDecoder().decode(q.get("mno"))), StandardCharsets.UTF_8));
			// mno must decrypt to an id that member finds, and mtk to that member's token number.
			// Any failure, including missing parameters or an unusable key, gives null.
			return m != null && s(m, "token-number").equals(new String(c.doFinal(Base64.getDecoder().decode(q.get("mtk"))), StandardCharsets.UTF_8)) ? m : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** A small solid-colour PNG, its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		// The low 24 bits of the path's hash are the RGB colour, so the same path always gets the
		// same colour.
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	// ---- helpers

	private JsonObject member(String id) {
		// The id is trimmed and compared without regard to case against each member's token
		// number, customer number and ic. The first member in seed order that matches any of them
		// is returned, and null matches no one.
		if (id == null)
			return null;
		for (JsonElement e : db.getAsJsonArray("members")) {
			JsonObject o = e.getAsJsonObject();
			for (String k : new String[] { "token-number", "customer-number", "ic" })
				if (s(o, k).equalsIgnoreCase(id.trim()))
					return o;
		}
		return null;
	}

	private static String name(JsonObject mem) {
		return (s(mem, "first-name") + " " + s(mem, "last-name")).trim();
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		// Missing fields and JSON null give the empty text, primitives their text, and objects and
		// arrays their JSON, so callers can compare without null checks.
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(String v, int dflt) {
		try {
			// A null, blank or non-numeric value gives dflt; surrounding spaces are allowed.
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String first(Map<String, String> q, String... keys) {
		// The first key whose value is present and not empty; null when there is none.
		for (String k : keys)
			if (q.get(k) != null && !q.get(k).isEmpty())
				return q.get(k);
		return null;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		// Arguments are key, value pairs. Numbers and booleans stay typed, and other values become
		// text, with null becoming the text null.
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private static JsonObject error(String code, String msg) {
		return obj("ErrorCode", code, "Message", msg);
	}

	private static List<JsonObject> sorted(JsonArray a, String dateKey) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		// Descending by the text of dateKey. Entries without it sort last, since the empty text is
		// the smallest.
		l.sort((x, y) -> s(y, dateKey).compareTo(s(x, dateKey)));
		return l;
	}

	private static JsonArray limit(List<JsonObject> l, int max) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l.subList(0, Math.min(max, l.size())))
			a.add(o);
		return a;
	}

	private static JsonArray filter(JsonArray a, String key, String value) {
		JsonArray r = new JsonArray();
		// A null value keeps every entry; otherwise entries are kept when key equals value without
		// regard to case.
		for (JsonElement e : a)
			if (value == null || s(e.getAsJsonObject(), key).equalsIgnoreCase(value))
				r.add(e);
		return r;
	}

	/** Entries whose valid_to_utime has not passed. */
	private static JsonArray valid(JsonArray a) {
		JsonArray r = new JsonArray();
		// An entry stays up to and including the second of its valid_to_utime; an entry without
		// that field throws.
		for (JsonElement e : a)
			if (e.getAsJsonObject().get("valid_to_utime").getAsLong() >= System.currentTimeMillis() / 1000)
				r.add(e);
		return r;
	}

	private Reply js(int code, JsonElement e) {
		return new Reply(code, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	/** Query string plus a form, JSON or plain body; a value without a name (the rating's "=4") is kept under "". */
	private static Map<String, String> params(HttpExchange x, byte[] body) {
		Map<String, String> p = new LinkedHashMap<>();
		// Query first, then body, so a body value replaces a query value with the same name.
		form(x.getRequestURI().getRawQuery(), p);
		// A missing Content-Type becomes the text null, and the body is then parsed as a form.
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.US);
		String b = new String(body, StandardCharsets.UTF_8);
		// For JSON, each top-level field is taken, with nested values kept as JSON text, and a
		// body that is not an object adds nothing. Multipart and XML bodies are left to their own
		// handlers.
		if (ct.contains("json")) {
			try {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(b).getAsJsonObject().entrySet())
					p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			} catch (RuntimeException e) {
				// not an object: no parameters
			}
		} else if (!ct.contains("multipart") && !ct.contains("xml"))
			form(b, p);
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			// A pair without = gets the empty value, and =4 gets the empty key. Later pairs
			// replace earlier ones with the same name.
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Local time in a fixed-width form, so the string order of these stamps is their time order.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
	}

	private static String err(int code, String msg) {
		return "<response>" + x("response-code", String.valueOf(code)) + x("message", msg) + "</response>" + x("message", msg);
	}

	private static String x(String tag, String v) {
		// Null and empty values both give a self-closing tag.
		return v == null || v.isEmpty() ? "<" + tag + "/>" : "<" + tag + ">" + esc(v) + "</" + tag + ">";
	}

	private static String esc(String v) {
		// The ampersand goes first, so the & of the other two entities is not escaped again.
		// Quotes are left as they are, since the text only goes into element content.
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<Element> kids(Element e) {
		List<Element> l = new ArrayList<>();
		// Element children only, skipping text, comments and the whitespace between tags.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static List<Element> all(Element e, String name) {
		List<Element> l = new ArrayList<>();
		// Every descendant with that local name, in any namespace, in document order.
		org.w3c.dom.NodeList nl = e.getElementsByTagNameNS("*", name);
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	private static Element el(Element e, String name) {
		List<Element> l = all(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String t(Element e, String name) {
		// Text of the first such descendant at any depth, not only among direct children; null
		// when the element or that descendant is missing.
		Element c = e == null ? null : el(e, name);
		return c == null ? null : c.getTextContent();
	}
}
