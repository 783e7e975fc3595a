import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run as a single-file source program: java UnpackAars.java IN OUT [RES_OUT]
 * For every *.aar under IN (sorted by path), copies the files of its classes.jar and libs/*.jar
 * (META-INF/ left out) into the directory OUT, and, if RES_OUT is given, its res/ tree into
 * RES_OUT/NAME/res (NAME = the AAR's file name without .aar), for aapt -S, and prints its manifest
 * package, for aapt --extra-packages (the AAR's own R class is not in classes.jar). maven-dependency-plugin cannot do this itself:
 * plexus-archiver has no 'aar' unarchiver ("Unknown archiver type: No such archiver: 'aar'").
 * A file that several AARs hold is taken from the first (support 28 and androidx 1.0 share 28 classes).
 * Unchanged files are not rewritten and keep the jar entry's time, so javac sees nothing new.
 */
public class UnpackAars {
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");
    private final Path out;
    private final Map<String, Path> origin = new HashMap<>();
    private final List<String> duplicates = new ArrayList<>();
    private final List<String> resInfo = new ArrayList<>();
    private int written;
    private int kept;

    private UnpackAars(Path out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]).toAbsolutePath().normalize();
        Files.createDirectories(out);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(in)) {
            try (Stream<Path> s = Files.walk(in)) {
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        Path resOut = args.length > 2 ? Path.of(args[2]).toAbsolutePath().normalize() : null;
        UnpackAars u = new UnpackAars(out);
        for (Path aar : aars) {
            String aarName = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            int resFiles = 0;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        u.explode(aar, zip.getInputStream(e));
                    } else if (resOut != null && n.startsWith("res/") && !e.isDirectory()) {
                        Path base = resOut.resolve(aarName);
                        Path target = base.resolve(n).normalize();
                        if (!target.startsWith(base)) throw new IOException("bad entry " + n + " in " + aar);
                        try (InputStream data = zip.getInputStream(e)) {
                            u.copyIfChanged(data.readAllBytes(), e.getLastModifiedTime(), target);
                        }
                        resFiles++;
                    } else if (n.equals("AndroidManifest.xml")) {
                        try (InputStream data = zip.getInputStream(e)) {
                            Matcher m = PACKAGE.matcher(new String(data.readAllBytes(), StandardCharsets.UTF_8));
                            pkg = m.find() ? m.group(1) : null;
                        }
                    }
                }
            }
            if (resOut != null && resFiles > 0) {
                u.resInfo.add("[UnpackAars] " + aarName + ": package " + pkg + ", " + resFiles + " res file(s) -> "
                        + resOut.resolve(aarName).resolve("res"));
            }
        }
        if (u.written == 0) return; // nothing new: stay quiet
        System.out.println("[UnpackAars] " + aars.size() + " AAR(s) from " + in + " -> " + out + ": "
                + u.written + " file(s) written, " + u.kept + " unchanged");
        u.resInfo.forEach(System.out::println);
        if (!u.duplicates.isEmpty()) {
            System.out.println("[UnpackAars] " + u.duplicates.size() + " file(s) found in more than one AAR, first kept, e.g. "
                    + u.duplicates.get(0));
        }
    }

    private void explode(Path aar, InputStream jar) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/")) continue;
                Path first = origin.putIfAbsent(name, aar);
                if (first != null) {
                    duplicates.add(name + " (" + first.getFileName() + ", " + aar.getFileName() + ")");
                    continue;
                }
                Path target = out.resolve(name).normalize();
                if (!target.startsWith(out)) throw new IOException("bad entry " + name + " in " + aar);
                // entry sizes are often unknown (-1) before reading
                copyIfChanged(zin.readAllBytes(), e.getLastModifiedTime(), target);
            }
        }
    }

    private void copyIfChanged(byte[] bytes, FileTime time, Path target) throws IOException {
        if (time != null && Files.isRegularFile(target) && Files.size(target) == bytes.length
                && Files.getLastModifiedTime(target).toMillis() / 1000 == time.toMillis() / 1000) {
            kept++;
            return;
        }
        Files.createDirectories(target.getParent());
        Files.write(target, bytes);
        if (time != null) Files.setLastModifiedTime(target, time);
        written++;
    }
}
