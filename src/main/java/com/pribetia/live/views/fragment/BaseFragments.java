/*
 * Fragment base that copies its arguments into args during onCreate. newInstance creates any
 * Fragment class reflectively through its no-argument constructor, sets the given arguments, and
 * returns it cast to the type the caller expects.
 */
package com.pribetia.live.views.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.jessyan.autosize.internal.CancelAdapt;

public class BaseFragments extends Fragment implements CancelAdapt {

    protected Bundle args;
    private static final String TAG = BaseFragments.class.getSimpleName();

    public static <T extends Fragment> T newInstance(Class clazz, Bundle args) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }
}
