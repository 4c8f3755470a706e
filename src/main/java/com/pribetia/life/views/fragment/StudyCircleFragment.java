package com.pribetia.life.views.fragment;

/**
 * A tab page of the study circle home: a tab web page (session, JS commands, optional search bar)
 * on a circle URL; its pages open circle details through the tab pages' goDetail command.
 */
public class StudyCircleFragment extends CommonWebFragment {

    public static StudyCircleFragment newInstance(String url, boolean isShowSearchBar) {
        StudyCircleFragment fragment = new StudyCircleFragment();
        fragment.setArguments(CommonWebFragment.newInstance(url, isShowSearchBar).getArguments());
        return fragment;
    }
}
