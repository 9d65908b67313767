/*
 * Stand-in for Restlet's org.restlet.resource.ClientResource (no registry serves Restlet): a client
 * of one URI; calls go through the first client connector registered in the Engine (an
 * HttpClientHelper when none is), entities are converted by the Engine's registered converters.
 */
package org.restlet.resource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.restlet.data.ClientInfo;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.engine.Engine;
import org.restlet.engine.connector.ClientHelper;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.representation.ByteArrayRepresentation;
import org.restlet.representation.Representation;

public class ClientResource {
    private final StringBuilder uri;
    private final ClientInfo clientInfo = new ClientInfo();

    public ClientResource(String uri) {
        this.uri = new StringBuilder(uri);
    }

    /** Adds a path segment (percent-encoded), inserting a slash before it if needed. */
    public void addSegment(String value) {
        if (uri.length() == 0 || uri.charAt(uri.length() - 1) != '/') {
            uri.append('/');
        }
        try {
            uri.append(URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /** GETs the resource and converts the answer to the given class. */
    public <T> T get(Class<T> resultClass) throws ResourceException {
        return toObject(client().handle("GET", uri.toString(), clientInfo, null), resultClass);
    }

    /** POSTs the entity (converted, JSON for objects) and converts the answer to the given class. */
    public <T> T post(Object entity, Class<T> resultClass) throws ResourceException {
        return toObject(client().handle("POST", uri.toString(), clientInfo, toRepresentation(entity)), resultClass);
    }

    private static ClientHelper client() {
        List<ClientHelper> clients = Engine.getInstance().getRegisteredClients();
        return clients.isEmpty() ? new HttpClientHelper(null) : clients.get(0);
    }

    private static Representation toRepresentation(Object entity) {
        if (entity == null || entity instanceof Representation) {
            return (Representation) entity;
        }
        try {
            if (entity instanceof String) {
                return new ByteArrayRepresentation(((String) entity).getBytes("UTF-8"), MediaType.TEXT_PLAIN);
            }
            for (ConverterHelper converter : Engine.getInstance().getRegisteredConverters()) {
                Representation r = converter.toRepresentation(entity);
                if (r != null) {
                    return r;
                }
            }
        } catch (IOException e) {
            throw new ResourceException(new Status(500), e);
        }
        throw new IllegalArgumentException("No converter for " + entity.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T toObject(Representation source, Class<T> resultClass) {
        if (source == null || resultClass == null || resultClass == Void.class) {
            return null;
        }
        try {
            if (resultClass.isInstance(source)) {
                return (T) source;
            }
            if (resultClass == String.class) {
                return (T) source.getText();
            }
            for (ConverterHelper converter : Engine.getInstance().getRegisteredConverters()) {
                T result = converter.toObject(source, resultClass);
                if (result != null) {
                    return result;
                }
            }
        } catch (IOException e) {
            throw new ResourceException(new Status(500), e);
        }
        return null;
    }
}
