/*
 * Reads FASTA-like files in which each ">" header is followed by exactly one sequence line and one
 * structure line. Every record becomes an RNASequence, and the records are collected into a
 * SequenceStructureAlignment. The importer opens the file when it is created and pulls records
 * from StructuredFastaReader until the reader returns null. It closes the file afterwards even if
 * a record is rejected.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentImporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class FastaStructuredAlignmentImportFilter extends FileFilter implements
        ImportFilter<StructuredAlignmentImporter<SequenceStructureAlignment>> {

    public String getDescription() {
        return "FASTA (with structure)";
    }

    /**
     * Same rule as the exporters, plus the extension fsa.
     */
    public boolean accept(File pathname) {
        if (pathname.isDirectory())
            return true;
        String extension = FileUtils.getExtension(pathname);
        if (extension != null) {
            if (extension.equals("txt") || extension.equals("fas")
                    || extension.equals("fsa") || extension.equals("fasta")) {
                return true;
            }
            return false;
        }
        return false;
    }

    public StructuredAlignmentImporter<SequenceStructureAlignment> getImporter(
            File f) throws IOException, InvalidSequenceException {
        return new FastaStructuredAlignmentImporter(f);
    }

    private class FastaStructuredAlignmentImporter extends
            StructuredAlignmentImporter<SequenceStructureAlignment> {

        private StructuredFastaReader reader;

        public FastaStructuredAlignmentImporter(File file) throws IOException,
                InvalidSequenceException {
            super(file);
            // FileReader fails with a FileNotFoundException, which is an IOException, when the
            // file cannot be opened.
            this.reader = new StructuredFastaReader(new FileReader(file));
        }

        @Override
        public SequenceStructureAlignment importAlignment() throws IOException,
                InvalidSequenceException {
            ArrayList<RNASequence> list = new ArrayList<RNASequence>();
            // An invalid record ends the read with an exception, so no partial alignment is
            // returned. The finally block still closes the file. An empty file yields an alignment
            // built from an empty list.
            try {
                RNASequence seq = this.reader.readRNASequence();
                while (seq != null) {
                    list.add(seq);
                    seq = this.reader.readRNASequence();
                }
            } finally {
                this.reader.close();
            }

            return new SequenceStructureAlignment(list);
        }

    }

    public static class StructuredFastaReader extends BufferedReader implements RNASequenceReader {

        public StructuredFastaReader(Reader reader) {
            super(reader);
        }

        /**
         * Skips every line up to the next header, then takes the next two lines as sequence and
         * structure unconditionally. A blank line after a header would therefore be read as the
         * sequence. Returns null at the end of the stream.
         */
        public RNASequence readRNASequence() throws IOException,
                InvalidSequenceException {
            String line = readLine();
            if (line == null)
                return null;
            while (line != null) {
                if (line.startsWith(">")) {
                    // Removes only the first '>' and keeps the rest of the line, so ">seq1 16S"
                    // gives the name "seq1 16S".
                    String name = line.replaceFirst(">", "");
                    String sequence = readLine();
                    String structure = readLine();
                    // A header on the last line, or followed by only one line, is a truncated
                    // record.
                    if (sequence == null || structure == null)
                        throw new InvalidSequenceException();
                    RNASequence rna = new RNASequence(new Sequence(name,
                            sequence), structure);
                    // Rejects the record if the structure fails validate or the sequence holds any
                    // character outside the listed upper-case letters and '-'. The check is
                    // case-sensitive, so "AC-GU" passes while "acgu" and "ACGUX" are rejected.
                    if (!rna.getStructure().validate() || sequence.matches(".*?[^ATGCURYWSMKHBVDN-]+.*")) {
                        throw new InvalidSequenceException();
                    } else {
                        return rna;
                    }
                }
                // Lines before the first header, or between records, are skipped without any
                // error.
                line = readLine();
            }
            return null;

        }
    }
}
