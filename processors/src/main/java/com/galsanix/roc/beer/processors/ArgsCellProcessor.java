package com.galsanix.roc.beer.processors;

import com.squareup.javapoet.TypeName;

/**
 * Holds the arguments of a message definition, one per generated field.
 */
public class ArgsCellProcessor {

  /**
   * One argument: the field's type, its name and its javadoc.
   */
  public static class Argument {
    public final TypeName typeName;
    /**
     * Used as the field name and, with its first letter upper-cased, inside the getter and setter
     * names; "on" gives setOn.
     */
    public final String attrName;
    public final String comment;

    public Argument(TypeName typeName, String attrName, String comment) {
      this.typeName = typeName;
      this.attrName = attrName;
      this.comment = comment;
    }
  }
}
