/* Stand-in for Restlet's org.restlet.data.Preference (no registry serves Restlet): a metadata with a quality. */
package org.restlet.data;

public final class Preference<T extends Metadata> {
    private final T metadata;
    private final float quality;

    public Preference(T metadata) {
        this(metadata, 1F);
    }

    public Preference(T metadata, float quality) {
        this.metadata = metadata;
        this.quality = quality;
    }

    public T getMetadata() {
        return metadata;
    }

    public float getQuality() {
        return quality;
    }
}
