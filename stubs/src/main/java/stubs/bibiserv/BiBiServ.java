/*
 * Stand-in for the BiBiServ web services ClustalW, DIALIGN, DCA, RNAfold and RNAforester, which
 * are no longer served: one SOAP-over-HTTP server on a loopback port that serves their WSDLs and
 * answers the request/response operations with hobitStatuscode faults while a job runs. The work
 * itself is done by the Programs class of this package.
 */
package stubs.bibiserv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import stubs.Soap;

/**
 * Serves /wsdl/&lt;tool&gt;.wsdl and the SOAP port /&lt;tool&gt;/axis/&lt;tool&gt;Port of each tool.
 * Start with the port number as the only argument.
 */
public class BiBiServ {

	static final String[] TOOLS = {"ClustalW", "DIALIGN", "DCA", "RNAfold", "RNAforester"};
	static final String HOBIT = "http://hobit.sourceforge.net/xsds/";

	private static final Map<String, Future<String>> jobs = new ConcurrentHashMap<String, Future<String>>();
	private static final AtomicInteger count = new AtomicInteger();
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/**
	 * Starts the server on the given loopback port (0 for any free port).
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = Soap.server(port);
		for (String tool : TOOLS) {
			String path = "/" + tool + "/axis/" + tool + "Port";
			server.createContext("/wsdl/" + tool + ".wsdl", exchange -> Soap.send(exchange, 200,
					wsdl(tool, "http://" + exchange.getRequestHeaders().getFirst("Host") + path)));
			server.createContext(path, exchange -> call(exchange, tool));
		}
		server.start();
		return server;
	}

	/**
	 * The namespace of the service: the WSDL's target namespace, which the clients name.
	 */
	static String namespace(String tool) {
		return "http://bibiwsserv.techfak.uni-bielefeld.de/" + (tool.equals("RNAforester") ? "RNAfold" : tool) + "/axis/" + tool + "Port";
	}

	/**
	 * "request" stores a job and returns its id; "response" returns the result document of a job,
	 * or a hobitStatuscode fault: 601 while it runs, 700 when it failed, 701 for an unknown id.
	 */
	private static void call(HttpExchange exchange, String tool) throws IOException {
		try {
			Element operation = Soap.operation(Soap.parse(exchange.getRequestBody().readAllBytes()));
			List<Element> params = Soap.params(operation);
			if (operation.getLocalName().equals("request")) {
				Element input = null;
				List<String> options = new ArrayList<String>();
				for (Element param : params) {
					List<Element> children = Soap.children(param);
					if (!children.isEmpty() && children.get(0).getLocalName().endsWith("ML")) {
						input = children.get(0);
					} else {
						for (Element item : children) {
							options.add(Soap.resolve(item).getTextContent());
						}
					}
				}
				List<Programs.Row> rows = Programs.rows(input);
				String id = tool + "-" + count.incrementAndGet();
				jobs.put(id, executor.submit(() -> Programs.run(tool, rows, options)));
				Soap.reply(exchange, namespace(tool), "request", Soap.returnValue("request", id, null));
			} else if (operation.getLocalName().equals("response")) {
				Future<String> job = jobs.get(params.get(0).getTextContent().trim());
				if (job == null) {
					status(exchange, 701, "unknown job id");
				} else if (!job.isDone()) {
					status(exchange, 601, "running");
				} else {
					try {
						Soap.reply(exchange, namespace(tool), "response", Soap.returnValue("response", null, job.get()));
					} catch (ExecutionException e) {
						status(exchange, 700, "failed: " + e.getCause().getMessage());
					}
				}
			} else {
				Soap.fault(exchange, "no operation " + operation.getLocalName(), null);
			}
		} catch (Exception e) {
			Soap.fault(exchange, e.toString(), null);
		}
	}

	private static void status(HttpExchange exchange, int code, String description) throws IOException {
		Soap.fault(exchange, code + ": " + description, "<hobitStatuscode xmlns=\"" + HOBIT + "hobitStatuscode.xsd\"><statuscode>" + code
				+ "</statuscode><description>" + Soap.esc(description) + "</description></hobitStatuscode>");
	}

	/**
	 * The WSDL (RPC/encoded): request(options array and input document, in the order the client
	 * sends them) returns a job id; response(id) returns the result document.
	 */
	private static String wsdl(String tool, String address) {
		String options = "<wsdl:part name=\"params\" type=\"soapenc:Array\"/>";
		String input = "<wsdl:part name=\"input\" type=\"apachesoap:Document\"/>";
		boolean inputFirst = tool.equals("DIALIGN") || tool.equals("DCA");
		String body = "<wsdlsoap:body use=\"encoded\" encodingStyle=\"" + Soap.ENC + "\" namespace=\"" + namespace(tool) + "\"/>";
		String operation = "<wsdlsoap:operation soapAction=\"\"/><wsdl:input>" + body + "</wsdl:input><wsdl:output>" + body + "</wsdl:output>";
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<wsdl:definitions targetNamespace=\"NS\" xmlns:impl=\"NS\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soapenc=\"" + Soap.ENC + "\" xmlns:apachesoap=\"http://xml.apache.org/xml-soap\">\n"
				+ " <wsdl:message name=\"requestRequest\">" + (inputFirst ? input + options : options + input) + "</wsdl:message>\n"
				+ " <wsdl:message name=\"requestResponse\"><wsdl:part name=\"requestReturn\" type=\"xsd:string\"/></wsdl:message>\n"
				+ " <wsdl:message name=\"responseRequest\"><wsdl:part name=\"id\" type=\"xsd:string\"/></wsdl:message>\n"
				+ " <wsdl:message name=\"responseResponse\"><wsdl:part name=\"responseReturn\" type=\"apachesoap:Document\"/></wsdl:message>\n"
				+ " <wsdl:portType name=\"TOOL\">\n"
				+ "  <wsdl:operation name=\"request\"><wsdl:input message=\"impl:requestRequest\"/><wsdl:output message=\"impl:requestResponse\"/></wsdl:operation>\n"
				+ "  <wsdl:operation name=\"response\"><wsdl:input message=\"impl:responseRequest\"/><wsdl:output message=\"impl:responseResponse\"/></wsdl:operation>\n"
				+ " </wsdl:portType>\n"
				+ " <wsdl:binding name=\"TOOLPortSoapBinding\" type=\"impl:TOOL\">\n"
				+ "  <wsdlsoap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"
				+ "  <wsdl:operation name=\"request\">" + operation + "</wsdl:operation>\n"
				+ "  <wsdl:operation name=\"response\">" + operation + "</wsdl:operation>\n"
				+ " </wsdl:binding>\n"
				+ " <wsdl:service name=\"TOOLImplementationService\">\n"
				+ "  <wsdl:port name=\"TOOLPort\" binding=\"impl:TOOLPortSoapBinding\"><wsdlsoap:address location=\"" + address + "\"/></wsdl:port>\n"
				+ " </wsdl:service>\n"
				+ "</wsdl:definitions>\n").replace("NS", namespace(tool)).replace("TOOL", tool);
	}
}
