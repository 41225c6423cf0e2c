package stubs.bibiserv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

import stubs.Soap;

/**
 * The services through Axis calls made as FourSale's AsyncWebService and remote tasks make them.
 */
class BiBiServTest {

	private static final String[] ROWS = {"GGGAAAUCCCUUAGGCUA", "GGGAAAACCCUUAGGCA", "GG-AAACCCUUUAGC"};
	private static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = BiBiServ.start(0);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/** Runs request, then polls response while the status code is 601-699. */
	private static Document run(String tool, Object[] params) throws Exception {
		Service service = new Service(new URL("http://localhost:" + server.getAddress().getPort() + "/wsdl/" + tool + ".wsdl"),
				new QName(BiBiServ.namespace(tool), tool + "ImplementationService"));
		String id = (String)service.createCall(new QName(tool + "Port"), "request").invoke(params);
		while (true) {
			try {
				Thread.sleep(100);
				return (Document)((Call)service.createCall(new QName(tool + "Port"), "response")).invoke(new Object[]{id});
			} catch (AxisFault e) {
				if (!code(e).equals("601")) {
					throw e;
				}
			}
		}
	}

	/** The status code of a hobitStatuscode fault, read as AsyncWebService reads it. */
	private static String code(AxisFault e) {
		return e.lookupFaultDetail(new QName(BiBiServ.HOBIT + "hobitStatuscode.xsd", "hobitStatuscode")).getFirstChild().getFirstChild().getNodeValue();
	}

	private static Document sequenceML(String type, String... rows) throws Exception {
		String ns = BiBiServ.HOBIT + "20060201/sequenceML";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(ns, "sequenceML"));
		for (int i = 0; i < rows.length; i++) {
			Element sequence = (Element)doc.getDocumentElement().appendChild(doc.createElementNS(ns, "sequence"));
			sequence.setAttribute("seqID", String.valueOf(i));
			sequence.appendChild(doc.createElementNS(ns, type)).setTextContent(rows[i]);
		}
		return doc;
	}

	@ParameterizedTest
	@CsvSource({"ClustalW, nucleicAcidSequence", "DIALIGN, nucleicAcidSequence", "DCA, nucleicAcidSequence", "ClustalW, aminoAcidSequence", "DCA, aminoAcidSequence"})
	void alignersReturnTheRowsAlignedUnderTheirIds(String tool, String type) throws Exception {
		Document doc = sequenceML(type, type.startsWith("amino") ? new String[]{"EEEQQGCCGH", "EEEQQQGCCGN", "EEQQQGCGHHN"} : ROWS);
		// 12-letter rows go to ClustalW with FourSale's matrix, a path relative to the server's folder
		Object[] options = type.startsWith("amino") ? new Object[]{"GAPOPEN", 0, "GAPEXT", 0, "MATRIX", "../matrix/PAM10"} : new Object[]{"GAPOPEN", 0, "GAPEXT", 0};
		Object[] params = tool.equals("ClustalW") ? new Object[]{options, doc} : new Object[]{doc, new Object[0]};
		Element root = run(tool, params).getDocumentElement();
		assertEquals("alignmentML", root.getLocalName());
		List<Element> rows = Soap.find(root, "sequence");
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i), rows.get(i).getAttribute("seqID"));
			String aligned = Soap.children(rows.get(i)).get(0).getTextContent();
			assertEquals(Soap.children(rows.get(0)).get(0).getTextContent().length(), aligned.length());
			assertEquals(doc.getElementsByTagName(type).item(i).getTextContent().replace("-", ""), aligned.replace("-", ""));
		}
		assertEquals(type.startsWith("amino") ? "alignedAminoAcidSequence" : "alignedNucleicAcidSequence", Soap.children(rows.get(0)).get(0).getLocalName());
	}

	@Test
	void rnafoldReturnsAStructureWithMostBasePairs() throws Exception {
		Element root = run("RNAfold", new Object[]{new Object[0], sequenceML("nucleicAcidSequence", ROWS)}).getDocumentElement();
		List<Element> structures = Soap.find(root, "structure");
		assertEquals("rnastructML", root.getLocalName());
		assertEquals("2", ((Element)Soap.find(root, "rnastructure").get(2).getFirstChild()).getAttribute("seqID"));
		assertEquals("GGAAACCCUUUAGC", Soap.find(root, "nucleicAcidSequence").get(2).getTextContent());
		assertEquals("((((....)))..)", structures.get(2).getTextContent());
		assertEquals("(((...))((...)))..", structures.get(0).getTextContent());
	}

	@Test
	void rnaforesterReturnsNamedRowsOfOneLength() throws Exception {
		String ns = BiBiServ.HOBIT + "20060201/rnastructML";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(ns, "rnastructML"));
		String[][] rows = {{"a", "GG-GAAACCC", "((-(...)))"}, {"b", "GCAAAGC", "((...))"}};
		for (String[] row : rows) {
			Element structure = (Element)doc.getDocumentElement().appendChild(doc.createElementNS(ns, "rnastructure"));
			Element sequence = (Element)structure.appendChild(doc.createElementNS(ns, "sequence"));
			sequence.appendChild(doc.createElementNS(ns, "name")).setTextContent(row[0]);
			sequence.appendChild(doc.createElementNS(ns, "nucleicAcidSequence")).setTextContent(row[1]);
			structure.appendChild(doc.createElementNS(ns, "structure")).setTextContent(row[2]);
		}
		Element root = run("RNAforester", new Object[]{new Object[0], doc}).getDocumentElement();
		assertEquals("rnastructAlignmentML", root.getLocalName());
		assertEquals("b", Soap.find(root, "name").get(1).getTextContent());
		assertEquals("GCAAAGC--", Soap.find(root, "alignedNucleicAcidSequence").get(1).getTextContent());
		assertEquals("(((...)))", Soap.find(root, "alignedStructure").get(0).getTextContent());
		assertEquals("((...))--", Soap.find(root, "alignedStructure").get(1).getTextContent());
	}

	@Test
	void failuresAndUnknownIdsGiveStatusFaults() throws Exception {
		AxisFault failed = assertThrows(AxisFault.class, () -> run("ClustalW", new Object[]{new Object[0], sequenceML("nucleicAcidSequence", "GGGAAACCC")}));
		assertEquals("700", code(failed));
		Service service = new Service(new URL("http://localhost:" + server.getAddress().getPort() + "/wsdl/DCA.wsdl"),
				new QName(BiBiServ.namespace("DCA"), "DCAImplementationService"));
		AxisFault unknown = assertThrows(AxisFault.class, () -> service.createCall(new QName("DCAPort"), "response").invoke(new Object[]{"DCA-0"}));
		assertEquals("701", code(unknown));
		assertTrue(unknown.lookupFaultDetail(new QName(BiBiServ.HOBIT + "hobitStatuscode.xsd", "hobitStatuscode")).getLastChild().getTextContent().contains("unknown"));
	}
}
