/*
 * Carries one bill row's type, creation time text and amount, all as strings. The fields are
 * public, so code can read or write them directly as well as through the accessors.
 */
package com.telnotix.yidaisong.Model;

public class BillBean {
    public String billType;//账单类型
    public String dateString;//创建时间的字符串
    public String money;//金额

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBillType() {
        return billType;
    }

    public String getDateString() {
        return dateString;
    }

    public String getMoney() {
        return money;
    }
}
