import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper, run as a single-file source program: java StripHidden.java JAR OUT CLASS#METHOD#DESCRIPTOR...
 * android-all holds the platform's hidden (@hide) members, which the public SDK that the app was written against
 * leaves out. Where the app declares a method that clashes with a hidden one (View.onActivityResult(int, int,
 * Intent) is void there, boolean in the app's page groups), javac refuses it. This copies each named class out of
 * the jar into OUT without the named methods, for the compiler only: OUT (target/classes) comes first on javac's
 * class path, while Robolectric loads android.* from android-all itself at run time.
 */
public class StripHidden {
    public static void main(String[] args) throws IOException {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (int i = 2; i < args.length; i++) {
                String[] spec = args[i].split("#");
                String entryName = spec[0].replace('.', '/') + ".class";
                ZipEntry entry = jar.getEntry(entryName);
                byte[] in;
                try (InputStream s = jar.getInputStream(entry)) {
                    in = s.readAllBytes();
                }
                Path target = Path.of(args[1], entryName);
                byte[] out = strip(in, spec[1], spec[2]);
                if (Files.isRegularFile(target) && java.util.Arrays.equals(Files.readAllBytes(target), out)) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.write(target, out);
                System.out.println("[StripHidden] " + spec[0] + "." + spec[1] + spec[2] + " left out for javac");
            }
        }
    }

    /** The class file without the method of that name and descriptor (JVMS 4.1). */
    static byte[] strip(byte[] bytes, String name, String descriptor) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt()); // magic
        out.writeInt(in.readInt()); // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        String[] utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    utf8[i] = in.readUTF();
                    out.writeUTF(utf8[i]);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        out.writeShort(in.readUnsignedShort()); // access
        out.writeShort(in.readUnsignedShort()); // this
        out.writeShort(in.readUnsignedShort()); // super
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        for (int i = 0; i < interfaces; i++) {
            out.writeShort(in.readUnsignedShort());
        }
        int fields = in.readUnsignedShort();
        out.writeShort(fields);
        for (int i = 0; i < fields; i++) {
            copyMember(in, out);
        }
        int methods = in.readUnsignedShort();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        DataOutputStream keptOut = new DataOutputStream(kept);
        int keptCount = 0;
        for (int i = 0; i < methods; i++) {
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            DataOutputStream oneOut = new DataOutputStream(one);
            int[] nameAndType = copyMember(in, oneOut);
            if (name.equals(utf8[nameAndType[0]]) && descriptor.equals(utf8[nameAndType[1]])) {
                continue;
            }
            keptOut.write(one.toByteArray());
            keptCount++;
        }
        out.writeShort(keptCount);
        out.write(kept.toByteArray());
        out.write(in.readAllBytes()); // class attributes
        return buf.toByteArray();
    }

    private static int[] copyMember(DataInputStream in, DataOutputStream out) throws IOException {
        out.writeShort(in.readUnsignedShort()); // access
        int name = in.readUnsignedShort();
        int descriptor = in.readUnsignedShort();
        out.writeShort(name);
        out.writeShort(descriptor);
        int attributes = in.readUnsignedShort();
        out.writeShort(attributes);
        for (int i = 0; i < attributes; i++) {
            out.writeShort(in.readUnsignedShort());
            int length = in.readInt();
            out.writeInt(length);
            byte[] data = new byte[length];
            in.readFully(data);
            out.write(data);
        }
        return new int[] {name, descriptor};
    }
}
