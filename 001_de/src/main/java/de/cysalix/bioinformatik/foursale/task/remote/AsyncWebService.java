/*
 * Submits a job to a SOAP service through Axis, then polls for its result on whichever thread runs
 * it, reporting each step to a WebServiceCallback. Callers build it with the endpoint and WSDL,
 * then call setCall and registerCallback before run, because run uses both the prepared call and
 * the callback. run invokes the request operation once to get a job id, then keeps invoking the
 * response operation with that id. While polls fail with a fault whose hobitStatuscode detail
 * holds a code from 601 to 699, it reports the code and polls again.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AsyncWebService implements Runnable {
	private WebServiceCallback callback;
	private Service service;
	private QName port;
	private Call call;
	private Object[] params;
	private String response;
	
	/**
	 * The endpoint string becomes the namespace of the service QName, and port becomes the local
	 * name of the port QName.
	 */
	public AsyncWebService(String endpoint, URL wsdl, String serviceName, String port) throws ServiceException {
		this.service = new Service(wsdl, new QName(endpoint, serviceName));
		this.port = new QName(port); 
	}
	
	/**
	 * request names the operation invoked once to submit the job; response names the operation
	 * that run polls with the job id.
	 */
	public void setCall(String request, String response, Object[] params) throws ServiceException, RemoteException {
		call = (Call) service.createCall(port, request);
		this.params = params;
		this.response = response;
	}
	
	public void registerCallback(WebServiceCallback callback) {
		this.callback = callback;
	}
	
	public void run() {
		try {
			String id = (String) call.invoke(params);
			this.callback.identifierReceived(id);

			// Starts at 601 so the loop runs at least once. A successful poll sets 600 and ends
			// it, while a fault code such as 602 loops again after another 2.5 s wait, and 700
			// ends polling once it has been reported.
			int statuscode = 601;
			while (statuscode > 600 && statuscode < 700) {
				try {
					Thread.sleep(2500);
					// A new call is built so that each poll invokes the response operation rather
					// than the submit operation set up by setCall.
					call = (Call) service.createCall(port, response);
					Document result = (Document) call.invoke(new Object[]{id});
					// the task asks and opens its result in Swing, so on the event thread
					SwingUtilities.invokeAndWait(() -> callback.resultReceived(result));
					statuscode = 600;
					callback.statusCodeReceived(statuscode, "Finished");
				} catch (RemoteException e) {
					// get error description from soap fault
					Element root = ((AxisFault) e).lookupFaultDetail(new QName(
							"http://hobit.sourceforge.net/xsds/hobitStatuscode.xsd",
							"hobitStatuscode"));
					// A fault without the status detail gives no code to go on, so polling stops
					// with an error.
					if (root == null) {
						System.err.println("ws remote error (no Hobitstatuscode): " + e.toString());
						callback.errorOccurred("Unable to call the WebService. The WebService is not running properly.");
						return;
					}
					// In the status detail, the last child holds the description text and the
					// first child holds the numeric code.
					String description = root.getLastChild().getFirstChild()
							.getNodeValue();

					statuscode = Integer.parseInt(root.getFirstChild()
							.getFirstChild().getNodeValue());
					
					callback.statusCodeReceived(statuscode, description);
					
				} catch (Exception e) {
					callback.errorOccurred(e);
					return;
				}
			}
		} catch (RemoteException e) {
			// get error description from soap fault
			Element root = ((AxisFault) e).lookupFaultDetail(new QName(
					"http://hobit.sourceforge.net/xsds/hobitStatuscode.xsd",
					"hobitStatuscode"));

			// Here the submit call itself failed, so no polling follows: the code and description
			// are reported once and run ends.
			if (root == null) {
				callback.errorOccurred("Unable to call the WebService. The WebService is not running properly.");
				return;
			} 
			String description = root.getLastChild()
					.getFirstChild().getNodeValue();

			String code = root.getFirstChild().getFirstChild()
					.getNodeValue();
		
			callback.statusCodeReceived(Integer.parseInt(code), description);
		} catch (RuntimeException e) {
			// e.g. a poll's status code that is no number
			callback.errorOccurred(e);
		}
	}
}
