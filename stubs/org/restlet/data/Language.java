/* Stand-in for Restlet's org.restlet.data.Language (no registry serves Restlet): a language tag. */
package org.restlet.data;

public final class Language extends Metadata {
    public Language(String name) {
        super(name);
    }
}
