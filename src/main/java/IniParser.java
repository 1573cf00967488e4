import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Daten aus Ini einlesen Tabellen, Einstellungen etc
 * 
 */

public class IniParser {
    Hashtable sections = new Hashtable();
    StringBuffer text = new StringBuffer();
    String resourcePath = null;

    /** Creates a new instance of IniParser */
    public IniParser() {
    }

    /** Creates a new instance of IniParser */
    public IniParser(String filename) throws IOException {
        load(filename);
    }

    /**
     * Splits the text into [section] blocks. Each non-blank line inside a block is stored raw
     * under the section name. Lines before the first header are ignored, and so are sections with
     * no entries.
     */
    public void load(String filename) throws IOException {
        
        int start = 0, end = 0;
        String line = null, section = null;
        Vector keys = null;
        String content = readResourceText(filename);

        while (true) {
            end = content.indexOf("\n", start);
            // A '\r' before the '\n' (CRLF line endings) is dropped with it; LF line endings work
            // too.
            line = content.substring(start, (end != -1) ? end : content.length());
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // A header must both start with '[' and end with ']' after the line-end trimming.
            boolean header = line.startsWith("[") && line.endsWith("]");
            // The final line has no terminator, so it is added here before the section is flushed
            // below, unless it is a header.
            if ((end == -1) && (section != null) && (line != null) && (line.trim().length() > 0) && !header) {
                keys.addElement(line);
            }
            
            // Reaching the end of the text also flushes the current section.
            if (header || (end == -1)) {
                if (section != null && keys.size() > 0) {

                    String[] akeys = new String[keys.size()];
                    keys.copyInto(akeys);

                    sections.put(section, akeys);
                    keys = new Vector();
                    
                }
                if (end == -1)
                    return;
                
                // The section name is the text between the brackets, for example "[files]" gives
                // "files".
                section = line.substring(1, line.length() - 1);
                keys = new Vector();
                
            } else {
                if (section != null && line != null && line.trim().length() > 0) {
                    keys.addElement(line);
                }
            }
            end++;
            start = end;
        }
    }
    /**
     * Read a textfile from the jar as UTF-8, returning its text from the
     * first '[' on
     *
     * @param filename
     *            the name of the file to read
     *
     * @exception IOException
     *                If an I/O error occurs
     *
     */
    String readResourceText(String filename) throws IOException {
        byte[] bytes = readResourceBytes(filename);
        if (bytes == null)
            throw new IOException("resource not found: " + filename);
        int len = bytes.length;
        char[] datachar = new char[len];
        int i = 0;
        int cnt = 0;

        while (i < len) {
            int c = bytes[i] & 0xff;
            // The high nibble selects the sequence length: 0-7 is ASCII, 12-13 starts a 2-byte
            // sequence, and 14 starts a 3-byte one.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    i++;
                    datachar[cnt++] = (char) c;
                    break;

                case 12:
                case 13:
                    i += 2;
                    if (i > len) {
                        return new String(bytes, 0, len);
                    }
                    byte t2 = bytes[i - 1];
                    if ((t2 & 0xc0) != 0x80)
                        return new String(bytes, 0, len);
                    // Example: bytes C3 A4 give ((0x03)<<6)|0x24 = 0xE4.
                    datachar[cnt++] = (char) (((c & 0x1f) << 6) | (t2 & 0x3f));
                    break;

                case 14:
                    i += 3;
                    if (i > len) {
                        return new String(bytes, 0, len);
                    }
                    byte t1 = bytes[i - 2];
                    t2 = bytes[i - 1];
                    if (
                        ((t1 & 0xc0) != 0x80) || ((t2 & 0xc0) != 0x80)
                    ) {
                        return new String(bytes, 0, len);

                    }

                    datachar[cnt++] = (char) (
                        ((c & 0x0f) << 12) |
                        ((t1 & 0x3f) << 6) |
                        ((t2 & 0x3f) << 0));
                    break;

                default:
                    return new String(bytes, 0, len);
            }

        }
        // Anything before the first '[', such as a byte-order mark, is cut off.
        int scnt = 0;
        while (scnt < cnt && datachar[scnt] != '[')
            scnt++;

        return new String(datachar, scnt, cnt - scnt);

    }

    /**
     * Read bytes of a resource from the jar
     *
     * @param filename
     *            the name of the resource to read
     * @return a byte[] containing the contents of the resource or null if not
     *         found
     */
    byte[] readResourceBytes(String filename) {
        ByteArrayOutputStream bos = null;
        InputStream in = null;
        byte[] blob = null;
        try {
            in = getClass().getResourceAsStream(filename);
            if (in != null) {
                bos = new ByteArrayOutputStream();
                int c = in.read();
                while (c >= 0) {
                    bos.write(c);

                    c = in.read();
                }
                blob = bos.toByteArray();
            }
        } catch (Exception e) {

        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ed) {
            }

            try {
                if (bos != null)
                    bos.close();
            } catch (Exception ee) {
            }

        }
        return blob;
    }

    /**
     * wert mit key holen
     * 
     * section.name --> wert hinter "name=" in der section
     * 
     * key ohne punkt --> erster eintrag der section
     * 
     * nichts da --> null:, fehler --> error:
     * 
     * @param key
     * @return Value at key
     */
    public String getValue(String key) {
        try {
            if (key == null) {
                throw new NullPointerException("key is null");
            }
            // A key without a dot names a whole section and yields its first entry.
            if (key.indexOf(".") == -1) {
                return getValueAt(key, 0);
            }
            String section = key.substring(0, key.indexOf("."));
            String subKey = key.substring(key.indexOf(".") + 1, key.length());
            if (sections.get(section) == null) {
                return "null: " + key;
            }

            String[] keys = (String[]) (sections.get(section));

            for (int i = 0; i < keys.length; i++) {
                if (keys[i].indexOf("=") != -1) {
                    if (keys[i].substring(0, keys[i].indexOf("=")).trim().equals(subKey)) {
                        return keys[i].substring(keys[i].indexOf("=") + 1, keys[i].length()).trim();
                    }
                }
            }
            return "null: " + key;
        } catch (Exception e) {
            return "error: " + key;
        }
    }

    /**
     * wert mit key and index aus liste holen
     * 
     * @param key
     * @param index
     * @return Value at list
     */
    public String getValueAt(String key, int index) {

        try {

            if (key == null) {
                throw new NullPointerException("key is null");
            }
            if (sections.get(key) == null) {
                return "null: " + key + "[" + index + "]";
            }

            String[] keys = (String[]) (sections.get(key));

            if (index >= keys.length) {
                return "out: " + key + "[" + index + "]";
            }

            if (keys[index].indexOf("=") == -1) {
                return keys[index];
            }
            return keys[index].substring(keys[index].indexOf("=") + 1, keys[index].length()).trim();
        } catch (Exception e) {
            return "error: " + key + "[" + index + "]";
        }
    }

    /**
     * werte mit key aus liste holen
     * 
     * @param key
     * @return Value at list
     * 
     */
    public String[] getValues(String key) {
        try {
            if (key == null) {
                throw new NullPointerException("key is null");
            }
            if (sections.get(key) == null) {
                return new String[] { "null: " + key };
            }

            return (String[]) (sections.get(key));

        } catch (Exception e) {
            return new String[] { "error: " + key };
        }
    }

}
