/*
 * Extends FourColumnsBanner with a subject layout type and a date string. The constructor sets the
 * inherited type to 0.
 */
package com.priravan.market.model;

public class SubjectListInfo extends FourColumnsBanner {
    
    /**
     * These three values are for subjectType. It starts at 0, which matches none of them until
     * setSubjectType is called.
     */
    public static final int SUBJECT_TYPE_APP_INFO = 1;
    public static final int SUBJECT_TYPE_TOP_PIC = 2;
    public static final int SUBJECT_TYPE_LEFT_PIC = 3;
    
    private int subjectType;
    
    /**
     * The date is kept as a string exactly as given, with no parsing.
     */
    private String date;
    
    public SubjectListInfo() {
        setType(0);
    }
    
    public int getSubjectType() {
        return subjectType;
    }
    
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }
}
