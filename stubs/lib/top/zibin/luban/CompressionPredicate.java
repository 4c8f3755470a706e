/*
 * Stand-in for Luban's filter (top.zibin:Luban, not served): apply(path) false keeps that image
 * as it is, uncompressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
