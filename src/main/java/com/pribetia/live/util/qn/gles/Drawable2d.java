/*
 * Holds the quad's vertex and texture coordinates as direct, native-order float buffers, built
 * once per instance, for passing to GL together with the vertex count and strides the getters
 * give.
 */
package com.pribetia.live.util.qn.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full viewport rectangle as a triangle strip: x,y vertices from -1 to 1 and the matching
 * texture coordinates from 0 to 1.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Vertices run bottom-left, bottom-right, top-left, top-right, the order a triangle strip
     * needs to cover the square with two triangles.
     */
    private static final float[] RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer mVertexArray = createFloatBuffer(RECTANGLE_COORDS);
    private final FloatBuffer mTexCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);

    private static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to position 0 lets GL read from the first float.
        buffer.put(coords).position(0);
        return buffer;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        // 8 floats at 2 per vertex gives 4 vertices.
        return RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }
}
