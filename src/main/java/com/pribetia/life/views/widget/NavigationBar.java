/*
 * Builds a horizontal bottom bar with one tappable item per icon and title pair, and keeps a
 * single highlighted index in focusItem. Each tap is reported to the external listener first. With
 * isFixedTab true (the default) the bar stops there, so the highlight changes only through
 * setCurrentIndex or a bound ViewPager. With isFixedTab false a tap also moves the highlight and
 * switches the pager page. Touch handling shrinks an item on press and restores it on release or
 * cancel, and it fires the click only when the finger lifts inside the item.
 */
package com.pribetia.life.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pribetia.life.R;

import java.util.List;

/** 底部栏 */
public class NavigationBar extends LinearLayout {
  /**
   * Kept from the constructor and used later to inflate items and to resolve colours and
   * drawables.
   */
  private Context context;
  private BottomNavigationBarOnClick bottomNavigationBarOnClick;
  private ViewPager viewPager;
  private int count = 0;
  /**
   * Index of the highlighted item, or -1 when none is highlighted; only initSelected and
   * removeSelected change it, and only when both the icon and the title view are found at that
   * index.
   */
  private int focusItem = -1;
  /** 是否是固定的 底部导航栏 true创建activity是固定的选中 false;跟随viewpaget切换各种滑动切换 */
  private boolean isFixedTab = true;

  /**
   * All three constructors apply the same setup: a horizontal row, a white background and children
   * centred vertically.
   */
  public NavigationBar(Context context) {
    super(context);
    this.context = context;
    setOrientation(HORIZONTAL);
    setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    setGravity(Gravity.CENTER_VERTICAL);
  }

  public NavigationBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setOrientation(HORIZONTAL);
    setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    setGravity(Gravity.CENTER_VERTICAL);
  }

  public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    setOrientation(HORIZONTAL);
    setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    setGravity(Gravity.CENTER_VERTICAL);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * 初始化底部各项
   *
   * @param iconslist 图标资源id
   * @param titles 文字标题
   */
  public void setBottomNumber(List<Integer> iconslist, List<String> titles) {
    count = iconslist.size();
    // Items are appended after any existing children, so a second call adds a second set. titles
    // needs at least as many entries as iconslist, or titles.get throws.
    for (int m = 0; m < iconslist.size(); m++) {
      // Copy of the loop index, so each anonymous listener below captures its own fixed position.
      final int id = m;
      // Inflated with a null parent, so the item root gets no layout params from XML; they are set
      // explicitly below.
      final View view = LayoutInflater.from(context).inflate(R.layout.life_navigationbar, null);
      final ConstraintLayout constraintLayout =
          (ConstraintLayout) view.findViewById(R.id.navigationvar_parent);
      // WRAP_CONTENT width with weight 1 in a horizontal LinearLayout shares the leftover width
      // equally, so with four items each gets about a quarter.
      LayoutParams layoutParams =
          new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
      view.setLayoutParams(layoutParams);
      addView(view);
      // 显示图标
      final ImageView imageView = view.findViewById(R.id.navigationbar_icon);
      imageView.setImageDrawable(ContextCompat.getDrawable(context, iconslist.get(m)));
      // 显示标题
      TextView textViews = view.findViewById(R.id.navigationbar_title);
      textViews.setText(titles.get(m));
      textViews.setTextColor(ContextCompat.getColor(context, R.color.life_tab_text_color));
      constraintLayout.setOnClickListener(
          new OnClickListener() {
            // 点击事件
            @Override
            public void onClick(View view) {
              // The external listener runs on every tap, even in fixed mode, and it receives the
              // icon view rather than the whole item.
              if (bottomNavigationBarOnClick != null) {
                bottomNavigationBarOnClick.onClick(imageView, id);
              }
              if (isFixedTab) {
                return;
              }
              // 切换 导航栏焦点
              if (focusItem != -1) {
                removeSelected(focusItem);
              }
              initSelected(id);
              //  切换ViewPager
              if (viewPager != null
                  && viewPager.getAdapter() != null
                  && viewPager.getAdapter().getCount() - 1 >= id) {
                viewPager.setCurrentItem(id);
              }
            }
          });

      constraintLayout.setOnTouchListener(
          new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

              // Pressing shrinks the item to half size; releasing or cancelling bounces it back to
              // full size.
              if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                zoomAnim(view);
              }
              if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                scaleAnim(view);
                // The release point is mapped through the view's transform matrix and then checked
                // against the view's width and height, so a finger that slides off the item before
                // lifting does not click.
                float[] point = {motionEvent.getX(), motionEvent.getY()};
                view.getMatrix().mapPoints(point);
                if (point[0] >= 0 && point[1] >= 0 && point[0] < view.getWidth() && point[1] < view.getHeight()) {
                  constraintLayout.performClick();
                }
              }
              if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                scaleAnim(view);
              }
              // Returning true consumes every event, so the click listener above runs only through
              // the performClick call here.
              return true;
            }
          });
    }
  }

  /**
   * 设置被选中的状态
   *
   * @param postion 下标
   */
  public void initSelected(int postion) {
    // If the index has no item, or the item lacks an icon or title view, nothing changes and
    // focusItem keeps its value. An earlier highlight is not cleared here; setCurrentIndex clears
    // it first.
    ImageView imageView = (ImageView) getMenuIcon(postion);
    TextView textView = (TextView) getMenuTextView(postion);
    if (imageView != null && textView != null) {
      focusItem = postion;
      imageView.setSelected(true);
      textView.setTextColor(ContextCompat.getColor(context, R.color.life_color_main_1));
    }
  }

  /**
   * 设置 选中的下标
   *
   * @param index 下标
   */
  public void setCurrentIndex(int index) {
    // 切换 如果有焦点
    if (focusItem != -1) {
      removeSelected(focusItem);
    }
    initSelected(index);
  }

  /**
   * 移除选中状态
   *
   * @param postion 下标
   */
  public void removeSelected(int postion) {
    // Sets the unselected colour and resets focusItem to -1, but only when both views are found.
    ImageView imageView = (ImageView) getMenuIcon(postion);
    TextView textView = (TextView) getMenuTextView(postion);
    if (imageView != null && textView != null) {
      imageView.setSelected(false);
      textView.setTextColor(ContextCompat.getColor(context, R.color.life_color_text_3));
      focusItem = -1;
    }
  }

  /**
   * 获取对应下标view
   *
   * @param postion 下标
   */
  public View getMenuIcon(int postion) {
    // Indices at or past the child count return null. Negative indices also end in null, because
    // getChildAt returns null for them.
    if (postion >= getChildCount()) {
      return null;
    }
    // The icon is found only when the item root is a ConstraintLayout whose first child is an
    // ImageView; any other structure returns null.
    if (getChildAt(postion) != null && getChildAt(postion) instanceof ConstraintLayout) {
      ConstraintLayout constraintLayout = (ConstraintLayout) getChildAt(postion);
      if (constraintLayout.getChildCount() == 0) return null;
      if (constraintLayout.getChildCount() > 0
          && constraintLayout.getChildAt(0) instanceof ImageView) {
        return constraintLayout.getChildAt(0);
      }
    }
    return null;
  }

  /**
   * 获取 底部标题的view
   *
   * @param postion 下标
   */
  public View getMenuTextView(int postion) {
    if (postion >= getChildCount()) {
      return null;
    }
    if (getChildAt(postion) != null && getChildAt(postion) instanceof ConstraintLayout) {
      ConstraintLayout constraintLayout = (ConstraintLayout) getChildAt(postion);
      if (constraintLayout.getChildCount() == 0) return null;
      // Returns the first TextView among the item root's children, in child order.
      for (int i = 0; i < constraintLayout.getChildCount(); i++) {
        if (constraintLayout.getChildAt(i) instanceof AppCompatTextView
            || constraintLayout.getChildAt(i) instanceof TextView) {
          return constraintLayout.getChildAt(i);
        }
      }
    }
    return null;
  }

  /** 点击接口 */
  public interface BottomNavigationBarOnClick {
    void onClick(View view, int index);
  }

  public void setOnMenuItemClickListener(BottomNavigationBarOnClick bottom) {
    bottomNavigationBarOnClick = bottom;
  }

  // 绑定 viewpager 跟随变动 切换到 哪个页面 为选中状态
  public void bingViewPager(ViewPager viewPager) {
    // This stored pager is also the one the click handler switches when isFixedTab is false.
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageSelected(int position) {
            if (focusItem != -1) {
              removeSelected(focusItem);
            }
            initSelected(position);
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        });
    // Highlights the page that is current at binding time, so the bar matches the pager straight
    // away.
    initSelected(viewPager.getCurrentItem());
  }

  public void setClickAnim() {}

  public void setLayout() {}

  public void changeSkin() {}

  public void updateBar() {}

  /**
   * Shrinks the item to 50% over 200 ms with bounce easing; scaleAnim returns it to 100% the same
   * way.
   */
  private void zoomAnim(View view) {
    view.animate()
        .scaleX(0.5f)
        .scaleY(0.5f)
        .setDuration(200)
        .setInterpolator(new BounceInterpolator())
        .start();
  }

  private void scaleAnim(View view) {
    view.animate()
        .scaleX(1.0f)
        .scaleY(1.0f)
        .setDuration(200)
        .setInterpolator(new BounceInterpolator())
        .start();
  }

  /** 是否是固定的 底部导航栏 true创建activity是固定的选中 false;跟随viewpaget切换各种滑动切换 */
  public void setFixedTab(boolean fixedTab) {
    // Read on each tap, so a change applies to later clicks without rebuilding the items.
    this.isFixedTab = fixedTab;
  }
}
