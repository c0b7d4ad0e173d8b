/*
 * Pairs a province id string with an info string.
 */
package io.almezo.models;

/**
 * 市场关联的省
 */
public class MarketProvince {
    public String provinceId;
    public String info;
}
