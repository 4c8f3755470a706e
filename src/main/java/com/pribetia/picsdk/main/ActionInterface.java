/*
 * Declares the request methods ActionCommon implements and the setData/getData pair that carries
 * results back.
 */
package com.pribetia.picsdk.main;

public interface ActionInterface {

    void takePhoto(int outputType);

    void editPic(int outputType);

    void sweepCode();

    Object getData(Object data);

    void setData(int actionType, Object data);

    void choosePhoto(int outputType, int maxNum);

    void chooseVideo(int outputType);

}
