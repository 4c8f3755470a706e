/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served): the thumbnail loader of
 * Matisse's own grid, which the system picker replaces; nothing calls its members here.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
