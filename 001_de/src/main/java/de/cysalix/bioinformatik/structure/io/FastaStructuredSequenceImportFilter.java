/*
 * Imports structured-FASTA RNASequences one at a time. The importer reads the first record when it
 * is created and keeps one record read ahead, which its iterator hands out. Read errors in later
 * records are reported through FourSale.showException and end the iteration instead of being
 * thrown. The file is closed once no further record is available.
 */
package de.cysalix.bioinformatik.structure.io;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.foursale.io.FileUtils;
import de.cysalix.bioinformatik.foursale.io.ImportFilter;
import de.cysalix.bioinformatik.foursale.io.StructuredSequenceImporter;
import de.cysalix.bioinformatik.sequence.rna.RNASequence;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class FastaStructuredSequenceImportFilter extends FileFilter implements
        ImportFilter<StructuredSequenceImporter<RNASequence>> {

    public String getDescription() {
        return "FASTA (with structure)";
    }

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

    public StructuredSequenceImporter<RNASequence> getImporter(File f)
            throws IOException, InvalidSequenceException {
        return new StructuredFastaImporter(f);
    }

    private class StructuredFastaImporter extends
            StructuredSequenceImporter<RNASequence> {

        private StructuredFastaReader reader;

        private RNASequence nextSequence = null;

        /**
         * The first record is read eagerly, so a missing file or an invalid first record fails
         * here with an exception. An empty file gives an iterator whose hasNext is false from the
         * start.
         */
        public StructuredFastaImporter(File file) throws IOException,
                InvalidSequenceException {
            super(file);
            this.reader = new StructuredFastaReader(new FileReader(file));
            nextSequence = this.reader.readRNASequence();
        }

        /**
         * Every iterator shares the same reader and read-ahead record, so a second iterator
         * carries on where the first one stopped.
         */
        public Iterator<RNASequence> iterator() {
            return new Iterator<RNASequence>() {

                public boolean hasNext() {
                    if (nextSequence != null)
                        return true;
                    return false;
                }

                // Returns the record read ahead and reads the one after it. When nothing is left,
                // tmp is null, so callers must check hasNext first.
                public RNASequence next() {
                    RNASequence tmp = nextSequence;
                    // Cleared before the read, so a failed read leaves it null and hasNext then
                    // ends the iteration.
                    nextSequence = null;
                    try {
                        nextSequence = reader.readRNASequence();
                    } catch (IOException e) {
                        e.printStackTrace();
                        FourSale.showException(e);
                       
                    } catch (InvalidSequenceException e) {
                        e.printStackTrace();
                        FourSale.showException(e);
                    }
                    // Closes the file as soon as no record follows or a read failed.
                    if(nextSequence == null)
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            FourSale.showException(e);
                        }
                    return tmp;
                }

                // Does nothing; records cannot be removed through the iterator.
                public void remove() {
                }
            };
        }
    }
}
