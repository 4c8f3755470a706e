/*
 * A singleton web-page command registered under the name goStudyCircle; running it starts
 * StudyCircleActivity from the given context.
 */
package com.pribetia.life.command;

import android.content.Context;

import com.pribetia.life.views.activity.StudyCircleActivity;
import com.pribetia.sdk.bztwebview.command.Command;
import com.pribetia.sdk.bztwebview.command.ResultBack;

import java.util.Map;

/**
 * The page's command that opens the study circle home (StudyCircleActivity).
 */
public class GoStudyCircleCommand implements Command {

    private static final GoStudyCircleCommand INSTANCE = new GoStudyCircleCommand();

    public static GoStudyCircleCommand getInstance() {
        return INSTANCE;
    }

    @Override
    public String name() {
        return "goStudyCircle";
    }

    @Override
    public void exec(Context context, Map params, ResultBack resultBack) {
        // The params map is ignored and resultBack is never called, so the page gets no reply.
        StudyCircleActivity.start(context);
    }
}
