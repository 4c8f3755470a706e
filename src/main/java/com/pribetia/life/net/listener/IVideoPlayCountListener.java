/*
 * A single callback with no arguments; no failure callback and no result data are declared.
 */
package com.pribetia.life.net.listener;

public interface IVideoPlayCountListener {

    void onAddOneSuc();
}
