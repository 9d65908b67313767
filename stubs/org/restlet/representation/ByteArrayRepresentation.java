/* Stand-in for Restlet's org.restlet.representation.ByteArrayRepresentation (no registry serves Restlet): content held in memory. */
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.restlet.data.MediaType;

public class ByteArrayRepresentation extends Representation {
    private final byte[] bytes;

    public ByteArrayRepresentation(byte[] bytes, MediaType mediaType) {
        super(mediaType);
        this.bytes = bytes;
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void write(Writer writer) throws IOException {
        // This stub always decodes as UTF-8, whatever the media type. Restlet uses the
        // representation's own character set.
        writer.write(new String(bytes, "UTF-8"));
    }
}
