package com.pribetia.live.message.content;

/** A switch sent to the room (class state, camera, link-mic): flagOn 1 on, 0 off. */
public class ClassMessageContent extends BaseContent {

    private int flagOn;

    public int getFlagOn() {
        return flagOn;
    }
}
