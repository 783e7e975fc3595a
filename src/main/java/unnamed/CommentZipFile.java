/*
 * Opens a file as a ZIP archive through the parent class, and reads the archive's trailing comment
 * by scanning the raw bytes with a separate RandomAccessFile. readZipComment finds the
 * end-of-central-directory record and checks that it describes a single-disk archive. It then
 * decodes the comment as UTF-8, returning null on any failure or when the comment is empty.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Reads the ZIP file comment.
 */
public class CommentZipFile extends ZipFile {

    /**
     * Set only during readZipComment and reset to null in its finally block.
     */
    private RandomAccessFile raf;

    public CommentZipFile(File file) throws ZipException, IOException {
        this(file, ZipFile.OPEN_READ);
    }

    public CommentZipFile(String name) throws IOException {
        this(new File(name), ZipFile.OPEN_READ);
    }

    public CommentZipFile(File file, int mode) throws IOException {
        super(file, mode);
    }

    public String readZipComment() {

        String comment = null;
        try {

            raf = new RandomAccessFile(this.getName(), "r"); //$NON-NLS-1$
            long raflength = raf.length();
            if (raflength - 22 < 0) {
                throw new ZipException("File too short to be a zip file: " //$NON-NLS-1$
                        + raf.length());
            }

            // The end record is at least 22 bytes, so with no comment it starts 22 bytes before
            // the end; a 100-byte file, for example, is first probed at offset 78.
            long posFromEnd = raflength - 22;
            long len = 0;
            long off = 0;

            raf.seek(0);
            // readInt is big-endian while ZIP fields are little-endian, so the bytes are reversed
            // before they are compared with the signatures.
            long signature = Integer.reverseBytes(raf.readInt());
            if (signature == ENDSIG) {
                throw new ZipException("Empty zip archive not supported");
            }

            if (signature != LOCSIG) {
                throw new ZipException("Not a zip archive"); //$NON-NLS-1$
            }

            // A comment holds at most 65535 bytes, so the scan walks back one byte at a time, no
            // further than 65536 bytes before the first probe and never below 0.
            off = posFromEnd - 65536;
            off = off < 0 ? 0 : off;

            boolean found = false;
            do {
                raf.seek(posFromEnd);
                if (Integer.reverseBytes((int) raf.readInt()) == ENDSIG) {
                    // found
                    found = true;
                    break;
                }
            } while (--posFromEnd >= off);

            if (found == false) {
                throw new ZipException(
                        "End Of Central Directory signature not found"); //$NON-NLS-1$
            }
            // Read the rest of the End Of Central Directory; the signature
            // bytes have already been read.

            // Pull out the information we need.
            byte[] buffer = new byte[18];
            raf.readFully(buffer);
            ByteBuffer data = ByteBuffer.wrap(buffer);
            data.order(ByteOrder.LITTLE_ENDIAN);
            int diskNumber = data
                    .getShort(0) & 0xffff;
            int diskWithCentralDir = data
                    .getShort(2) & 0xffff;
            int numEntries = data.getShort(4) & 0xffff;
            int totalNumEntries = data
                    .getShort(6) & 0xffff;

            // Offsets 0, 2, 4 and 6 hold this disk's number, the disk with the central directory,
            // and the entry counts on this disk and overall; any mismatch means a multi-disk
            // archive.
            if (numEntries != totalNumEntries || diskNumber != 0
                    || diskWithCentralDir != 0) {
                throw new ZipException("Spanned archives not supported");
            }
            // Offset 16 holds the 16-bit comment length, masked to stay unsigned, and the comment
            // bytes follow the 18 already read.
            len = data.getShort(16) & 0xffff;
            if (len > 0) {
                byte cb[] = new byte[(int) len];
                raf.readFully(cb);
                comment = new String(cb, "UTF-8"); //$NON-NLS-1$
            }
        } catch (Exception ex) {
            // Every failure, including the ZipExceptions thrown above, ends here, so the method
            // returns null instead of throwing.
            ex.printStackTrace();
        } finally {
            IoCloser.closeQuietly(raf);
            raf = null;
        }
        return comment;
    }

    static long LOCSIG = 0x4034b50, EXTSIG = 0x8074b50, CENSIG = 0x2014b50,
            ENDSIG = 0x06054b50;
}
