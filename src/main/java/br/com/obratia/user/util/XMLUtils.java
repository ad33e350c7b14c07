package br.com.obratia.user.util;

import com.google.gwt.xml.client.Text;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

/**
 * Leitura e escrita de elementos XML (GWT XML).
 */
public class XMLUtils {

	/**
	 * Primeiro filho direto de {@code parent} com o nome {@code tagName}, ou null.
	 */
	public static Element getFirstChild(Element parent, String tagName) {
		if (parent == null) {
			return null;
		}
		NodeList children = parent.getChildNodes();
		// Searches direct children only; deeper elements with the same name are not found.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// The node name includes any prefix, so "ns:item" does not match "item".
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	public static boolean hasChild(Element parent, String tagName) {
		return getFirstChild(parent, tagName) != null;
	}

	/**
	 * Texto do nó (texto e CDATA dos filhos); null quando o nó não existe.
	 */
	public static String getNodeValue(Node node) {
		if (node == null) {
			return null;
		}
		// A text node returns its own value. For other nodes only direct text children count; text
		// inside nested elements is left out.
		if (node instanceof Text) {
			return node.getNodeValue();
		}
		StringBuilder sb = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Text) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}

	public static void setNodeValue(Node elem, String value) {
		// All children are removed, elements included, before the text is added.
		while (elem.hasChildNodes()) {
			elem.removeChild(elem.getFirstChild());
		}
		// A null value leaves the element with no children.
		if (value != null) {
			elem.appendChild(elem.getOwnerDocument().createTextNode(value));
		}
	}

	/**
	 * Conteúdo do primeiro filho de dados (CDATA ou texto) do elemento; "" quando não há.
	 */
	public static String getCharacterDataFromElement(Element elem) {
		// Only the first text child is returned. When a child element splits the text, only the
		// part before it comes back.
		if (elem != null) {
			NodeList children = elem.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Text) {
					return ((Text) children.item(i)).getData();
				}
			}
		}
		return "";
	}
}
