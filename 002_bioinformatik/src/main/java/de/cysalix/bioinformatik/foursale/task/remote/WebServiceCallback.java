/*
 * Receives the events of an asynchronous web service call: an identifier, the result document,
 * errors as an exception or as text, and status updates.
 */
package de.cysalix.bioinformatik.foursale.task.remote;

import org.w3c.dom.Document;

public interface WebServiceCallback {
    public void identifierReceived( String identifier );
    public void resultReceived( Document result );
    public void errorOccurred( Exception exception );
    public void errorOccurred( String errorMessage );
    public void statusCodeReceived( int statusCode, String statusMessage );
}
