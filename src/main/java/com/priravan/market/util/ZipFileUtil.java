/*
 * Reads the archive's trailing comment by reopening the file that the ZipFile superclass already
 * opened. It checks that the file starts with a local header signature, then scans backwards for
 * the end-of-central-directory signature. It rejects multi-disk layouts and decodes the comment
 * bytes as UTF-8; any failure is printed and yields null.
 */
package com.priravan.market.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipFileUtil extends ZipFile {
   static final int CENHDR = 46;
   static long CENSIG = 33639248L;
   static final int ENDHDR = 22;
   static long ENDSIG = 101010256L;
   static final int EXTHDR = 16;
   static long EXTSIG = 134695760L;
   static final int LOCHDR = 30;
   static long LOCSIG = 67324752L;
   public static final String SPLIT_STRING = "\n";
   /**
    * Opened at the start of each getFileComment call and closed in its finally block.
    */
   private RandomAccessFile mRaf;

   public ZipFileUtil(File file) throws ZipException, IOException {
      // Mode 1 is ZipFile.OPEN_READ, so the archive is opened read-only.
      this(file, 1);
   }

   public ZipFileUtil(String path) throws IOException {
      this(new File(path), 1);
   }

   public ZipFileUtil(File file, int mode) throws IOException {
      super(file, mode);
   }

   public String getFileComment() {
      String comment = null;
      try {
         this.mRaf = new RandomAccessFile(this.getName(), "r");
         // 22 is the minimum end-record size, so this is the last place the record can start; a
         // 100-byte file gives offset 78.
         long offset = this.mRaf.length() - 22L;
         long stopOffset = 0L;
         if(offset < 0L) {
            throw new ZipException("File too short to be a zip file: " + this.mRaf.length());
         }

         this.mRaf.seek(0L);
         // readInt is big-endian while zip fields are little-endian, hence the byte reversal
         // before comparing signatures.
         long headerSig = (long)Integer.reverseBytes(this.mRaf.readInt());
         if(headerSig == ENDSIG) {
            throw new ZipException("Empty zip archive not supported");
         }

         if(headerSig != LOCSIG) {
            throw new ZipException("Not a zip archive");
         }

         // the end of central directory record is followed by at most 64 KiB of comment
         long searchLimit = offset - 65536L;
         // For short files stopOffset stays 0, so the scan reaches the first byte; with offset 78,
         // searchLimit is negative.
         if(searchLimit >= 0L) {
            stopOffset = searchLimit;
         }

         // scan backwards from the end for the end of central directory signature
         do {
            this.mRaf.seek(offset);
            if((long)Integer.reverseBytes(this.mRaf.readInt()) == ENDSIG) {
               // These are the 18 bytes after the signature; reading them leaves the file pointer
               // at the comment's first byte.
               byte[] record = new byte[18];
               this.mRaf.readFully(record);
               ByteBuffer buffer = ByteBuffer.wrap(record);
               buffer.order(ByteOrder.LITTLE_ENDIAN);
               int diskNumber = buffer.getShort(0) & '\uffff';
               int centralDirDisk = buffer.getShort(2) & '\uffff';
               int entriesOnDisk = buffer.getShort(4) & '\uffff';
               int totalEntries = buffer.getShort(6) & '\uffff';
               if(entriesOnDisk != totalEntries || diskNumber != 0 || centralDirDisk != 0) {
                  throw new ZipException("Spanned archives not supported");
               }

               // Buffer index 16 is record offset 20, the comment length; the mask reads it as
               // unsigned.
               int commentLength = buffer.getShort(16) & '\uffff';
               if(commentLength > 0) {
                  byte[] commentBytes = new byte[commentLength];
                  this.mRaf.readFully(commentBytes);
                  comment = new String(commentBytes, "UTF-8");
               }

               return comment;
            }

            --offset;
         } while(offset >= stopOffset);

         throw new ZipException("End Of Central Directory signature not found");
      } catch (Exception e) {
         // This also catches the ZipExceptions thrown above, so callers only ever see null.
         e.printStackTrace();
      } finally {
         if(this.mRaf != null) {
            try {
               this.mRaf.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return comment;
   }
}
