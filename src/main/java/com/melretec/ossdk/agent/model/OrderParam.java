/*
 * Holds one purchase request as plain strings that are set and read through paired accessors, with
 * no checking or conversion. Every field starts null until its setter runs, so anyone reading a
 * field must allow for a value that was never set.
 */
package com.melretec.ossdk.agent.model;

/**
 * The game's purchase request; price, currency and name are filled from the store's product.
 */
public class OrderParam {
    private String ext;
    private String goodsId;
    private String roleId;
    private String roleName;
    private String sId;
    private String tppUnit;
    /**
     * The price is kept as text, so this class does no number parsing, rounding or currency
     * handling of its own.
     */
    private String goodsPrice;
    private String goodsName;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getTppUnit() {
        return tppUnit;
    }

    public void setTppUnit(String tppUnit) {
        this.tppUnit = tppUnit;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
