/*
 * Share data for inviting friends: picture, title, link, text, an invite code and a download link,
 * all strings.
 */
package com.peltevo.duobao.beans;

public class InviteFriendInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	@JsonColumn
    public String pic;
	@JsonColumn
    public String title;
	@JsonColumn
    public String url;
	@JsonColumn
    public String word;
	@JsonColumn
	public String code;
	@JsonColumn
	public String download_url;
	public InviteFriendInfoBean(String jsonString) {
		super(jsonString);
	}
}
