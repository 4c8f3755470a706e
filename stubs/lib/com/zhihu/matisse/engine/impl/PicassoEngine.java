/*
 * Stand-in for Matisse's PicassoEngine (com.zhihu.matisse, not served): the Picasso thumbnail
 * loader the callers hand to Matisse; the system picker draws its own thumbnails.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
