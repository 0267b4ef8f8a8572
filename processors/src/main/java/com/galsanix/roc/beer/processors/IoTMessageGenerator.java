/*
 * Builds the JavaPoet source of one message class per call. generateV2 maps the type text to
 * Request, Response or Report and emits the SUB_TYPE, TYPE and TOPIC constants. It then adds one
 * private annotated field, getter and setter for each argument, in argument order. The class name
 * comes from toHumpName, which joins the given name and the type word. The class extends
 * AbstractMessageV2 and goes into the package fixed at construction.
 */
package com.galsanix.roc.beer.processors;

import com.galsanix.mockingbirds.annotation.MessageKey;
import com.galsanix.mockingbirds.annotation.MessageType;
import com.galsanix.mockingbirds.protocol.AbstractMessageV2;
import com.galsanix.mockingbirds.protocol.MessageConstV2;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.lang.model.element.Modifier;

public class IoTMessageGenerator implements MessageGenerator {

  /**
   * Package into which every generated file is placed; it is set once by the constructor.
   */
  private String packageName;

  public IoTMessageGenerator(String packageName) {
    this.packageName = packageName;
  }

  /**
   * subType is pasted in as raw initializer code, so it must be valid int expression text such as
   * "3"; topic goes through $S and becomes a quoted string literal.
   */
  @Override
  public JavaFile generateV2(String name, String type,
      String subType, String topic, ArgsCellProcessor.Argument[] args,
      String description) {

    //子类型标识
    FieldSpec subTypeConst = FieldSpec.builder(int.class, "SUB_TYPE")
      .addModifiers(Modifier.PUBLIC, Modifier.FINAL, Modifier.STATIC)
      .initializer(subType)
      .build();

    //主类型
    String capitalType = "";
    // The match is a case-insensitive substring test in the order request, response, report, so
    // "ReportResponse" yields Response; any other text throws.
    String lowType = type.toLowerCase();

    if (lowType.contains("request")) {
      capitalType = "Request";
    }
    else if (lowType.contains("response")) {
      capitalType = "Response";
    }
    else if (lowType.contains("report")) {
      capitalType = "Report";
    }
    else {
      throw new IllegalArgumentException("Error type define.");
    }

    // For a "report" type this becomes MessageConstV2.TYPE_REPORT.
    FieldSpec typeConst = FieldSpec.builder(int.class, "TYPE")
      .addModifiers(Modifier.PUBLIC, Modifier.FINAL, Modifier.STATIC)
      .initializer("$T.TYPE_" + capitalType.toUpperCase(), MessageConstV2.class)
      .build();

    //topic
    FieldSpec topicConst = FieldSpec.builder(String.class, "TOPIC")
        .addModifiers(Modifier.PUBLIC, Modifier.FINAL, Modifier.STATIC)
        .initializer("$S", topic)
        .build();

    // This refers to the generated class's own SUB_TYPE, e.g. "Light" plus "Response" gives
    // LightResponse.SUB_TYPE, matching the name toHumpName produces.
    AnnotationSpec messageType = AnnotationSpec.builder(MessageType.class)
      .addMember("subType", name + capitalType + ".SUB_TYPE")
      .addMember("type", "$T.TYPE_" + capitalType.toUpperCase(), MessageConstV2.class)
      .build();

    //class define
    Set<FieldSpec> fieldSpecs = new LinkedHashSet<>();
    Set<MethodSpec> methodSpecs = new LinkedHashSet<>();
    // MessageKey values are numbered from 1 in argument order.
    int i = 1;
    for (ArgsCellProcessor.Argument arg : args) {
      AnnotationSpec messageKey = AnnotationSpec.builder(MessageKey.class)
          .addMember("value", "$L",i)
          .build();
      // A boxed primitive type is unboxed, so it becomes its primitive field type; other
      // types stay as given.
      FieldSpec fieldSpec = FieldSpec.builder(arg.typeName.isBoxedPrimitive() ?
          arg.typeName.unbox() : arg.typeName, arg.attrName)
          .addModifiers(Modifier.PRIVATE)
          .addAnnotation(messageKey)
          .addJavadoc(arg.comment)
          .build();
      fieldSpecs.add(fieldSpec);

      // The "is" prefix is used only when typeName is the TypeName.BOOLEAN instance itself; a
      // boxed Boolean gets "get" although its return type is unboxed. Attribute "speed" gives
      // getSpeed.
      MethodSpec getter = MethodSpec
          .methodBuilder((arg.typeName == TypeName.BOOLEAN ? "is" : "get") + arg.attrName.toUpperCase().charAt(0) + arg.attrName.substring(1))
          .addModifiers(Modifier.PUBLIC)
          .addCode("return " + arg.attrName + ";\n")
          .returns(arg.typeName.isBoxedPrimitive() ? arg.typeName.unbox() : arg.typeName)
          .build();

      // The parameter has the same name as the field, so the body writes through "this.".
      MethodSpec setter = MethodSpec
          .methodBuilder("set" + arg.attrName.toUpperCase().charAt(0) + arg.attrName.substring(1))
          .addModifiers(Modifier.PUBLIC)
          .addParameter(arg.typeName.isBoxedPrimitive() ? arg.typeName.unbox() : arg.typeName, arg.attrName)
          .addCode("this." + arg.attrName + " = " + arg.attrName + ";\n")
          .build();

      methodSpecs.add(getter);
      methodSpecs.add(setter);
      i++;
    }

    String humpName = toHumpName(name, capitalType);

    TypeSpec typeSpec = TypeSpec.classBuilder(humpName)
        .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
        .superclass(AbstractMessageV2.class)
        .addField(subTypeConst)
        .addField(typeConst)
        .addField(topicConst)
        .addFields(fieldSpecs)
        .addMethods(methodSpecs)
        .addAnnotation(messageType)
        .build();

    return JavaFile.builder(packageName, typeSpec).build();
  }

  /**
   * Keeps the first character of messageType and lowercases the rest, e.g. ("Light", "REPORT")
   * gives "LightReport".
   */
  public static String toHumpName(String firstName, String messageType) {
    return firstName + messageType.charAt(0) + messageType.substring(1).toLowerCase();
  }
}
