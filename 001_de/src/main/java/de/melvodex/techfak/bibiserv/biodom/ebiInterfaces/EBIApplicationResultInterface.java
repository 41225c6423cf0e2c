/*
 * Describes a search result document built on AbstractBioDOMInterface: one parameters object,
 * numbered iterations that are appended and fetched by index, and program name, version and
 * citation set together. Hits can be added from a parsed BLAST XML document, or the result can be
 * read from broken BLAST XML given as a stream or a file name; that reading may throw
 * BioDOMException.
 */
package de.melvodex.techfak.bibiserv.biodom.ebiInterfaces;

import de.melvodex.techfak.bibiserv.biodom.AbstractBioDOMInterface;
import de.melvodex.techfak.bibiserv.biodom.exception.BioDOMException;

import java.io.InputStream;

import org.w3c.dom.Document;

public interface EBIApplicationResultInterface extends AbstractBioDOMInterface {

	public EBIParametersInterface getParameters();

	public EBIIterationInterface getIteration(int i);

	public abstract int getIterationsTotal();

	public abstract EBIIterationInterface appendIteration();

	public abstract void setProgram(String name, String version,
			String citation);

	public abstract String getProgramName();

	public abstract String getProgramVersion();

	public abstract String getProgramCitation();
	
	public void appendHitsFromBlastXML(Document blastxmlDocument,
			boolean append, boolean force);
	
	public void fromBrokenBlastXML(InputStream blastresults)
			throws BioDOMException;

	public void fromBrokenBlastXML(String blastresultsFilename)
			throws BioDOMException;
}
