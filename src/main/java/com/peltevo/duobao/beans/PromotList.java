/*
 * Holds promotion entries and flattens them into a list of their name strings.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class PromotList extends BaseBean {

    private static final long serialVersionUID = 6961552656575665095L;
    @JsonColumn
    public ArrayList<PromotBean> promotShow;

    public PromotList(String data) {
        super(data);

    }

    public ArrayList<String> getPromoteUrlList() {
        // Null, not an empty list, is returned when promotShow is absent; a present but empty
        // promotShow gives an empty list.
        ArrayList<String> list = null;
        if (promotShow != null) {
            list = new ArrayList<String>();
            for (int i = 0; i < promotShow.size(); i++) {
                list.add(promotShow.get(i).name);
            }
        }
        return list;
    }
}
