/*
 * Holds an untyped list of errors that starts empty.
 */
package io.almezo.models;

import java.util.ArrayList;

public class ModelState {

    public ArrayList error = new ArrayList();

}
