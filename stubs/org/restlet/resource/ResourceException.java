/* Stand-in for Restlet's org.restlet.resource.ResourceException (no registry serves Restlet): a failed call with its status. */
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException {
    private final Status status;

    public ResourceException(Status status) {
        super(status.toString());
        this.status = status;
    }

    public ResourceException(Status status, Throwable cause) {
        super(status + ": " + cause, cause);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
