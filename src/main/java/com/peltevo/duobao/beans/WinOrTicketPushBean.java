/*
 * Push status for new wins and tickets: two integer flags plus the list of won issues, which
 * getIssueidAndNameStr joins into comma-separated strings.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class WinOrTicketPushBean extends BaseBean {
    private static final long serialVersionUID = -8492776955222848013L;

    @JsonColumn
    public int winflg;

    @JsonColumn
    public int ticketflg;

    @JsonColumn
    public ArrayList<DuobaoBean> win_issue;

    public WinOrTicketPushBean(String data) {
        super(data);
    }

    public boolean hasNewTicket() {
        // Only the value 1 counts as set; 0 or any other value reads as false.
        return ticketflg == 1;
    }

    public boolean hasNewWin() {
        return winflg == 1;
    }

    public String[] getIssueidAndNameStr() {
        StringBuilder issueidsb = new StringBuilder();
        StringBuilder namesb = new StringBuilder();
        // With a null or empty win_issue both builders stay empty, so both returned elements are
        // empty strings.
        if (win_issue != null && !win_issue.isEmpty()) {
            for (DuobaoBean item : win_issue) {
                // Each item adds a trailing comma, e.g. ids 7 and 9 build 7,9, before trimming.
                issueidsb.append(item.issueid).append(",");
                namesb.append(item.name).append(",");
            }
        }
        String issueidstr = issueidsb.toString();
        // Drops the last comma only when the builder is non-empty and ends with one, turning 7,9,
        // into 7,9.
        if (issueidsb.length() > 0 && issueidsb.lastIndexOf(",") == issueidsb.length() - 1) {
            issueidstr = issueidsb.substring(0, issueidsb.length() - 1);
        }
        String namestr = issueidsb.toString();
        if (namesb.length() > 0 && namesb.lastIndexOf(",") == namesb.length() - 1) {
            namestr = namesb.substring(0, namesb.length() - 1);
        }

        return new String[]{issueidstr, namestr};
    }
}
