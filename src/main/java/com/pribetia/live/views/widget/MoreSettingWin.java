/*
 * Shows a horizontal pop-up tip anchored to a target view, with two icon entries in a
 * RecyclerView. initView builds the entry list, sets up the list with spacing between items, and
 * then attaches click handling through initEvents. The click handler looks up the tapped entry in
 * the same dataList by position and branches on its type. showMoreSetting sets placement,
 * background and dismiss behaviour through chained setters, then shows the tip.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.basecomponent.widgets.transformerstip.TransformersTip;
import com.pribetia.live.R;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.model.CommonPopDialogBean;
import com.pribetia.live.views.fragment.SettingFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 学生端popupWin
 */
public class MoreSettingWin extends TransformersTip {


    private RecyclerView recyclerView;
    private CommonPopWinAdapter mCommonPopWinAdapter;
    /**
     * The order of entries fixes their adapter positions, and the click handler uses that position
     * to index back into this list to read the type.
     */
    private ArrayList<CommonPopDialogBean> dataList;
    /**
     * Used for the layout manager and the dimension lookup; it must be an AppCompatActivity, or
     * opening the settings dialog fails with a ClassCastException.
     */
    public Context mContext;
    /**
     * Created on the first settings click and reused on later clicks, so the same dialog fragment
     * instance is shown each time.
     */
    private SettingFragment mSettingFragment;//设置

    public MoreSettingWin(Context context, View targetView, int width) {
        super(targetView, width);
        this.mContext = context;
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rcy_popup);

        dataList = new ArrayList<>();
        // The third argument is the type the click handler switches on: 1 for this entry, 2 for
        // the settings entry; labels are empty, so only icons identify them.
        dataList.add(new CommonPopDialogBean(R.drawable.bzt_live_icon_announcement, "", 1));
        dataList.add(new CommonPopDialogBean(R.drawable.bzt_live_icon_set, "", 2));

        mCommonPopWinAdapter = new CommonPopWinAdapter(dataList);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mCommonPopWinAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Every item except the first gets a left offset of the divider dimension. The
                // first item gets none.
                if (parent.getChildLayoutPosition(view)!=0){
                    outRect.left=mContext.getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_live_space_driver);
                }
            }
        });


        // Must run after the adapter is created above, since initEvents sets the listener on
        // mCommonPopWinAdapter.
        initEvents();
    }

    private void initEvents() {
        mCommonPopWinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type = dataList.get(position).getType();
                switch (type) {
                    case 1:
                        // Type 1 only checks that the classroom manager holds room info with data;
                        // if either is null, it shows a toast and stops.
                        if (LiveClassRoomManager.getInstance().getRoomInfoEntity() == null
                                || LiveClassRoomManager.getInstance().getRoomInfoEntity().getData() == null) {
                            ToastUtils.showShort("获取当前直播间信息失败");
                            return;
                        }
                        break;
                    case 2:
                        if (mSettingFragment == null) {
                            mSettingFragment = SettingFragment.newInstance();
                        }
                        // Shows the cached fragment with the activity's support fragment manager
                        // and an empty tag.
                        mSettingFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "");
                        break;
                }


            }
        });
    }

    public void showMoreSetting() {
        // Each setter returns the tip, so the chain configures it and show() comes last: no arrow,
        // a Y offset of -8 dp, a background colour, no screen dimming, and dismissal on an outside
        // touch.
        setTipGravity(257).
                setTipOffsetXDp(0).
                setTipOffsetYDp(-8).
                setArrowHeightDp(0).
                setBgColor(R.color.bzt_live_color_66000000).
                setBackgroundDimEnabled(false).
                setDismissOnTouchOutside(true).show();
    }


}
