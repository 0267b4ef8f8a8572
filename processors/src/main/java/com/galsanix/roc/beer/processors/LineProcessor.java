/*
 * Contract for splitting one line of text into its cell strings.
 */
package com.galsanix.roc.beer.processors;

public interface LineProcessor {
  String[] cells(String line);
}
