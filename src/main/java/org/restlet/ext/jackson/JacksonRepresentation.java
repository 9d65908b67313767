package org.restlet.ext.jackson;

import java.io.IOException;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.WriterRepresentation;

/**
 * Representation based on an POJO object that can be de/serialized by the
 * Jackson library.
 * 
 */
public class JacksonRepresentation<T> extends WriterRepresentation {

    /** POJO object that will be de/serialized by this representation. */
    private T object;

    /** POJO class. */
    private Class<T> objectClass;

    /** JSON representation to parse. */
    private Representation jsonRepresentation;

    /** Jackson Object Mapper. */
    private ObjectMapper objectMapper;

    /**
     * Instantiates a representation based on a JavaBean object.
     * 
     * @param mediaType
     *            The variant's media type.
     * @param object
     *            The POJO object to serialize.
     */
    public JacksonRepresentation(MediaType mediaType, T object) {
        super(mediaType);
        this.object = object;
        // The class comes from the runtime object, so a subclass instance is serialized and
        // reported as its own class. A null object leaves the class null.
        this.objectClass = object == null ? null : (Class<T>) object
                .getClass();
        this.jsonRepresentation = null;
        this.objectMapper = null;
    }

    /**
     * Instantiates a representation based on a JavaBean object. Allows parsing
     * of a JSON representation.
     * 
     * @param jsonRepresentation
     *            The JSON representation to parse.
     * @param clazz
     *            The POJO class.
     */
    public JacksonRepresentation(Representation jsonRepresentation,
            Class<T> clazz) {
        // The media type is read from the wrapped representation, so jsonRepresentation must not
        // be null here.
        super(jsonRepresentation.getMediaType());
        this.object = null;
        this.objectClass = clazz;
        this.jsonRepresentation = jsonRepresentation;
        this.objectMapper = null;
    }

    /**
     * Instantiates a representation based on a JavaBean object.
     * 
     * @param object
     *            The POJO object to serialize.
     */
    public JacksonRepresentation(T object) {
        this(MediaType.APPLICATION_JSON, object);
    }

    /**
     * Creates a Jackson object mapper.
     * 
     * @return A new Jackson object mapper.
     */
    protected ObjectMapper createObjectMapper() {
        final JsonFactory jsonFactory = new JsonFactory();
        // With AUTO_CLOSE_TARGET off, writing a value does not close the writer passed to write().
        // The caller stays in charge of closing it.
        jsonFactory.configure(
                JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        return new ObjectMapper(jsonFactory);
    }

    /**
     * Returns the POJO object.
     * 
     * @return The POJO object.
     * @throws IOException
     */
    public T getObject() throws IOException {
        T result = null;

        // A set object wins over parsing. Without one, each call parses jsonRepresentation's
        // stream again, and the result is never stored in object. With neither set, null is
        // returned.
        if (object != null) {
            result = object;
        } else if (jsonRepresentation != null) {
            result = getObjectMapper().readValue(
                    jsonRepresentation.getStream(), objectClass);
        }

        return result;
    }

    /**
     * Returns the POJO class.
     * 
     * @return The POJO class.
     */
    public Class<T> getObjectClass() {
        return objectClass;
    }

    /**
     * Returns the Jackson object mapper: creates a new one if necessary.
     * 
     * @return The Jackson object mapper.
     */
    public ObjectMapper getObjectMapper() {
        // The mapper is created lazily. A mapper given through setObjectMapper, or built by an
        // overriding createObjectMapper, is used instead of the default.
        if (objectMapper == null) {
            objectMapper = createObjectMapper();
        }
        return objectMapper;
    }

    /**
     * Set the POJO object.
     * 
     * @param object
     *            The POJO object.
     */
    public void setObject(T object) {
        this.object = object;
    }

    /**
     * Set the POJO class.
     * 
     * @param objectClass
     *            The POJO class.
     */
    public void setObjectClass(Class<T> objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Set the Jackson object mapper.
     * 
     * @param objectMapper
     *            The Jackson object mapper.
     */
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void write(Writer writer) throws IOException {
        // A wrapped JSON representation is copied through unchanged, even after setObject. With
        // neither set, nothing is written.
        if (jsonRepresentation != null) {
            jsonRepresentation.write(writer);
        } else if (object != null) {
            getObjectMapper().writeValue(writer, object);
        }
    }

}
