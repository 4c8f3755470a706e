/*
 * Builds an emoji panel from three parts: a pager whose pages are grids of the keys in
 * EmotionUtils' map, a dot indicator that follows the selected page, and a delete button that
 * sends a backspace to an attached EditText. onCreateView inflates the layout, reads the map type,
 * builds the pages and wires the listeners. Each grid gets its column count and height from
 * calculateColumnCount and the screen width. setScreenChange and configuration changes rebuild the
 * pages, so the click listener gets the current orientation and size.
 */
package com.pribetia.live.views.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pribetia.live.R;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.EmotionUtils;
import com.pribetia.live.util.ItemClickManagerUtils;
import com.pribetia.live.util.NoHorizontalScrollerViewPager;
import com.pribetia.live.views.adapter.EmtionPagerAdapter;
import com.pribetia.live.views.adapter.GridViewAdapter;
import com.pribetia.live.views.widget.EmotionIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmotionPanelFragment extends BaseFragments {

    public static final String EMOTION_MAP_TYPE = "EMOTION_MAP_TYPE";

    /**
     * Map type passed to each grid's adapter and click listener; it is replaced from the arguments
     * in onAttach and again in initViews.
     */
    private int emotion_map_type = 1;
    private NoHorizontalScrollerViewPager vpEmotionLayout;
    private EmotionIndicatorView mEmotionIndicatorView;
    private EmtionPagerAdapter emotionPagerGvAdapter;
    private ImageView ivDel;
    private EditText mEditText;
    /**
     * Text size and orientation handed to the item click listener; both change only through
     * setScreenChange.
     */
    private int commonSize = 14;
    private boolean isLandscape = false;

    public static EmotionPanelFragment newInstance() {
        Bundle args = new Bundle();
        EmotionPanelFragment fragment = new EmotionPanelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(View view) {
        vpEmotionLayout = view.findViewById(R.id.vp_complate_emotion_layout);
        // 指示器
        mEmotionIndicatorView = view.findViewById(R.id.view_indicator);
        ivDel = view.findViewById(R.id.iv_del);
        // getArguments must be non-null; newInstance supplies an empty Bundle, so getInt returns
        // its default of 0 here.
        emotion_map_type = getArguments().getInt(EMOTION_MAP_TYPE);
        initEmotion();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        emotion_map_type = getArguments().getInt(EMOTION_MAP_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bzt_live_fragment_complate_emotion,container, false);
        initViews(view);
        initListener();
        return view;
    }

    protected void initListener(){
        // 添加页面改变事件
        vpEmotionLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Remembers the previously selected page, so the indicator can move its highlight from
            // that dot to the new one.
            private int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int newPos) {
                // 对应改变圆点的背景图片
                mEmotionIndicatorView.changePointToNext(oldPagerPos,newPos);
                oldPagerPos = newPos;
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });

        ivDel.setOnClickListener(view -> {
            // Sends only a key-down DEL, which the EditText handles as one backspace;
            // attachToEditText must have been called before the button is clicked.
            mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        });
    }

    public void attachToEditText(EditText editText){
        mEditText = editText;

    }

    public void unAttachToEditText() {
        mEditText = null;
    }

    private void initEmotion() {
        int width = DisplayUtil.getScreenWidth(getActivity());
        int height = DisplayUtil.dip2px(getActivity(), 44);
        List<GridView> views = new ArrayList<>();
        List<String> emotionKeys = new ArrayList<>();
        // A grid is emitted only when the collected keys reach the map's full size, so all
        // emotions go on one page: one GridView for a non-empty map and none for an empty one.
        for(String key : EmotionUtils.getEmotionMap().keySet()){
            emotionKeys.add(key);
            if(emotionKeys.size() == EmotionUtils.getEmotionMap().size()){
                views.add(createEmotionGridView(emotionKeys, height));
                emotionKeys = new ArrayList<>();
            }
        }
        // 初始化指示器
        mEmotionIndicatorView.initIndicator(views.size());

        // 将GridView放入ViewPager
        emotionPagerGvAdapter = new EmtionPagerAdapter(views);
        vpEmotionLayout.setAdapter(emotionPagerGvAdapter);
        // The pager is fixed at screen width by 220dp, whatever height the grid computes for
        // itself.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, DisplayUtil.dip2px(getActivity(), 220));
        vpEmotionLayout.setLayoutParams(linearParams);
    }

    /**
     * Reverse lookup that returns the first key, in the map's iteration order, whose value equals
     * value, or an empty string when no value matches.
     */
    public static String getEmotionName(Map map, Object value) {
        for (Object object : map.keySet()) {
            if (map.get(object).equals(value)) {
                return String.valueOf(object);
            }
        }
        return "";
    }

    private GridView createEmotionGridView(List<String> datas, int gvHeight) {
        GridView gv = new GridView(getActivity());
        gv.setSelector(android.R.color.transparent);
        int screenWidth = DisplayUtil.getScreenWidth(getActivity());
        int columnWidth = DisplayUtil.dip2px(getActivity(),50);
        //计算列数
        ColumnInfo columnInfo = calculateColumnCount(screenWidth, columnWidth, 18);
        gv.setNumColumns(columnInfo.countInRow);
        gv.setGravity(Gravity.CENTER);
        gv.setHorizontalSpacing(2);
        gv.setVerticalSpacing(2);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        //计算行数
        int rowHeight;
        // The row count is the ceiling of items over columns: 20 items in 8 columns gives 2 full
        // rows plus 1, so 3.
        if(datas.size()%columnInfo.countInRow == 0){
            rowHeight = datas.size()/columnInfo.countInRow;
        }else{
            rowHeight = datas.size()/columnInfo.countInRow + 1;
        }
        // Height treats cells as square: rows times cell width plus 2px between rows, e.g. 3 rows
        // of 115px gives 349.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(getActivity()),columnInfo.width*rowHeight + (rowHeight -1)*2);
        gv.setLayoutParams(params);
        // gvHeight goes only to the adapter; the grid's own height comes from the row math above.
        GridViewAdapter adapter = new GridViewAdapter(getActivity(),datas,gvHeight,emotion_map_type);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(ItemClickManagerUtils.getInstance().getOnItemClickListener(getActivity(),emotion_map_type,isLandscape,commonSize));
        return gv;
    }


    /**
     * Stores the values the grids' click listener is built with, then rebuilds every page so the
     * new values take effect.
     */
    public void setScreenChange(boolean isLandscape,int size) {
        this.isLandscape = isLandscape;
        this.commonSize = size;
        initEmotion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initEmotion();
    }

    /**
     * 计算每行列数
     * @param width     屏幕宽度
     * @param columnWidth   产品宽度
     * @param columnSpace   产品间距
     * @return ColumnInfo
     */
    private ColumnInfo calculateColumnCount(int width, int columnWidth, int columnSpace){
        // Example: width 1080, column 150 leaves 30, under half a column, so 8 columns of
        // 150-120/8=135; less gaps 9*18/8=20 gives cell width 115.
        ColumnInfo result = new ColumnInfo();
        int columnCount;
        int remain = width % columnWidth;
        if (remain == 0) {
            columnCount = width/columnWidth;
        } else {
            int columnCountRoughly1;
            int columnCountRoughly2;
            // A leftover of at least half a column is shared out to widen the same number of
            // columns, while a smaller leftover is absorbed by adding a column and narrowing them
            // all. Example: width 1080 with column 140 leaves 100, which is over 70, so 7 columns
            // of 140+100/7=154.
            if (remain >= columnWidth / 2) {
                columnCountRoughly1 = width / columnWidth;
                columnWidth = columnWidth + remain / columnCountRoughly1;
                columnCount = columnCountRoughly1;
            } else {
                columnCountRoughly2 = width / columnWidth + 1;
                columnWidth = columnWidth - (columnWidth - remain) / columnCountRoughly2;
                columnCount = columnCountRoughly2;
            }
        }
        result.countInRow = columnCount;
        // Integer math runs left to right: with 7 columns of 154 and spacing 18, 8*18=144 and
        // 144/7=20, giving a cell width of 134. An exact fit such as 1000 over 100 keeps 10
        // columns of 100 before this step.
        result.width = columnWidth - (columnCount + 1) * columnSpace / columnCount;
        return result;
    }

    /**
     * Result of calculateColumnCount: the cells per row and each cell's width in pixels after the
     * gaps are taken out.
     */
    class ColumnInfo{
        int width = 0;
        int countInRow = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the EditText reference when the fragment is destroyed; the delete button needs a
        // new attachToEditText call after this.
        unAttachToEditText();
    }
}
