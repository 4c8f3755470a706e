/*
 * Shows a wrap-content popup with a horizontal RecyclerView of icon items from the given list.
 * Tapping an item passes its bean to the caller's listener and dismisses the popup. showPopWindow
 * toggles the popup and places it relative to the anchor view.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.live.R;
import com.pribetia.live.model.CommonPopDialogBean;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class CommonPopWin extends PopupWindow {
    private OnItemClickListener mOnItemClickListener;
    private View view;
    private Context context;
    private ArrayList<CommonPopDialogBean> list;
    private RecyclerView recyclerView;
    private CommonPopWinAdapter mCommonPopWinAdapter;

    public CommonPopWin(Context context, ArrayList<CommonPopDialogBean> list, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;

        view = LayoutInflater.from(context).inflate(R.layout.bzt_live_common_popup_win, null, false);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        initViews();
        initEvents();
    }

    private void initViews() {
        recyclerView = view.findViewById(R.id.rcy_popup);
        mCommonPopWinAdapter = new CommonPopWinAdapter(list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mCommonPopWinAdapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //除第一项外左侧留出间距
                int position = parent.getChildLayoutPosition(view);
                // Every item after the first gets the studentres_dimen_live_space_driver dimension
                // as a left gap, so spacing sits only between items.
                if (position != 0) {
                    outRect.left = context.getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_driver);
                }
            }
        });
    }

    private void initEvents() {
        mCommonPopWinAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            CommonPopDialogBean data = (CommonPopDialogBean) adapter.getItem(position);
            // The listener runs before dismiss and receives the item looked up by the clicked
            // position.
            mOnItemClickListener.onClick(data);
            dismiss();
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void showPopWindow(View v) {
        // A second call while the popup is shown closes it instead of showing it again.
        if (this.isShowing()) {
            this.dismiss();
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // measure(0, 0) passes an UNSPECIFIED spec, which gives each view its wrap size before
            // the popup is laid out.
            v.measure(0, 0);
            this.getContentView().measure(0, 0);
            // x lines the popup's right edge up with the anchor's; y puts its top four anchor
            // heights above the anchor's top. Example: an anchor at (500, 1000) that is 100 wide
            // and 50 tall, with content 300 wide, gives x = 300 and y = 800.
            this.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getMeasuredWidth() - this.getContentView().getMeasuredWidth(), location[1] - v.getMeasuredHeight() * 4);
        }
    }

    public interface OnItemClickListener {
        void onClick(CommonPopDialogBean item);
    }
}
