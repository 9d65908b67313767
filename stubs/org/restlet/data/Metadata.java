/* Stand-in for Restlet's org.restlet.data.Metadata (no registry serves Restlet): a named value. */
package org.restlet.data;

/**
 * Keeps only a name; Restlet's Metadata also carries a description.
 */
public abstract class Metadata {
    private final String name;

    protected Metadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && (name == null ? ((Metadata) o).name == null : name.equalsIgnoreCase(((Metadata) o).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
