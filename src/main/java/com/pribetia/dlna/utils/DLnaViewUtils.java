/*
 * Adds and removes a floating cast icon (DLNAView) on the activity registered with DeviceManager.
 * Both public methods take the first child of android.R.id.content as the root and act only when
 * it is a ViewGroup. The icon is known by the id R.id.dlna_animView, so a second add is refused
 * while one is present. addView places the icon according to the root's layout type, and a click
 * opens SearchDeviceActivity with DeviceManager's current play URL. These methods change the view
 * tree, so they run on the UI thread, as DeviceManager's poll arranges.
 */
package com.pribetia.dlna.utils;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.pribetia.dlna.manager.DeviceManager;
import com.pribetia.dlna.view.DLNAView;
import com.pribetia.dlna.view.SearchDeviceActivity;

import org.cybergarage.android.R;

public class DLnaViewUtils {
    private String tag = DLnaViewUtils.class.getSimpleName();

    /**
     * Returns true only after an icon is attached. It returns false when there is no activity, no
     * root, a root that is not a ViewGroup, or an icon already present.
     */
    public boolean showDLnaIcon() {
        final Activity activity = DeviceManager.getInstance().getActivity();
        if (activity == null){
            return false;
        }
        // decorView is only logged here.
        View decorView = activity.getWindow().getDecorView();

        Log.d(tag, decorView + " DecorView");

        //Activity的内容布局
        ViewGroup contentView = activity.findViewById(android.R.id.content);


        //android.widget.xxx.LinearLayout{f2afe18 V.E...... ......ID 0,0-1080,1104}
        final View rootView = contentView.getChildAt(0);

        // A null root means no layout has been set yet, so there is nothing to host the icon.
        if (rootView == null) {
            return false;
        }

        Log.d(tag, rootView + "根布局");

        if (rootView instanceof ViewGroup) {

            final DLNAView animView = new DLNAView(activity);
            // The fixed id is what lets later calls find this icon.
            animView.setId(R.id.dlna_animView);

            // Only direct children of the root are checked.
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                View animGroup =  ((ViewGroup) rootView).getChildAt(i);
                if (animGroup.getId() == animView.getId()){
                    //存在投屏图标
                    return false;
                }
            }


            // addView attaches the icon only for FrameLayout, LinearLayout, ConstraintLayout and
            // RelativeLayout roots.
            addView(rootView,animView);

            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(tag,"点击投屏");
                    //投屏跳转寻找设备页面
                    SearchDeviceActivity.start(activity,DeviceManager.getInstance().getDevicePlayUrl(), false);
                }
            });
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns true whenever the root is a ViewGroup, whether or not an icon was found.
     */
    public boolean removeDLnaIcon(){
        Activity activity = DeviceManager.getInstance().getActivity();

        if (activity == null){
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        Log.d(tag, decorView + " DecorView");

        //Activity的内容布局
        ViewGroup contentView = activity.findViewById(android.R.id.content);


        //android.widget.xxx.LinearLayout{f2afe18 V.E...... ......ID 0,0-1080,1104}
        View rootView = contentView.getChildAt(0);

        if (rootView == null) {
            return false;
        }

        Log.d(tag, rootView + "根布局");

        if (rootView instanceof ViewGroup) {
            // Direct children are matched by the icon id and removed.
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                View animGroup =  ((ViewGroup) rootView).getChildAt(i);
                if (animGroup.getId() == R.id.dlna_animView){
                    //存在投屏图标
                    ((ViewGroup) rootView).removeView(((ViewGroup) rootView).getChildAt(i));
                }
            }

            return true;
        }else {
            return false;
        }
    }

    private void addView(View rootView, View animView) {
        // 200 dp is converted to pixels for the screen's density; at density 3.0 that is 600 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, rootView.getResources().getDisplayMetrics());
        // FrameLayout puts the icon in the bottom-end corner, 200 dp in from the right and bottom
        // edges.
        if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, margin, margin);
            ((FrameLayout) rootView).addView(animView, layoutParams);
        }
        if (rootView instanceof LinearLayout) {
            // LinearLayout appends the icon after the existing children, with a 200 dp end margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            layoutParams.setMarginEnd(margin);
            ((LinearLayout) rootView).addView(animView, layoutParams);
        }
        if (rootView instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, margin, 0);
            ((ConstraintLayout) rootView).addView(animView, layoutParams);

            // The set is cloned after addView so that it includes the icon. Top and bottom are
            // tied to the parent, and the right edge is tied to the parent's right with the 200 dp
            // margin. A 0.8 bias with 1000 px of free height puts the icon's top 800 px down.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(((ConstraintLayout) rootView));
            //建立约束  约束到哪 和哪的哪一边靠齐    左、顶、右、底
            constraintSet.connect(animView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(animView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.connect(animView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            //只有在垂直约束存在的情况下 才可修改   0f  表示靠上     1f  表示 靠下
            constraintSet.setVerticalBias(animView.getId(), 0.8f);
            constraintSet.applyTo(((ConstraintLayout) rootView));
        }
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // RelativeLayout pins the icon to the parent's bottom-end corner with 200 dp margins.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, margin, margin);
            ((RelativeLayout) rootView).addView(animView, layoutParams);
        }
    }
}
