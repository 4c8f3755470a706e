package com.pribetia.live.util.qn.gles;

import android.opengl.Matrix;

import com.pribetia.live.util.qn.IFilter;

/**
 * This class essentially represents a viewport-sized sprite that will be rendered with a
 * texture.
 */
public class FullFrameRect {
    private final Drawable2d mRectDrawable = new Drawable2d();
    private IFilter mFilter;

    /**
     * Set to identity once in the constructor and passed to every drawFrame. It is public and
     * mutable.
     */
    public final float[] IDENTITY_MATRIX = new float[16];

    /**
     * Prepares the object.
     *
     * @param program The program to use.
     */
    public FullFrameRect(IFilter program) {
        mFilter = program;
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public void release(boolean doEglCleanup) {
        IFilter filter = mFilter;
        if (filter != null) {
            // The GL program is freed only on request, but the filter reference is dropped either
            // way.
            if (doEglCleanup) {
                filter.releaseProgram();
            }
            mFilter = null;
        }
    }

    /**
     * Returns the program currently in use.
     */
    public IFilter getFilter() {
        return mFilter;
    }

    /**
     * Changes the program.  The previous program will be released.
     */
    public void changeProgram(IFilter program) {
        // Requires a current filter: after release() mFilter is null and this throws.
        mFilter.releaseProgram();
        mFilter = program;
    }

    /**
     * Draws a viewport-filling rect, texturing it with the specified texture object.
     */
    public void drawFrame(int textureId) {
        mFilter.onDraw(IDENTITY_MATRIX, mRectDrawable.getVertexArray(), 0, mRectDrawable.getVertexCount(),
                mRectDrawable.getCoordsPerVertex(), mRectDrawable.getVertexStride(),
                mRectDrawable.getTexCoordArray(), textureId, mRectDrawable.getTexCoordStride());
    }
}
