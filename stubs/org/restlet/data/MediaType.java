/* Stand-in for Restlet's org.restlet.data.MediaType (no registry serves Restlet): a content type name. */
package org.restlet.data;

public final class MediaType extends Metadata {
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");
    public static final MediaType TEXT_PLAIN = new MediaType("text/plain");

    public MediaType(String name) {
        super(name);
    }

    /** The media type of a Content-Type header value (parameters dropped), or null. */
    public static MediaType valueOf(String contentType) {
        if (contentType == null || contentType.trim().length() == 0) {
            return null;
        }
        int semi = contentType.indexOf(';');
        return new MediaType((semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase());
    }

    /** True when this type is included in the given one (equal, or the given one is a wildcard). */
    public boolean isCompatible(MediaType other) {
        if (other == null) {
            return false;
        }
        String a = getName();
        String b = other.getName();
        if (a.equalsIgnoreCase(b) || "*/*".equals(a) || "*/*".equals(b)) {
            return true;
        }
        String mainA = a.substring(0, a.indexOf('/') < 0 ? a.length() : a.indexOf('/'));
        String mainB = b.substring(0, b.indexOf('/') < 0 ? b.length() : b.indexOf('/'));
        return mainA.equalsIgnoreCase(mainB) && (a.endsWith("/*") || b.endsWith("/*"));
    }
}
