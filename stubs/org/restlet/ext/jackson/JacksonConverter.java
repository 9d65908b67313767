/*
 * Stand-in for Restlet's org.restlet.ext.jackson.JacksonConverter (no registry serves Restlet):
 * converts JSON representations to objects and objects to JSON through the committed
 * JacksonRepresentation.
 */
package org.restlet.ext.jackson;

import java.io.IOException;

import org.restlet.data.MediaType;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.representation.Representation;

public class JacksonConverter extends ConverterHelper {
    @Override
    public <T> T toObject(Representation source, Class<T> target) throws IOException {
        MediaType type = source.getMediaType();
        if (type != null && !type.isCompatible(MediaType.APPLICATION_JSON)) {
            return null;
        }
        return new JacksonRepresentation<T>(source, target).getObject();
    }

    @Override
    public Representation toRepresentation(Object source) {
        return new JacksonRepresentation<Object>(MediaType.APPLICATION_JSON, source);
    }
}
