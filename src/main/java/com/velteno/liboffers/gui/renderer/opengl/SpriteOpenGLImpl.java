/*
 * Draws one textured, tinted quad with OpenGL ES 2.0 as a Sprite. Each instance uploads the same
 * four interleaved vertices (position, colour and UV, 9 floats each) and four strip indices into
 * its own GL buffers. It borrows a shader program and a texture from the ShaderProgramManager and
 * TextureManager singletons under its identifier, creating and registering them on first use.
 * drawWithProjectionMatrix multiplies the caller's projection by the sprite matrix, binds buffers,
 * program, attributes and texture, and draws a triangle strip. shutdown frees only the sprite's
 * own buffers.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class SpriteOpenGLImpl implements Sprite {

    /*
     * Private constants =============================================================================
     */
    private static final boolean USE_NEW_DRAW_CODE = false;
    private static final boolean ENABLE_SPRITE_LOG = false;
    private static final String LOG_TAG = "OffersSprite";

    // How many floats/shorts per vertex/index?
    private static final int VERTEX_COMPONENT_COUNT = 9;                                    // 9 floats
    /**
     * 3 + 4 + 2 = 9 components, matching VERTEX_COMPONENT_COUNT; changing one count means changing
     * the offsets, the total and every Vertices row together.
     */
    private static final int VERTEX_COORD_COMPONENT_COUNT = 3;                              // 3 floats
    private static final int VERTEX_COLOUR_COMPONENT_COUNT = 4;                             // 4 floats
    private static final int VERTEX_UVCOORD_COMPONENT_COUNT = 2;                            // 2 floats

    // Data offsets.
    private static final int VERTEX_COORD_OFFSET = 0;                                       // 0 floats/bytes from the start
    /**
     * Offsets are in floats; the draw code converts them to bytes, e.g. colour at 3 * 4 = 12 and
     * UVs at 7 * 4 = 28, while position at 0 needs no conversion.
     */
    private static final int VERTEX_COLOUR_OFFSET = 3;                                      // 3 floats from the start
    private static final int VERTEX_UVCOORD_OFFSET = 7;                                     // 7 floats from the start

    // Int = 4 bytes, Float = 4 bytes, Short = 2 bytes
    private static final int INT_SIZE_BYTES = 4;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int SHORT_SIZE_BYTES = 2;
    /**
     * 9 * 4 = 36 bytes, the stride between consecutive vertices for all three attribute pointers.
     */
    private static final int VERTEX_SIZE_BYTES = VERTEX_COMPONENT_COUNT * FLOAT_SIZE_BYTES;                      // 36 bytes per vertex

    private static final int VERTEX_COUNT = 4;
    /**
     * Index count passed to glDrawElements; it must equal Indices.length so the strip covers both
     * triangles.
     */
    private static final int INDEX_COUNT = 4;  // 1 index per corner

    /**
     * Corners in order are bottom-right, top-right, top-left and bottom-left of a quad spanning
     * -1..1 on x and y at z 0. Each has white, opaque colour that the shader scales by
     * alphaMultiplier. V runs from 0 at y = 1 to 1 at y = -1.
     */
    private static final float Vertices[] = {
                                1.0f, -1.0f, 0.0f,      // position
                                1.0f, 1.0f, 1.0f, 1.0f, // colour
                                1.0f, 1.0f,             // texture coords

                                1.0f, 1.0f, 0.0f,       // position
                                1.0f, 1.0f, 1.0f, 1.0f, // colour
                                1.0f, 0.0f,             // texture coords

                                -1.0f, 1.0f, 0.0f,      // position
                                1.0f, 1.0f, 1.0f, 1.0f, // colour
                                0.0f, 0.0f,             // texture coords

                                -1.0f, -1.0f, 0.0f,     // position
                                1.0f, 1.0f, 1.0f, 1.0f, // colour
                                0.0f, 1.0f              // texture coords
                                };

    /**
     * Strip order 1, 0, 2, 3 gives the triangles (top-right, bottom-right, top-left) and
     * (bottom-right, top-left, bottom-left), which together cover the quad.
     */
    private static final short Indices[] = { 1, 0, 2, 3 };

    /**
     * Scales the per-vertex colour, alpha included, by alphaMultiplier and transforms the position
     * by Projection, which receives projection times the sprite matrix.
     */
    private static final String simpleVertexShader =
            "attribute vec4 Position;"
                    + "attribute vec4 SourceColor;"
                    + "varying vec4 DestinationColor;"
                    + "uniform mat4 Projection;"
                    + "uniform mat4 Modelview;"
                    + "uniform float alphaMultiplier;"
                    + "attribute vec2 TexCoordIn;"
                    + "varying vec2 TexCoordOut;"
                    + "void main(void) {"
                    + "   DestinationColor = SourceColor * alphaMultiplier;"
                    + "   gl_Position = Projection * Position;"
                    + "   TexCoordOut = TexCoordIn;"
                    + "}";
    /**
     * Outputs the texel times the interpolated colour; with white vertices and alphaMultiplier
     * 0.5, every channel of the texel, alpha included, is halved.
     */
    private static final String simpleFragmentShader =
            "varying lowp vec4 DestinationColor; "
                    + "varying lowp vec2 TexCoordOut;"
                    + "uniform sampler2D Texture;"
                    + "void main(void) {"
                    + "   gl_FragColor = DestinationColor * texture2D(Texture, TexCoordOut);"
                    + "}";
    private static int TEX_COORD_MAX = 4;
    /**
     * Direct, native-order copies of Vertices and Indices; glBufferData reads them from position
     * 0, which the constructors set after put.
     */
    private FloatBuffer vertices;
    private ShortBuffer indices;
    /**
     * One-element holders for the GL buffer names, null after deleteBuffers. Drawing reads them
     * without a check, so the sprite cannot draw between shutdown and recreate.
     */
    private IntBuffer _vertexBuffer;
    private IntBuffer _indexBuffer;

    /**
     * Column-major 4x4 model matrix, identity at first; setMatrix overwrites it, and each draw
     * multiplies the projection by it.
     */
    private float[] matrix = new float[16];
    protected String identifier;
    /**
     * Set to 1 by the two asset-building constructors but left at the default 0 by the
     * context-only one, where the shader's output colour would then be all zero.
     */
    protected float alphaMultiplier;
    private Context context;
    private ShaderProgram shaderProgram;
    /**
     * Null when file loading failed; draw then binds texture 0 instead.
     */
    protected Texture texture;
    /**
     * Kept so that recreate() without a bitmap can reload the same asset; it stays null for
     * sprites built from a Bitmap.
     */
    private String sourceImageFileName;

    /*
     * Creation and destruction methods ==============================================================
     */

    /**
     * Constructor
     *
     * @param context The app's context.
     */
    public SpriteOpenGLImpl(Context context) {
        if( context==null ) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        this.context = context;

        // Only client-side vertex and index copies are built here; no identifier, GL buffers,
        // program or texture are set, because createOpenGLAssets is not called.
        Matrix.setIdentityM(matrix, 0);

        // Direct, native-order storage lets GL read the floats in place; position(0) rewinds after
        // put so the upload starts at the first float.
        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertices.put(Vertices)).position(0);
        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indices.put(Indices)).position(0);
    }

    /**
     * Constructor that creates a sprite from an image
     *
     * @param context    App's context
     * @param identifier  Identifier for the OpenGL assets needed to create the sprite
     * @param image      Image to apply to the sprite
     * @param mipmap     Whether to generate mipmap for the sprite
     */
    public SpriteOpenGLImpl(Context context, String identifier, Bitmap image, boolean mipmap) {
        if( context==null ) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        if( identifier==null || identifier.length()==0 ) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }
        if( image==null ) {
            throw new IllegalArgumentException("Trying to create sprite with invalid image data");
        }

        this.context = context;
        this.identifier = identifier;
        alphaMultiplier = 1.0f;
        Matrix.setIdentityM(matrix, 0);

        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertices.put(Vertices)).position(0);
        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indices.put(Indices)).position(0);

        // Uploads buffers, then fetches or builds the shared program and texture keyed by
        // identifier; if a texture already exists under that key, this image is not used.
        createOpenGLAssets( image, mipmap);
    }

    /**
     * Constructor that creates a sprite from an image file
     *
     * @param context  App's context.
     * @param identifier Identifier for the OpenGL assets needed to create the sprite
     * @param fileName   File in assets from which to create sprite
     */
    public SpriteOpenGLImpl(Context context, String identifier, String fileName) {

        if( context==null ) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        if( identifier==null || identifier.length()==0 ) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }
        if( fileName==null || fileName.length()==0 ) {
            throw new IllegalArgumentException("Invalid image file specified for Sprite");
        }
        
        this.context = context;
        this.identifier = identifier;
        alphaMultiplier = 1.0f;
        Matrix.setIdentityM(matrix, 0);

        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertices.put(Vertices)).position(0);
        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indices.put(Indices)).position(0);

        sourceImageFileName = fileName;
        // With a null image, createOpenGLAssets takes the file branch and loads fileName from the
        // active theme's assets.
        createOpenGLAssets( null, false);
    }

    /**
     * Shutdown.
     */
    @Override
    public void shutdown() {
        // Only buffers are freed; the program and texture stay in their managers for other sprites
        // with the same identifier.
        deleteBuffers();
    }

    /*
     * Public overriden methods =======================================================================
     */
    @Override
    public void setPosition(PointF point) {
    }

    @Override
    public void setFrame(RectF frame) {

    }

    /**
     * Copies the first 16 entries, so later changes to the caller's array don't reach the sprite;
     * an array shorter than 16 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setMatrix(float[] m) {

        for (int i = 0; i < 16; i++) {
            matrix[i] = m[i];
        }
    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public void setScale(float x, float y) {

    }

    @Override
    public void setRotation(PointF rotation) {

    }

    @Override
    public void updateAlpha(float alpha) {
        // Stored unclamped and sent as the alphaMultiplier uniform on the next draw.
        alphaMultiplier = alpha;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Generates fresh buffer names and overwrites the fields without deleting the previous
     * buffers.
     */
    @Override
    public void recreate(Bitmap image, boolean mipmap) {
        createOpenGLAssets( image, mipmap);
    }

    /**
     * A sprite built from a Bitmap has no file name, so only buffers and program are rebuilt and
     * the texture field keeps its previous object.
     */
    @Override
    public void recreate() {
        createOpenGLAssets( null, false);
    }

    /**
     * Buffers are bound before glVertexAttribPointer so the byte offsets refer to the bound
     * GL_ARRAY_BUFFER, and the program is made current before its uniforms are set. Each vertex p
     * ends up as projection * matrix * p.
     */
    @Override
    public void drawWithProjectionMatrix(float[] projectionMatrix) {

        OpenGLExtensions.pushGroupMarker("Offers Render - Sprite");

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this._vertexBuffer.get(0));
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this._indexBuffer.get(0));

        shaderProgram.use();

        // A new 16-float array per draw holds projectionMatrix times matrix, so the sprite matrix
        // is applied to vertices first.
        float[] modelProjectionMatrix = new float[16];
        Matrix.multiplyMM(modelProjectionMatrix, 0, projectionMatrix, 0, this.matrix, 0);
        shaderProgram.setUniformForModelViewProjectionMatrix(modelProjectionMatrix);

        shaderProgram.setUniformForAlphaMultiplier(this.alphaMultiplier);

        // Attribute offsets are in bytes into the interleaved vertex buffer
        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), VERTEX_COORD_COMPONENT_COUNT, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, VERTEX_COORD_OFFSET);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal());

        // Colour starts 12 bytes and UVs 28 bytes into each 36-byte vertex.
        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal(), VERTEX_COLOUR_COMPONENT_COUNT, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, VERTEX_COLOUR_OFFSET * FLOAT_SIZE_BYTES);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal());

        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), VERTEX_UVCOORD_COMPONENT_COUNT, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, VERTEX_UVCOORD_OFFSET * FLOAT_SIZE_BYTES);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal());

        // Binding 0 keeps a texture left bound by an earlier draw from showing on a sprite whose
        // own texture failed to load.
        if( texture!=null )
            texture.use();
        else
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // draw from the bound index array buffer
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, INDEX_COUNT, GLES20.GL_UNSIGNED_SHORT, 0);

        OpenGLExtensions.popGroupMarker();
    }

    /*
     * Private methods =======================================================================
     */

    private void createOpenGLAssets(Bitmap image, boolean mipmap) {
        // Buffers and program are set up whatever the image source. Texture choice prefers the
        // passed Bitmap over the remembered file name, and with neither the current texture is
        // kept and a warning logged.
        setupVertexBuffer();
        setupIndexBuffer();

        // Setup the shader program
        setupShaderWithId( identifier );

        // setup the texture
        if( image!=null )
            setupTextureWithId( identifier, image, mipmap );
        else if( sourceImageFileName!=null )
            setupTextureWithId( identifier, sourceImageFileName );
        else
            OffersLog.w(LOG_TAG, "No assets with which to recreate sprite");
    }

    /**
     * Generates one buffer name, binds it and copies all 36 floats (144 bytes) as GL_STATIC_DRAW;
     * the buffer stays bound to GL_ARRAY_BUFFER afterwards.
     */
    protected void setupVertexBuffer() {
        OffersLog.d(LOG_TAG, "Generating vertex buffer", ENABLE_SPRITE_LOG);
        _vertexBuffer =  IntBuffer.allocate(1);
        GLES20.glGenBuffers( 1, _vertexBuffer );

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this._vertexBuffer.get(0) );
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Vertices.length * FLOAT_SIZE_BYTES, vertices, GLES20.GL_STATIC_DRAW);
        OffersLog.d(LOG_TAG, "Generated vertex buffer with Id: " + _vertexBuffer.get(0), ENABLE_SPRITE_LOG);
    }

    /**
     * Same pattern for the 4 shorts (8 bytes), left bound to GL_ELEMENT_ARRAY_BUFFER.
     */
    protected void setupIndexBuffer()
    {
        OffersLog.d(LOG_TAG, "Generating index buffer", ENABLE_SPRITE_LOG);
        _indexBuffer = IntBuffer.allocate(1);
        GLES20.glGenBuffers( 1, _indexBuffer);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this._indexBuffer.get(0));
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, Indices.length * SHORT_SIZE_BYTES, indices, GLES20.GL_STATIC_DRAW); 
        OffersLog.d(LOG_TAG, "Generated index buffer with Id: " + _indexBuffer.get(0), ENABLE_SPRITE_LOG);
    }

    /**
     * Reuses the program registered under shaderId or builds one. Attribute names are bound to the
     * ATTRIBUTES ordinals before link so they match the indices draw uses, and uniform locations
     * are looked up after link. programForKey throws for a null or empty id, so this needs an
     * identifier.
     */
    protected void setupShaderWithId( String shaderId )
    {
        ShaderProgramManager spManager = ShaderProgramManager.getInstance();
        ShaderProgram sp = spManager.programForKey(shaderId);
        if( sp==null ) {
            sp = new ShaderProgram( simpleVertexShader, simpleFragmentShader);

            sp.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), "Position");
            sp.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal(), "SourceColor");
            sp.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), "TexCoordIn");

            sp.link();

            sp.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal(), "Projection");
            sp.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_MODELVIEW_MATRIX.ordinal(), "Modelview");
            sp.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_TEXTURE.ordinal(), "Texture");
            sp.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_ALPHA_MULT.ordinal(), "alphaMultiplier");
            spManager.addProgramForKey( sp, shaderId );
        }
        shaderProgram = sp;
    }



    /**
     * Each holder is nulled after deletion, so a repeated shutdown issues no second
     * glDeleteBuffers.
     */
    protected void deleteBuffers() {

        // Clearing up the vertex and index buffers
        OffersLog.d(LOG_TAG, "Deleting vertex and index buffers", ENABLE_SPRITE_LOG);
        if( _vertexBuffer!=null ) {
            OffersLog.d(LOG_TAG, "Deleting vertex buffer with Id: " + _vertexBuffer.get(0), ENABLE_SPRITE_LOG);
            GLES20.glDeleteBuffers(1, _vertexBuffer);
            _vertexBuffer=null;
        }
        if( _indexBuffer!=null ) {
            OffersLog.d(LOG_TAG, "Deleting index buffer with Id: " + _indexBuffer.get(0), ENABLE_SPRITE_LOG);
            GLES20.glDeleteBuffers(1, _indexBuffer);
            _indexBuffer=null;
        }
    }
    


    /**
     * Reuses the texture cached under textureId; otherwise decodes fileName from the active
     * theme's images assets and caches it as a mipmapped Texture. On a failure texture becomes
     * null: a null stream gives a null bitmap and then a NullPointerException at close, which is
     * caught like the IOException.
     */
    protected void setupTextureWithId( String textureId, String fileName )
    {
        TextureManager texManager = TextureManager.getInstance();
        Texture tex = texManager.textureForKey(textureId);
        if( tex==null ) {

            Bitmap bitmap = null;
            InputStream inputStream = null;

            // attempt to open the asset and create a bitmap from it
            try {
                inputStream = ThemeManager.getInstance().activeTheme().openAsset(fileName, context, "images");
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // This finally closes the stream whether or not decoding succeeded; close
                    // errors are ignored.
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }
            } catch(NullPointerException e) {
                OffersLog.e(LOG_TAG, "Failed to create sprite " + fileName);
                OffersLog.e(LOG_TAG, "Error: " + e.getLocalizedMessage());
            }catch (IOException e) {
                OffersLog.e(LOG_TAG, "Failed to create sprite " + fileName);
                OffersLog.e(LOG_TAG, "Error: " + e.getLocalizedMessage());
            }

            if( bitmap!=null ) {
                // Images loaded from files are always mipmapped, unlike the Bitmap path, which
                // takes the caller's flag.
                tex = new Texture(bitmap, true);
                TextureManager.getInstance().addTextureForKey(tex, textureId);
            }
        }
        
        texture=tex;
    }

    /**
     * The caller's bitmap and mipmap flag are used only when no texture is cached under textureId
     * yet.
     */
    protected void setupTextureWithId( String textureId, Bitmap bitmap, boolean useMipmap )
    {
        TextureManager texManager = TextureManager.getInstance();
        Texture tex = texManager.textureForKey(textureId);
        if( tex==null ) {
            tex = new Texture(bitmap, useMipmap);
            TextureManager.getInstance().addTextureForKey(tex, textureId);
        }

        texture=tex;
    }
}
