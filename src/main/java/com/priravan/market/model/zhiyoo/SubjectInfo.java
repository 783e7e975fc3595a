package com.priravan.market.model.zhiyoo;

/**
 * A forum subject (board) the user can pick: id, name, and whether it is recommended.
 */
public class SubjectInfo {
    private int id;

    private String name;

    private boolean recommend;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
