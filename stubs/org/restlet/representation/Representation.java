/* Stand-in for Restlet's org.restlet.representation.Representation (no registry serves Restlet): a typed content. */
package org.restlet.representation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import org.restlet.data.MediaType;

public abstract class Representation {
    private final MediaType mediaType;

    protected Representation(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public abstract InputStream getStream() throws IOException;

    public abstract void write(Writer writer) throws IOException;

    /** Writes the content as bytes (UTF-8 for text) to the stream. */
    public void write(OutputStream out) throws IOException {
        InputStream in = getStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    public String getText() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        // This stub always decodes as UTF-8. Restlet's getText uses the representation's character
        // set.
        return out.toString("UTF-8");
    }
}
