/*
 * Hosts a web page in a fragment as a filter panel that is started for a result. While the
 * activity is resumed, it registers a command under OPEN_FILTER. When the page invokes that
 * command, the chosen category and organization codes go into the result intent and the activity
 * finishes with CONFIRM_FILTER. Tapping the outer layout finishes without setting a result.
 */
package com.pribetia.life.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pribetia.life.R;
import com.pribetia.life.views.activity.BaseActivity;
import com.pribetia.sdk.bztwebview.CommonWebFragment;
import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.CommandsManager;
import com.pribetia.sdk.bztwebview.command.ResultBack;

import java.util.Map;

public class FilterActivity extends BaseActivity {

    /**
     * Used both as the request code for startActivityForResult and as the key under which the
     * command is registered.
     */
    public static final int OPEN_FILTER = 0;
    /**
     * The value 1 equals Activity.RESULT_FIRST_USER. This keeps it distinct from RESULT_CANCELED
     * (0), which the caller receives when the panel is dismissed by the outside tap.
     */
    public static final int CONFIRM_FILTER = 1;
    private static final String WEB_URL = "webUrl";
    private ConstraintLayout constraintLayout;
    private CommonWebFragment commonWebFragment;
    private String webUrl;
    private Command confirmType = new Command() {
        @Override
        public void exec(Context context, Map map, ResultBack back) {
            // Map values are cast to String, so a value of any other type from the page throws
            // ClassCastException.
            String courseCategoryCode = (String) map.get("courseCategoryCode");
            String orgCode = (String) map.get("orgCode");
            Intent intent = new Intent();
            // Only non-empty codes are added, so callers must treat a missing extra as no
            // selection.
            if (!TextUtils.isEmpty(courseCategoryCode)) {
                intent.putExtra("courseCategoryCode", courseCategoryCode);
            }

            if (!TextUtils.isEmpty(orgCode)) {
                intent.putExtra("orgCode", orgCode);
            }
            setResult(CONFIRM_FILTER, intent);
            finish();
        }

        @Override
        public String name() {
            return "confirmType";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_filter_dialog);
        constraintLayout = findViewById(R.id.filter_dialog_cl);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webUrl = getIntent().getStringExtra(WEB_URL);
        commonWebFragment = CommonWebFragment.newInstance(webUrl);
        // replace() swaps out any fragment already in the container, so only one web fragment
        // stays there each time onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.filter_dialog_fl, commonWebFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens in onResume, so it runs again each time the activity returns to the
        // foreground.
        CommandsManager.getInstance().registerCommand(OPEN_FILTER, confirmType);
    }

    public static void start(Activity activity, String webUrl) {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra(WEB_URL, webUrl);
        // With request code OPEN_FILTER, a confirmed selection reaches the caller's
        // onActivityResult as requestCode 0 with resultCode 1.
        activity.startActivityForResult(intent, OPEN_FILTER);
        // Called right after starting, so the slide animations apply to this transition.
        activity.overridePendingTransition(R.anim.life_right_in,R.anim.life_right_out);
    }
}
