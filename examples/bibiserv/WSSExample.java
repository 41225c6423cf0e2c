/*
 * main runs one job on a single WSSTools loaded from hypr.properties. It sets the job id and logs,
 * checks parameters, cleans and describes sequences, writes spool and tmp files, checks addresses
 * and sends a status mail, and prints the tool versions as XML. finalize comes last.
 */
import de.melvodex.techfak.bibiserv.Status;
import de.melvodex.techfak.bibiserv.WSSPropertiesParser;
import de.melvodex.techfak.bibiserv.WSSTools;
import de.melvodex.techfak.bibiserv.exception.UserInputException;

import java.io.FileInputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A job of a BiBiServ tool "Hypr" as its web-service implementation runs it with the server library
 * (started by run, which also starts the mail and DNS servers that bibi.properties names).
 */
public class WSSExample {

	public static void main(String[] args) throws Exception {
		WSSTools wss = new WSSTools(new FileInputStream("hypr.properties"));
		wss.setId("job1");
		wss.log("info", "job started");

		// Parameters are given as a flat array of key and value pairs, which getHashtableFromArray
		// turns into a table.
		WSSPropertiesParser parser = new WSSPropertiesParser(wss,
				wss.getHashtableFromArray(new Object[] { "seqlen", 40, "mode", "fast" }));
		System.out.println("parameters: " + parser.getWSSProperties());
		// The parser is expected to refuse seqlen 400. Only UserInputException is caught, so any
		// other error ends main.
		try {
			new WSSPropertiesParser(wss, wss.getHashtableFromArray(new Object[] { "seqlen", 400 }))
					.getWSSProperties();
		} catch (UserInputException e) {
			System.out.println("refused: " + e.getMessage());
		}

		// Messy form input: lower case, blanks, digits and a blank line between records.
		String ugly = ">seq1 from a web form\nacgu ACGU 12\nGGCCAAUU\n\n>seq2\nUUAGGC";
		String fasta = wss.makeNiceSeq("fasta", ugly, "ACGU", false);
		System.out.println("nice sequences:\n" + fasta);
		// With strict set to true, makeNiceSeq returns null for this input rather than cleaning
		// it.
		System.out.println("strict refuses them: " + (wss.makeNiceSeq("fasta", ugly, "ACGU", true) == null));
		System.out.println("info: " + wss.seqInfo("fasta", fasta));

		wss.writeSpoolFile("input.fasta", fasta);
		System.out.println("read back from " + wss.getSpoolDir() + ":\n"
				+ new String(wss.readSpoolFile("input.fasta"), "UTF-8"));
		wss.writeTmpFile("work.txt", fasta);

		for (String address : new String[] { "user@mail.test", "user@nowhere.test" }) {
			System.out.println(address + " accepted: " + wss.checkemail(address));
		}
		System.out.println("status mail sent: " + wss.mail("user@mail.test", new Status("job1", 600, "done")));

		// A transformer with no stylesheet writes the DOM of tool versions to stdout unchanged, as
		// XML.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(wss.getToolVersions()),
				new StreamResult(System.out));
		System.out.println();
		// removes the tmp files and sets the spool files' permissions
		wss.finalize();
	}
}
