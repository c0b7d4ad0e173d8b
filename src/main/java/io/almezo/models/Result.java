/*
 * General response type; any field the JSON leaves out keeps its Java default, such as false, 0 or
 * null.
 */
package io.almezo.models;

import java.util.Date;

@SuppressWarnings("ALL")
public class Result {
    public boolean exist;
    public int result;
    public String description;
    public String message;
    public double remain;
    public double total;
    public int jf;
    public Date time;
    public int inviteCount;

    public ModelState modelState;
}
