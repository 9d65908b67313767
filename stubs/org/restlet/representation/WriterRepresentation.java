/*
 * Stand-in for Restlet's org.restlet.representation.WriterRepresentation (no registry serves
 * Restlet): a representation that produces its content by write(Writer); the stream is that
 * content in UTF-8.
 */
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.restlet.data.MediaType;

public abstract class WriterRepresentation extends Representation {
    public WriterRepresentation(MediaType mediaType) {
        super(mediaType);
    }

    @Override
    public InputStream getStream() throws IOException {
        StringWriter writer = new StringWriter();
        write(writer);
        return new ByteArrayInputStream(writer.toString().getBytes("UTF-8"));
    }
}
