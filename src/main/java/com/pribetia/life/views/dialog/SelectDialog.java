/*
 * Shows a bottom-docked dialog with take-photo and choose-photo options. Each option reports its
 * type to the listener and then dismisses the dialog.
 */
package com.pribetia.life.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribetia.life.R;

public class SelectDialog extends Dialog {

    private ItemClickListener itemClickListener;

    /**
     * The public constructor fixes the theme. The listener must be non-null because the click
     * handlers call it without a check.
     */
    public SelectDialog(@NonNull Context context, ItemClickListener itemClickListener) {
        this(context, R.style.life_select_dialog);
        this.itemClickListener = itemClickListener;
    }

    private SelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_dialog_select);
        TextView tvTakePhoto = findViewById(R.id.tv_take_photo);
        TextView tvChoosePhoto = findViewById(R.id.tv_choose_photo);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 means take photo, and it is reported before the dialog is dismissed.
                itemClickListener.onClick(0);
                dismiss();
            }
        });

        tvChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 means choose photo.
                itemClickListener.onClick(1);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show(), which docks the dialog at the bottom
        // with full width and a height that wraps its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        Point point = new Point();
        d.getSize(point);
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the popup animation style to this dialog's window.
        getWindow().setWindowAnimations(R.style.filterPopupStyle);

        getWindow().setAttributes(lp);
    }

    public interface ItemClickListener {
        void onClick(int type);
    }
}
