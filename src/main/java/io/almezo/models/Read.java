/*
 * Empty type with no fields or methods, only the warnings suppression.
 */
package io.almezo.models;

@SuppressWarnings("ALL")
public class Read {
}
