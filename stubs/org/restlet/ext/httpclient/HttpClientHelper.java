/*
 * Stand-in for Restlet's org.restlet.ext.httpclient.HttpClientHelper (no registry serves Restlet):
 * the HTTP client connector, here over HttpURLConnection.
 */
package org.restlet.ext.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.restlet.data.ClientInfo;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.engine.connector.ClientHelper;
import org.restlet.representation.ByteArrayRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

public class HttpClientHelper extends ClientHelper {
    private static final int TIMEOUT_MILLIS = 15000;

    /** The client argument (Restlet's Client) is not used by this stand-in. */
    public HttpClientHelper(Object client) {
    }

    @Override
    public Representation handle(String method, String uri, ClientInfo clientInfo, Representation entity) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            // The Accept header is fixed here to JSON, then anything. Restlet's connector builds
            // it from the ClientInfo's media type preferences, and this stub forwards only the
            // language header from the ClientInfo.
            conn.setRequestProperty("Accept", "application/json, */*");
            String languages = clientInfo == null ? null : clientInfo.getAcceptLanguageHeader();
            if (languages != null) {
                conn.setRequestProperty("Accept-Language", languages);
            }
            if (entity != null) {
                conn.setDoOutput(true);
                if (entity.getMediaType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getMediaType().getName() + "; charset=UTF-8");
                }
                OutputStream out = conn.getOutputStream();
                try {
                    entity.write(out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new ResourceException(Status.CONNECTOR_ERROR_CONNECTION, e);
        }
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    err.close();
                }
                // A status outside 2xx throws here, inside the connector, and the error body is
                // discarded. In Restlet the connector only sets the response status and entity,
                // and it is ClientResource that throws ResourceException.
                throw new ResourceException(new Status(code, conn.getResponseMessage()));
            }
            byte[] body = readAll(conn.getInputStream());
            if (body.length == 0) {
                return null;
            }
            return new ByteArrayRepresentation(body, MediaType.valueOf(conn.getContentType()));
        } catch (IOException e) {
            throw new ResourceException(Status.CONNECTOR_ERROR_COMMUNICATION, e);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
