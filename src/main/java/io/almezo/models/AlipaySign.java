/*
 * Holds one sign string, read and written field by field.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class AlipaySign {
    public String sign;
}
