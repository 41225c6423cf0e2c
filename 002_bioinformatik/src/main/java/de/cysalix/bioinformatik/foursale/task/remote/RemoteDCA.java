/*
 * Sets up a remote alignment task with no extra parameters. It reads the WSDL address from the
 * "bibiserv" property or its default and points the service client at the port. The sequence
 * document goes first in the call arguments.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import de.cysalix.bioinformatik.foursale.FourSale;
import de.cysalix.bioinformatik.sequence.Sequence;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

public class RemoteDCA extends RemoteAlignmentService {
	
	public RemoteDCA(String name, ArrayList<Sequence> sequences) throws ServiceException {
		super(name, sequences);
		this.server = "bibiwsserv.techfak.uni-bielefeld.de";	
		try {			
			// On a malformed URL the error is shown, and wsdl stays null for the client built
			// below.
			wsdl = new URL(FourSale.getProperties().getProperty("bibiserv", "http://bibiserv.techfak.uni-bielefeld.de")+"/wsdl/DCA.wsdl");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			FourSale.showException(e);
		}
		
		params = new Object[0];
		
		webService =  new AsyncWebService("http://"+server+"/DCA/axis/DCAPort", 
				wsdl, "DCAImplementationService","DCAPort");
	}
	
	@Override
	protected Object[] orderParams(Document doc, Object[] params) {
		// The second argument is the empty parameter array, not an absent value.
		return new Object[]{doc, params};
	}

	
}
