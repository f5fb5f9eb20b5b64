/*
 * Checks that app resources load and that each numeric resource id written in the built sources
 * still names the resource pinned to it. Pins are read from the public*.xml files in
 * src/main/res/values into a map from id to type/name. Every matching number in target/src is then
 * resolved through Resources and compared with that map. All mismatches are collected, so a single
 * failure lists them together.
 */
package com.draroza.screenshot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void appResourcesLoad() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("Screenshot", app.getString(R.string.app_name));
  }

  /** A resource id written as a number in the built sources names the app resource pinned to it in src/main/res. */
  @Test
  public void numericIdsResolveToPinnedResources() throws IOException {
    Map<Integer, String> pinned = new HashMap<>();
    try (Stream<Path> files = Files.list(Paths.get("src/main/res/values"))) {
      // Only files whose names begin with public hold the pinned ids.
      for (Path p : (Iterable<Path>) files.filter(p -> p.getFileName().toString().startsWith("public"))::iterator) {
        // Groups 1 to 3 capture the type, the name and the hex digits after 0x; parseUnsignedInt
        // reads them in base 16.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\w+)\"").matcher(read(p));
        while (m.find()) pinned.put(Integer.parseUnsignedInt(m.group(3), 16), m.group(1) + "/" + m.group(2));
      }
    }
    Resources res = RuntimeEnvironment.getApplication().getResources();
    List<String> wrong = new ArrayList<>();
    // target/src holds the sources that go into the build (src/main/java less the excluded files).
    try (Stream<Path> files = Files.walk(Paths.get("target/src"))) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // The word boundaries keep the ten-digit match from starting or ending inside a longer
        // number.
        Matcher m = Pattern.compile("\\b213\\d{7}\\b").matcher(read(p));
        while (m.find()) {
          // The largest match, 2139999999, is below Integer.MAX_VALUE (2147483647), so parseInt
          // never overflows. The unsigned shift below keeps the top 16 bits of the id, its package
          // and type bytes.
          int id = Integer.parseInt(m.group());
          // 0x7f04: the original build's attr ids in the styleable tables (g.a_2, AttrIds), which nothing resolves.
          if (id >>> 16 == 0x7f04) continue;
          String name;
          try {
            name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
          } catch (Resources.NotFoundException e) {
            // An id that resolves to nothing becomes null, so it passes only if it is also
            // unpinned.
            name = null;
          }
          // Objects.equals treats two nulls as equal, so a number that is neither pinned nor known
          // to Resources is not reported.
          if (!Objects.equals(name, pinned.get(id))) wrong.add(p + ": " + id + " is " + name);
        }
      }
    }
    // Comparing with an empty list prints every mismatch in the failure message.
    assertEquals(List.of(), wrong);
  }

  private static String read(Path p) throws IOException {
    return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
  }
}
