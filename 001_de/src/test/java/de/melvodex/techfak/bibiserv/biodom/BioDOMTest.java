/*
 * Round-trip tests for the BioDOM documents. Each test builds a document with its append methods
 * and writes it out as text. reparse reads that text back into a DOM, and the test builds a new
 * document from it. The results are compared with the input, and malformed input or unknown ids
 * must throw BioDOMException.
 */
package de.melvodex.techfak.bibiserv.biodom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class BioDOMTest {

	/** Parses the written text again, as the import filters do. */
	static Document reparse(AbstractBioDOM bd) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps element namespace URIs. SequenceML relies on the root to
		// reject an AlignmentML document, as the last test shows.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(
				new ByteArrayInputStream(bd.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void sequenceMLKeepsIdsHeadersAndResidues() throws Exception {
		SequenceML out = new SequenceML();
		out.appendFasta(">seq1 first one\nACGU\nAC\n", 0);
		out.appendSequence("2", "WXYZ", 1);
		SequenceML in = new SequenceML(reparse(out));
		// Ids come back in the order they were appended.
		assertEquals(Arrays.asList("seq1", "2"), in.getIDlist());
		Hashtable<String, Object> s = in.getSequence("seq1");
		// SequenceMLImportFilter joins seqID and description without separator
		assertEquals("seq1 first one", (String) s.get("seqID") + s.get("description"));
		// The two residue lines of seq1 are joined into one sequence.
		assertEquals("ACGUAC", s.get("sequence"));
		assertEquals("WXYZ", in.getSequence("2").get("sequence"));
		assertThrows(BioDOMException.class, () -> in.getSequence("3"));
		// FASTA text that does not start with a header is rejected. So is a last argument of 2,
		// while 0 and 1 above are accepted.
		assertThrows(BioDOMException.class, () -> out.appendFasta("ACGU\n>a\nAC", 0));
		assertThrows(BioDOMException.class, () -> out.appendSequence("x", "AC", 2));
	}

	@Test
	void clustalBecomesAlignedFasta() throws Exception {
		AlignmentML aml = new AlignmentML();
		// Rows with the same name are joined across blocks, for example seqA gives "GCAU-UC" +
		// "AG". Position counts and conservation lines are dropped.
		aml.appendClustal("CLUSTAL W (1.83) multiple sequence alignment\n\n\n"
				+ "seqA      GCAU-UC 6\nseqB      GC-UAUC 6\n          ** * **\n\n"
				+ "seqA      AG\nseqB      A-\n          * \n");
		assertEquals(">seqA\nGCAU-UCAG\n>seqB\nGC-UAUCA-\n", aml.toFasta());
		// FASTA input is not read as Clustal, and an empty alignment has no FASTA output.
		assertThrows(BioDOMException.class, () -> new AlignmentML().appendClustal(">a\nAC\n"));
		assertThrows(BioDOMException.class, () -> new AlignmentML().toFasta());
	}

	@Test
	void alignedFastaRoundTrip() throws Exception {
		String fasta = ">a one\nGC-AU\n>b\nG--AU\n";
		AlignmentML out = new AlignmentML();
		out.appendFastaAsAlignment(fasta, 0);
		// The header "a one" with its description comes back unchanged.
		assertEquals(fasta, new AlignmentML(reparse(out)).toFasta());

		RNAStructAlignmentML rout = new RNAStructAlignmentML();
		String id = rout.appendEmptyRNAStructureAlignment();
		rout.appendSequence("id#0", "tRNA", null, "GC-AU", 0, "((-))", id);
		rout.appendSequence("id#1", "x", null, "GCCAU", 0, "(...)", id);
		// Each header joins id and name with no separator, as in "id#0tRNA". A dot-bracket line
		// follows each sequence line.
		assertEquals(">id#0tRNA\nGC-AU\n((-))\n>id#1x\nGCCAU\n(...)\n",
				new RNAStructAlignmentML(reparse(rout)).toAlignedDotBracketFasta());
		// Appending to an unknown alignment id throws.
		assertThrows(BioDOMException.class, () -> rout.appendSequence("a", null, null, "A", 0, ".", "nope"));
	}

	@Test
	void dotBracketFastaRoundTrip() throws Exception {
		String fasta = ">a first\nGCAU\n(..)\n>b\nGGAACC\n((..))\n";
		RNAStructML out = new RNAStructML();
		// The list is null before any structure is appended, not empty.
		assertNull(out.getRnastructureIds());
		out.appendFromDotBracketFasta(fasta);
		RNAStructML in = new RNAStructML(reparse(out));
		assertEquals(fasta, in.toDotBracketFasta());
		// Index 1 is the structure of b, the second record.
		String b = in.getRnastructureIds().get(1);
		assertEquals("((..))", in.getStructures(b).get(0).get("structure"));
		// ids of a parsed document are known, so new ones do not clash
		String c = in.appendEmptyRNAStructure();
		in.appendSequence("GA", null, "c", null, 0, c);
		in.appendStructure("..", c);
		assertEquals(3, in.getRnastructureIds().size());
		assertEquals("c", in.getSequence(c).get("name"));
		// A record without a structure line is rejected.
		assertThrows(BioDOMException.class, () -> out.appendFromDotBracketFasta(">x\nGCAU\n"));
	}

	@Test
	void setDomRegistersIdsAndChecksRoot() throws Exception {
		TaxonomyML out = new TaxonomyML();
		String id = out.appendTaxon("4932", "Saccharomyces", "species", 3, null);
		TaxonomyML in = new TaxonomyML(reparse(out));
		assertEquals("Saccharomyces", in.getTaxon(id).get("name"));
		assertEquals(3, in.getTaxon(id).get("sequenceCount"));
		assertEquals("species", in.getTaxon(id).get("rank"));
		// The taxon was appended with null as its last argument, and its lineage comes back empty.
		assertEquals(0, in.getLineage(id).size());
		// A SequenceML cannot be built from an AlignmentML document.
		assertThrows(BioDOMException.class, () -> new SequenceML(reparse(new AlignmentML())));
	}
}
