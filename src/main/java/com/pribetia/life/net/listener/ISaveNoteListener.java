/*
 * Success passes a PublishNoteEntity, and failure passes a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.PublishNoteEntity;

public interface ISaveNoteListener {
    void saveNoteSuccess(PublishNoteEntity publishNoteEntity);
    void saveNoteFailed(String msg);
}
