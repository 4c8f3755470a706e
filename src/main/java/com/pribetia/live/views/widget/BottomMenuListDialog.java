/*
 * Adds nothing to the base component's bottom menu dialog; both constructors pass straight
 * through.
 */
package com.pribetia.live.views.widget;

/** The live room's name for com.pribetia.basecomponent.widgets.BottomMenuListDialog. */
public class BottomMenuListDialog extends com.pribetia.basecomponent.widgets.BottomMenuListDialog {

    public BottomMenuListDialog() {
    }

    public BottomMenuListDialog(BottomMenuBuilder builder) {
        super(builder);
    }
}
