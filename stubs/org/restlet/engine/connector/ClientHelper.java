/* Stand-in for Restlet's org.restlet.engine.connector.ClientHelper (no registry serves Restlet): a client connector. */
package org.restlet.engine.connector;

import org.restlet.data.ClientInfo;
import org.restlet.representation.Representation;

public abstract class ClientHelper {
    /**
     * Sends one request and returns the response entity (null when it has none); an error status
     * or a connection failure throws ResourceException.
     */
    public abstract Representation handle(String method, String uri, ClientInfo clientInfo, Representation entity);
}
