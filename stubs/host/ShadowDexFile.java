/*
 * Host part that a phone gives and Robolectric lacks: the APK's class list. Sugar finds its tables
 * by listing the APK's classes through dalvik.system.DexFile; here the list is the app's compiled
 * classes in target/classes.
 */
package host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Implements(DexFile.class)
public class ShadowDexFile {
    private static final Path CLASSES = Paths.get("target/classes");

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        try (Stream<Path> files = Files.walk(CLASSES.resolve("com/quamemex/bustayo"))) {
            return Collections.enumeration(files.map(p -> CLASSES.relativize(p).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .collect(Collectors.toList()));
        }
    }
}
