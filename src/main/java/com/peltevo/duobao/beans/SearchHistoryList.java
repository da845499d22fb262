/*
 * Holds search history as a list of plain strings, built from a data string by BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class SearchHistoryList extends BaseBean {
    private static final long serialVersionUID = 8691744408206843124L;
    @JsonColumn
    public ArrayList<String> history;

    public SearchHistoryList(String data) {
        super(data);
    }
}
