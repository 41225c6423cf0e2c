package de.cysalix.bioinformatik.foursale.task.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.task.Task;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.rpc.ServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import stubs.Soap;
import stubs.bibiserv.BiBiServ;

/**
 * Each remote task against the BiBiServ stand-in on a loopback port: the result comes back under
 * the names that were sent, with the residues (and structures) that were sent.
 */
class RemoteTasksTest {

	private static final String[][] ROWS = {
		{"Homo sapiens 1", "GGGAAAUCCCAGCUAGC", "(((......)))....."},
		{"Mus musculus", "GGGAUUCCCAGCUUAGC", "(((....)))......."},
		{"Zea mays", "GGCAAAGCCAGCAGC", "((.....))......"}};

	private static HttpServer server;

	private static boolean linked;

	@BeforeAll
	static void start() throws Exception {
		// the stand-in reads the MATRIX option matrix/PAM10 from its folder, as if started in the
		// repository root
		linked = !new File("matrix").exists();
		if (linked) {
			Files.createSymbolicLink(Path.of("matrix"), Path.of("../matrix"));
		}
		server = BiBiServ.start(0);
		StandIns.set("bibiserv", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop(0);
		if (linked) {
			Files.delete(Path.of("matrix"));
		}
	}

	private static ArrayList<Sequence> plain() {
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		for (String[] row : ROWS) {
			list.add(new Sequence(row[0], row[1]));
		}
		return list;
	}

	private static ArrayList<RNASequence> structured() {
		ArrayList<RNASequence> list = new ArrayList<RNASequence>();
		for (String[] row : ROWS) {
			list.add(new RNASequence(new Sequence(row[0], row[1]), row[2]));
		}
		return list;
	}

	/** Runs the task on its own thread, as FourSale does, and answers its "ready" question. */
	private static void run(Task task) throws InterruptedException {
		new Thread(task).start();
		String message = StandIns.closeDialog();
		assertTrue(message.contains("ready"), message);
	}

	/** Each row is back under its name with its residues and, if given, its structure. */
	private static void assertRows(List<Sequence> rows, List<? extends Sequence> structures) {
		assertEquals(ROWS.length, rows.size());
		for (int i = 0; i < ROWS.length; i++) {
			String[] row = ROWS[0];
			for (String[] r : ROWS) {
				row = r[0].equals(rows.get(i).getName()) ? r : row;
			}
			assertEquals(row[0], rows.get(i).getName());
			assertEquals(row[1], rows.get(i).getSequence());
			if (structures != null) {
				assertEquals(row[2], structures.get(i).getSequence());
				assertEquals(rows.get(i).length(), structures.get(i).length());
			}
		}
	}

	private static void assertAligned(MultipleAlignment alignment) {
		assertRows(alignment.getSequences(), null);
		for (Sequence s : alignment) {
			assertEquals(alignment.getSequence(0).length(), s.length());
		}
	}

	private static void assertAligned(SequenceStructureAlignment alignment) {
		assertAligned(alignment.getSequenceAlignment());
		assertRows(alignment.getSequenceAlignment().getSequences(), alignment.getStructureAlignment().getSequences());
	}

	@Test
	void clustalW() throws Exception {
		RemoteClustalW task = new RemoteClustalW("t", plain());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void diAlign() throws Exception {
		RemoteDiAlign task = new RemoteDiAlign("t", plain());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void dca() throws Exception {
		RemoteDCA task = new RemoteDCA("t", plain());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void structuredDCA() throws Exception {
		RemoteStructuredDCA task = new RemoteStructuredDCA("t", structured());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void structuredClustalW() throws Exception {
		RemoteStructuredClustalW task = new RemoteStructuredClustalW("t", structured());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void rnaForester() throws Exception {
		RemoteRNAforesterService task = new RemoteRNAforesterService("t", structured());
		run(task);
		assertAligned(task.getAlignment());
	}

	@Test
	void rnaFold() throws Exception {
		RemoteRNAfoldService task = new RemoteRNAfoldService("t", plain());
		run(task);
		for (RNASequence rna : task.getSequences()) {
			assertEquals(rna.getSequence().length(), rna.getStructure().length());
			assertTrue(rna.getStructure().getAlignedSequence().matches("[().]+"));
		}
		assertRows(task.getSequences().stream().map(RNASequence::getSequence).toList(), null);
	}

	/** Runs the exchange with the service and returns what reached the callback. */
	private static List<String> calls(AsyncWebService service) {
		List<String> calls = new ArrayList<String>();
		service.registerCallback(new WebServiceCallback() {
			public void identifierReceived(String identifier) {}
			public void resultReceived(Document result) {
				calls.add(result.getDocumentElement().getLocalName());
			}
			public void errorOccurred(Exception exception) {
				calls.add(exception.toString());
			}
			public void errorOccurred(String errorMessage) {
				calls.add(errorMessage);
			}
			public void statusCodeReceived(int statusCode, String statusMessage) {
				calls.add(statusCode + " " + statusMessage);
			}
		});
		service.run();
		return calls;
	}

	/**
	 * The callbacks of a DCA exchange with a server that answers each poll with the next code as
	 * a hobitStatuscode fault, or with the result for 0, or with a string as the result document.
	 */
	private static List<String> polls(Object... codes) throws Exception {
		String standIn = FourSale.getProperties().getProperty("bibiserv");
		String wsdl = new String(new URL(standIn + "/wsdl/DCA.wsdl").openStream().readAllBytes());
		HttpServer polled = Soap.server(0);
		String base = "http://127.0.0.1:" + polled.getAddress().getPort();
		polled.createContext("/wsdl", e -> Soap.send(e, 200, wsdl.replace(standIn, base)));
		AtomicInteger poll = new AtomicInteger();
		polled.createContext("/DCA", e -> {
			String ns = "http://bibiwsserv.techfak.uni-bielefeld.de/DCA/axis/DCAPort";
			if (new String(e.getRequestBody().readAllBytes()).contains(":request")) {
				Soap.reply(e, ns, "request", Soap.returnValue("request", "job", null));
			} else if (codes[poll.getAndIncrement()].equals(0)) {
				Soap.reply(e, ns, "response", Soap.returnValue("response", null, "<alignmentML/>"));
			} else if (codes[poll.get() - 1] instanceof String text) {
				Soap.reply(e, ns, "response", Soap.returnValue("response", null, text));
			} else {
				Object code = codes[poll.get() - 1];
				Soap.fault(e, "status", "<hobitStatuscode xmlns=\"http://hobit.sourceforge.net/xsds/hobitStatuscode.xsd\"><statuscode>"
						+ code + "</statuscode><description>state " + code + "</description></hobitStatuscode>");
			}
		});
		polled.start();
		try {
			AsyncWebService service = new AsyncWebService("http://bibiwsserv.techfak.uni-bielefeld.de/DCA/axis/DCAPort",
					new URL(base + "/wsdl/DCA.wsdl"), "DCAImplementationService", "DCAPort");
			service.setCall("request", "response", new Object[]{new Object[0], new Object[0]});
			return calls(service);
		} finally {
			polled.stop(0);
		}
	}

	/** Codes 601 to 699 mean the job still runs: polling goes on until the result comes. */
	@Test
	void pollsWhilePending() throws Exception {
		assertEquals(List.of("601 state 601", "699 state 699", "alignmentML", "600 Finished"), polls(601, 699, 0));
	}

	/** Any other code ends the polling, with the fault's description. */
	@Test
	void otherCodeEndsPolling() throws Exception {
		assertEquals(List.of("700 state 700"), polls(700, 0));
	}

	/** Any other failure of a poll, the result callback's on an empty document or a status code that is no number, ends it. */
	@Test
	void otherErrorEndsPolling() throws Exception {
		assertEquals(List.of("601 state 601", "java.lang.reflect.InvocationTargetException"), polls(601, "", 0));
		assertEquals(List.of("java.lang.NumberFormatException: For input string: \"x\""), polls('x'));
	}

	/** A fault without a status code ends the exchange with an error, after no status. */
	@Test
	void faultWithoutStatusCode() throws Exception {
		AsyncWebService service = new AsyncWebService("http://bibiwsserv.techfak.uni-bielefeld.de/DCA/axis/DCAPort",
				new URL(FourSale.getProperties().getProperty("bibiserv") + "/wsdl/DCA.wsdl"), "DCAImplementationService", "DCAPort");
		service.setCall("request", "response", new Object[]{new Object[0], new Object[0]});
		assertEquals(List.of("Unable to call the WebService. The WebService is not running properly."), calls(service));
	}

	/** With no service at the address, the message is shown and the task is dropped. */
	@Test
	void serviceNotRunning() throws Exception {
		String running = FourSale.getProperties().getProperty("bibiserv");
		try (ServerSocket socket = new ServerSocket(0)) {
			StandIns.set("bibiserv", "http://127.0.0.1:" + socket.getLocalPort());
		}
		try {
			assertThrows(ServiceException.class, () -> new RemoteClustalW("t", plain()));
			RemoteRNAfoldService task = new RemoteRNAfoldService("t", plain());
			int tasks = FourSale.getTaskManager().getTaskCount();
			FourSale.getTaskManager().addTask(task);
			Thread thread = new Thread(task);
			thread.start();
			StandIns.closeDialog();
			thread.join();
			assertEquals(tasks, FourSale.getTaskManager().getTaskCount());
		} finally {
			StandIns.set("bibiserv", running);
		}
	}
}
