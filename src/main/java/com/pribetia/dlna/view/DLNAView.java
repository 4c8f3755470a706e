package com.pribetia.dlna.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.cybergarage.android.R;

/**
 * 正在投屏
 */
public class DLNAView extends FrameLayout {

  private ImageView imageView;

  private AnimatorSet animatorSet;

  public DLNAView(Context context) {
    this(context, null);
  }

  public DLNAView(Context context, AttributeSet attrs) {
    // All constructors funnel into the three-argument one, so inflation and animation happen once
    // per instance.
    this(context, attrs, -1);
  }

  public DLNAView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The layout is inflated with this view as parent, so findViewById can reach the icon.
    LayoutInflater.from(context).inflate(R.layout.dlna_view, this);
    imageView = this.findViewById(R.id.dlna_iv_icon);
    initAnimator();
  }

  /**
   * 正在投屏 icon 动画
   */
  private void initAnimator() {
    // Scale and alpha pulse together between 1 and 0.5. In REVERSE mode each leg takes 1000 ms:
    // 1000 ms to shrink, 1000 ms to grow back. The set starts here and runs until the view is
    // detached; it starts again when the view is attached.
    ObjectAnimator animatorx = ObjectAnimator.ofFloat(imageView, "scaleX", 1F, 0.5F);
    ObjectAnimator animatory = ObjectAnimator.ofFloat(imageView, "scaleY", 1F, 0.5F);
    ObjectAnimator animatoralpha = ObjectAnimator.ofFloat(imageView, "alpha", 1F, 0.5F);
    animatoralpha.setRepeatCount(ValueAnimator.INFINITE);
    animatory.setRepeatCount(ValueAnimator.INFINITE);
    animatorx.setRepeatCount(ValueAnimator.INFINITE);
    animatoralpha.setRepeatMode(ValueAnimator.REVERSE);
    animatory.setRepeatMode(ValueAnimator.REVERSE);
    animatorx.setRepeatMode(ValueAnimator.REVERSE);
    animatorSet = new AnimatorSet();
    animatorSet.playTogether(animatorx, animatory, animatoralpha);
    animatorSet.setDuration(1000);
    animatorSet.start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (animatorSet != null && !animatorSet.isStarted()) {
      animatorSet.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (animatorSet != null) {
      animatorSet.cancel();
    }
    super.onDetachedFromWindow();
  }

}
