/*
 * Stand-in for Restlet's org.restlet.data.ClientInfo (no registry serves Restlet): the client's
 * preferences sent with a request; the accepted languages become the Accept-Language header.
 */
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

public final class ClientInfo {
    private List<Preference<Language>> acceptedLanguages = new ArrayList<Preference<Language>>();

    public void setAcceptedLanguages(List<Preference<Language>> acceptedLanguages) {
        this.acceptedLanguages = acceptedLanguages;
    }

    /** The Accept-Language header value ("en, fr;q=0.5"), or null without languages. */
    public String getAcceptLanguageHeader() {
        StringBuilder sb = new StringBuilder();
        if (acceptedLanguages != null) {
            for (Preference<Language> p : acceptedLanguages) {
                if (p == null || p.getMetadata() == null || p.getMetadata().getName() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(p.getMetadata().getName());
                if (p.getQuality() < 1F) {
                    sb.append(";q=").append(p.getQuality());
                }
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
