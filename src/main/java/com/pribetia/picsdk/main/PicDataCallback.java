/*
 * Receives each delivered result, whose runtime type depends on the action and the output type.
 */
package com.pribetia.picsdk.main;

public interface PicDataCallback {

    void getPicData(Object object);

}
