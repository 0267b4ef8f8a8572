/*
 * Contract for splitting one cell's text into an array of element strings.
 */
package com.galsanix.roc.beer.processors;

public interface CellProcessor {
  String [] elements(String cell);
}
