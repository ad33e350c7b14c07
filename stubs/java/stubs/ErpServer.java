/*
 * Stands in for the ERP server (its web server and its service broker), which cannot be had here.
 * Serves /node_modules/** from stubs/web/node_modules, the host pages and other files of stubs/web at /,
 * everything else from the GWT build dir (-Dobratia.build, default "build"), and answers
 * POST /{module}/service.sbr?serviceName=X in the XML or JSON envelope that XMLServiceProxyImpl and
 * JsonServiceProxyImpl read. The services (ErpServices, DashboardServices) compute their answers from the
 * request and the small data files in stubs/data (-Dobratia.data).
 * Start: java -cp <classes> -Dport=8080 -Dobratia.build=build stubs.ErpServer
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ErpServer {

	/** A broker service: returns the XML put inside responseBody (status OK). */
	public interface Service {
		String call(Request req) throws Exception;
	}

	/** Answers the business error status (5); any other exception answers the error status (0). */
	public static class BusinessError extends RuntimeException {
		public BusinessError(String message) {
			super(message);
		}
	}

	public static final class Request {
		/** The requestBody element (JSON bodies are turned into the same XML shape). */
		public final Element body;
		/** Set it to answer the info status (2) with this message. */
		public String info;

		Request(Element body) {
			this.body = body;
		}

		/**
		 * Searches every descendant of the request body in document order, not only direct
		 * children; null when the tag is absent.
		 */
		public Element first(String tag) {
			NodeList l = body.getElementsByTagName(tag);
			return l.getLength() > 0 ? (Element) l.item(0) : null;
		}

		/**
		 * Gives "" both when the element is missing and when it lacks the attribute.
		 */
		public String attr(String tag, String name) {
			Element e = first(tag);
			return e == null ? "" : e.getAttribute(name);
		}
	}

	static final Path WEB = Paths.get(System.getProperty("obratia.web", "stubs/web"));
	static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();
	static final Map<String, Object[]> FILES = new ConcurrentHashMap<>();
	static final Map<String, String> TYPES = Map.ofEntries(Map.entry("js", "application/javascript; charset=UTF-8"),
			Map.entry("css", "text/css; charset=UTF-8"), Map.entry("html", "text/html; charset=UTF-8"), Map.entry("png", "image/png"),
			Map.entry("gif", "image/gif"), Map.entry("jpg", "image/jpeg"), Map.entry("svg", "image/svg+xml"),
			Map.entry("json", "application/json; charset=UTF-8"), Map.entry("map", "application/json; charset=UTF-8"),
			Map.entry("xml", "text/xml; charset=UTF-8"), Map.entry("txt", "text/plain; charset=UTF-8"), Map.entry("mge", "text/html; charset=UTF-8"),
			Map.entry("woff", "font/woff"), Map.entry("woff2", "font/woff2"), Map.entry("ttf", "font/ttf"), Map.entry("jsp", "text/html; charset=UTF-8"));

	public static HttpServer start(int port) throws IOException {
		// Registers the services only when the shared map is still empty, so a second start in the
		// same JVM serves the same map without adding them twice.
		synchronized (SERVICES) {
			if (SERVICES.isEmpty()) {
				ErpServices.register(SERVICES);
				DashboardServices.register(SERVICES);
			}
		}
		// Bound to the loopback address, so only clients on the same machine can connect.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ErpServer::handle);
		// Handler threads are daemons so they do not on their own keep the JVM from exiting.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "erp-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.getInteger("port", 8080));
		System.out.println("Servidor ERP (stand-in): http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Keeps a file to be served at /mge/visualizadorArquivos.mge?chaveArquivo=KEY; returns the key. */
	public static String putFile(String name, byte[] content, String type) {
		String key = UUID.randomUUID().toString();
		FILES.put(key, new Object[] { content, type, name });
		return key;
	}

	public static Path data(String rel) {
		return Paths.get(System.getProperty("obratia.data", "stubs/data")).resolve(rel);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/service.sbr")) {
				broker(ex, q);
			} else if (path.equals("/mge/visualizadorArquivos.mge")) {
				Object[] f = FILES.get(q.getOrDefault("chaveArquivo", ""));
				if (f == null) {
					send(ex, 404, TYPES.get("txt"), "Arquivo n\u00e3o encontrado.".getBytes(StandardCharsets.UTF_8));
				} else {
					// Characters other than letters, digits, underscore, space, dot, parentheses
					// and hyphen become "_", so a name like a"b.html cannot break the quoted
					// header value.
					ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + ((String) f[2]).replaceAll("[^\\w .()-]", "_") + "\"");
					send(ex, 200, (String) f[1], (byte[]) f[0]);
				}
			} else if (path.equals("/mge/cubeViewer.jsp") || path.equals("/mge/PesquisaPanel.flex")) {
				// Maps the page to a data file by the text between "/mge/" and the first dot:
				// /mge/cubeViewer.jsp reads cubeViewer.html.
				file(ex, data(path.substring(5, path.indexOf('.')) + ".html"));
			} else {
				String rel = path.substring(1);
				Path p = WEB.resolve(rel).normalize();
				// Files of stubs/web win. Other paths fall back to the build dir, except
				// /node_modules/, which never does. The startsWith checks run after normalize, so
				// a path climbing out with ".." gets 404.
				if (!Files.isRegularFile(p) && !path.startsWith("/node_modules/")) {
					Path build = Paths.get(System.getProperty("obratia.build", "build"));
					p = build.resolve(rel).normalize();
					if (!p.startsWith(build.normalize())) {
						p = null;
					}
				} else if (!p.startsWith(WEB.normalize())) {
					p = null;
				}
				file(ex, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, TYPES.get("txt"), String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void file(HttpExchange ex, Path p) throws IOException {
		if (p == null || !Files.isRegularFile(p)) {
			send(ex, 404, TYPES.get("txt"), "N\u00e3o encontrado.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = p.getFileName().toString();
		String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
		send(ex, 200, type, Files.readAllBytes(p));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		// For sendResponseHeaders, -1 means no body; 0 would mean a chunked body of unknown
		// length.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		// Parts without "=" or with an empty name are skipped; a repeated name keeps its last
		// value.
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** Runs the service and answers in the envelope of XMLServiceProxyImpl / JsonServiceProxyImpl. */
	static void broker(HttpExchange ex, Map<String, String> q) throws Exception {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// String.valueOf turns a missing header into "null", which does not select JSON.
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		// The answer uses the same envelope as the request: JSON when the Content-Type mentions
		// json or outputType=json is given.
		boolean json = type.contains("json") || "json".equals(q.get("outputType"));
		String name = q.getOrDefault("serviceName", "");
		int status = 1;
		String message = null, body = "";
		try {
			Element reqBody;
			if (json) {
				// A blank body yields an empty requestBody. The JSON top level must be an object;
				// anything else fails the cast and answers status 0.
				Object o = text.isBlank() ? null : ((Map<?, ?>) new Json(text).value()).get("requestBody");
				reqBody = toXml(parse("<requestBody/>").getDocumentElement(), o);
			} else {
				NodeList l = text.isBlank() ? null : parse(text).getElementsByTagName("requestBody");
				reqBody = l != null && l.getLength() > 0 ? (Element) l.item(0) : parse("<requestBody/>").getDocumentElement();
			}
			Service service = SERVICES.get(name);
			Request req = new Request(reqBody);
			if (service == null) {
				// An unknown service still answers HTTP 200, with status 0 and its message inside
				// the envelope.
				status = 0;
				message = "Servi\u00e7o n\u00e3o encontrado: " + name;
			} else {
				String r = service.call(req);
				body = r == null ? "" : r;
				// The info status applies only when the service returns normally; an exception
				// sets status 5 or 0 instead.
				if (req.info != null) {
					status = 2;
					message = req.info;
				}
			}
		} catch (BusinessError e) {
			status = 5;
			message = e.getMessage();
		} catch (Exception e) {
			status = 0;
			message = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		String out;
		if (json) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("serviceName", name);
			r.put("status", String.valueOf(status));
			if (message != null) {
				r.put("statusMessage", message);
			}
			// The service's answer is wrapped and parsed again, so it must be well-formed XML;
			// several top-level elements are allowed. This parse is outside the try, so a
			// malformed answer reaches handle and answers HTTP 500.
			r.put("responseBody", toJson(parse("<responseBody>" + body + "</responseBody>").getDocumentElement()));
			out = Json.write(r);
		} else {
			out = "<serviceResponse serviceName=\"" + esc(name) + "\" status=\"" + status + "\">"
					+ (message == null ? "" : "<statusMessage>"
							+ Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.ISO_8859_1)) + "</statusMessage>")
					+ "<responseBody>" + body + "</responseBody></serviceResponse>";
		}
		send(ex, 200, json ? TYPES.get("json") : TYPES.get("xml"), out.getBytes(StandardCharsets.UTF_8));
	}

	// ---- XML helpers ----

	public static String esc(String s) {
		// Quotes are escaped but apostrophes are not, so values must go inside double-quoted
		// attributes.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public static Document parse(Path file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
	}

	public static String xml(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// No indentation is added, so serialized elements carry no whitespace text nodes beyond
		// those already in the tree.
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(w));
		return w.toString();
	}

	/**
	 * Direct children only, in document order; a null tag takes every element.
	 */
	public static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/** JSON value to XML: object = element, scalar property = attribute, "$" = text, array = repeated elements. */
	static Element toXml(Element e, Object v) {
		Document doc = e.getOwnerDocument();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> en : ((Map<?, ?>) v).entrySet()) {
				String k = (String) en.getKey();
				Object val = en.getValue();
				// Example: {"a":{"b":1,"$":"x"}} becomes <a b="1">x</a>. The number arrives as the
				// Double 1.0 and Json.text writes "1". Null properties are dropped.
				if (k.equals("$")) {
					e.appendChild(doc.createTextNode(String.valueOf(val)));
				} else if (val instanceof List) {
					for (Object item : (List<?>) val) {
						e.appendChild(toXml(doc.createElement(k), item));
					}
				} else if (val instanceof Map) {
					e.appendChild(toXml(doc.createElement(k), val));
				} else if (val != null) {
					e.setAttribute(k, Json.text(val));
				}
			}
		} else if (v != null) {
			e.appendChild(doc.createTextNode(Json.text(v)));
		}
		return e;
	}

	/** XML element to JSON, the reverse of toXml. */
	static Map<String, Object> toJson(Element e) {
		Map<String, Object> m = new LinkedHashMap<>();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			m.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// A repeated child name turns into a list. A single child stays an object, so a
				// one-element array comes back as an object, not a list. A child named like an
				// attribute joins the attribute's value in a list.
				Object prev = m.get(n.getNodeName()), val = toJson((Element) n);
				if (prev instanceof List) {
					((List<Object>) prev).add(val);
				} else {
					m.put(n.getNodeName(), prev == null ? val : new ArrayList<>(List.of(prev, val)));
				}
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		// Whitespace-only text is dropped; otherwise text nodes are joined under "$".
		if (!text.toString().isBlank()) {
			m.put("$", text.toString());
		}
		return m;
	}

	/** Minimal JSON reader (objects as LinkedHashMap, arrays as List, numbers as Double) and writer. */
	public static final class Json {
		private final String s;
		private int i;

		public Json(String s) {
			this.s = s;
		}

		/**
		 * No validation: malformed input throws StringIndexOutOfBoundsException or
		 * NumberFormatException. Commas between members are optional.
		 */
		public Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = (String) value();
					skip();
					// Skips one character, taken to be the colon.
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				for (skip(); s.charAt(i) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							// Reads the four hex digits after "u", then steps past them; the
							// loop's i++ moves on to the next character.
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							// Any other escaped character, such as a quote, a backslash or a
							// slash, stands for itself.
							ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
						}
					}
					b.append(ch);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(start, i);
			return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : Double.valueOf(w);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		/** Scalar as text: whole numbers without ".0". */
		static String text(Object v) {
			// 3.0 gives "3" and 2.5 stays "2.5". Infinities are excluded by the check, and NaN
			// fails the equality.
			if (v instanceof Double && (Double) v == Math.rint((Double) v) && !Double.isInfinite((Double) v)) {
				return String.valueOf(((Double) v).longValue());
			}
			return String.valueOf(v);
		}

		public static String write(Object v) {
			if (v instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					// Length above 1 means a member was already written, so a comma goes first.
					b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				}
				return b.append('}').toString();
			}
			if (v instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object o : (List<?>) v) {
					b.append(b.length() > 1 ? "," : "").append(write(o));
				}
				return b.append(']').toString();
			}
			if (v instanceof String) {
				StringBuilder b = new StringBuilder("\"");
				for (char c : ((String) v).toCharArray()) {
					b.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t"
							: c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return b.append('"').toString();
			}
			// Null, Boolean and other values are written with String.valueOf, giving null, true
			// and false.
			return v instanceof Number ? text(v) : String.valueOf(v);
		}
	}
}
