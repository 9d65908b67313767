/*
 * Keeps one process-wide registry of shader programs keyed by string, so sprites that share a key
 * reuse one compiled ShaderProgram. getInstance creates the singleton again after releaseInstance
 * has shut down all stored programs and dropped the instance. None of the methods synchronize.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class ShaderProgramManager {

    /*
     * Private Properties ==============================================================================
     */
    private static ShaderProgramManager ourInstance = new ShaderProgramManager();
    private static final String LOG_TAG = "OffersShaderProgramManager";
    private static final boolean ENABLE_SHADERPROGRAMMANAGER_LOG = false;
    /**
     * shutdown sets this to null, after which any call on the same instance throws
     * NullPointerException; releaseInstance therefore also clears ourInstance.
     */
    private HashMap<String, ShaderProgram> programs;

    /*
    * Creation methods ===============================================================================
    */
    public static ShaderProgramManager getInstance() {
        // The instance is created at class load, but it is rebuilt here with an empty map once
        // releaseInstance has nulled it.
        if (ourInstance == null) {
            ourInstance = new ShaderProgramManager();
        }

        return ourInstance;
    }


    /**
     * Deletes the GL objects of every registered program and forgets the singleton, so the next
     * getInstance starts with an empty registry.
     */
    public static void releaseInstance() {
        if (ourInstance != null) {
            ourInstance.shutdown();
        }
        ourInstance = null;
    }

    /**
     * Private constructor
     */
    private ShaderProgramManager() {
        programs = new HashMap<String, ShaderProgram>( 2 );
    }

    /**
     * Returns null for an unknown key, which callers treat as the signal to build and register a
     * program; a null or empty key throws instead.
     */
    public ShaderProgram programForKey( String programKey ) {
        if( programKey==null || programKey.length()==0 ) {
            throw new IllegalArgumentException("Trying to retrieve program with invalid key from shader program manager");
        }

        return programs.get( programKey );
    }
    
    /**
     * An existing entry under the same key is replaced, and the replaced program is not shut down
     * here.
     */
    public void addProgramForKey( ShaderProgram program, String programKey ) {
        if( program==null ) {
            throw new IllegalArgumentException("Trying to add invalid program to shader program manager");
        }
        if( programKey==null || programKey.length()==0 ) {
            throw new IllegalArgumentException("Trying to add program with invalid key from shader program manager");
        }

        programs.put( programKey, program);
    }

    public void removeAllPrograms() {
        doRemoveAllPrograms();
    }

    /**
     * Shut down and free up resources.
     */
    void shutdown() {
        OffersLog.d(LOG_TAG, "ShaderProgramManager shutdown", ENABLE_SHADERPROGRAMMANAGER_LOG);

        // Programs are shut down before the map reference is dropped; in the other order their GL
        // objects could no longer be reached to delete.
        removeAllPrograms();
        programs = null;
    }

    /*
     * Private methods ===============================================================================
     */

    private void doRemoveAllPrograms() {
        // Each program's shutdown deletes its shaders and program; clear then empties the map so a
        // later call does not shut them down again.
        for (ShaderProgram program : programs.values()) {
            program.shutdown();
        }
        programs.clear();
    }
}
