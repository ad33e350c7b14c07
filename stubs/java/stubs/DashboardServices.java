/*
 * Stand-in for the ERP server's dashboard services (DynaGadgetBuilderSP, ExecQuerySP, ActionButtonsSP,
 * VisualizadorRelatorios): registered into stubs.ErpServer's service broker.
 * Gadgets are defined in stubs/data/dashboard/gadget-<NUGADGET>.xml (metadata, prompt parameters, levels whose
 * components carry an <expression> with a small SQL over the CSV tables of stubs/data/dashboard/tables);
 * the dashboard layouts (what the workspace hands DashboardView) are stubs/data/dashboard/layout-<NUDSB>.xml.
 */
package stubs;

import static stubs.ErpServer.children;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DashboardServices {

	private static final Pattern SQL = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?"
			+ "(?:\\s+GROUP\\s+BY\\s+(.+?))?(?:\\s+ORDER\\s+BY\\s+(.+?))?\\s*;?\\s*");
	private static final Pattern COND = Pattern.compile("(?is)\\s*(\\w+)\\s*(<>|!=|>=|<=|=|>|<|IN|LIKE)\\s*(.+?)\\s*");
	private static final Pattern ITEM = Pattern.compile("(?is)\\s*(?:(SUM|COUNT|AVG|MIN|MAX)\\(\\s*(\\*|\\w+)\\s*\\)|(\\w+|'[^']*'|-?[\\d.]+))(?:\\s+AS\\s+(\\w+))?\\s*");

	/** Field references of maps stay as written: the gadget reads them. */
	private static final Set<String> MARKERS = Set.of("region-marker", "marker");
	private static final Set<String> TEXTS = Set.of("title", "label", "value-field");

	public static void register(Map<String, ErpServer.Service> services) {
		services.put("DynaGadgetBuilderSP.getDashboardLayout", req -> ErpServer.xml(clean(load("layout-" + num(req.attr("parameters", "NUDSB")) + ".xml"))));
		services.put("DynaGadgetBuilderSP.getGadgetInfo", DashboardServices::gadgetInfo);
		services.put("DynaGadgetBuilderSP.resolveGadgetLevel", DashboardServices::resolveLevel);
		services.put("ExecQuerySP.execQuery", DashboardServices::execQuery);
		services.put("VisualizadorRelatorios.requisitarParametros", DashboardServices::reportParams);
		services.put("VisualizadorRelatorios.visualizarRelatorio", DashboardServices::showReport);
		services.put("ActionButtonsSP.getActions", DashboardServices::getActions);
		services.put("ActionButtonsSP.executeScript", req -> runAction(req, "runScript", "Script"));
		services.put("ActionButtonsSP.executeJava", req -> runAction(req, "javaCall", "Rotina Java"));
		services.put("ActionButtonsSP.executeSTP", req -> runAction(req, "stpCall", "Procedure"));
	}

	// ---- files ----

	static String num(String s) {
		if (s == null || !s.matches("-?\\d+")) {
			throw new IllegalArgumentException("Número inválido: " + s);
		}
		return s;
	}

	static Element load(String name) throws Exception {
		Path p = ErpServer.data("dashboard/" + name);
		if (!Files.exists(p)) {
			throw new ErpServer.BusinessError("Definição não encontrada: " + name);
		}
		return ErpServer.parse(p).getDocumentElement();
	}

	static Element gadget(ErpServer.Request req) throws Exception {
		return load("gadget-" + num(req.attr("parameters", "NUGADGET")) + ".xml");
	}

	/** Removes whitespace-only text nodes: the client walks child nodes as elements. */
	static Element clean(Element e) {
		for (Node n = e.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().isBlank() && hasElementSibling(n)) {
				e.removeChild(n);
			} else if (n instanceof Element) {
				clean((Element) n);
			}
			n = next;
		}
		return e;
	}

	private static boolean hasElementSibling(Node n) {
		for (Node s = n.getParentNode().getFirstChild(); s != null; s = s.getNextSibling()) {
			if (s instanceof Element) return true;
		}
		return false;
	}

	// ---- DynaGadgetBuilderSP ----

	static String gadgetInfo(ErpServer.Request req) throws Exception {
		Element g = clean(gadget(req));
		for (Element lvl : children(g, "level")) g.removeChild(lvl);
		for (Element a : children(g, "actions")) g.removeChild(a);
		return ErpServer.xml(g);
	}

	static String resolveLevel(ErpServer.Request req) throws Exception {
		Element g = clean(gadget(req));
		Element params = req.first("parameters");
		String levelId = params.getAttribute("LEVEL-ID");
		Map<String, String> values = new HashMap<>();
		for (String group : new String[] { "prompt-parameters", "onclick-parameters", "refresh-details" }) {
			Element ge = firstChild(params, group);
			if (ge != null) {
				for (Element p : children(ge, null)) values.put(p.getAttribute("id"), p.getTextContent());
			}
		}
		Element level = null;
		for (Element l : children(g, "level")) {
			if (l.getAttribute("id").equals(levelId)) level = l;
		}
		if (level == null) {
			throw new ErpServer.BusinessError("Nível não encontrado: " + levelId);
		}
		// a level may send the click to another level according to a clicked value
		for (Element c : children(level, "choose")) {
			if (c.getAttribute("value").equals(values.get(c.getAttribute("param")))) {
				level = findLevel(g, c.getAttribute("level"));
			}
		}
		Element resolved = level.getOwnerDocument().createElement("resolved-gadget");
		resolved.setAttribute("level-id", level.getAttribute("id"));
		for (Element c : children(level, null)) {
			if (!"choose".equals(c.getNodeName())) resolved.appendChild(c);
		}
		resolveComponents(resolved, values);
		return ErpServer.xml(resolved);
	}

	private static Element findLevel(Element g, String id) {
		for (Element l : children(g, "level")) {
			if (l.getAttribute("id").equals(id)) return l;
		}
		throw new IllegalArgumentException("Nível não encontrado: " + id);
	}

	static Element firstChild(Element e, String tag) {
		List<Element> l = children(e, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	private static void resolveComponents(Element parent, Map<String, String> values) throws Exception {
		for (Element c : children(parent, null)) {
			if ("container".equals(c.getNodeName())) {
				resolveComponents(c, values);
				continue;
			}
			if ("args".equals(c.getNodeName())) {
				for (Element arg : children(c, null)) arg.setTextContent(substitute(arg.getTextContent(), values));
				continue;
			}
			for (Element t : children(c, null)) {
				if (TEXTS.contains(t.getNodeName())) t.setTextContent(substitute(t.getTextContent(), values));
			}
			for (Element p : children(c, "params")) {
				for (int i = 0; i < p.getAttributes().getLength(); i++) p.getAttributes().item(i).setNodeValue(substitute(p.getAttributes().item(i).getNodeValue(), values));
			}
			Element expr = firstChild(c, "expression");
			if (expr != null) {
				c.removeChild(expr);
				Result r = query(expr.getTextContent(), values, null);
				Element dp = c.getOwnerDocument().createElement("data-provider");
				if ("pivot-table".equals(c.getNodeName())) {
					// the pivot table reads its rows as JSON arrays, in the order of its metadata fields
					List<String> arrays = new ArrayList<>();
					for (Map<String, String> row : r.rows) {
						List<String> cells = new ArrayList<>();
						for (String col : r.columns) cells.add(row.get(col).matches("-?\\d+(\\.\\d+)?") ? row.get(col) : ErpServer.Json.write(row.get(col)));
						arrays.add("[" + String.join(",", cells) + "]");
					}
					Element cdata = c.getOwnerDocument().createElement("cdata");
					cdata.setTextContent(String.join(",", arrays));
					dp.appendChild(cdata);
					String saved = ErpServices.CONFIGS.get("conf:GadgetPivotTable:" + c.getAttribute("id"));
					if (saved != null) {
						Element conf = c.getOwnerDocument().createElement("config");
						conf.setTextContent(ErpServer.parse(saved).getDocumentElement().getTextContent());
						c.appendChild(conf);
					}
				}
				for (Map<String, String> row : "pivot-table".equals(c.getNodeName()) ? new ArrayList<Map<String, String>>() : r.rows) {
					Element re = c.getOwnerDocument().createElement("row");
					for (String col : r.columns) {
						Element v = c.getOwnerDocument().createElement(col);
						v.setTextContent(row.get(col));
						re.appendChild(v);
					}
					dp.appendChild(re);
				}
				c.appendChild(dp);
				// simple values show the first row: $FIELD takes its value
				for (String tag : new String[] { "label", "value-field", "value" }) {
					NodeList l = c.getElementsByTagName(tag);
					for (int i = 0; i < l.getLength() && !r.rows.isEmpty(); i++) {
						if (MARKERS.contains(l.item(i).getParentNode().getNodeName())) continue;
						String text = l.item(i).getTextContent();
						for (String col : r.columns) text = text.replace("$" + col, r.rows.get(0).get(col));
						l.item(i).setTextContent(text);
					}
				}
			}
		}
	}

	/** Replaces :NAME by the value sent (titles and arguments). */
	static String substitute(String text, Map<String, String> values) {
		Matcher m = Pattern.compile(":([A-Za-z_][\\w.]*)").matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String v = values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		return m.appendTail(sb).toString();
	}

	// ---- the small SQL over the CSV tables ----

	static final class Result {
		List<String> columns = new ArrayList<>();
		List<Map<String, String>> rows = new ArrayList<>();
	}

	static List<Map<String, String>> table(String name) throws Exception {
		Path p = ErpServer.data("dashboard/tables/" + name.toLowerCase() + ".csv");
		if (!Files.exists(p)) {
			throw new IllegalArgumentException("Tabela não encontrada: " + name);
		}
		List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
		String[] head = lines.get(0).split(";");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) continue;
			String[] cells = line.split(";", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) row.put(head[i].trim().toUpperCase(), i < cells.length ? cells[i].trim() : "");
			rows.add(row);
		}
		return rows;
	}

	/** Runs "SELECT items FROM table [WHERE c AND c] [GROUP BY cols] [ORDER BY col [DESC]]"; :NAME and ? take the values given. */
	static Result query(String sql, Map<String, String> named, List<String> positional) throws Exception {
		Matcher m = SQL.matcher(sql);
		if (!m.matches()) {
			throw new IllegalArgumentException("Consulta não suportada: " + sql.trim());
		}
		List<Map<String, String>> rows = new ArrayList<>();
		Iterator<String> pos = positional != null ? positional.iterator() : Collections.emptyIterator();
		List<String[]> conds = new ArrayList<>();
		if (m.group(3) != null) {
			for (String c : m.group(3).split("(?i)\\s+AND\\s+")) {
				Matcher cm = COND.matcher(c);
				if (!cm.matches()) throw new IllegalArgumentException("Condição não suportada: " + c);
				String arg = cm.group(3).replaceAll("^\\(|\\)$", "").trim();
				String value;
				if (arg.startsWith(":")) value = named.get(arg.substring(1));
				else if (arg.equals("?")) value = pos.hasNext() ? pos.next() : null;
				else value = arg.replaceAll("^'|'$", "");
				if (value != null && !value.isEmpty()) conds.add(new String[] { cm.group(1).toUpperCase(), cm.group(2).toUpperCase(), value });
			}
		}
		for (Map<String, String> row : table(m.group(2))) {
			boolean ok = true;
			for (String[] c : conds) ok &= test(row.get(c[0]), c[1], c[2]);
			if (ok) rows.add(row);
		}
		Result r = new Result();
		List<String[]> items = new ArrayList<>();
		boolean aggregate = false;
		for (String it : splitTop(m.group(1))) {
			if (it.trim().equals("*")) {
				for (String col : table(m.group(2)).get(0).keySet()) items.add(new String[] { null, col, col });
				continue;
			}
			Matcher im = ITEM.matcher(it);
			if (!im.matches()) throw new IllegalArgumentException("Coluna não suportada: " + it);
			String fn = im.group(1) != null ? im.group(1).toUpperCase() : null;
			String col = (fn != null ? im.group(2) : im.group(3)).toUpperCase();
			aggregate |= fn != null;
			items.add(new String[] { fn, col, im.group(4) != null ? im.group(4).toUpperCase() : col });
		}
		for (String[] i : items) r.columns.add(i[2]);
		List<String> groupBy = new ArrayList<>();
		if (m.group(4) != null) for (String g : m.group(4).split(",")) groupBy.add(g.trim().toUpperCase());
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
		for (Map<String, String> row : rows) {
			StringBuilder key = new StringBuilder();
			for (String g : groupBy) key.append(row.get(g)).append('\u0001');
			groups.computeIfAbsent(aggregate || !groupBy.isEmpty() ? key.toString() : String.valueOf(groups.size()), k -> new ArrayList<>()).add(row);
		}
		if (groups.isEmpty() && aggregate && groupBy.isEmpty()) groups.put("", new ArrayList<>());
		for (List<Map<String, String>> grp : groups.values()) {
			Map<String, String> out = new LinkedHashMap<>();
			for (String[] i : items) out.put(i[2], i[0] == null ? value(grp.isEmpty() ? null : grp.get(0), i[1]) : agg(i[0], i[1], grp));
			r.rows.add(out);
		}
		if (m.group(5) != null) {
			String[] ob = m.group(5).trim().split("\\s+");
			String col = ob[0].toUpperCase();
			Comparator<Map<String, String>> cmp = (a, b) -> compare(a.get(col), b.get(col));
			r.rows.sort(ob.length > 1 && ob[1].equalsIgnoreCase("DESC") ? cmp.reversed() : cmp);
		}
		return r;
	}

	private static List<String> splitTop(String s) {
		List<String> out = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') depth++;
			else if (c == ')') depth--;
			else if (c == ',' && depth == 0) {
				out.add(s.substring(start, i));
				start = i + 1;
			}
		}
		out.add(s.substring(start));
		return out;
	}

	private static String value(Map<String, String> row, String col) {
		if (col.startsWith("'")) return col.substring(1, col.length() - 1);
		if (col.matches("-?[\\d.]+")) return col;
		return row == null ? "" : row.getOrDefault(col, "");
	}

	private static String agg(String fn, String col, List<Map<String, String>> grp) {
		if (fn.equals("COUNT")) return String.valueOf(grp.size());
		double acc = fn.equals("MIN") ? Double.MAX_VALUE : fn.equals("MAX") ? -Double.MAX_VALUE : 0;
		for (Map<String, String> row : grp) {
			double v = parseNum(row.get(col));
			acc = fn.equals("MIN") ? Math.min(acc, v) : fn.equals("MAX") ? Math.max(acc, v) : acc + v;
		}
		if (fn.equals("AVG")) acc = grp.isEmpty() ? 0 : acc / grp.size();
		if (grp.isEmpty() && !fn.equals("SUM") && !fn.equals("AVG")) acc = 0;
		return fmt(acc);
	}

	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static double parseNum(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static Object key(String s) {
		if (s == null) return "";
		if (s.matches("-?\\d+(\\.\\d+)?")) return Double.parseDouble(s);
		if (s.matches("\\d{2}/\\d{2}/\\d{4}.*")) {
			try {
				return new SimpleDateFormat("dd/MM/yyyy").parse(s.substring(0, 10));
			} catch (Exception e) {
				return s;
			}
		}
		return s;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(String a, String b) {
		Object ka = key(a), kb = key(b);
		if (ka.getClass() == kb.getClass()) return ((Comparable) ka).compareTo(kb);
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static boolean test(String cell, String op, String value) {
		switch (op) {
		case "IN":
			for (String v : value.split(",")) {
				if (compare(cell, v.trim().replaceAll("^'|'$", "")) == 0) return true;
			}
			return false;
		case "LIKE":
			return cell != null && cell.toLowerCase().matches(value.toLowerCase().replace("%", ".*"));
		case "=":
			return compare(cell, value) == 0;
		case "<>":
		case "!=":
			return compare(cell, value) != 0;
		case ">=":
			return compare(cell, value) >= 0;
		case "<=":
			return compare(cell, value) <= 0;
		case ">":
			return compare(cell, value) > 0;
		default:
			return compare(cell, value) < 0;
		}
	}

	// ---- ExecQuerySP ----

	static String execQuery(ErpServer.Request req) throws Exception {
		Element q = req.first("querydata");
		List<String> positional = new ArrayList<>();
		for (Element p : children(q, "param")) positional.add(p.getAttribute("value"));
		Result r;
		try {
			r = query(q.getAttribute("query"), Collections.emptyMap(), positional);
		} catch (IllegalArgumentException e) {
			return "<queryExecResult erro=\"" + ErpServer.esc(e.getMessage()) + "\"/>";
		}
		StringBuilder sb = new StringBuilder("<metadata>");
		for (String c : r.columns) sb.append("<field name=\"").append(ErpServer.esc(c)).append("\"/>");
		sb.append("</metadata>");
		for (Map<String, String> row : r.rows) {
			sb.append("<line>");
			for (String c : r.columns) sb.append("<col name=\"").append(ErpServer.esc(c)).append("\" value=\"").append(ErpServer.esc(row.get(c))).append("\"/>");
			sb.append("</line>");
		}
		return sb.toString();
	}

	// ---- ActionButtonsSP ----

	static String getActions(ErpServer.Request req) throws Exception {
		String entity = req.body.getElementsByTagName("param").getLength() > 0 ? req.attr("param", "entityName") : "";
		StringBuilder sb = new StringBuilder("<actions>");
		for (Element e : children(clean(load("actions.xml")), "entity")) {
			if (e.getAttribute("name").equals(entity)) {
				for (Element a : children(e, "action")) sb.append(ErpServer.xml(a));
			}
		}
		return sb.append("</actions>").toString();
	}

	/** Runs a gadget action: answers with a message built from the action, the selected rows and the parameters sent. */
	static String runAction(ErpServer.Request req, String tag, String kind) throws Exception {
		Element call = req.first(tag);
		String actionId = call.getAttribute("actionID");
		String description = null;
		for (Element e : children(clean(load("actions.xml")), "entity")) {
			for (Element a : children(e, "action")) {
				if (a.getAttribute("actionID").equals(actionId)) description = a.getAttribute("description");
			}
		}
		if (description == null) {
			throw new ErpServer.BusinessError("Ação não encontrada: " + actionId);
		}
		StringBuilder msg = new StringBuilder(kind + " da ação \"" + description + "\" executado");
		if (call.hasAttribute("procName") && !call.getAttribute("procName").isEmpty()) msg.append(" (").append(call.getAttribute("procName")).append(")");
		msg.append(" para ").append(call.getElementsByTagName("row").getLength()).append(" registro(s)");
		NodeList rows = call.getElementsByTagName("row");
		if (rows.getLength() > 0) {
			List<String> first = new ArrayList<>();
			for (Element f : children((Element) rows.item(0), "field")) first.add(f.getAttribute("fieldName") + "=" + f.getTextContent());
			msg.append(" [").append(String.join(", ", first)).append("]");
		}
		List<String> params = new ArrayList<>();
		NodeList ps = call.getElementsByTagName("param");
		for (int i = 0; i < ps.getLength(); i++) {
			Element p = (Element) ps.item(i);
			if (p.hasAttribute("paramName")) params.add(p.getAttribute("paramName") + "=" + p.getTextContent());
		}
		if (!params.isEmpty()) msg.append(". Parâmetros: ").append(String.join(", ", params));
		req.info = msg.append(".").toString();
		return "";
	}

	// ---- VisualizadorRelatorios ----

	static String reportParams(ErpServer.Request req) throws Exception {
		Element rel = clean(load("relatorio-" + num(req.attr("relatorio", "nuRfe")) + ".xml"));
		StringBuilder sb = new StringBuilder("<parametros>");
		for (Element p : children(rel, "parametro")) sb.append(ErpServer.xml(p));
		return sb.append("</parametros>").toString();
	}

	/** Builds the report (an HTML page) from its query and the parameters sent; answers the key of the file. */
	static String showReport(ErpServer.Request req) throws Exception {
		Element rel = clean(load("relatorio-" + num(req.attr("relatorio", "nuRfe")) + ".xml"));
		Map<String, String> values = new HashMap<>();
		for (Element p : children(req.first("parametros"), "parametro")) values.put(p.getAttribute("nome"), p.getAttribute("valor"));
		for (Element p : children(rel, "parametro")) {
			if ("S".equals(p.getAttribute("requerido")) && values.getOrDefault(p.getAttribute("nome"), "").isEmpty()) {
				throw new ErpServer.BusinessError("Parâmetro obrigatório não informado: " + p.getAttribute("descricao"));
			}
		}
		Result r = query(firstChild(rel, "expression").getTextContent(), values, null);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(ErpServer.esc(rel.getAttribute("titulo"))).append("</title></head><body><h1>").append(ErpServer.esc(rel.getAttribute("titulo"))).append("</h1><p>");
		for (Map.Entry<String, String> v : new TreeMap<>(values).entrySet()) html.append(ErpServer.esc(v.getKey() + ": " + v.getValue())).append(" ");
		html.append("</p><table border=\"1\"><tr>");
		for (String c : r.columns) html.append("<th>").append(ErpServer.esc(c)).append("</th>");
		html.append("</tr>");
		for (Map<String, String> row : r.rows) {
			html.append("<tr>");
			for (String c : r.columns) html.append("<td>").append(ErpServer.esc(row.get(c))).append("</td>");
			html.append("</tr>");
		}
		html.append("</table></body></html>");
		String key = ErpServer.putFile("relatorio-" + rel.getAttribute("nuRfe") + ".html", html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
		return "<chave valor=\"" + key + "\"/>";
	}
}
