/*
 * File-chooser filter whose exporter writes RNASequences with their secondary structure, one at a
 * time. It writes through a FastaStructuredSequenceWriter opened when the exporter is created.
 * Callers append each sequence and then call close to release the file.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.io.ExportFilter;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceExporter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class FastaStructuredSequenceExportFilter extends FileFilter implements
        ExportFilter<StructuredSequenceExporter> {

    public String getDescription() {
        return "Fasta (with secondary structure)";
    }

    /**
     * Directories pass; files need the extension txt, fas or fasta.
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
    
    private class FastaStructuredSequenceExporter extends StructuredSequenceExporter<RNASequence> {
        
        private FastaStructuredSequenceWriter writer;
        
        /**
         * Creating the exporter creates or empties the target file at once.
         */
        public FastaStructuredSequenceExporter(File file) throws IOException{
            super(file);
            this.writer = new FastaStructuredSequenceWriter(new FileWriter(file));
        }

        @Override
        public void appendSequence(RNASequence sequence) throws IOException {
          this.writer.writeRNASequence(sequence);
            
        }

        @Override
        public void close() throws IOException {
            this.writer.close();
            
        }
    }

    public StructuredSequenceExporter getExporter(File file) throws IOException {
        return new FastaStructuredSequenceExporter(file);
    }

    /**
     * txt is the main extension; accept also takes fas and fasta.
     */
    public String getMainExtension() {
        return "txt";
    }
}
