/*
 * Base for child pages that combines two flags: mSelectFlag, set by the parent through
 * setPagerViewSelected, and mFragmentVisible, true from onResume until onPause. isFragmentVisble
 * is true only when both hold, that is, when the page is both the selected tab and resumed.
 */
package com.dortavo.yxx.android.hd.v2;

import com.dortavo.jsxx.imc.android.BaseFragment;

public abstract class ReceiveFragment extends BaseFragment {
    protected boolean mSelectFlag = false;// 选择这个Fragment的flag
    protected boolean mFragmentVisible = false;

    @Override
    public void onResume() {
        super.onResume();

        mFragmentVisible = true;

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        mFragmentVisible = false;
    }

    public void setPagerViewSelected(boolean flag) {
        mSelectFlag = flag;
    }

    public boolean isFragmentVisble() {
        return mSelectFlag && mFragmentVisible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
