/*
 * Gathers static helpers used across the app: null-tolerant text and array checks, path and name
 * splitting, random-access file reads and writes that report a status text, charset and byte
 * conversions, and little-endian field decoding. It also holds small UI wrapper types. Each
 * wrapper passes arguments to listeners through a SliderListenerHolder, whose args Event carries
 * numbered slots that fire() hands to the listener. Several wrappers build their views through
 * onUi, which blocks a background caller until the UI thread has run the block. Many helpers catch
 * exceptions, print them and return null, false, 0 or a "fail:" text instead of throwing; readInt
 * and decode throw to the caller.
 */
package com.jalbevex.texttospeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * Static helpers and small shared types. File helpers return a status text: SUCCESS, or a text
 * starting with "fail:".
 */
public class FileUtils {

    /**
     * This is the only status text that isSuccess accepts; every other text counts as failure,
     * including "ALREADY EXIST" from copyOrMove.
     */
    private static final String SUCCESS = "success";

    public static boolean samsungFlag = true;

    // Runs r on the UI thread and waits for it; at once when already there.
    private static void onUi(Runnable r) throws Exception {
        // Runs directly on the UI thread, because posting there and then blocking in get() would
        // wait on a task queued behind the waiting thread itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        // The FutureTask makes get() block until the UI thread has run r; an exception thrown by r
        // comes back from get() as an ExecutionException, so the caller sees it.
        FutureTask<Object> task = new FutureTask<>(r, null);
        new Handler(Looper.getMainLooper()).post(task);
        task.get();
    }

    // ---- text, arrays, characters ----

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, so " " and "\t" are blank but not empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasItems(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean isEmptyArray(Object[] a) {
        return !hasItems(a);
    }

    public static boolean equalsText(String a, String b) {
        // Two nulls are equal; null never equals a non-null text.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        // A null first argument gives false even when the second is also null, unlike equalsText.
        return a != null && a.equalsIgnoreCase(b);
    }

    public static boolean containsText(String label, String text) {
        return label != null && text != null && label.contains(text);
    }

    public static boolean regionMatches(String s, int offset, String prefix) {
        // An offset beyond the text gives false from startsWith rather than throwing.
        return s != null && prefix != null && s.startsWith(prefix, offset);
    }

    public static boolean isValidName(String name) {
        // Rejects characters below 32 and any of \ / : * ? " < > |; a null name throws inside the
        // try and counts as invalid, while an empty name passes.
        try {
            for (char c : name.toCharArray()) {
                if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidNumber(String s) {
        try {
            // Accepts whatever Float.parseFloat does, such as "1e3" or "NaN"; null throws inside
            // the try and gives false.
            Float.parseFloat(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String normalize(String s) {
        return s == null ? null : s.trim();
    }

    public static float parseFloat(String s) {
        try {
            // Null or unparsable text returns 0, so isValidNumber is what tells a real 0 from a
            // failed parse.
            return Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }

    public static String readTrimmed(TextView view) {
        try {
            // A null view or text throws inside the try and gives null.
            return view.getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void presetName(EditText edit, String text) {
        try {
            edit.setText(text);
            // Moves the cursor to the end of the preset text, so typing appends to it.
            edit.setSelection(edit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String joinLines(String[] items) {
        return joinLines(items, false, '\0');
    }

    // One item per line; mark (unless '\0') goes before each item.
    public static String joinLines(String[] items, boolean skipNulls, char mark) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String s : items) {
                if (s == null && skipNulls) {
                    continue;
                }
                // A newline goes before every kept item but the first, so skipped nulls leave no
                // blank line, while kept nulls append as "null". Example: ["a", null, "b"] with
                // skipNulls and mark '-' gives "-a\n-b". A null array throws inside the try and
                // yields "".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                if (mark != '\0') {
                    sb.append(mark);
                }
                sb.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String randomSuffix() {
        // nextInt(9000) gives 0 to 8999, so the text always has four digits, 1000 to 9999.
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    public static String[] cloneStrings(String[] a) {
        return a == null ? null : a.clone();
    }

    // "1234567" -> "1,234,567"
    public static String toDisplayString(String digits) {
        try {
            // %,d under Locale.US groups by commas; text that is not a whole number, or null,
            // fails the parse and comes back unchanged.
            return String.format(Locale.US, "%,d", Long.parseLong(digits));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digits;
    }

    public static void logException(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    public static String getExceptionTraceString(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Prefixes the full stack trace with "fail: ", the same failure form the file helpers
            // return.
            return "fail: " + sw;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return "fail: " + e;
    }

    public static String getDeviceModel() {
        try {
            String maker = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Leaves out the maker when the model already starts with it, ignoring case, then
            // capitalises the first letter: maker "abc" with model "X1" gives "Abc X1". An empty
            // name throws on substring and gives null.
            String name = model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US)) ? model : maker + " " + model;
            return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isAlphaChar(char c) {
        // Covers only ASCII A to Z; lowercase is checked by isLowAlphaNum.
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isUpperAlphaNum(char c) {
        return isAlphaChar(c) || isDigit(c);
    }

    public static boolean isLowAlphaNum(char c) {
        return (c >= 'a' && c <= 'z') || isDigit(c);
    }

    // ---- names and paths ----

    public static String getExtension(String name) {
        try {
            int dot = name.lastIndexOf('.');
            // The dot must come after the last '/', so "a.b/c" has no extension (null). "x." gives
            // "" and ".profile" gives "profile".
            if (dot >= 0 && dot > name.lastIndexOf('/')) {
                return name.substring(dot + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasExtension(String name, String ext) {
        try {
            // Matches a name that is exactly ext, or that ends with "." + ext, ignoring case:
            // "A.WAV" and "wav" both match ext "wav".
            return name.equalsIgnoreCase(ext) || name.toLowerCase(Locale.US).endsWith("." + ext.toLowerCase(Locale.US));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getBaseName(String name) {
        try {
            String ext = getExtension(name);
            // Only the last dot counts, so "a.tar.gz" gives "a.tar"; cutting ext.length() + 1 also
            // drops the dot.
            return ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getFileName(String path) {
        try {
            // With no '/', lastIndexOf is -1 and the whole text comes back; a path ending in '/'
            // gives "".
            return path.substring(path.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // {folder ending in '/', name}
    public static String[] splitPath(String path) {
        try {
            // Cutting after the last '/' keeps the slash in the folder part: "/x/y.txt" gives
            // {"/x/", "y.txt"}, and "y.txt" gives {"", "y.txt"}.
            int slash = path.lastIndexOf('/') + 1;
            return new String[] { path.substring(0, slash), path.substring(slash) };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // "a.wav" taken in dir: "a(2).wav" (or "a2.wav" without parentheses), then 3, ...
    public static String uniqueName(String dir, String name, boolean parentheses) {
        String result = name;
        try {
            String ext = getExtension(name);
            String base = getBaseName(name);
            // dir is joined directly, so it must end with '/'. A free name is returned as is;
            // otherwise numbering starts at 2 and rises until no file has that name. With "a.wav"
            // and "a(2).wav" taken, the result is "a(3).wav".
            for (int n = 2; fileExists(dir + result); n++) {
                result = base + (parentheses ? "(" + n + ")" : n) + (ext == null ? "" : "." + ext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMimeType(String name) {
        try {
            // A name without an extension makes getExtension return null, and the toLowerCase call
            // then throws, giving null; an extension unknown to MimeTypeMap also gives null.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name).toLowerCase(Locale.US));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---- files ----

    public static boolean fileExists(String path) {
        // A null path counts as absent.
        return path != null && new File(path).exists();
    }

    public static boolean isMissing(String path) {
        return !fileExists(path);
    }

    public static long fileLength(String path) {
        try {
            // File.length() also gives 0 for a path that does not exist.
            return new File(path).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean deleteFile(String path) {
        try {
            File f = new File(path);
            f.delete();
            // The result says whether the file is gone afterwards, so a path that never existed
            // also gives true; a non-empty folder is not deleted and gives false.
            return !f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSuccess(String status) {
        return SUCCESS.equals(status);
    }

    public static boolean isFailure(String status) {
        return !isSuccess(status);
    }

    // Writes data at offset into dir/name, creating the file; truncate empties it first.
    public static String writeFile(boolean truncate, byte[] data, String dir, String name, long offset) {
        // Mode "rw" creates the file when it is absent. Without truncate, bytes after offset +
        // data.length are kept. Seeking past the end and writing there extends the file.
        try (RandomAccessFile raf = new RandomAccessFile(new File(dir, name), "rw")) {
            if (truncate) {
                raf.setLength(0);
            }
            raf.seek(offset);
            raf.write(data);
            return SUCCESS;
        } catch (Exception e) {
            return getExceptionTraceString(e);
        }
    }

    public static String saveByte(byte value, String dir, String name, long offset) {
        return writeFile(false, new byte[] { value }, dir, name, offset);
    }

    // The 4-byte count/length field that readInt reads back.
    public static String writeHeader(int value, String dir, String name, long offset) {
        // Stores the value big-endian: 0x01020304 is written as the bytes 01 02 03 04, the order
        // RandomAccessFile.readInt expects.
        return writeFile(false, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, dir, name, offset);
    }

    // A read past the end throws, as a file's readInt does: PackedFile's readers stop on it.
    public static int readInt(String path, long offset) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(offset);
            return raf.readInt();
        }
    }

    public static byte readByte(String path, long offset) {
        // Any failure returns 0, the same value as a stored zero byte.
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(offset);
            return raf.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // length 0 reads to the end, a short file gives what it holds; null on failure
    public static byte[] readBytes(String path, long offset, int length) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // left is clamped at 0, so an offset past the end gives an empty array and not a
            // failure. Example: a 10-byte file with offset 6 and length 8 gives min(8, 4) = 4
            // bytes.
            long left = Math.max(0, raf.length() - offset);
            byte[] b = new byte[(int) (length > 0 ? Math.min(length, left) : left)];
            raf.seek(offset);
            raf.readFully(b);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readBytes(byte[] data, int offset, int length) {
        try {
            // A range outside data, a negative length or a null array throws inside the try and
            // gives null.
            byte[] b = new byte[length];
            System.arraycopy(data, offset, b, 0, length);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Removes length bytes at offset, closing the gap.
    public static String eraseRange(String path, long offset, int length) {
        // Reads everything after the removed range into memory, writes it back at offset, then
        // shortens the file. Example: with size 100, offset 10 and length 5, bytes 15-99 move to
        // 10-94 and the length becomes 95. A range past the end makes the tail size negative, and
        // a fail text comes back.
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            long size = raf.length();
            byte[] tail = new byte[(int) (size - offset - length)];
            raf.seek(offset + length);
            raf.readFully(tail);
            raf.seek(offset);
            raf.write(tail);
            raf.setLength(size - length);
            return SUCCESS;
        } catch (Exception e) {
            return getExceptionTraceString(e);
        }
    }

    // Moves src to destDir/newName.
    public static String renameFile(String src, String destDir, String newName) {
        try {
            // renameTo reports failure as false rather than throwing, so the fail text is built
            // here.
            return new File(src).renameTo(new File(destDir, newName)) ? SUCCESS : "fail: rename " + src;
        } catch (Exception e) {
            return getExceptionTraceString(e);
        }
    }

    // Copies src to destDir/name, replacing a file of that name; src stays.
    public static String copyFile(String src, String destDir, String name) {
        try {
            // mkdirs creates the destination folder and its parents when absent; its result is not
            // checked, and any real failure surfaces from Files.copy.
            new File(destDir).mkdirs();
            Files.copy(new File(src).toPath(), new File(destDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return SUCCESS;
        } catch (Exception e) {
            return getExceptionTraceString(e);
        }
    }

    // Copies (moves when move is set) src to the full path dest; "ALREADY EXIST" when dest exists.
    public static String copyOrMove(String src, String dest, boolean move) {
        try {
            // Checking first means neither branch replaces dest. Files.move and Files.copy without
            // options also refuse an existing target, so a dest that appears after the check gives
            // a fail text.
            if (fileExists(dest)) {
                return "ALREADY EXIST";
            }
            if (move) {
                Files.move(new File(src).toPath(), new File(dest).toPath());
            } else {
                Files.copy(new File(src).toPath(), new File(dest).toPath());
            }
            return SUCCESS;
        } catch (Exception e) {
            return getExceptionTraceString(e);
        }
    }

    // ---- bytes and text ----

    public static byte[] toBytes(String s) {
        // Null passes through, and both directions use UTF-8, so toText(toBytes(s)) gives s back.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    // A read that failed (null) or an unknown charset throws to the caller.
    public static String decode(byte[] b, String charset) throws UnsupportedEncodingException {
        return new String(b, charset);
    }

    public static StringList encodingList() {
        try {
            StringList list = new StringList();
            // availableCharsets returns a sorted map, so the names come out in its sorted order.
            list.addAll(Charset.availableCharsets().keySet());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Inverse transforms in place (decodeBytes undoes encodeBytes).
    public static byte[] encodeBytes(byte[] b) {
        try {
            for (int i = 0; i < b.length; i++) {
                // Adds the same constant to each byte, wrapping modulo 256 through the byte cast.
                // The caller's array is changed and also returned; a null array comes back as
                // null.
                b[i] = (byte) (b[i] + 0x5A);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static byte[] decodeBytes(byte[] b) {
        try {
            for (int i = 0; i < b.length; i++) {
                // Subtracts the constant with the same wrap; applying it to data that was never
                // encoded changes it.
                b[i] = (byte) (b[i] - 0x5A);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    // ---- little-endian WAV fields ----

    public static int bytesToInt(byte[] b, int off) {
        try {
            // The byte at off is the least significant: {0x10, 0x27, 0, 0} gives 10000. A set bit
            // 7 in the fourth byte makes the result negative; fewer than four bytes from off gives
            // 0.
            return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static short bytesToShort(byte[] b) {
        try {
            // Reads only the first two bytes, low byte first; the result is signed, so {0xFF,
            // 0xFF} gives -1.
            return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // The unsigned value of b as decimal text, little- or big-endian.
    public static String bytesToString(byte[] b, boolean littleEndian) {
        try {
            long v = 0;
            for (int i = 0; i < b.length; i++) {
                // Each step shifts in the next byte from the most significant end, and
                // little-endian input is read from its last byte: {0x01, 0x02} gives 258
                // big-endian and 513 little-endian.
                v = v << 8 | (b[littleEndian ? b.length - 1 - i : i] & 0xff);
            }
            return Long.toString(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToAscii(byte[] b) {
        try {
            // Bytes above 127 decode as the replacement character U+FFFD.
            return new String(b, StandardCharsets.US_ASCII);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] toLittleEndianBytes(int n) {
        // The inverse of bytesToInt: 10000 gives {0x10, 0x27, 0, 0}.
        return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
    }

    public static Bitmap scaleBitmap(Bitmap bmp, int maxW, int maxH) {
        try {
            // Using the smaller ratio keeps the aspect ratio and fits both limits, and it can also
            // enlarge a small bitmap. Example: 400x200 into 100x100 gives scale 0.25 and a 100x50
            // result; each side stays at least 1 pixel.
            float scale = Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight());
            return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---- shared types ----

    /** Argument slots handed to listeners. */
    public static class Event<T> extends ArrayList<T> {

        public Event() { }

        public Event(int capacity) {
            super(capacity);
        }

        // Sets slot i, growing the list with nulls as needed.
        public void put(int i, T value) {
            // put(3, x) on an empty Event first adds nulls at slots 0-2, so slots can be filled in
            // any order.
            while (size() <= i) {
                add(null);
            }
            set(i, value);
        }

        public void mergeFrom(Event<? extends T> other) {
            // Appends other's items after the current ones; slots are not merged by index.
            addAll(other);
        }
    }

    public static class StringList extends ArrayList<String> {

        public StringList() { }

        public StringList(int capacity) {
            super(capacity);
        }

        public void addAll(String[] items) {
            // A null array throws inside the try and adds nothing.
            try {
                for (String s : items) {
                    add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String[] toArray() {
            // Overrides the Object[] form so that callers get a String[] directly.
            return toArray(new String[0]);
        }

        public String toText() {
            // Null entries appear as "null" lines.
            return String.join("\n", this);
        }
    }

    public interface SliderListener {
        void onTouchEvent(Event<Object> args);
    }

    public interface ResultCallback {
        void onResult(Event<Object> result);
    }

    public interface DelayedCallback {
        void onDelay(Event<Object> args);
    }

    public static class SliderListenerHolder {

        public Event<Object> args;
        public SliderListener listener;

        public void fire() {
            // Does nothing while no listener is set. An exception from the listener is printed and
            // not passed to the caller.
            try {
                if (listener != null) {
                    listener.onTouchEvent(args);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            // After release, fire does nothing until a new listener is assigned.
            listener = null;
            args = null;
        }
    }

    public static class PickedFile {
        public Uri uri;
        public String name;
        public String mimeType;
        public InputStream stream;
        public String path;
    }

    /** A button firing holder on click; init() builds it. */
    public static class ActionButton {

        public Button view;
        public SliderListenerHolder holder;
        private Context context;
        private String label;

        public ActionButton(Context context, String label) {
            this.context = context;
            this.label = label;
        }

        public void init() {
            try {
                // onUi waits until the button exists, so view is set when init returns unless
                // building it failed.
                onUi(() -> {
                    view = new Button(context);
                    view.setText(label);
                    view.setOnClickListener(v -> {
                        // holder is read at click time, so it may be assigned after init.
                        if (holder != null) {
                            holder.fire();
                        }
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setEnabledFlag(boolean enabled) {
            try {
                // Before init, view is null; the exception that follows is caught and printed.
                onUi(() -> view.setEnabled(enabled));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            if (holder != null) {
                holder.release();
            }
            // With holder cleared, later clicks on a view that is still shown do nothing.
            holder = null;
            view = null;
            context = null;
        }
    }

    /** A labelled button whose holder carries slot0 in args slot 0. */
    public static class ActionDialog {

        public Button view;
        public SliderListenerHolder holder = new SliderListenerHolder();

        public ActionDialog(Object slot0, String label, Context context) {
            try {
                holder.args = new Event<>();
                // Slot 0 is filled before the button exists, so every click passes slot0 to the
                // listener.
                holder.args.put(0, slot0);
                onUi(() -> {
                    view = new Button(context);
                    view.setText(label);
                    view.setOnClickListener(v -> holder.fire());
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Fires holder (slot 0 = path) on a new thread. */
    public static class BackgroundTask {

        public SliderListenerHolder holder = new SliderListenerHolder();

        public BackgroundTask(String path) {
            holder.args = new Event<>();
            holder.args.put(0, path);
        }

        public void run() {
            // Each run starts a new thread, and the listener runs on it, not on the UI thread;
            // every run shares the same args.
            new Thread(() -> holder.fire()).start();
        }
    }

    /** Calls callback with args on the UI thread after a delay. */
    public static class DelayedTask {

        public Event<Object> args;
        public DelayedCallback callback;

        public void run(long ms) {
            // callback and args are read when the delay ends, so assignments made after run still
            // apply.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (callback != null) {
                        callback.onDelay(args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, ms);
        }
    }

    /**
     * A list of names. Binding a row fires rowBindHolder with position, row and parent in slots
     * 0-2; a click fires itemClickHolder with the position in slot 0.
     */
    public static class FileListPanel {

        public ListView listView;
        public ViewGroup container;
        public SliderListenerHolder itemClickHolder, rowBindHolder;
        private Context context;
        private int width, height;

        public FileListPanel(Context context, ViewGroup container, int width, int height) {
            // Uses the app-wide context when none is given.
            this.context = context != null ? context : AppHelper.getInstance().context;
            this.container = container;
            this.width = width;
            this.height = height;
        }

        public ListView createListView(float x, float y, String[] names, int rowLayout, boolean fastScroll) {
            try {
                onUi(() -> {
                    listView = new ListView(context);
                    listView.setX(x);
                    listView.setY(y);
                    listView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    listView.setFastScrollEnabled(fastScroll);
                    listView.setAdapter(new ArrayAdapter<String>(context, rowLayout, names) {
                        @Override
                        public View getView(int position, View row, ViewGroup parent) {
                            try {
                                // ListView hands back recycled rows, and only a null row is
                                // inflated, so the bind listener sees rows that still hold an
                                // earlier position's content.
                                if (row == null) {
                                    row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
                                }
                                if (rowBindHolder != null) {
                                    // The same args list is overwritten for every row, so a
                                    // listener must read it during fire. args must be set before
                                    // rows bind; otherwise the put throws, is printed, and the row
                                    // is returned unbound.
                                    rowBindHolder.args.put(0, position);
                                    rowBindHolder.args.put(1, row);
                                    rowBindHolder.args.put(2, parent);
                                    rowBindHolder.fire();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return row;
                        }
                    });
                    listView.setOnItemClickListener((parent, v, position, id) -> {
                        if (itemClickHolder != null) {
                            // Slot 0 of the holder's existing args is overwritten with the clicked
                            // position on each click.
                            itemClickHolder.args.put(0, position);
                            itemClickHolder.fire();
                        }
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the view built on the UI thread, or null if building it failed.
            return listView;
        }

        public void scrollTo(int index) {
            try {
                // setSelection scrolls so that the row at index is shown.
                onUi(() -> listView.setSelection(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            if (itemClickHolder != null) {
                itemClickHolder.release();
            }
            if (rowBindHolder != null) {
                rowBindHolder.release();
            }
            // Clears the references; the ListView stays in whatever parent the caller added it to.
            itemClickHolder = rowBindHolder = null;
            listView = null;
            container = null;
        }
    }

    public static class IconRenderer {

        public Bitmap render(int drawableId, int w, int h) {
            try {
                // Draws the drawable stretched to fill w by h, whatever its own size or aspect
                // ratio.
                Drawable d = AppHelper.getInstance().context.getDrawable(drawableId);
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bmp));
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** A radio group; a change fires changeHolder. */
    public static class RadioGroupHelper {

        public RadioGroup view;
        public SliderListenerHolder changeHolder;
        private Context context;

        public RadioGroupHelper(Context context) {
            try {
                this.context = context;
                view = new RadioGroup(context);
                view.setOnCheckedChangeListener((group, id) -> {
                    if (changeHolder != null) {
                        changeHolder.fire();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public RadioButton addRadioButton(String label) {
            try {
                RadioButton button = new RadioButton(context);
                // selectedText finds the checked button by this id.
                button.setId(View.generateViewId());
                button.setText(label);
                view.addView(button);
                return button;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String selectedText() {
            try {
                // With nothing checked, the id is -1, findViewById finds no view, and null comes
                // back.
                RadioButton button = view.findViewById(view.getCheckedRadioButtonId());
                return button == null ? null : button.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Places v in its RelativeLayout at pixel position (x, y).
    private static void place(View v, int x, int y) {
        // The view's layout params must be RelativeLayout params, as set when the view was added;
        // the margins from the parent's top-left corner give the position.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        v.setLayoutParams(lp);
    }

    /** A SeekBar in the main layout; a progress change fires listenerHolder with it in slot 0. */
    public static class SliderView {

        public SliderListenerHolder listenerHolder;
        private SeekBar seekBar;
        private RelativeLayout layout;
        private int height, top;

        public SliderView(Context context, RelativeLayout layout, int width, int height, int max) {
            try {
                this.layout = layout;
                this.height = height;
                seekBar = new SeekBar(context);
                seekBar.setMax(max);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (listenerHolder != null) {
                            // args is created on first use, so a holder assigned without args
                            // still works. Slot 0 takes the new progress on every change, whether
                            // from a drag or from setProgress.
                            if (listenerHolder.args == null) {
                                listenerHolder.args = new Event<>();
                            }
                            listenerHolder.args.put(0, progress);
                            listenerHolder.fire();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) { }
                });
                layout.addView(seekBar, new RelativeLayout.LayoutParams(width, height));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setPosition(int x, int y) {
            try {
                place(seekBar, x, y);
                // top is kept so that getBottom can return top + height: y 40 with height 60 gives
                // 100.
                top = y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SeekBar getSeekBar() {
            return seekBar;
        }

        public void setProgress(int progress) {
            try {
                seekBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getBottom() {
            return top + height;
        }

        public void release() {
            try {
                // Removes the bar from the layout, then clears the listener so that a late change
                // fires nothing.
                layout.removeView(seekBar);
                if (listenerHolder != null) {
                    listenerHolder.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A text in the main layout. */
    public static class TextLabel {

        public static class Position {
            public int x, y;
        }

        private TextView view;
        private RelativeLayout layout;
        /**
         * getPosition returns this object itself, so callers see later setPosition changes.
         */
        private Position position = new Position();

        public TextLabel(Context context, RelativeLayout layout) {
            try {
                this.layout = layout;
                view = new TextView(context);
                layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setPosition(int x, int y) {
            try {
                place(view, x, y);
                position.x = x;
                position.y = y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Position getPosition() {
            return position;
        }

        public void setTextSize(float px) {
            try {
                // COMPLEX_UNIT_PX takes raw pixels, so the size does not follow the user's font
                // scale.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setLabel(String text, int color) {
            try {
                view.setText(text);
                view.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setText(String text) {
            try {
                view.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            try {
                // Takes the text out of the layout; the object keeps its view, so setText after
                // release changes a view that is no longer shown.
                layout.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
