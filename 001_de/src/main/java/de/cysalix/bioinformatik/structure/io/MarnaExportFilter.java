/*
 * Exports a sequence–structure alignment in two blocks: all sequence rows, a blank line, then all
 * structure rows. Each line is a right-aligned name, a tab and the aligned string. Every name is
 * padded with leading spaces to the length of the longest sequence name, so the columns line up.
 * The exporter opens its file on creation and closes it after one alignment.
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

public class MarnaExportFilter extends FileFilter implements
        ExportFilter<StructuredAlignmentExporter<SequenceStructureAlignment>> {

    /**
     * Directories pass; files need the extension txt or marna.
     */
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String extension = FileUtils.getExtension(f);
        if (extension != null) {
            if (extension.equals("txt") || extension.equals("marna")) {
                return true;
            }
            return false;
        }
        return false;
    }

    public String getDescription() {
        return "Marna-like output";
    }

    public StructuredAlignmentExporter<SequenceStructureAlignment> getExporter(
            File f) throws IOException {
        return new MarnaExporter(f);
    }

    private class MarnaExporter extends
            StructuredAlignmentExporter<SequenceStructureAlignment> {

        private MarnaWriter writer;

        public MarnaExporter(File file) throws IOException {
            super(file);
            writer = new MarnaWriter(new FileWriter(file));
        }

        @Override
        public void exportAlignment(SequenceStructureAlignment alignment)
                throws InvalidSequenceException, IOException {
            writer.writeSequenceStructureAlignment(alignment);
            // Closing here makes each exporter single-use; a second export fails on the closed
            // writer.
            writer.close();

        }
    }

    class MarnaWriter extends BufferedWriter implements
            SequenceStructureAlignmentWriter {

        public MarnaWriter(Writer out) {
            super(out);
        }

        public void writeSequenceStructureAlignment(
                SequenceStructureAlignment alignment) throws IOException {
            MultipleAlignment sequences = alignment.getSequenceAlignment();
            MultipleAlignment structures = alignment.getStructureAlignment();

            // The width comes from the sequence names only and is used for both blocks. For
            // example, a width of 6 turns "seq1" into "  seq1\tACGU".
            int maxNameLength = maxNameLength(sequences);
            for (Sequence sequence : sequences) {
                StringBuffer nameBuffer = new StringBuffer();
                String name = sequence.getName();
                for (int i = 0; i < maxNameLength - name.length(); i++) {
                    nameBuffer.append(' ');
                }
                nameBuffer.append(name);
                write(nameBuffer.toString());
                write("\t");
                write(sequence.getAlignedSequence());
                newLine();
            }
            newLine();
            for (Sequence structure : structures) {
                StringBuffer nameBuffer = new StringBuffer();
                String name = structure.getName();
                // When a name is longer than the width, the loop runs zero times and the name is
                // written unpadded, pushing its tab to the right.
                for (int i = 0; i < maxNameLength - name.length(); i++) {
                    nameBuffer.append(' ');
                }
                nameBuffer.append(name);
                write(nameBuffer.toString());
                write("\t");
                write(structure.getAlignedSequence());
                newLine();
            }
            flush();
        }

        /**
         * Returns 0 for an empty alignment. In that case no padding is added, and the output is
         * just the blank line between the two blocks.
         */
        private int maxNameLength(MultipleAlignment aln) {
            int max = 0;
            for (int i = 0; i < aln.getSequenceCount(); i++) {
                max = Math.max(max, aln.getSequence(i).getName().length());

            }
            return max;
        }
    }

}
