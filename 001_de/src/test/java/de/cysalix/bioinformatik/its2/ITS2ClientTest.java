/*
 * Checks ITS2Client's queries by taxon name, GI, accession and taxon lineage against an ITS2
 * server started on a free loopback port. The server's address goes into FourSale's "its2"
 * property through StandIns.set before any client is built. Each RNAStructML result is reduced by
 * hits to "seqID name" strings, so one equality check covers the records, their names and their
 * order. The last test drives ITS2QueryPalette and reads its private fields by reflection through
 * field.
 */
package de.cysalix.bioinformatik.its2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.remote.StandIns;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.melvodex.techfak.bibiserv.biodom.RNAStructML;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.its2.ITS2Server;

/**
 * The ITS2 queries against the ITS2 stand-in on a loopback port, whose data file holds two
 * records of Chlamydomonas reinhardtii (GI 90000001, 90000002) and one of Arabidopsis thaliana
 * (accession AB000105) among others.
 */
class ITS2ClientTest {

	private static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = ITS2Server.start(0);
		// The server was started on port 0, so the port the system actually chose is read back
		// from its address.
		StandIns.set("its2", "http://127.0.0.1:" + server.getAddress().getPort() + "/its2/axis/its2-20060215");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/** The seqID and name of each record found, in order. */
	private static List<String> hits(RNAStructML result) throws Exception {
		List<String> hits = new ArrayList<String>();
		// The ids come back in result order, and the list keeps that order, so the assertions also
		// check the order of the hits.
		for (String id : result.getRnastructureIds()) {
			Hashtable<String, Object> sequence = result.getSequence(id);
			hits.add(sequence.get("seqID") + " " + sequence.get("name"));
		}
		return hits;
	}

	@Test
	void taxonFindsEveryRecordOfTheTaxon() throws Exception {
		assertEquals(List.of("90000001 Chlamydomonas reinhardtii", "90000002 Chlamydomonas reinhardtii"),
				hits(new ITS2Client().getSequencesByTaxonName("Chlamydomonas reinhardtii")));
	}

	@Test
	void giAndAccessionFindOneRecord() throws Exception {
		assertEquals(List.of("90000002 Chlamydomonas reinhardtii"), hits(new ITS2Client().getSequenceByGI("90000002")));
		assertEquals(List.of("90000005 Arabidopsis thaliana"), hits(new ITS2Client().getSequenceByACC("AB000105")));
	}

	@Test
	void taxonByNameGivesTheLineage() throws Exception {
		List<Hashtable<String, Object>> lineage = new ITS2Client().getTaxonByName("Arabidopsis thaliana").getLineage("t0");
		assertEquals("Eukaryota", lineage.get(0).get("name"));
		assertEquals("Arabidopsis", lineage.get(lineage.size() - 1).get("name"));
	}

	@Test
	void unknownValueFindsNothing() throws Exception {
		// A value with no record gives a result whose id list is null rather than empty.
		assertNull(new ITS2Client().getSequenceByGI("12345").getRnastructureIds());
	}

	/** With no service at the endpoint the error is shown and the query gives null. */
	@Test
	void serviceNotRunning() throws Exception {
		String running = FourSale.getProperties().getProperty("its2");
		// Opening a socket on port 0 and closing it at once gives a port that was free a moment
		// ago and now has no listener, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			StandIns.set("its2", "http://127.0.0.1:" + socket.getLocalPort() + "/its2");
		}
		// The client is built while the property points at the dead port; the property is restored
		// before the query, so the refused connection shows that the client keeps the endpoint it
		// was built with, and later tests get the working address back.
		ITS2Client client = new ITS2Client();
		StandIns.set("its2", running);
		// "none" marks that the thread never stored anything, so it cannot be mistaken for the
		// null the query is expected to return.
		AtomicReference<Object> result = new AtomicReference<Object>("none");
		// The query runs on its own thread because the error is shown in a modal dialog, which the
		// test thread must close with closeDialog.
		Thread thread = new Thread(() -> {
			try {
				result.set(client.getSequenceByACC("AB000105"));
			} catch (Exception e) {
				result.set(e);
			}
		});
		thread.start();
		assertTrue(StandIns.closeDialog().contains("Connection refused"));
		thread.join();
		// A thrown exception would have been stored in place of null, so this checks that the
		// client showed the error and returned null.
		assertNull(result.get());
	}

	/** A taxon search in the palette lists each hit as "seqID name" with its sequence and structure. */
	@Test
	void paletteListsTheHits() throws Exception {
		ITS2QueryPalette palette = new ITS2QueryPalette();
		((JComboBox) field(palette, "comboBox")).setSelectedIndex(0);
		((JTextField) field(palette, "searchField")).setText("Volvox carteri");
		// searchITS runs the query on a background thread kept in currentSearch; joining that
		// thread waits until the results model is filled.
		palette.searchITS();
		((Thread) field(palette, "currentSearch")).join();
		SequenceTableModel results = (SequenceTableModel) field(palette, "resultsModel");
		// Volvox carteri has two records, and row 1 is the second one, GI 90000004.
		assertEquals(2, results.getRowCount());
		RNASequence hit = results.getSequenceAt(1);
		assertEquals("90000004 Volvox carteri", hit.getName());
		assertEquals("GCAUCGAUGAAGAACGCAGCGAAAUGCGAUAAGUAAUGCGAAUUGCAGAAUUCCGUGAGUCAUCGAAUCUUUGAACGCA", hit.getSequence().getSequence());
		assertEquals("((((((.((.....))).(((...))))))..))..((((..((.((((((((.(((...))).)))).))))))))))", hit.getStructure().getSequence());
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
