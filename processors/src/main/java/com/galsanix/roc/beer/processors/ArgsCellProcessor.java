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
    public final TypeName classNames;
    public final String attrName;
    public final String comment;

    public Argument(TypeName classNames, String attrName, String comment) {
      this.classNames = classNames;
      this.attrName = attrName;
      this.comment = comment;
    }
  }
}
