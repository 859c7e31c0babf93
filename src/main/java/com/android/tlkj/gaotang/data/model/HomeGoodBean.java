/*
 * Read-only home product record: its private fields have getters but no setters, and
 * HomeGoodAdapter reads name, price and picture.
 */
package com.android.tlkj.gaotang.data.model;

/**
 * 首页商品
 */
public class HomeGoodBean {
    private int id;
    private String name;
    private String price;
    private String pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPic() {
        return pic;
    }
}
