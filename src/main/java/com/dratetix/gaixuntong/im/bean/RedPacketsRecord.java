/*
 * Model of a red-packet history: send and receive totals and counts, paging info, and separate
 * item lists for received (RecordItemR) and sent (RecordItemS) packets. The nested classes use
 * Gson SerializedName so differing JSON keys land in shared field names: consumeTime and
 * createTime both fill date, totle fills amount and createUserName fills name. All fields are
 * boxed, so any value absent from the data stays null.
 */
package com.dratetix.gaixuntong.im.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketsRecord {
    private Double sendTotle;
    private Double receiveTotle;
    private Integer sendQuantity;
    private Integer receiveQuantity;
    /**
     * Paging position as supplied by the data; no range check between page and totlePage is made
     * here.
     */
    private Integer page;
    private Integer totlePage;
    private List<RecordItemR> itemsR;
    private List<RecordItemS> itemsS;

    public RedPacketsRecord() {
        super();
    }

    public Double getSendTotle() {
        return sendTotle;
    }

    public void setSendTotle(Double sendTotle) {
        this.sendTotle = sendTotle;
    }

    public Double getReceiveTotle() {
        return receiveTotle;
    }

    public void setReceiveTotle(Double receiveTotle) {
        this.receiveTotle = receiveTotle;
    }

    public Integer getSendQuantity() {
        return sendQuantity;
    }

    public void setSendQuantity(Integer sendQuantity) {
        this.sendQuantity = sendQuantity;
    }

    public Integer getReceiveQuantity() {
        return receiveQuantity;
    }

    public void setReceiveQuantity(Integer receiveQuantity) {
        this.receiveQuantity = receiveQuantity;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getTotlePage() {
        return totlePage;
    }

    public void setTotlePage(Integer totlePage) {
        this.totlePage = totlePage;
    }

    public List<RecordItemR> getItemsR() {
        return itemsR;
    }

    public void setItemsR(List<RecordItemR> itemsR) {
        this.itemsR = itemsR;
    }

    public List<RecordItemS> getItemsS() {
        return itemsS;
    }

    public void setItemsS(List<RecordItemS> itemsS) {
        this.itemsS = itemsS;
    }

    /**
     * Received-packet entry: date is read from the JSON key consumeTime and name from
     * createUserName, so code using these fields sees the renamed values.
     */
    public static class RecordItemR {

        @SerializedName("consumeTime")
        public Long date;
        public Double amount;
        public Boolean isLucky;
        public Integer mode;
        public String redEnvelopeId;
        @SerializedName("createUserName")
        public String name;
        public String createUserHead;
    }

    /**
     * Sent-packet entry: date comes from createTime and amount from totle, so a sent amount sits
     * in the same field name as a received one.
     */
    public static class RecordItemS {

        @SerializedName("createTime")
        public Long date;
        @SerializedName("totle")
        public Double amount;
        public Integer mode;
        public String redEnvelopeId;
        public String createUserHead;
    }
}
