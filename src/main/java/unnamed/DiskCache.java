/*
 * Bundles a cache directory with strategies for naming files, tracking usage, storing entries and
 * supplying headers. getFile only builds the path for a URL through the name generator and does
 * not create the file.
 */
package unnamed;

import java.io.File;

class DiskCache {
   public final File directory;
   public final NameGenerator nameGenerator;
   public final CacheUsage cacheUsage;
   public final EntryStore entryStore;
   public final HeaderProvider headerProvider;

   DiskCache(File directory, NameGenerator nameGenerator, CacheUsage cacheUsage, EntryStore entryStore, HeaderProvider headerProvider) {
      this.directory = directory;
      this.nameGenerator = nameGenerator;
      this.cacheUsage = cacheUsage;
      this.entryStore = entryStore;
      this.headerProvider = headerProvider;
   }

   File getFile(String url) {
      String fileName = nameGenerator.generateName(url);
      return new File(directory, fileName);
   }
}
