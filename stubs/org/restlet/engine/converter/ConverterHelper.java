/* Stand-in for Restlet's org.restlet.engine.converter.ConverterHelper (no registry serves Restlet): converts between objects and representations. */
package org.restlet.engine.converter;

import java.io.IOException;

import org.restlet.representation.Representation;

public abstract class ConverterHelper {
    /** The object of the given class read from the representation, or null if this helper can't. */
    public abstract <T> T toObject(Representation source, Class<T> target) throws IOException;

    /** A representation of the object, or null if this helper can't make one. */
    public abstract Representation toRepresentation(Object source) throws IOException;
}
