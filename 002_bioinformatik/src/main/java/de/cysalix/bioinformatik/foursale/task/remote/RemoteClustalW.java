/*
 * Sets up a remote alignment task. It builds the WSDL address from the "bibiserv" property or its
 * default, flattens two gap settings into params, and creates the service client for the port.
 * orderParams sends the flattened parameter array first and the sequence document second.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

public class RemoteClustalW extends RemoteAlignmentService {
	
	public RemoteClustalW(String name, ArrayList<Sequence> sequences) throws ServiceException {
		super(name, sequences);
		
		this.server = "bibiwsserv.techfak.uni-bielefeld.de";

		try {			
			// If the URL is malformed, the error is shown and wsdl stays null when the client is
			// built below.
			wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/ClustalW.wsdl");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}
		
		Hashtable<String, Object> paramshash = new Hashtable<String, Object>();
		// Both gap values are 0, and hashtable2array turns the pair into a four-element key/value
		// array.
		paramshash.put("GAPOPEN",0);
		paramshash.put("GAPEXT",0);
		params = hashtable2array(paramshash);
		
		webService =  new AsyncWebService("http://"+server+"/ClustalW/axis/ClustalWPort", 
				wsdl, "ClustalWImplementationService","ClustalWPort");
	}
	
	@Override
	protected Object[] orderParams(Document doc, Object[] params) {
		// The first element is itself the flattened parameter array, not its separate entries.
		return new Object[]{params, doc};
	}
	
}
