/* Stand-in for Restlet's org.restlet.data.Status (no registry serves Restlet): a response status. */
package org.restlet.data;

public final class Status {
    /** Restlet's code for a connector that could not reach the server. */
    public static final Status CONNECTOR_ERROR_CONNECTION = new Status(1000, "Connection error");
    /** Restlet's code for a communication failure after connecting. */
    public static final Status CONNECTOR_ERROR_COMMUNICATION = new Status(1001, "Communication error");

    private final int code;
    private final String description;

    public Status(int code) {
        this(code, null);
    }

    public Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return description == null ? String.valueOf(code) : code + " " + description;
    }
}
