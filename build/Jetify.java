// Build step: rewrites a jar that names the old support library (Glide 3) to androidx with
// Jetifier, then unpacks it into the class output. Usage: Jetify <in.jar> <classes dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Jetify {
    /**
     * Expects args[0] to be the input jar and args[1] the class output directory; with fewer
     * arguments the array access throws before anything is written.
     */
    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        // The rewritten jar goes beside the input, e.g. libs/glide.jar becomes
        // libs/jetified-glide.jar, and it stays there after unpacking.
        File out = new File(in.getParentFile(), "jetified-" + in.getName());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(in, out)), true, false);
        // Only the rewritten jar is read, so transform2 must finish writing it first.
        try (ZipFile zip = new ZipFile(out)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Directory entries are skipped because createDirectories makes the parents of
                // each file, and META-INF content such as the manifest is kept out of the class
                // output.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF")) continue;
                Path target = Path.of(args[1], entry.getName());
                Files.createDirectories(target.getParent());
                try (InputStream is = zip.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a rerun overwrite classes unpacked before instead of
                    // failing.
                    Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
