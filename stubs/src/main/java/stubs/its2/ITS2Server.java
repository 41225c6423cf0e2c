/*
 * Stand-in for the ITS2 database web service, which is not served: a SOAP-over-HTTP server on a
 * loopback port answering getSequencesByTaxonName, getSequenceByGI, getSequenceByACC and
 * getTaxonByName from its own small data file, its2.tsv beside this class.
 */
package stubs.its2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import stubs.Soap;

/**
 * Answers every path; start with the port number as the only argument.
 */
public class ITS2Server {

	private static final String HOBIT = "http://hobit.sourceforge.net/xsds/20060201/";

	/** Records: taxon, taxon id, GI, accession, sequence, structure, lineage. */
	private static final List<String[]> records = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/**
	 * Starts the server on the given loopback port (0 for any free port).
	 */
	public static HttpServer start(int port) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(ITS2Server.class.getResourceAsStream("its2.tsv"), StandardCharsets.UTF_8))) {
			records.clear();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith("#")) {
					records.add(line.split("\t"));
				}
			}
		}
		HttpServer server = Soap.server(port);
		server.createContext("/", ITS2Server::call);
		server.start();
		return server;
	}

	private static void call(HttpExchange exchange) throws IOException {
		try {
			Element operation = Soap.operation(Soap.parse(exchange.getRequestBody().readAllBytes()));
			String name = operation.getLocalName();
			String value = Soap.params(operation).get(0).getTextContent().trim();
			StringBuilder xml = new StringBuilder();
			if (name.equals("getTaxonByName")) {
				xml.append("<taxonomyML xmlns=\"" + HOBIT + "taxonomyML\">" + taxon(value) + "</taxonomyML>");
			} else {
				// a taxon name matches the records of that taxon and of the taxa below it
				int column = name.equals("getSequenceByGI") ? 2 : name.equals("getSequenceByACC") ? 3 : 0;
				xml.append("<rnastructML xmlns=\"" + HOBIT + "rnastructML\">");
				for (String[] record : records) {
					if (record[column].equalsIgnoreCase(value) || (column == 0 && Arrays.asList(record[6].toLowerCase().split(";")).contains(value.toLowerCase()))) {
						xml.append("<rnastructure id=\"s" + record[2] + "\"><sequence seqID=\"" + record[2] + "\"><name>" + record[0] + "</name><description>"
								+ record[3] + "</description><nucleicAcidSequence>" + record[4] + "</nucleicAcidSequence></sequence><structure>"
								+ record[5] + "</structure></rnastructure>");
					}
				}
				xml.append("</rnastructML>");
			}
			Soap.reply(exchange, "", name, Soap.returnValue(name, null, xml.toString()));
		} catch (Exception e) {
			Soap.fault(exchange, e.toString(), null);
		}
	}

	/**
	 * The taxon element of a taxon name (a species or a taxon of a lineage) with its lineage and
	 * number of records, or "" for an unknown name.
	 */
	private static String taxon(String name) {
		for (String[] record : records) {
			List<String> lineage = new ArrayList<String>(Arrays.asList(record[6].split(";")));
			lineage.add(record[0]);
			for (int i = 0; i < lineage.size(); i++) {
				if (lineage.get(i).equalsIgnoreCase(name)) {
					int count = 0;
					for (String[] other : records) {
						count += (";" + other[6] + ";" + other[0] + ";").contains(";" + lineage.get(i) + ";") ? 1 : 0;
					}
					StringBuilder xml = new StringBuilder("<taxon id=\"t0\"" + (i == lineage.size() - 1 ? " taxID=\"" + record[1] + "\"" : "")
							+ " sequenceCount=\"" + count + "\"><name>" + Soap.esc(lineage.get(i)) + "</name><lineage>");
					for (int j = 0; j < i; j++) {
						xml.append("<taxon id=\"t" + (j + 1) + "\"><name>" + lineage.get(j) + "</name></taxon>");
					}
					return xml.append("</lineage></taxon>").toString();
				}
			}
		}
		return "";
	}
}
