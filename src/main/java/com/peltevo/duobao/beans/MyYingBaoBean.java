/*
 * User summary with nick, avatar, coin, rmb and two counters, parsed through BaseBean; getNick
 * swaps an empty nickname for the default nickname resource.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;

public class MyYingBaoBean extends BaseBean {

    private static final long serialVersionUID = -1678650097001702985L;

    @JsonColumn
    public String nick;

    @JsonColumn
    public String avater;

    @JsonColumn
    public String f_coin;

    @JsonColumn
    public int rmb;

    @JsonColumn
    public int jiexiao_num;

    @JsonColumn
    public int push_num;

    public MyYingBaoBean(String data) {
        super(data);
    }

    public String getNick(Context context) {
        // Null and empty nick both count as empty here.
        return TextUtils.isEmpty(nick) ? context.getString(R.string.nick_default) : nick;
    }
}
