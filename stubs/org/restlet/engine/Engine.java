/*
 * Stand-in for Restlet's org.restlet.engine.Engine (no registry serves Restlet): the process-wide
 * registry of converters and client connectors that ClientResource uses.
 */
package org.restlet.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.engine.connector.ClientHelper;
import org.restlet.engine.converter.ConverterHelper;

public final class Engine {
    private static final Engine INSTANCE = new Engine();

    private final List<ConverterHelper> registeredConverters = new CopyOnWriteArrayList<ConverterHelper>();
    private final List<ClientHelper> registeredClients = new CopyOnWriteArrayList<ClientHelper>();

    private Engine() {
    }

    public static Engine getInstance() {
        return INSTANCE;
    }

    public List<ConverterHelper> getRegisteredConverters() {
        return registeredConverters;
    }

    public List<ClientHelper> getRegisteredClients() {
        return registeredClients;
    }
}
