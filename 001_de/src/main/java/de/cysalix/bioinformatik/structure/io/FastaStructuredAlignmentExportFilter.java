/*
 * File-chooser filter and exporter factory that writes a sequence–structure alignment as
 * FASTA-like text. Each entry takes three lines: a ">" name line, the aligned sequence and the
 * aligned structure. getExporter opens the file at once. exportAlignment writes every row and then
 * closes the writer, so one exporter serves one alignment.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;
import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.StructuredAlignmentExporter;
import de.cysalix.bioinformatik.sequence.Sequence;
import de.cysalix.bioinformatik.structure.alignment.SequenceStructureAlignment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.filechooser.FileFilter;

public class FastaStructuredAlignmentExportFilter extends FileFilter implements
        ExportFilter<StructuredAlignmentExporter> {

    public String getDescription() {
        return "FASTA (aligned Sequence and Structure)";
    }

    /**
     * Directories always pass so the chooser can move through them. Files pass only with the
     * extension txt, fas or fasta, and files for which no extension is found (null) are rejected.
     */
    public boolean accept(File pathname) {
        if (pathname.isDirectory())
            return true;
        String extension = FileUtils.getExtension(pathname);
        if (extension != null) {
            if (extension.equals("txt") || extension.equals("fas")
                    || extension.equals("fasta")) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The FileWriter in the exporter's constructor creates or empties the file right away, even if
     * exportAlignment is never called.
     */
    public FastaStructuredAlignmentExporter getExporter(File f) throws IOException {
        return new FastaStructuredAlignmentExporter(f);
    }

    private class FastaStructuredAlignmentExporter extends
            StructuredAlignmentExporter<SequenceStructureAlignment> {

        private FastaStructureAlignmentWriter writer;

        public FastaStructuredAlignmentExporter(File file) throws IOException {
            super(file);
            writer = new FastaStructureAlignmentWriter(new FileWriter(file));
        }

        @Override
        public void exportAlignment(SequenceStructureAlignment alignment)
                throws InvalidSequenceException, IOException {
            this.writer.writeSequenceStructureAlignment(alignment);
            // The writer is closed after one export; a second call fails with an IOException
            // because the BufferedWriter is closed.
            this.writer.close();
        }
    }

    class FastaStructureAlignmentWriter extends BufferedWriter implements SequenceStructureAlignmentWriter {

        public FastaStructureAlignmentWriter(Writer out) {
            super(out);
        }

        /**
         * Row i of the sequence alignment is paired with row i of the structure alignment, and the
         * structure gets no header of its own. For example, "seq1", "AC-GU" and "((.))" become
         * ">seq1", "AC-GU" and "((.))" on three lines. Each entry is flushed after it is written.
         */
        public void writeSequenceStructureAlignment(
                SequenceStructureAlignment alignment) throws IOException {
            MultipleAlignment sequences = alignment.getSequenceAlignment();
            MultipleAlignment structures = alignment.getStructureAlignment();

            for (int i = 0; i < sequences.getSequenceCount(); i++) {
                Sequence sequence = sequences.getSequence(i);
                Sequence structure = structures.getSequence(i);
                write(">" + sequence.getName());
                newLine();
                write(sequence.getAlignedSequence());
                newLine();
                write(structure.getAlignedSequence());
                newLine();
                flush();
            }

        }

    }

    /**
     * txt is the main extension, although accept also takes fas and fasta.
     */
    public String getMainExtension() {
        return "txt";
    }
}
