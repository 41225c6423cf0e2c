/*
 * Integration tests of WSSTools against local aiosmtpd and dnsmasq processes. start() picks free
 * loopback ports and launches both servers. It writes a base bibi.properties and a tool file
 * hypr.properties that points to it, then builds the one WSSTools instance with job id job1. All
 * tests share that instance, the temp directory and the servers, and stop() destroys the servers.
 * The tests cover spool and tmp files, status mails, address checks, FASTA clean-up, the version
 * document and parameter validation through WSSPropertiesParser.
 */
package de.melvodex.techfak.bibiserv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.melvodex.techfak.bibiserv.exception.PropertyException;
import de.melvodex.techfak.bibiserv.exception.UserInputException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the library against Debian's aiosmtpd (mail into a maildir) and dnsmasq (mail.test with an A
 * record, mx.test with an MX record, nothing else in .test) on free loopback ports.
 */
class WSSToolsTest {

	@TempDir
	static Path dir;
	static Process smtp, dns;
	static WSSTools wss;

	@BeforeAll
	static void start() throws Exception {
		int smtpPort, dnsPort;
		// Binding to port 0 lets the system choose free ports. Both sockets close at the end of
		// the try block so the servers can bind those ports.
		try (DatagramSocket u = new DatagramSocket(0); java.net.ServerSocket t = new java.net.ServerSocket(0)) {
			dnsPort = u.getLocalPort();
			smtpPort = t.getLocalPort();
		}
		// The Mailbox handler stores each received message in a maildir under dir/mail, which
		// statusMailsReachTheSmtpServer reads.
		smtp = new ProcessBuilder("/usr/bin/aiosmtpd", "-n", "-l", "127.0.0.1:" + smtpPort, "-c",
				"aiosmtpd.handlers.Mailbox", dir.resolve("mail").toString()).inheritIO().start();
		// With --no-resolv and --local=/test/, dnsmasq answers .test names itself and asks no
		// upstream server. Only mail.test (A record) and mx.test (MX record) resolve.
		dns = new ProcessBuilder("/usr/sbin/dnsmasq", "-k", "-C", "/dev/null", "--no-resolv", "--no-hosts",
				"--listen-address=127.0.0.1", "--bind-interfaces", "--port=" + dnsPort, "--pid-file",
				"--user=" + System.getProperty("user.name"), "--local=/test/",
				"--host-record=mail.test,127.0.0.1", "--mx-host=mx.test,mail.test").inheritIO().start();
		Files.createDirectories(dir.resolve("spool"));
		Files.createDirectories(dir.resolve("tmp"));
		// The spool and tmp bases are the folders created just above. The SMTP and DNS settings
		// point at the two loopback servers. makeniceseq.fasta.split=4 is the line length seen in
		// makeNiceSeqStrictAndLenient.
		Files.writeString(dir.resolve("bibi.properties"), String.join("\n", "spooldir.base=" + dir + "/spool/",
				"tmpdir.base=" + dir + "/tmp/", "chmod=/bin/chmod", "chmodparams.spooldir=755",
				"mail.from=bibiserv@mail.test", "mail.smtp.host=127.0.0.1", "mail.smtp.port=" + smtpPort,
				"mail.dns.host=127.0.0.1:" + dnsPort, "makeniceseq.fasta.split=4", "server=bibiwstest"));
		// Four parameters are declared. seqlen is a required int from 1 to 100, mode is an
		// optional string limited by a regexp, gap is a recommended double with default 1.5, and
		// verbose is an optional boolean.
		Files.writeString(dir.resolve("hypr.properties"), String.join("\n", "toolname=Hypr",
				"bibi.properties=" + dir + "/bibi.properties", "httpinterface=yes", "version.hypr=1.0",
				"param.seqlen=required", "param.seqlen.type=int", "param.seqlen.min=1", "param.seqlen.max=100",
				"param.mode=optional", "param.mode.type=string", "param.mode.regexp=fast|faster|slow",
				"param.gap=recommended", "param.gap.type=double", "param.gap.default=1.5",
				"param.verbose=optional", "param.verbose.type=boolean"));
		wss = new WSSTools(new FileInputStream(dir.resolve("hypr.properties").toFile()));
		wss.setId("job1");
		// The test waits up to 100 × 100 ms for the SMTP port to accept a connection. The DNS
		// server is not waited on.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", smtpPort)) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stop() {
		smtp.destroy();
		dns.destroy();
	}

	@Test
	void jobDirectoriesAndFiles() throws Exception {
		// The tool's spool folder is expected to exist already after start(), before any file is
		// written.
		assertTrue(dir.resolve("spool/hypr").toFile().isDirectory());
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		wss.getLog().addAppender(appender);
		wss.log("info", "started");
		wss.getLog().removeAppender(appender);
		// SimpleLayout adds the "INFO - " prefix. The rest shows the message written as toolname,
		// job id and text.
		assertEquals("INFO - Hypr - job1: started", log.toString().trim());
		wss.writeSpoolFile("in.fasta", ">a\nACGU");
		// The spool folder is spool/hypr/job1, so the tool name "Hypr" appears in lower case.
		assertEquals(new File(dir + "/spool/hypr/job1"), wss.getSpoolDir());
		assertEquals(">a\nACGU", new String(wss.readSpoolFile("in.fasta"), "UTF-8"));
		assertTrue(wss.readAllSpoolFiles().containsKey("in.fasta"));
		wss.rmSpoolFile("in.fasta");
		// Removing a file that is already gone throws. A name that climbs out of the spool folder
		// is rejected with the same exception.
		assertThrows(FileNotFoundException.class, () -> wss.rmSpoolFile("in.fasta"));
		assertThrows(FileNotFoundException.class, () -> wss.writeSpoolFile("../../x", "no"));
		wss.writeTmpFile("run.log", "x");
		assertTrue(new File(dir + "/tmp/hypr/job1/run.log").exists());
		wss.rmAllTmpFiles();
		// rmAllTmpFiles removes the job's tmp folder itself, not only its files.
		assertFalse(new File(dir + "/tmp/hypr/job1").exists());
	}

	@Test
	void statusMailsReachTheSmtpServer() throws Exception {
		assertTrue(wss.mail("user@mail.test", new Status("job1", 600, "finished")));
		assertTrue(wss.mail("user@mail.test", new Status("job1", 701, "input rejected")));
		// An empty address still returns true, but the count of two mails below shows that nothing
		// was sent.
		assertTrue(wss.mail("", new Status("job1", 600, "finished")));
		File[] mails = {};
		// The loop polls for up to 10 s until two files appear. listFiles returns null while
		// mail/new does not exist yet.
		for (int i = 0; i < 100 && mails.length < 2; i++) {
			Thread.sleep(100);
			mails = dir.resolve("mail/new").toFile().listFiles();
			mails = mails == null ? new File[0] : mails;
		}
		StringBuilder all = new StringBuilder();
		for (File f : mails) {
			all.append(Files.readString(f.toPath()));
		}
		assertEquals(2, mails.length);
		assertTrue(all.indexOf("Subject: BiBiserv Job job1 done.") >= 0);
		assertTrue(all.indexOf("http://test.service.example/cgi-bin/hypr_submit?bibiid=job1") >= 0);
		assertTrue(all.indexOf("Subject: Error on processing BiBiServ Job job1") >= 0);
		// The error mail shows the status text followed by its code in parentheses.
		assertTrue(all.indexOf("input rejected (701)") >= 0);
	}

	@Test
	void checkemailFormatAndDomain() {
		assertTrue(wss.checkemail("user@mail.test"));
		assertTrue(wss.checkemail("first.last@mx.test"));
		// nowhere.test has no record, so the domain check fails although the format is valid.
		assertFalse(wss.checkemail("user@nowhere.test"));
		assertFalse(wss.checkemail("a user@mail.test"));
		assertFalse(wss.checkemail("user@"));
	}

	@Test
	void makeNiceSeqStrictAndLenient() {
		String ugly = ">a\nac GU7\nACGU\n\n>b\nGGx";
		// In lenient mode, characters outside "ACGU" are dropped, including the lower-case "ac",
		// the space and the 7. That leaves "GUACGU" for a, wrapped at 4 as "GUAC" and "GU", and
		// "GG" for b.
		String nice = wss.makeNiceSeq("fasta", ugly, "ACGU", false);
		assertEquals(">a\nGUAC\nGU\n>b\nGG", nice);
		// Strict mode returns null for the same input, and so does text before the first header.
		assertNull(wss.makeNiceSeq("fasta", ugly, "ACGU", true));
		assertNull(wss.makeNiceSeq("fasta", "ACGU\n>a\nAC"));
		// The counts are 2 sequences, 6 + 2 = 8 residues, longest 6 and shortest 2.
		assertEquals(Arrays.asList(2, 8, 6, 2), Arrays.asList(wss.seqInfo("fasta", nice).get("count"),
				wss.seqInfo("fasta", nice).get("memcount"), wss.seqInfo("fasta", nice).get("maxsize"),
				wss.seqInfo("fasta", nice).get("minsize")));
	}

	@Test
	void versionDocument() {
		Document doc = wss.getToolVersions();
		assertEquals("http://hobit.sourceforge.net/xsds/hobitVersion", doc.getDocumentElement().getNamespaceURI());
		Element e = (Element) doc.getElementsByTagName("element").item(0);
		assertEquals("hypr 1.0", e.getAttribute("name") + " " + e.getAttribute("version"));
		// The hash is the decimal CRC32 of name and version joined, "hypr1.0".
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update("hypr1.0".getBytes());
		assertEquals(String.valueOf(crc.getValue()), doc.getElementsByTagName("hash").item(0).getTextContent());
	}

	static Map<?, ?> check(Object... params) throws Exception {
		// The alternating name/value arguments become a Hashtable, which the parser checks against
		// hypr.properties.
		return new WSSPropertiesParser(wss, wss.getHashtableFromArray(params)).getWSSProperties();
	}

	@Test
	void parameterChecks() throws Exception {
		Map<?, ?> valid = check("seqlen", 100, "mode", "slow", "verbose", "0");
		// seqlen at the maximum of 100 is accepted, "0" becomes false, and the missing gap gets
		// its default of 1.5.
		assertEquals(new Hashtable<Object, Object>(Map.of("seqlen", 100, "mode", "slow", "verbose", false, "gap", 1.5)), valid);
		assertTrue(assertThrows(UserInputException.class, () -> check("mode", "fast")).getMessage()
				.contains("required seqlen missing"));
		assertTrue(assertThrows(UserInputException.class, () -> check("seqlen", 101)).getMessage()
				.contains("max is to high"));
		// An int parameter given as the String "5" is rejected, so the value must already be an
		// Integer.
		assertTrue(assertThrows(UserInputException.class, () -> check("seqlen", "5")).getMessage()
				.contains("isn't parseable as int"));
		assertTrue(assertThrows(UserInputException.class, () -> check("seqlen", 5, "mode", "fastest"))
				.getMessage().contains("doesn't match"));
		// An undeclared parameter raises PropertyException instead of UserInputException. A name
		// without a value raises UserInputException.
		assertThrows(PropertyException.class, () -> check("seqlen", 5, "colour", "red"));
		assertThrows(UserInputException.class, () -> check("seqlen"));
		assertEquals("faster", check("seqlen", 5, "mode", "faster").get("mode"));
		// A parser with no parameters fails validation on the missing seqlen. Its property hash
		// still carries the default for gap.
		WSSPropertiesParser unsent = new WSSPropertiesParser(wss);
		assertThrows(UserInputException.class, unsent::getWSSProperties);
		assertEquals(1.5, unsent.getPropsHash().get("gap"));
	}
}
