/*
 * Image view whose pushMicAudio method asks LiveHandsMicManager to check and prepare a mic link.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pribetia.live.manager.LiveHandsMicManager;

/**
 * 文件描述:发送语音图片
 */
public class MicAudioImageView extends AppCompatImageView {

    /**
     * Only the one-argument constructor stores the context.
     */
    private Context mContext;

    public MicAudioImageView(Context context) {
        super(context);
        mContext = context;
    }

    public MicAudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MicAudioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void pushMicAudio() {
        LiveHandsMicManager.getInstance().checkPrepareMicLink();
    }
}
