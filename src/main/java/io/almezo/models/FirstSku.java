/*
 * Pairs a SKU with an integer purchase limit for that SKU.
 */
package io.almezo.models;

/**
 * sku限购信息
 */
public class FirstSku {
    public int limit;
    public ProductSku sku;
}
