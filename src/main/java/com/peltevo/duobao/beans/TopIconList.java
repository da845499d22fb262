/*
 * Holds the quickitems list of icon entries; the data string is passed to BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class TopIconList extends BaseBean {


    @JsonColumn
    public ArrayList<TopIconInfoBean> quickitems;

    private static final long serialVersionUID = -6253957948017826196L;

    public TopIconList(String data) {
        super(data);
    }
}
