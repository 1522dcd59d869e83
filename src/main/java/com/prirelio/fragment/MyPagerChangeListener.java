/*
 * Callback told which fragment number has become the current page.
 */
package com.prirelio.fragment;

public interface MyPagerChangeListener {
    void onPageChange(int fragmentNumber);
}
