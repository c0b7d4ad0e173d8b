/*
 * One flow entry with a type, type name, remark, numeric total and time.
 */
package io.almezo.models;

import java.util.Date;

@SuppressWarnings("ALL")
public class Flows {
    public String flowType;
    public String typeName;
    public String remark;
    public double total;
    public Date time;
}
