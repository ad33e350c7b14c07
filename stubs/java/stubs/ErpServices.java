/*
 * Stands in for the ERP server's services that the library calls (user configs, grid configs, entity
 * search and lookups, application menu, grid export to XLS/PDF). Each answer is computed from the request
 * and the data files in stubs/data: entities.xml files (any folder) and menu.xml.
 */
package stubs;

import static stubs.ErpServer.children;
import static stubs.ErpServer.data;
import static stubs.ErpServer.esc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import stubs.ErpServer.BusinessError;
import stubs.ErpServer.Json;
import stubs.ErpServer.Request;

public final class ErpServices {

	static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();
	static final Pattern TERM = Pattern.compile("(?i)\\s*(?:this\\.)?(\\w+)\\s*(IS\\s+NOT\\s+NULL|IS\\s+NULL|(<>|!=|>=|<=|=|>|<)\\s*(\\?|'[^']*'|[\\w.,-]+))\\s*");

	static void register(Map<String, ErpServer.Service> s) {
		s.put("SystemUtilsSP.saveConf", r -> {
			CONFIGS.put("conf:" + key(r), ErpServer.xml(r.first("config")));
			return "";
		});
		s.put("SystemUtilsSP.getConf", r -> CONFIGS.getOrDefault("conf:" + key(r), ""));
		s.put("GridConfig.getGridConfig", r -> gridConfig(r, "get"));
		s.put("GridConfig.saveGridConfig", r -> gridConfig(r, "save"));
		s.put("GridConfig.restoreGridConfig", r -> gridConfig(r, "restore"));
		s.put("PesquisaSP.getSuggestion", ErpServices::suggestion);
		s.put("Pesquisa.getEntityDescriptionValue", ErpServices::description);
		s.put("crud.find", ErpServices::find);
		s.put("WorkspaceSP.getItensMenuAtLevel", r -> {
			Element root = ErpServer.parse(data("menu.xml")).getDocumentElement();
			String id = r.attr("level", "id");
			Element level = id.isEmpty() ? root : menuItem(root, "id", id, false);
			return json(level == null ? List.of() : children(level, "item").stream().filter(i -> visible(r, i)).map(ErpServices::menuJson).collect(Collectors.toList()));
		});
		s.put("WorkspaceSP.getItemMenuByResourceId", r -> {
			Element item = menuItem(ErpServer.parse(data("menu.xml")).getDocumentElement(), "resourceID", r.attr("itemMenu", "resourceID"), true);
			if (!visible(r, item)) {
				throw new BusinessError("Usu\u00e1rio sem acesso \u00e0 tela " + item.getAttribute("descricao") + ".");
			}
			return json(menuJson(item));
		});
		s.put("WorkspaceSP.findItensMenu", r -> {
			Element root = ErpServer.parse(data("menu.xml")).getDocumentElement();
			String parent = r.attr("criteria", "controlePai"), text = norm(r.first("text") == null ? "" : r.first("text").getTextContent());
			NodeList all = (parent.isEmpty() ? root : menuItem(root, "id", parent, true)).getElementsByTagName("item");
			List<Object> found = new ArrayList<>();
			for (int i = 0; i < all.getLength(); i++) {
				Element it = (Element) all.item(i);
				if (visible(r, it) && (norm(it.getAttribute("descricao")).contains(text) || norm(it.getAttribute("apelido")).contains(text))) {
					found.add(menuJson(it));
				}
			}
			return json(Map.of("itens", found));
		});
		s.put("GridXLSBuilderSP.buildXLS", r -> export(r, false));
		s.put("GridPDFBuilderSP.buildPDF", r -> export(r, true));
	}

	static String key(Request r) {
		String key = r.attr("config", "chave");
		if (key.isEmpty()) {
			throw new BusinessError("Chave da configura\u00e7\u00e3o n\u00e3o informada.");
		}
		return key;
	}

	/** Grid configs by name; a config saved before the asked validDateTime is stale and gives the empty one. */
	static String gridConfig(Request r, String op) throws Exception {
		Element c = r.first("gridConfig");
		String name = c == null ? "" : c.getAttribute("configName");
		if (name.isEmpty()) {
			throw new BusinessError("Nome da configura\u00e7\u00e3o da grade n\u00e3o informado.");
		}
		String key = "grid:" + name, empty = "<gridConfig configName=\"" + esc(name) + "\"/>";
		if (op.equals("save")) {
			c.setAttribute("dhAlter", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date()));
			CONFIGS.put(key, ErpServer.xml(c));
		} else if (op.equals("restore")) {
			CONFIGS.remove(key);
		} else if (!c.getAttribute("validDateTime").isEmpty() && CONFIGS.containsKey(key)) {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String saved = ErpServer.parse(CONFIGS.get(key)).getDocumentElement().getAttribute("dhAlter");
			if (f.parse(saved).before(f.parse(c.getAttribute("validDateTime")))) {
				return empty;
			}
		}
		return CONFIGS.getOrDefault(key, empty);
	}

	// ---- entities ----

	/** The entity of that name in every entities.xml under stubs/data (rows of all files joined). */
	static Element entity(String name) throws Exception {
		Element found = null;
		try (Stream<Path> files = Files.walk(data("")).sorted(java.util.Comparator.comparingInt(Path::getNameCount).thenComparing(Path::toString))) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.getFileName().toString().equals("entities.xml"))::iterator) {
				for (Element e : children(ErpServer.parse(p).getDocumentElement(), "entity")) {
					if (e.getAttribute("name").equals(name) && found == null) {
						found = e;
					} else if (e.getAttribute("name").equals(name)) {
						for (Element row : children(e, "row")) {
							found.appendChild(found.getOwnerDocument().importNode(row, true));
						}
					}
				}
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("Entidade desconhecida: " + name);
		}
		return found;
	}

	static String suggestion(Request r) throws Exception {
		Element c = r.first("criteria"), ent = entity(c.getAttribute("entityName"));
		String pk = ent.getAttribute("pk"), pkValue = text(c, "pk"), query = norm(text(c, "query"));
		boolean compact = "true".equals(c.getAttribute("compacted"));
		List<Element> fields = children(ent, "field").stream().filter(f -> !compact || !"N".equals(f.getAttribute("compact"))).collect(Collectors.toList());
		List<Element> found = new ArrayList<>();
		for (Element row : children(ent, "row")) {
			if ((pkValue != null ? same(row.getAttribute(pk), pkValue)
					: fields.stream().anyMatch(f -> norm(row.getAttribute(f.getAttribute("name"))).contains(query)))
					&& ("true".equals(c.getAttribute("ignoreEntityCriteria")) || sql(row, ent.getAttribute("criteria"), null))
					&& external(row, children(c, "externalCriteria"))) {
				found.add(row);
			}
		}
		int limit = c.getAttribute("limit").isEmpty() ? Math.max(1, found.size()) : Integer.parseInt(c.getAttribute("limit"));
		int from = Math.min(found.size(), limit * (c.getAttribute("currentPage").isEmpty() ? 0 : Integer.parseInt(c.getAttribute("currentPage"))));
		int to = Math.min(found.size(), from + limit);
		List<Object> rows = new ArrayList<>(), meta = new ArrayList<>();
		for (Element row : found.subList(from, to)) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Element f : fields) {
				String v = row.getAttribute(f.getAttribute("name"));
				if (!v.isEmpty()) {
					m.put(f.getAttribute("name"), "IF".contains(f.getAttribute("type")) ? Double.valueOf(v) : v);
				}
			}
			rows.add(m);
		}
		for (Element f : fields) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("fieldName", f.getAttribute("name"));
			m.put("description", f.getAttribute("description"));
			m.put("type", f.getAttribute("type"));
			if (f.hasAttribute("isLinkField")) {
				m.put("isLinkField", Boolean.valueOf(f.getAttribute("isLinkField")));
			}
			if (!f.getAttribute("options").isEmpty()) {
				Map<String, Object> o = new LinkedHashMap<>();
				for (String opt : f.getAttribute("options").split(";")) {
					o.put(opt.substring(0, opt.indexOf('=')), opt.substring(opt.indexOf('=') + 1));
				}
				m.put("options", o);
			}
			meta.add(m);
		}
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("entityDescription", ent.getAttribute("description"));
		res.put("resourceID", ent.getAttribute("resourceID"));
		res.put("pkField", pk);
		res.put("descriptionField", ent.getAttribute("descriptionField"));
		res.put("hasMore", to < found.size());
		res.put("fieldsMetadata", meta);
		res.put("data", rows);
		return json(res);
	}

	/** The description of the one row that meets every criterio (nome/valor) and criterioLiteral. */
	static String description(Request r) throws Exception {
		Element inst = r.first("instancia"), ent = entity(inst.getAttribute("nome"));
		for (Element row : children(ent, "row")) {
			if (criterios(row, inst) && children(inst, "criterioLiteral").stream().allMatch(l -> sql(row, l.getTextContent(), null))) {
				return esc(row.getAttribute(ent.getAttribute("descriptionField")));
			}
		}
		if ("true".equals(inst.getAttribute("showFinderError"))) {
			throw new IllegalArgumentException(ent.getAttribute("name") + " n\u00e3o existe: PK[" + r.attr("criterio", "valor") + "]");
		}
		return "";
	}

	static String find(Request r) throws Exception {
		Element e = r.first("entity"), ent = entity(e.getAttribute("name"));
		Element fieldsElem = children(e, "fields").stream().findFirst().orElse(ent);
		List<String> names = children(fieldsElem, "field").stream().map(f -> f.getAttribute("name")).collect(Collectors.toList());
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (Element row : children(ent, "row")) {
			if (criterios(row, e)) {
				n++;
				b.append("<entity>");
				for (String name : names) {
					b.append('<').append(name).append('>').append(esc(row.getAttribute(name))).append("</").append(name).append('>');
				}
				b.append("</entity>");
			}
		}
		return "<entities total=\"" + n + "\">" + (n == 0 ? "<entity/>" : b) + "</entities>";
	}

	static boolean criterios(Element row, Element parent) {
		return children(parent, "criterio").stream().allMatch(c -> same(row.getAttribute(c.getAttribute("nome")), c.getAttribute("valor")));
	}

	static boolean external(Element row, List<Element> ext) {
		for (Element x : ext) {
			for (Element pk : children(x, "otherPks").stream().flatMap(o -> children(o, "pk").stream()).collect(Collectors.toList())) {
				if (!same(row.getAttribute(pk.getAttribute("name")), pk.getTextContent())) {
					return false;
				}
			}
			List<String> params = children(x, "params").stream().flatMap(p -> children(p, "param").stream()).map(Node::getTextContent).collect(Collectors.toList());
			if (!sql(row, text(x, "query"), params.iterator())) {
				return false;
			}
		}
		return true;
	}

	/** Evaluates the plain criteria the callers send: "this.F op value" terms joined by AND (op: IS [NOT] NULL, =, <>, <, >...). */
	static boolean sql(Element row, String sql, Iterator<String> params) {
		if (sql == null || sql.isBlank()) {
			return true;
		}
		for (String term : sql.trim().split("(?i)\\s+AND\\s+")) {
			Matcher m = TERM.matcher(term);
			if (!m.matches()) {
				throw new IllegalArgumentException("Crit\u00e9rio n\u00e3o suportado: " + term);
			}
			String v = row.getAttribute(m.group(1)), op = m.group(3);
			if (op == null) {
				if (v.isEmpty() == m.group(2).toUpperCase().contains("NOT")) {
					return false;
				}
				continue;
			}
			String w = m.group(4).equals("?") ? params.next() : m.group(4).replaceAll("^'|'$", "");
			Double a = number(v), b = number(w);
			int cmp = a != null && b != null ? a.compareTo(b) : v.compareTo(w);
			if (v.isEmpty() || !(op.equals("=") ? cmp == 0 : op.equals("<") ? cmp < 0 : op.equals(">") ? cmp > 0
					: op.equals("<=") ? cmp <= 0 : op.equals(">=") ? cmp >= 0 : cmp != 0)) {
				return false;
			}
		}
		return true;
	}

	// ---- menu ----

	static Element menuItem(Element root, String attr, String value, boolean required) {
		NodeList all = root.getElementsByTagName("item");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).getAttribute(attr).equals(value)) {
				return (Element) all.item(i);
			}
		}
		if (required) {
			throw new IllegalArgumentException("Item de menu n\u00e3o encontrado: " + value);
		}
		return null;
	}

	/** Items the user has no access to (acesso="N") show only in access mode. */
	static boolean visible(Request r, Element item) {
		return !"N".equals(item.getAttribute("acesso")) || children(r.body, null).stream().anyMatch(e -> "true".equals(e.getAttribute("accessMode")));
	}

	static Map<String, Object> menuJson(Element item) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < item.getAttributes().getLength(); i++) {
			Node a = item.getAttributes().item(i);
			String v = a.getNodeValue();
			m.put(a.getNodeName(), a.getNodeName().equals("id") ? Double.valueOf(v) : v.equals("true") || v.equals("false") ? Boolean.valueOf(v) : v);
		}
		m.remove("acesso");
		boolean folder = !children(item, "item").isEmpty();
		m.put("temFilhos", folder ? "S" : "N");
		if (!folder && !m.containsKey("onclick")) {
			m.put("onclick", "openApp('" + item.getAttribute("resourceID") + "')");
		}
		List<String> path = new ArrayList<>();
		for (Node p = item.getParentNode(); p instanceof Element && p.getNodeName().equals("item"); p = p.getParentNode()) {
			path.add(0, ((Element) p).getAttribute("descricao"));
		}
		m.put("path", String.join(" \u00bb ", path));
		List<Object> pks = new ArrayList<>();
		for (Element pk : children(item, "pk")) {
			pks.add(Map.of("name", pk.getAttribute("name"), "label", pk.getAttribute("label"), "type", pk.getAttribute("type")));
		}
		if (!pks.isEmpty()) {
			m.put("camposPk", pks);
		}
		return m;
	}

	// ---- grid export ----

	static String export(Request r, boolean pdf) throws Exception {
		Element g = r.first("grid");
		if (g == null || children(g, "columns").isEmpty()) {
			throw new BusinessError("Dados da grade n\u00e3o informados.");
		}
		List<Element> cols = children(children(g, "columns").get(0), "column");
		int n = cols.size();
		String[] labels = new String[n], types = new String[n];
		int[] widths = new int[n];
		double[] totals = new double[n];
		boolean footer = false;
		for (int i = 0; i < n; i++) {
			labels[i] = cols.get(i).getAttribute("label");
			types[i] = cols.get(i).getAttribute("type");
			widths[i] = cols.get(i).getAttribute("width").isEmpty() ? 100 : (int) Double.parseDouble(cols.get(i).getAttribute("width"));
			footer |= "S".equals(cols.get(i).getAttribute("useFooter"));
		}
		List<String[]> rows = new ArrayList<>();
		for (Element row : children(g, "rows").stream().flatMap(x -> children(x, "row").stream()).collect(Collectors.toList())) {
			String[] v = new String[n];
			for (int i = 0; i < n; i++) {
				v[i] = text(row, "c" + cols.get(i).getAttribute("index"));
				v[i] = v[i] == null ? "" : v[i].replace("{*}", "\\");
				Double d = number(v[i]);
				totals[i] += d == null ? 0 : d;
			}
			rows.add(v);
		}
		if (footer) {
			String[] t = new String[n];
			for (int i = 0; i < n; i++) {
				t[i] = "S".equals(cols.get(i).getAttribute("useFooter")) ? String.format(new java.util.Locale("pt", "BR"), "%,.2f", totals[i]) : i == 0 ? "Total" : "";
			}
			rows.add(t);
		}
		String title = g.getAttribute("gridTitle"), file = title.isBlank() ? "grade" : title;
		byte[] content = pdf ? pdf(title, labels, widths, rows) : xls(title, labels, types, rows);
		String key = ErpServer.putFile(file + (pdf ? ".pdf" : ".xls"), content, pdf ? "application/pdf" : "application/vnd.ms-excel");
		return "<" + (pdf ? "chavePDF" : "chaveXLS") + " valor=\"" + key + "\"/>";
	}

	/** Excel 2003 XML spreadsheet; numeric columns (I, F) as numbers. */
	public static byte[] xls(String title, String[] labels, String[] types, List<String[]> rows) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
				+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n<Worksheet ss:Name=\""
				+ esc(title.isBlank() ? "Planilha" : title.replaceAll("[\\[\\]:*?/\\\\]", " ").substring(0, Math.min(31, title.length()))) + "\"><Table>\n<Row>");
		for (String l : labels) {
			b.append("<Cell><Data ss:Type=\"String\">").append(esc(l)).append("</Data></Cell>");
		}
		b.append("</Row>\n");
		for (String[] row : rows) {
			b.append("<Row>");
			for (int i = 0; i < row.length; i++) {
				Double d = "IF".contains(types[i]) && !types[i].isEmpty() ? number(row[i]) : null;
				b.append("<Cell><Data ss:Type=\"").append(d == null ? "String\">" + esc(row[i]) : "Number\">" + Json.text(d)).append("</Data></Cell>");
			}
			b.append("</Row>\n");
		}
		return b.append("</Table></Worksheet></Workbook>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A plain PDF (A4 landscape, Helvetica, WinAnsi) written by hand: title, header and 38 rows a page. */
	public static byte[] pdf(String title, String[] labels, int[] widths, List<String[]> rows) {
		double scale = Math.min(1, 780.0 / Math.max(1, java.util.Arrays.stream(widths).sum()));
		List<String> pages = new ArrayList<>();
		for (int p = 0; p == 0 || p * 38 < rows.size(); p++) {
			StringBuilder s = new StringBuilder("BT /F2 14 Tf 30 560 Td (" + pdfText(title) + ") Tj ET\n");
			pdfLine(s, "F2", labels, widths, scale, 535);
			for (int i = p * 38; i < Math.min(rows.size(), p * 38 + 38); i++) {
				pdfLine(s, "F1", rows.get(i), widths, scale, 520 - (i - p * 38) * 12);
			}
			pages.add(s.toString());
		}
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(5 + 2 * i).append(" 0 R ");
		}
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < pages.size(); i++) {
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i) + "\nendstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.writeBytes(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		int start = out.size();
		out.writeBytes((xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	static void pdfLine(StringBuilder s, String font, String[] cells, int[] widths, double scale, int y) {
		double x = 30;
		for (int i = 0; i < cells.length; i++) {
			String t = cells[i];
			int max = (int) (widths[i] * scale / 5);
			t = t.length() > max ? t.substring(0, Math.max(0, max - 1)) + "." : t;
			s.append("BT /").append(font).append(" 9 Tf ").append((int) x).append(' ').append(y).append(" Td (").append(pdfText(t)).append(") Tj ET\n");
			x += widths[i] * scale;
		}
	}

	static String pdfText(String t) {
		StringBuilder b = new StringBuilder();
		for (char c : t.toCharArray()) {
			b.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c < 32 ? " " : c > 255 ? "?" : String.valueOf(c));
		}
		return b.toString();
	}

	// ---- small helpers ----

	static String json(Object o) {
		return "<json><![CDATA[" + Json.write(o) + "]]></json>";
	}

	static String text(Element parent, String tag) {
		List<Element> l = children(parent, tag);
		return l.isEmpty() ? null : l.get(0).getTextContent();
	}

	static String norm(String s) {
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	static boolean same(String a, String b) {
		Double x = number(a), y = number(b);
		return x != null && y != null ? x.equals(y) : a.equals(b);
	}

	/** Number of a plain, pt-BR ("1.234,56") or en ("1,234.56") formatted text, or null: the last mark is the decimal one. */
	static Double number(String s) {
		String t = s == null ? "" : s.replaceAll("[^0-9,.-]", "");
		if (t.lastIndexOf(',') > t.lastIndexOf('.') || t.matches("-?\\d{1,3}(\\.\\d{3})+")) {
			t = t.replace(".", "").replace(',', '.');
		} else {
			t = t.replace(",", "");
		}
		try {
			return t.isEmpty() || !s.trim().matches("[R$\\s]*-?[0-9.,]+%?") ? null : Double.valueOf(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
