/*
 * Lets the user pick one identity-document type from a fixed list and returns the choice to the
 * calling activity. start opens it for a result. onCreate builds a RecyclerView over a hard-coded
 * list of CardTypeEntity items. A click on a row puts that item's name and type into the result
 * Intent under CARD_NAME and CARD_TYPE, then finishes. The adapter and the click handler share the
 * list field, so a row position indexes both.
 */
package com.pribetia.life.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.utils.LinearLayoutWrapManager;
import com.pribetia.basecomponent.widgets.BztTitleBar;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.CardTypeEntity;
import com.pribetia.life.net.listener.ICardTypeOnClickListener;
import com.pribetia.life.views.adapter.CardTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardTypeActivity extends BaseActivity {

    /**
     * Request code that start passes to startActivityForResult. Callers match it in
     * onActivityResult together with the custom result code below, not with RESULT_OK.
     */
    public static final int CHOOSE_CARD_TYPE_REQUEST_CODE = 0X3e9;
    public static final int CHOOSE_CARD_TYPE_RESULT_CODE = 0X3ea;
    public static final String CARD_NAME = "cardName";
    public static final String CARD_TYPE = "cardType";
    private BztTitleBar bztTitleBar;
    private RecyclerView recyclerView;
    private CardTypeAdapter cardTypeAdapter;
    private List<CardTypeEntity> list= new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lift_activity_card_type);
        initViews();
        // Must run after initViews, which creates cardTypeAdapter; the listener is set on that
        // instance.
        initEvents();
    }

    private void initViews() {
        bztTitleBar = findViewById(R.id.tb_card_type);
        recyclerView = findViewById(R.id.rcy_card_type);

        // Insertion order is the display order and is not sorted by code. The adapter receives
        // this same list object, so any later edit needs an adapter notify to keep click positions
        // in step.
        list.add(new CardTypeEntity("1","居民身份证"));
        list.add(new CardTypeEntity("6","香港特区护照/身份证明"));
        list.add(new CardTypeEntity("7","澳门特区护照/身份证明"));
        list.add(new CardTypeEntity("8","台湾居民来往大陆通行证"));
        list.add(new CardTypeEntity("A","护照"));
        list.add(new CardTypeEntity("B","户口本"));
        list.add(new CardTypeEntity("2","军官证"));
        list.add(new CardTypeEntity("3","士兵证"));
        list.add(new CardTypeEntity("4","文职干部证"));
        list.add(new CardTypeEntity("5","部队离退休证"));
        list.add(new CardTypeEntity("9","境外永久居民居住证"));
        list.add(new CardTypeEntity("Z","其他"));

        cardTypeAdapter = new CardTypeAdapter(list);
        recyclerView.setLayoutManager(new LinearLayoutWrapManager(this));
        recyclerView.setAdapter(cardTypeAdapter);
    }

    private void initEvents() {
        cardTypeAdapter.setOnCardTypeClickListener(new ICardTypeOnClickListener() {
            @Override
            public void onClick(int position) {
                String cardType = list.get(position).getCardType();
                String cardName = list.get(position).getCardName();
                Intent intent = new Intent();
                intent.putExtra(CARD_NAME, cardName);
                intent.putExtra(CARD_TYPE, cardType);
                // Only a row click sets a result. Leaving with back returns RESULT_CANCELED and no
                // extras.
                setResult(CHOOSE_CARD_TYPE_RESULT_CODE, intent);
                finish();
            }
        });
    }


    /**
     * 启动Activity
     */

    public static void start(Activity activity) {
        Intent starter = new Intent(activity, CardTypeActivity.class);
        activity.startActivityForResult(starter, CHOOSE_CARD_TYPE_REQUEST_CODE);
    }
}
