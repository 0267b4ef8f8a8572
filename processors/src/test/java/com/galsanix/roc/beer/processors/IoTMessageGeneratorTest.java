/*
 * Checks IoTMessageGenerator in two ways, both using the shared ARGS. One test writes the
 * generated "Light"/"Request" JavaFile to a temporary folder and compiles it with the system Java
 * compiler. It then loads the class in a child class loader and round-trips an instance through
 * MessageAnnotationRegistry. The other test only searches the generated source text to see how the
 * type word picks the class-name suffix and the type constant.
 */
package com.galsanix.roc.beer.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galsanix.mockingbirds.annotation.MessageType;
import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.mockingbirds.protocol.MessageConstV2;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Path;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class IoTMessageGeneratorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A boxed Integer, a primitive boolean and a String. The compile test looks up setLevel with
   * int.class, so it expects the Integer argument to come out as a plain int in the generated
   * accessors.
   */
  private static final ArgsCellProcessor.Argument[] ARGS = {
      new ArgsCellProcessor.Argument(ClassName.get(Integer.class), "level", "brightness level"),
      new ArgsCellProcessor.Argument(TypeName.BOOLEAN, "on", "switched on"),
      new ArgsCellProcessor.Argument(ClassName.get(String.class), "room", "room name"),
  };

  private static String generate(String type) {
    // The sub type is passed as the text "7"; the compile test expects it as the int 7 in the
    // generated @MessageType.
    return new IoTMessageGenerator("com.example.msg")
        .generateV2("Light", type, "7", "home/light", ARGS, "a light").toString();
  }

  @Test
  public void generatedClassCompilesAndConvertsThroughRegistry() throws Exception {
    JavaFile file = new IoTMessageGenerator("com.example.msg")
        .generateV2("Light", "Request", "7", "home/light", ARGS, "a light");
    // TemporaryFolder deletes both folders after each test, so nothing from the compile step leaks
    // into other tests.
    Path sources = folder.newFolder("src").toPath();
    File classes = folder.newFolder("classes");
    Path source = file.writeToPath(sources);
    // Turns the code-source URL of the jar or directory that MessageType was loaded from into a
    // file path. javac gets only this one classpath entry, so the annotation and the protocol
    // types the generated source refers to must all be found there.
    String classPath = new File(MessageType.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // With null streams javac uses the standard streams and returns 0 only on success; compile
    // errors are printed and fail this assertion.
    assertEquals(0, javac.run(null, null, null, "-cp", classPath, "-d", classes.getPath(), source.toString()));

    // The test's own class loader is the parent, so IMessageV2 and MessageType resolve to the same
    // Class objects the test uses; otherwise asSubclass would throw and getAnnotation would find
    // nothing.
    try (URLClassLoader loader = new URLClassLoader(new java.net.URL[]{classes.toURI().toURL()}, getClass().getClassLoader())) {
      Class<? extends IMessageV2> clazz = loader.loadClass("com.example.msg.LightRequest").asSubclass(IMessageV2.class);
      MessageType messageType = clazz.getAnnotation(MessageType.class);
      assertEquals(7, messageType.subType());
      assertEquals(MessageConstV2.TYPE_REQUEST, messageType.type());

      // No setAccessible is called and the class is in another package, so the generated no-arg
      // constructor must be public.
      IMessageV2 light = clazz.getDeclaredConstructor().newInstance();
      clazz.getMethod("setLevel", int.class).invoke(light, 3);
      clazz.getMethod("setOn", boolean.class).invoke(light, true);
      clazz.getMethod("setRoom", String.class).invoke(light, "hall");

      MessageAnnotationRegistry registry = MessageAnnotationRegistry.getInstance();
      // toData reads the @MessageKey fields and fromData writes them into a fresh instance, so
      // these getters pass only if every generated field carries its key.
      IMessageV2 copy = registry.fromData(registry.toData(light), clazz);
      assertEquals(3, clazz.getMethod("getLevel").invoke(copy));
      // The boolean field is expected to get an "is" getter, not "get".
      assertEquals(true, clazz.getMethod("isOn").invoke(copy));
      assertEquals("hall", clazz.getMethod("getRoom").invoke(copy));
    }
  }

  @Test
  public void typeWordDecidesSuffixAndType() {
    assertTrue(generate("Request").contains("public final class LightRequest extends AbstractMessageV2"));
    // The type word is matched regardless of case: "RESPONSE" gives the Response suffix.
    String response = generate("RESPONSE");
    assertTrue(response.contains("public final class LightResponse"));
    assertTrue(response.contains("TYPE = MessageConstV2.TYPE_RESPONSE"));
    // Matches JavaPoet's exact layout, where the annotation's members sit on separate lines with a
    // four-space indent and subType points at the class's own SUB_TYPE constant.
    assertTrue(response.contains("subType = LightResponse.SUB_TYPE,\n    type = MessageConstV2.TYPE_RESPONSE"));
    // The text "status report", with another word before "report", is still expected to select the
    // Report suffix and TYPE_REPORT.
    String report = generate("status report");
    assertTrue(report.contains("public final class LightReport"));
    assertTrue(report.contains("TYPE = MessageConstV2.TYPE_REPORT"));
    // A word matching none of the three types is expected to be rejected.
    assertThrows(IllegalArgumentException.class, () -> generate("event"));
    // Example: "Test" plus "REQUEST" gives "TestRequest", with the type word reduced to a capital
    // followed by lower case.
    assertEquals("TestRequest", IoTMessageGenerator.toHumpName("Test", "REQUEST"));
  }
}
