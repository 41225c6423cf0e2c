/*
 * Stand-in helper: the SOAP 1.1 envelope handling (RPC/encoded, as Apache Axis 1.4 clients send it)
 * shared by the stand-in servers in this module. No registry serves the original servers.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the operation and its parameters from a SOAP request and writes replies and faults.
 */
public class Soap {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	/**
	 * An HTTP server on the loopback address, not yet started.
	 */
	public static HttpServer server(int port) throws IOException {
		return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/**
	 * Parses XML text into a namespace aware DOM.
	 */
	public static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/**
	 * The operation element: the first element in the body, the last part of the envelope.
	 */
	public static Element operation(Document envelope) {
		List<Element> parts = children(envelope.getDocumentElement());
		return children(parts.get(parts.size() - 1)).get(0);
	}

	/**
	 * The parameters of the operation in order, multi-referenced values resolved.
	 */
	public static List<Element> params(Element operation) {
		List<Element> params = new ArrayList<Element>();
		for (Element param : children(operation)) {
			params.add(resolve(param));
		}
		return params;
	}

	/**
	 * The element a multi-reference (href="#id") points to, else the element itself.
	 */
	public static Element resolve(Element value) {
		String href = value.getAttribute("href");
		for (Element ref : find(value.getOwnerDocument().getDocumentElement(), "*")) {
			if (href.startsWith("#") && ref.getAttribute("id").equals(href.substring(1))) {
				return ref;
			}
		}
		return value;
	}

	/**
	 * The element children of an element.
	 */
	public static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element)nodes.item(i));
			}
		}
		return list;
	}

	/**
	 * The descendants of an element with the given local name, in document order.
	 */
	public static List<Element> find(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element)nodes.item(i));
		}
		return list;
	}

	/**
	 * Escapes text for XML content and attribute values.
	 */
	public static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The return value of an operation: a string, or an XML document (Axis' Document type).
	 */
	public static String returnValue(String operation, String text, String document) {
		return document == null
				? "<" + operation + "Return xsi:type=\"xsd:string\">" + esc(text) + "</" + operation + "Return>"
				: "<" + operation + "Return xsi:type=\"as:Document\" xmlns:as=\"http://xml.apache.org/xml-soap\">" + document + "</" + operation + "Return>";
	}

	/**
	 * Answers an operation of the given namespace ("" for none) with its return value.
	 */
	public static void reply(HttpExchange exchange, String namespace, String operation, String value) throws IOException {
		String tag = (namespace.isEmpty() ? "" : "ns1:") + operation + "Response";
		send(exchange, 200, envelope("<" + tag + " soapenv:encodingStyle=\"" + ENC + "\""
				+ (namespace.isEmpty() ? "" : " xmlns:ns1=\"" + namespace + "\"") + ">" + value + "</" + tag + ">"));
	}

	/**
	 * Answers with a SOAP fault; detail is XML put into the fault's detail element, or null.
	 */
	public static void fault(HttpExchange exchange, String message, String detail) throws IOException {
		send(exchange, 500, envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(String.valueOf(message))
				+ "</faultstring>" + (detail == null ? "" : "<detail>" + detail + "</detail>") + "</soapenv:Fault>"));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
				+ body + "</soapenv:Body></soapenv:Envelope>";
	}

	/**
	 * Sends an XML answer.
	 */
	public static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
