/*
 * Contract for a filter that draws a texture id using vertex and texture-coordinate buffers, takes
 * a texture size, and releases its program.
 */
package com.pribetia.live.util.qn;

import java.nio.FloatBuffer;

public interface IFilter {
    int getTextureTarget();

    // render work
    void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStart,int vertexCount,
                int coordsPerVertex, int vertexStride , FloatBuffer texBuffer, int texId, int texStride);

    void setTextureSize(int width, int height);

    void releaseProgram();
}
