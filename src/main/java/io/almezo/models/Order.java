/*
 * Order record read from JSON. It holds status, price, delivery and payment details, a ticket, a
 * red packet, and nested shop and product lists. The JSON id maps to apiID.
 */
package io.almezo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 订单信息类
 */
public class Order {
    @SerializedName("id")
    public String apiID;
    public String status;
    public String waybill;
    public String logistics;
    public double price;
    public String orderType;
    public String useType;
    public String address;
    public String telephone;
    /**
     * Both nested lists start as empty objects, so their items read as empty before data arrives,
     * unless the JSON sets the lists to null.
     */
    public OrderShopList orders = new OrderShopList();
    public OrderProductList orderProducts = new OrderProductList();
    public String remark;
    public boolean isUseJf;
    public String receiver;
    public String rechargeId;
    public String picture;
    public String title;
    public Address userAddress;
    public String createTime;
    /**
     * These times are Date objects, while createTime stays a raw string.
     */
    public Date creationTime, endTime, deliveryTime;
    public User user;
    public String payType;
    public ProductTicket productTicket;
    public RedPacket redBag;
    public Market market;
    public boolean isShowLogistics;
    public boolean isSelfTake, isDelivery, isGroupBuy;
    public String dealNumber, enterDealNumber, courierNumber;
    public Logistics courierCompany;
    public double firstDiscount;
    public Asset asset;

    public City openCity;
    public Shop shop;
}
