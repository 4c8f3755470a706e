/*
 * Runs a keyword search whose results are a web page: the activity is started with a base URL, and
 * each submitted or tapped keyword reloads a CommonWebFragment in the result frame with that
 * keyword appended. While the box is empty it shows the saved search history as tags; typing hides
 * the history and shows a clear-keyword button, and clearing the text switches back. History is
 * read from PreferencesUtils once in initViews, kept newest first in historyList, and written back
 * after each submitted search and after the clear-history button. onCreate must run initData, then
 * initViews, and only then initEvents, because the listeners use the views and webUrl found
 * earlier.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.pribetia.basecomponent.utils.StatusBarUtil;
import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.WebUrlUtils;
import com.pribetia.sdk.bztwebview.CommonWebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视图
 */

public class SearchWebActivity extends BaseActivity {
    private ImageView ivsearchcancel;
    private EditText etsearchkeyword;
    /**
     * Last keyword typed or tapped; onTextChanged updates it only for non-empty text, so clearing
     * the box leaves the previous value in place.
     */
    public String keyWord="";
    private RelativeLayout rlressearchclearkeyword;
    private LinearLayout lltop;
    private TagContainerLayout tagsearchhistory;
    private TextView tvsearchclear;
    private ImageView ivclearhistory;
    private RelativeLayout rlclearhistory;
    private LinearLayout llsearchhistory;
    /**
     * Search terms newest first with no duplicates; tag taps index into it by position, so its
     * order must match the shown tags.
     */
    private List<String> historyList;
    private FrameLayout flsearchresult;
    private RelativeLayout llSearchResult;
    /**
     * Cap on stored history entries, applied after each submitted search.
     */
    private final int MAX_NUM=10;
    private CommonWebFragment commonWebFragment;
    /**
     * Base page that refreshWeb appends the keyword parameter to; read from the "webUrl" extra set
     * by start, so it is null if that extra is absent.
     */
    private String webUrl;
    public static void start(Context context, String webUrl){
        Intent intent=new Intent(context, SearchWebActivity.class);
        // The key must match the one read in initData.
        intent.putExtra("webUrl",webUrl);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_search);
        initData();
        initViews();
        // Needs lltop, so it must come after initViews.
        StatusBarUtil.setPaddingSmart(this, lltop);
        initEvents();
    }

    private void initData(){
        webUrl=getIntent().getStringExtra("webUrl");
    }
    private void initViews() {
        ivsearchcancel = (ImageView) findViewById(R.id.iv_search_cancel);
        etsearchkeyword = (EditText) findViewById(R.id.et_search_keyword);
        rlressearchclearkeyword=(RelativeLayout)findViewById(R.id.rl_res_search_clear_keyword);
        lltop=(LinearLayout)findViewById(R.id.ll_top);
        tvsearchclear=(TextView) findViewById(R.id.tv_search_clear);
        ivclearhistory=findViewById(R.id.iv_clear_history);
        rlclearhistory=findViewById(R.id.rl_clear_history);
        tagsearchhistory=findViewById(R.id.tag_search_history);
        llsearchhistory=findViewById(R.id.ll_search_history);
        flsearchresult=findViewById(R.id.fl_search_result);
        llSearchResult=findViewById(R.id.ll_search_result);
        setStatusBarFontIconDark(true);
        // Keeps the keyboard closed when the page opens, so the history tags are visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setKeyboardAutoHide(true);
        historyList=new ArrayList<>();
        // Copies the stored list into a fresh ArrayList, so the add and remove calls below work on
        // a list this activity owns.
        historyList.addAll(PreferencesUtils.getResSearchHistoryList(this));
        if(historyList==null||historyList.size()==0){
            rlclearhistory.setVisibility(View.GONE);
        }
        showSearchHistory();
    }

    /**
     * Restores the idle state: hides the clear-keyword button and result pane, redraws every tag
     * from historyList, and shows the clear-history row only when there is at least one entry.
     * Called on start and whenever the text becomes empty.
     */
    private void showSearchHistory() {
        rlressearchclearkeyword.setVisibility(View.GONE);
        llSearchResult.setVisibility(View.GONE);
        tagsearchhistory.removeAllTags();
        tagsearchhistory.setTags(historyList);
        tagsearchhistory.setVisibility(View.VISIBLE);
        llsearchhistory.setVisibility(View.VISIBLE);
        if (historyList != null && historyList.size() != 0) {
            rlclearhistory.setVisibility(View.VISIBLE);
        } else {
            rlclearhistory.setVisibility(View.GONE);
        }
    }

    protected void initEvents() {
        ivsearchcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the in-memory list; nothing is written to preferences here, so the
                // stored history is kept for the next visit.
                historyList.clear();
                finish();
            }
        });
        ivclearhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyList.clear();
                tagsearchhistory.removeAllTags();
                rlclearhistory.setVisibility(View.GONE);
                // Persists the now-empty list so the cleared history stays cleared after
                // reopening.
                PreferencesUtils.putResSearchHistoryList(SearchWebActivity.this,historyList);
            }
        });
        rlressearchclearkeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged with length 0, which brings back the
                // history view.
                etsearchkeyword.setText("");
            }
        });
        etsearchkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text, even spaces, counts as a keyword here; trimming happens only
                // when a search is submitted.
                if(charSequence.length()>0){
                    keyWord=charSequence.toString();
                    rlressearchclearkeyword.setVisibility(View.VISIBLE);
                    llsearchhistory.setVisibility(View.GONE);
                }else{
                    showSearchHistory();//显示搜索历史
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etsearchkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; the text is trimmed, so "  math " is
                // saved and searched as "math".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String autoContent = etsearchkeyword.getText().toString().trim();

                    if (TextUtils.isEmpty(autoContent)) {
                        shortToast("请输入内容");
                        return true;
                    } else {
                        hideSoftInput(view.getWindowToken());
                        // Moves a repeated term to the front instead of adding a second copy, e.g.
                        // searching "b" with [a, b, c] gives [b, a, c].
                        if(historyList.contains(autoContent)){
                            historyList.remove(autoContent);
                            historyList.add(0,autoContent);
                        }else{
                            historyList.add(0,autoContent);
                        }
                        rlclearhistory.setVisibility(View.GONE);
                        tagsearchhistory.setVisibility(View.GONE);
                        llSearchResult.setVisibility(View.VISIBLE);
                        // One insert into a full list of 10 makes 11 entries; the loop removes
                        // index 10 and stops, leaving the 10 newest.
                        if(historyList.size()>MAX_NUM){
                            for(int i=MAX_NUM;i<historyList.size();i++){
                                historyList.remove(i);
                            }
                        }
                        PreferencesUtils.putResSearchHistoryList(SearchWebActivity.this,historyList);
                        refreshWeb(autoContent);
                        llsearchhistory.setVisibility(View.GONE);
                    }
                }
                // Returns true for every action id, so the editor action is always reported as
                // consumed.
                return true;
            }
        });
        tagsearchhistory.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String content) {
                hideSoftInput(etsearchkeyword.getWindowToken());
                // Reads the term from historyList by tag position rather than from the tag text;
                // the list is not reordered on a tap.
                keyWord=historyList.get(position);
                rlclearhistory.setVisibility(View.GONE);
                tagsearchhistory.setVisibility(View.GONE);
                llSearchResult.setVisibility(View.VISIBLE);
                llsearchhistory.setVisibility(View.GONE);
                // This setText triggers onTextChanged, which also sets keyWord, shows the
                // clear-keyword button and hides the history block.
                etsearchkeyword.setText(keyWord);
                refreshWeb(keyWord);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshWeb(String keyWord){
        // Each search builds a new fragment with "keyWord=" plus the text added to webUrl, its %, &, #
        // and spaces escaped. For example, the search math adds "keyWord=math". The replace call
        // swaps out the previous result page.
        commonWebFragment=CommonWebFragment.newInstance(WebUrlUtils.addParametersWithUrl(webUrl,"keyWord="+WebUrlUtils.escapeValue(keyWord)));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_search_result,commonWebFragment).commit();
    }
}
