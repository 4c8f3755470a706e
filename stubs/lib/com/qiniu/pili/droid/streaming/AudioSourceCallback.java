/* Stand-in for QiNiu PLDroid media streaming (com.qiniu.pili.droid.streaming, not served): the members the live push calls. */
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer buffer, int size, long tsInNanoTime, boolean isEof);
}
