/*
 * Logged-in user profile parsed through BaseBean, with helpers for a display nick, the cache file
 * location and an address-plus-IP label.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.YYUtil;

import java.io.File;

public class UserBean extends BaseBean {

    private static final long serialVersionUID = -7947171232949493221L;

    @JsonColumn
    public String uid;

    @JsonColumn
    public String nick;

    @JsonColumn
    public String coin;

    @JsonColumn
    public String logo;

    @JsonColumn
    public String addr;

    @JsonColumn
    public String ip;

    @JsonColumn
    public String passport;
    @JsonColumn
    public int cart_num;

    /**
     * The no-argument constructor allows building a profile without a data string.
     */
    public UserBean() {
        super();
    }

    public UserBean(String data) {
        super(data);
    }

    public String getNick(Context c) {
        return TextUtils.isEmpty(nick) ? c.getString(R.string.nick_default) : nick;
    }

    public static File getUserBeanCacheFile(Context c) {
        // The cache file is CacheUserBean inside the directory given by YYUtil.appDataDir.
        File rootDir = YYUtil.appDataDir(c);
        return new File(rootDir, "CacheUserBean");
    }

    public String getUserip(Context c) {
        // The result is blank only when both ip and addr are empty; otherwise ip_addr_format is
        // filled, e.g. addr X and ip Y become the arguments "X " and "Y".
        if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(addr)) {
            return "";
        }
        return c.getResources().getString(R.string.ip_addr_format,
                TextUtils.isEmpty(addr) ? "" : addr + " ",
                TextUtils.isEmpty(ip) ? "" : ip);
    }
}
