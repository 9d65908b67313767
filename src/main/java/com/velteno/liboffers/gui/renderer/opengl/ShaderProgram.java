/*
 * Wraps one OpenGL ES 2.0 program object. The constructor compiles the vertex and fragment sources
 * and attaches them. Callers then bind attribute names to indices, call link, and look up uniform
 * locations into a table indexed by the UNIFORMS ordinals. The uniform setters write through those
 * cached locations, so they reach the right uniforms only after addUniformAtIndex has run on the
 * linked program. shutdown deletes the shaders and the program, while cleanUp detaches and deletes
 * only the shaders.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

public class ShaderProgram {

    /*
     * Constants =====================================================================================
     */
    public enum ATTRIBUTES {
        /**
         * Ordinals double as the attribute indices bound with glBindAttribLocation and read by
         * glVertexAttribPointer: position 0, color 1, texcoord 2. NUM_ATTRIBUTES only counts the
         * entries before it.
         */
        ATTRIB_POSITION,
        ATTRIB_COLOR,
        ATTRIB_TEXCOORD,
        NUM_ATTRIBUTES
    }
    /**
     * Ordinals index the _uniforms location table, and NUM_UNIFORMS sizes that table at 4 slots;
     * it is used only as that count.
     */
    public enum UNIFORMS {
        UNIFORM_MODELVIEWPROJECTION_MATRIX,
        UNIFORM_MODELVIEW_MATRIX,
        UNIFORM_TEXTURE,
        UNIFORM_ALPHA_MULT,
        NUM_UNIFORMS
    }

    /*
     * Private properties ============================================================================
     */
    private static final String LOG_TAG = "OffersShaderProgram";
    private static final boolean ENABLE_SHADER_LOG = false;
    /**
     * Each shader handle sits at index 0 of a one-element IntBuffer; null means no live shader,
     * and deleteShaders and cleanUp test for that before touching GL.
     */
    private IntBuffer _vertShader;
    private IntBuffer _fragShader;
    /**
     * GL program name. It becomes 0 after deleteProgram, and initialise, link and
     * addAttributeAtIndex treat 0 as no program.
     */
    private int _program;


    /**
     * Holds glGetUniformLocation results; any slot not filled by addUniformAtIndex keeps the array
     * default of 0.
     */
    private int[] _uniforms = new int[UNIFORMS.NUM_UNIFORMS.ordinal()];

    /*
     * Creation and destruction methods ==============================================================
     */

    /*
     * Creates the program and compiles and attaches the given shaders
     */
    public ShaderProgram( String vertexShader, String fragmentShader) {
        // Compile failures are not thrown from here; they leave the program id at 0, so link()
        // later returns false without calling GL. Null or empty source still throws
        // IllegalArgumentException from initialise.
        initialise(vertexShader, fragmentShader);
    }

    /**
     * Validates both sources, creates the program, then compiles and attaches the vertex shader
     * and then the fragment shader. A failure in either block is caught, logged, and deletes the
     * program, so the result is true only when the id is still non-zero at the end.
     */
    private boolean initialise( String vertexShader, String fragmentShader) {
        boolean success = false;
        
        if( vertexShader==null || vertexShader.length()==0 ) {
            throw new IllegalArgumentException("Trying to create shader program with invalid vertex shader data");
        }
        if( fragmentShader==null || fragmentShader.length()==0 ) {
            throw new IllegalArgumentException("Trying to create shader program with invalid fragment shader data");
        }

        _program = GLES20.glCreateProgram();
        OffersLog.d(LOG_TAG, "Created shader program with Id: " + _program, ENABLE_SHADER_LOG);

        try {
            // A null result means the compile failed and the shader was already deleted; the null
            // check routes that into the catch below.
            _vertShader = compileShaderWithByteArray(GLES20.GL_VERTEX_SHADER, vertexShader);
            if (_vertShader == null) {
                throw new IllegalStateException("Failed to compile vertex shader");
            }
            GLES20.glAttachShader(_program, _vertShader.get(0));
        } catch( Throwable t ) {
            OffersLog.e(LOG_TAG, "Failed to compile vertex shader");
            // deleteProgram resets _program to 0, which is what makes the final check report
            // failure.
            deleteProgram();
        }

        try {
            _fragShader = compileShaderWithByteArray(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            if (_fragShader == null) {
                throw new IllegalStateException("Failed to compile fragment shader");
            }
            GLES20.glAttachShader(_program, _fragShader.get(0));
        } catch( Throwable t ) {
            OffersLog.e(LOG_TAG, "Failed to compile fragment shader");
            deleteProgram();
        }

        if( _program!=0 )
            success = true;

        return success;
    }

    /**
     * Shut down.
     */
    public void shutdown() {
        OffersLog.d(LOG_TAG, "shutdown", ENABLE_SHADER_LOG);
        // Shaders are deleted first while their handles are still held, then the program. Both
        // helpers null or zero their fields, so a second shutdown makes no GL calls.
        deleteShaders();
        deleteProgram();
    }

    /**
     * Links the attached shaders and returns the GL link status. Attribute bindings from
     * addAttributeAtIndex take effect only at link time, so they must come before this call.
     */
    public boolean link()
    {
        boolean success = false;

        if( _program!=0 ) {
            try {
                success = linkProgram(_program);
            } catch (IllegalArgumentException e) {
                OffersLog.e(LOG_TAG, "Failed to link program: %d" + _program);
                e.printStackTrace();
                deleteShaders();
                deleteProgram();
            }
        }

        return success;
    }

    /**
     * Makes this program current; glUniform calls act on the current program, so the setters below
     * need this call first.
     */
    public void use() {
        GLES20.glUseProgram(this._program);
    }

    /**
     * Detaches and deletes both shaders but keeps the program; a program that is already linked
     * still runs without its shaders.
     */
    public void cleanUp() {
        OffersLog.d(LOG_TAG, "cleanUp", ENABLE_SHADER_LOG);
        if( _vertShader!=null )
            GLES20.glDetachShader(this._program, _vertShader.get(0));
        if( _fragShader!=null )
            GLES20.glDetachShader(this._program, _fragShader.get(0));

        deleteShaders();
    }

    /**
     * Binds a shader attribute name to a fixed index. The binding applies only if it is made
     * before link().
     */
    public void addAttributeAtIndex( int  index, String attributeName ) {
        if(_program!=0)
            GLES20.glBindAttribLocation( this._program, index, attributeName);
    }

    /**
     * Must run after link(), because locations exist only for a linked program. A name the shaders
     * don't use yields -1, which glUniform calls ignore. The index must be below 4, or the array
     * store throws.
     */
    public void addUniformAtIndex( int index, String uniformName ) {
        _uniforms[index] = GLES20.glGetUniformLocation( _program, uniformName);
    }

    /**
     * Uploads one 4x4 column-major matrix (16 floats from offset 0) without transposing it.
     */
    public void setUniformForModelViewProjectionMatrix( float[] matrix )
    {
        GLES20.glUniformMatrix4fv(_uniforms[UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal()], 1, false, matrix, 0);
    }
    
    public void setUniformForModelViewMatrix( float[] matrix )
    {
        GLES20.glUniformMatrix4fv(_uniforms[UNIFORMS.UNIFORM_MODELVIEW_MATRIX.ordinal()], 1, false, matrix, 0);
    }

    /**
     * textureBinding is a texture unit number (0 for GL_TEXTURE0), not a texture object name.
     */
    public void setUniformForTexture( int textureBinding )
    {
        GLES20.glUniform1i(_uniforms[UNIFORMS.UNIFORM_TEXTURE.ordinal()], textureBinding);
    }

    public void setUniformForAlphaMultiplier( float alpha )
    {
        GLES20.glUniform1f(_uniforms[UNIFORMS.UNIFORM_ALPHA_MULT.ordinal()], alpha);
    }

    /**
     * Queries GL directly instead of a cache; returns -1 for an unknown or inactive name.
     */
    public int getAttributeLocation( String attributeName ) {
        return GLES20.glGetAttribLocation(_program, attributeName);
    }

    /*
     * Private methods ===============================================================================
     */
    
    private void deleteShaders() {
        // Nulling each field after glDeleteShader keeps repeated calls from shutdown, link and
        // cleanUp from deleting the same id twice.
        OffersLog.d(LOG_TAG, "deleteShaders", ENABLE_SHADER_LOG);
        if( _vertShader!=null ) {
            OffersLog.d(LOG_TAG, "Deleting vertex shader with with Id: " + _vertShader.get(0), ENABLE_SHADER_LOG);
            GLES20.glDeleteShader(_vertShader.get(0));
            _vertShader=null;
        }
        if( _fragShader!=null ) {
            OffersLog.d(LOG_TAG, "Deleting fragment shader with with Id: " + _fragShader.get(0), ENABLE_SHADER_LOG);
            GLES20.glDeleteShader(_fragShader.get(0));
            _fragShader=null;
        }
    }

    /**
     * Deletes the program once and resets the id to 0 so later calls skip it.
     */
    private void deleteProgram() {
        OffersLog.d(LOG_TAG, "deleteProgram", ENABLE_SHADER_LOG);
        if( _program!=0 ) {
            OffersLog.d(LOG_TAG, "Deleting program with with Id: " + _program, ENABLE_SHADER_LOG);
            GLES20.glDeleteProgram(_program);
            _program = 0;
        }
    }

    private IntBuffer compileShader( int shaderType, String source ) {
        IntBuffer shader = null;
        if( 0==0 ) {
            OffersLog.e(LOG_TAG, "Failed to load vertex shader");            
        } else {
            shader = compileShaderWithByteArray( shaderType, null);
        }
        
        return shader;
    }

    /**
     * Creates a shader of the given type, compiles it and reads GL_COMPILE_STATUS into a one-int
     * buffer. On status 0 the shader is deleted and null returned; otherwise the id is wrapped in
     * a new one-element buffer.
     */
    private IntBuffer compileShaderWithByteArray( int shaderType, String source ) {
        int status;
        int shader = GLES20.glCreateShader(shaderType);
        OffersLog.d(LOG_TAG, "Created shader with Id: " + shader, ENABLE_SHADER_LOG);
        
        GLES20.glShaderSource( shader, source);
        GLES20.glCompileShader(shader);
        
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, intBuffer);
        status = intBuffer.get(0);
        if (status == 0) {
            GLES20.glDeleteShader(shader);
            return null;
        }

        IntBuffer intBufferShader = IntBuffer.allocate(1);
        // put moves the position to 1, but callers read with the absolute get(0), so no rewind is
        // needed.
        intBufferShader.put( shader );
        return intBufferShader;
    }

    /**
     * True only when GL_LINK_STATUS is non-zero; the info log is not read.
     */
    private boolean linkProgram(int program) {
        GLES20.glLinkProgram(program);

        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, intBuffer);
        int status = intBuffer.get(0);
        if (status == 0) {
            return false;
        }
    
        return true;
    }

    private boolean validateProgram(int program) {
        GLES20.glValidateProgram(program);

        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, intBuffer);
        int status = intBuffer.get(0);
        if (status == 0) {
            return false;
        }

        return true;
    }
}
