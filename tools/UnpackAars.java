/*
 * Takes four arguments: the main output folder, the test output folder, the main classpath and the
 * AAR list, the last two split on the path separator. AARs on the main classpath go to the main
 * folder and all others to the test folder. Each AAR's inner classes.jar is streamed and its
 * .class entries are written at their package paths, overwriting older copies. An AAR without
 * classes.jar is skipped.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Build helper: copies the classes of each AAR's classes.jar into the main or the test output folder. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        List<String> main = Arrays.asList(args[2].split(File.pathSeparator));
        for (String aar : args[3].split(File.pathSeparator)) {
            Path out = Path.of(main.contains(aar) ? args[0] : args[1]);
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path target = out.resolve(e.getName());
                        Files.createDirectories(target.getParent());
                        // Files.copy reads only the current entry, because ZipInputStream ends
                        // each read at the entry's boundary, so getNextEntry carries on cleanly.
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
