package com.dalbelio.record;

/**
 * A notice the showcase shows before anything else. A sticky one shows on every start.
 */
public class IssueRecords {
    public String message;
    public String title;
    public String cancel_button;
    public String ok_button;
    public String link;
    /**
     * Boolean, so null when missing; check for null before unboxing.
     */
    public Boolean sticky;
    public Integer issue_no;
}
