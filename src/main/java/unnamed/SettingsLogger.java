/*
 * Filter for OpLog that decides which messages go to the log file, configured by an optional XML
 * file named logsetting at the root of external storage. The constructor reads that file with a
 * SAX parser. Levels and tags named inside a console element go to the console sets, and those
 * inside a file element go to the file sets. A message is written to file when its level is CORE,
 * its level is listed, or its tag is listed; console output is always allowed. Loading also
 * records in OpLog whether external storage is mounted.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.common.log.OpLog;
import com.cmcm.cmgame.common.log.OpLog.LogFilter.Level;

import java.io.File;
import java.io.FileReader;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsLogger implements OpLog.LogFilter {
    /**
     * Each set is cleared and refilled each time a settings file is parsed.
     */
    private Set<Level> consoleLevels;
    private Set<String> consoleTags;
    private Set<Level> fileLevels;
    private Set<String> fileTags;

    /**
     * An inner class so it can fill the outer instance's sets directly.
     */
    class SettingsHandler extends DefaultHandler {
        /**
         * These track which section is open; a level or tag outside both sections is ignored.
         */
        private boolean inConsole;
        private boolean inFile;

        private SettingsHandler() {
            this.inConsole = false;
            this.inFile = false;
        }

        @Override
        public void startDocument() {
            // Clearing at the start of the document makes a reparse replace, rather than add to,
            // earlier settings.
            consoleLevels.clear();
            consoleTags.clear();
            fileLevels.clear();
            fileTags.clear();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Matches on qName, so element names are compared exactly as written, with no
            // namespace handling.
            if ("console".equals(qName)) {
                this.inConsole = true;
            } else if ("file".equals(qName)) {
                this.inFile = true;
            } else if ("level".equals(qName)) {
                addLevel(attributes);
            } else if ("LogLocalSetting".equals(qName)) {
                addTag(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("console".equals(qName)) {
                this.inConsole = false;
            } else if ("file".equals(qName)) {
                this.inFile = false;
            }
        }

        private void addTag(Attributes attributes) {
            if (attributes != null) {
                String name = attributes.getValue("name");
                if (!TextUtils.isEmpty(name)) {
                    // Console wins when both flags are set, for example when a file element is
                    // nested inside a console element.
                    if (this.inConsole) {
                        consoleTags.add(name);
                    } else if (this.inFile) {
                        fileTags.add(name);
                    }
                }
            }
        }

        private void addLevel(Attributes attributes) {
            if (attributes != null) {
                // Example: name="debug" becomes Level.DEBUG.
                Level level = parseLevel(attributes.getValue("name"));
                if (level != null) {
                    if (this.inConsole) {
                        consoleLevels.add(level);
                    } else if (this.inFile) {
                        fileLevels.add(level);
                    }
                }
            }
        }

        private Level parseLevel(String value) {
            Level level = null;
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Upper-casing lets "warn" match WARN. An unknown name throws
                    // IllegalArgumentException, which is logged, and null is returned so the
                    // element is skipped.
                    level = Level.valueOf(value.toUpperCase());
                } catch (Exception e) {
                    Log.e("LogLocalSetting", "context", e);
                }
            }
            return level;
        }
    }

    public SettingsLogger() {
        this.consoleLevels = new TreeSet();
        this.consoleTags = new TreeSet();
        this.fileLevels = new TreeSet();
        this.fileTags = new TreeSet();
        // Parsing runs in the constructor, so creating the filter reads storage.
        loadSettings();
    }

    @Override
    public boolean shouldPrintToConsole(Level level, String tag) {
        return true;
    }

    @Override
    public boolean shouldWriteToFile(Level level, String tag) {
        // Example: an ERROR message tagged "net" is written when ERROR is in the file levels or
        // "net" is in the file tags; CORE messages are always written.
        return level == Level.CORE || this.fileLevels.contains(level) || this.fileTags.contains(tag);
    }

    public void loadSettings() {
        File inputFile = null;
        try {
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (Environment.getExternalStorageState().equals("mounted")) {
                // CubeLogPrinter reads this flag and logs nothing while it is false, unless
                // logging is disabled.
                OpLog.sdcardMounted = true;
                inputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/logsetting");
            } else {
                OpLog.sdcardMounted = false;
            }
        } catch (Exception e) {
            // Any failure reading the storage state counts as unmounted.
            OpLog.sdcardMounted = false;
        }
        if (inputFile == null || !inputFile.exists()) {
            // Without the file every set stays empty, so only CORE messages go to file.
            OpLog.localSettingEnabled = false;
            return;
        }
        try {
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // Must run before parse for the settings to take effect.
            disableExternalEntities(xmlReader);
            xmlReader.setContentHandler(new SettingsHandler());
            xmlReader.parse(new InputSource(new FileReader(inputFile)));
        } catch (Exception e2) {
            // A parse error can leave the sets partly filled from elements read before it.
            OpLog.localSettingEnabled = false;
            Log.e("LogLocalSetting", "refresh ", e2);
        }
    }

    // The settings file lives on shared storage, so external entities in it are not resolved
    private static void disableExternalEntities(XMLReader xmlReader) {
        // Both features are set in one try, so if the first throws, the second is not attempted.
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // parser does not support these features
        }
    }
}
