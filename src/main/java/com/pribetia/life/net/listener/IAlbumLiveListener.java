/*
 * AlbumLivePresenter reports to these: the topic list together with the caller's isAlbum flag, and
 * the exhibition detail, each with a message-string failure callback.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AlbumDetailEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;

public interface IAlbumLiveListener {

    void onGetAlbumLiveSuc(AlbumDetailListEntity albumDetailListEntity,boolean isAlbum);

    void onGetAlbumLiveFailed(String msg);

    void onGetExhibitionSuc(AlbumDetailEntity albumDetailEntity);

    void onGetExhibitionFail(String msg);

}
