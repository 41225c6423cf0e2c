package stubs.its2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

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
 * The four operations through Axis calls made as FourSale's ITS2Client makes them.
 */
class ITS2ServerTest {

	private static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = ITS2Server.start(0);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static Element call(String operation, String parameter, String value, String returned) throws Exception {
		Call call = (Call)new Service().createCall();
		call.setTargetEndpointAddress(new URL("http://localhost:" + server.getAddress().getPort() + "/its2/axis/its2-20060215"));
		call.setOperation(operation);
		call.setReturnType(new QName("http://hobit.sourceforge.net/xsds/20060201/" + returned, returned), Document.class);
		call.addParameter(parameter, new QName("http://schemas.xmlsoap.org/soap/encoding/", "string"), String.class, ParameterMode.IN);
		return ((Document)call.invoke(new Object[]{value})).getDocumentElement();
	}

	@ParameterizedTest
	@CsvSource({"getSequencesByTaxonName, accessionNumber, Volvox carteri, 90000003 90000004",
			"getSequencesByTaxonName, accessionNumber, chlorophyceae, 90000001 90000002 90000003 90000004",
			"getSequenceByGI, taxonName, 90000005, 90000005", "getSequenceByACC, taxonName, AB000102, 90000002",
			"getSequenceByACC, taxonName, AB999999, ''"})
	void searchesFindTheirRecords(String operation, String parameter, String value, String gis) throws Exception {
		Element root = call(operation, parameter, value, "rnastructML");
		List<String> found = new ArrayList<String>();
		for (Element sequence : Soap.find(root, "sequence")) {
			found.add(sequence.getAttribute("seqID"));
			assertEquals(sequence.getElementsByTagName("nucleicAcidSequence").item(0).getTextContent().length(),
					((Element)sequence.getParentNode()).getElementsByTagName("structure").item(0).getTextContent().length());
		}
		assertEquals(gis, String.join(" ", found));
		assertEquals("rnastructML", root.getLocalName());
	}

	@Test
	void taxonComesWithItsLineage() throws Exception {
		Element taxon = Soap.children(call("getTaxonByName", "taxonName", "Volvox carteri", "taxonomyML")).get(0);
		assertEquals("3067", taxon.getAttribute("taxID"));
		assertEquals("2", taxon.getAttribute("sequenceCount"));
		assertEquals(7, Soap.children(Soap.find(taxon, "lineage").get(0)).size());
		assertEquals("Volvox", Soap.find(taxon, "name").get(7).getTextContent());
	}
}
