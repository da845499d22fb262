/*
 * Callbacks from the refresh helpers: startRefresh on pull-down, onLoadMore when the list end is
 * reached.
 */
package com.peltevo.duobao.views;

public interface RefreshListener {

    public void startRefresh();

    public void onLoadMore();

}
