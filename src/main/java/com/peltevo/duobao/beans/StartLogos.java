/*
 * Start-up logos: an array of picture strings pics, parsed from data via BaseBean.
 */
package com.peltevo.duobao.beans;

public class StartLogos extends BaseBean {

    private static final long serialVersionUID = 4601409278683305688L;

    @JsonColumn
    public String[] pics;

    public StartLogos(String data) {
        super(data);
    }
}
