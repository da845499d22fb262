/*
 * Describes a quick icon with image, text and url, and decides whether the default icon shows
 * instead, using a time window in seconds.
 */
package com.peltevo.duobao.beans;

public class TopIconInfoBean extends BaseBean {

    @JsonColumn
    public String image;

    @JsonColumn
    public String text;

    @JsonColumn
    public String url;

    @JsonColumn
    public long start_time;

    @JsonColumn
    public long end_time;

    @JsonColumn
    public long now;

    @JsonColumn
    public boolean useDefault;

    private static final long serialVersionUID = -3575887634762755499L;

    public TopIconInfoBean(String data) {
        super(data);
    }

    public long getCurrentTimeSecond() {
        // A positive now is used as the clock; otherwise the device time in whole seconds is used.
        if (now > 0) {
            return now;
        } else {
            return System.currentTimeMillis() / 1000;
        }
    }

    public boolean showDefault() {
        if (useDefault) {
            return useDefault;
        }

        // The bounds are inclusive: start 100 and end 200 show the item at 150 and the default at
        // 250.
        if (getCurrentTimeSecond() < start_time || getCurrentTimeSecond() > end_time) {
            return true;
        }
        return false;
    }
}
