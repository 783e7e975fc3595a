/*
 * Stand-in market server: the AndroidManifest.xml of its APK files, in Android's binary XML form (the layout aapt
 * writes: string pool, resource ids of the android: attributes, namespace and element chunks), naming the package,
 * its version code and version name and, when given, the application's label and the target SDK.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

final class ApkManifest {
    private static final int ATTR_LABEL = 0x01010001;
    private static final int ATTR_VERSION_CODE = 0x0101021b;
    private static final int ATTR_VERSION_NAME = 0x0101021c;
    private static final int ATTR_TARGET_SDK_VERSION = 0x01010270;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;

    private ApkManifest() {
    }

    /** targetSdk: the uses-sdk element's targetSdkVersion, or none when 0. */
    static byte[] make(String pkg, int versionCode, String versionName, String label, int targetSdk) {
        // The android: attribute names come first in the pool, in the order of their resource ids.
        List<String> pool = new ArrayList<>(List.of("versionCode", "versionName", "label", "targetSdkVersion", "android",
                "http://schemas.android.com/apk/res/android", "package", "manifest", pkg, versionName, "application", label,
                "uses-sdk"));
        int android = 5;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(chunk(0x0180, 8, ints(ATTR_VERSION_CODE, ATTR_VERSION_NAME, ATTR_LABEL, ATTR_TARGET_SDK_VERSION)));
        body.writeBytes(chunk(0x0100, 16, ints(1, -1, 4, android)));
        body.writeBytes(element(7, new int[][] {{android, 0, -1, TYPE_INT_DEC, versionCode},
                {android, 1, 9, TYPE_STRING, 9}, {-1, 6, 8, TYPE_STRING, 8}}));
        if (targetSdk > 0) {
            body.writeBytes(element(12, new int[][] {{android, 3, -1, TYPE_INT_DEC, targetSdk}}));
            body.writeBytes(chunk(0x0103, 16, ints(1, -1, -1, 12)));
        }
        body.writeBytes(element(10, label.isEmpty() ? new int[0][] : new int[][] {{android, 2, 11, TYPE_STRING, 11}}));
        body.writeBytes(chunk(0x0103, 16, ints(1, -1, -1, 10)));
        body.writeBytes(chunk(0x0103, 16, ints(1, -1, -1, 7)));
        body.writeBytes(chunk(0x0101, 16, ints(1, -1, 4, android)));
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        xml.writeBytes(stringPool(pool));
        xml.writeBytes(body.toByteArray());
        return chunk(0x0003, 8, xml.toByteArray());
    }

    /** A start-element chunk; each attribute is {namespace, name, raw value (string index or -1), type, data}. */
    private static byte[] element(int name, int[][] attrs) {
        ByteBuffer b = le(28 + 20 * attrs.length);
        b.putInt(1).putInt(-1).putInt(-1).putInt(name).putShort((short) 20).putShort((short) 20)
                .putShort((short) attrs.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int[] a : attrs) {
            b.putInt(a[0]).putInt(a[1]).putInt(a[2]).putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
        }
        return chunk(0x0102, 16, b.array());
    }

    /** The string pool, in UTF-16. */
    private static byte[] stringPool(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteBuffer offsets = le(4 * strings.size());
        for (String s : strings) {
            offsets.putInt(data.size());
            ByteBuffer one = le(4 + 2 * s.length());
            one.putShort((short) s.length());
            for (char c : s.toCharArray()) {
                one.putChar(c);
            }
            data.writeBytes(one.array());
        }
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        ByteBuffer b = le(20 + offsets.capacity() + data.size());
        b.putInt(strings.size()).putInt(0).putInt(0).putInt(28 + offsets.capacity()).putInt(0);
        b.put(offsets.array()).put(data.toByteArray());
        return chunk(0x0001, 28, b.array());
    }

    /** A chunk: type, header size, whole size, then the rest of the header and the body. */
    private static byte[] chunk(int type, int headerSize, byte[] rest) {
        ByteBuffer b = le(8 + rest.length);
        b.putShort((short) type).putShort((short) headerSize).putInt(8 + rest.length).put(rest);
        return b.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = le(4 * values.length);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
