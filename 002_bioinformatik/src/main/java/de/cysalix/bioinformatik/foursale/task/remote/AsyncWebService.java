/*
 * Runs a long SOAP job on its own thread through Apache Axis: one call submits the request and
 * returns a job id, then the response operation is polled with that id every 2.5 seconds. Callers
 * must call setCall and registerCallback before run, because run reads the call, params, response
 * name and callback they store. The loop ends on a result document, on a fault status outside 601
 * to 699, or on any other error, and each outcome is reported through the callback.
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
	/**
	 * Holds the submit call at first, then is replaced by a new Call for the response operation on
	 * every poll.
	 */
	private Call call;
	private Object[] params;
	private String response;

	/**
	 * The endpoint string becomes the namespace of the service QName, and the port name becomes a
	 * QName with only a local part.
	 */
	public AsyncWebService(String endpoint, URL wsdl, String serviceName, String port) throws ServiceException {
		service = new Service(wsdl, new QName(endpoint, serviceName));
		this.port = new QName(port);
	}
	
	/**
	 * Set a Soap call
	 * 
	 * @param request the action
	 * @param response the response action
	 * @param params for the call
	 * @throws ServiceException
	 * @throws RemoteException 
	 */
	public void setCall(String request, String response, Object[] params) throws ServiceException, RemoteException {
		this.call = (Call)service.createCall(port, request);
		this.params = params;
		this.response = response;
	}
	
	/**
	 * Register a callback
	 * 
	 * @param callback {@link WebServiceCallback}
	 */
	public void registerCallback(WebServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			String id = (String)call.invoke(params);
			callback.identifierReceived(id);

			// Starting at 601 lets the first poll run, and 600 marks success, which ends the loop.
			int statuscode = 601;
			
			while (statuscode > 600 && statuscode < 700) { // 601- 699
				try {
					Thread.sleep(2500);
					call = (Call)service.createCall(port, response);
					Document result = (Document)call.invoke(new Object[]{id});
					// success; the task asks and opens its result in Swing, so on the event thread
					SwingUtilities.invokeAndWait(() -> callback.resultReceived(result));
					statuscode = 600;
					callback.statusCodeReceived(statuscode, "Finished");
				} catch (RemoteException e) {
					// In the fault detail, the first child's text is the status code and the last
					// child's text is the description; for example, code 602 keeps polling, while
					// 700 is reported and then ends the loop.
					Element root = ((AxisFault)e).lookupFaultDetail(new QName("http://hobit.sourceforge.net/xsds/hobitStatuscode.xsd","hobitStatuscode"));
					if(root==null) {
						System.err.println("ws remote error (no Hobitstatuscode): "+e.toString());
						callback.errorOccurred("Unable to call the WebService. The WebService is not running properly.");
						return;
					}
					String description = root.getLastChild().getFirstChild().getNodeValue();
					statuscode = Integer.parseInt(root.getFirstChild().getFirstChild().getNodeValue());
					callback.statusCodeReceived(statuscode, description);
				} catch(Exception e) {
					callback.errorOccurred(e);
					return;
				}
			}
		} catch (RemoteException e) {
			// Only a failed submit call lands here, so its status code is reported once and
			// polling never starts.
			Element root = ((AxisFault)e).lookupFaultDetail(new QName("http://hobit.sourceforge.net/xsds/hobitStatuscode.xsd","hobitStatuscode"));
			if(root==null) {
				callback.errorOccurred("Unable to call the WebService. The WebService is not running properly.");
				return;
			}
			String description = root.getLastChild().getFirstChild().getNodeValue();
			String code = root.getFirstChild().getFirstChild().getNodeValue();
			callback.statusCodeReceived(Integer.parseInt(code), description);
		} catch (RuntimeException e) {
			// e.g. a poll's status code that is no number
			callback.errorOccurred(e);
		}


	}

}
