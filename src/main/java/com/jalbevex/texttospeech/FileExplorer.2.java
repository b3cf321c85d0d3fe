package com.jalbevex.texttospeech;

import java.io.File;

public class FileExplorer {
    private boolean multiSelect;

    public String[] removeParentEntries(String[] selection) {
        if (selection == null)
            return selection;
        try {
            // The entries are counted first so the shortened array can be sized exactly before
            // copying.
            int removeCount = 0;
            int keepCount = 0;
            for (int i = 0; i < selection.length; i++) {
                if (FileUtils.equalsText("..", selection[i])) {
                    removeCount++;
                } else
                    keepCount++;
            }
            // When there are no ".." entries, the same array instance is returned rather than a
            // copy.
            if (removeCount > 0) {
                String[] shortened = new String[keepCount];
                int insertIndex = 0;
                for (int i = 0; i < selection.length; i++) {
                    if (!FileUtils.equalsText("..", selection[i])) {
                        shortened[insertIndex] = selection[i];
                        insertIndex++;
                    }
                }
                return shortened;
            }
        } catch (Exception e) {
            // if one of the intermediate steps goes wrong, simply ignore
            // the operation
            e.printStackTrace();
        }
        return selection;
    }

    /**
     * Tells if the path given as the argument string denotes
     * a directory. For that, the string must not be <code>null</code> or empty
     * and the last character must be the separator character used internally
     * when storing paths.
     *
     * @param s string representing a path
     * @return true if the argument string denotes a directory
     * and false otherwise
     */
    boolean isDirectoryPath(String s) {
        if (s ==  null)
            return false;
        try {
            int length = s.length();
            if (length < 1)
                return false;
            // Only a trailing '/' counts. The file system is never consulted, so an existing
            // directory written without the slash gives false.
            if (s.charAt(length - 1) == '/')
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a name by appending a number
     * if other files with the same name already exist in the same directory.
     * If the given proposal is not already taken in the given directory,
     * it is itself returned. Otherwise the number is inserted between the base
     * and the extension, either in parentheses or as it is. If any exception
     * occurs, the last name tried is returned.
     *
     * @param dirCanonical the absolute name of the directory,
     * including the ending '/'
     * @param nameProposal the given proposal
     * @param photosVideos true to put the number in parentheses
     * @return name proposal that is unique in the directory
     */
    String makeUniqueName(
            String dirCanonical, String nameProposal, boolean photosVideos) {
        String nameNew = nameProposal;
        try {
            if (FileUtils.isEmpty(dirCanonical))
                return nameProposal;
            if (FileUtils.isEmpty(nameProposal))
                return nameProposal;
            String ext = null;
            int n = 2;
            // The candidate number restarts from the base of the original proposal on every pass,
            // so suffixes replace each other instead of piling up. If "song.mp3" is taken, the
            // next tries are "song(2).mp3" or "song2.mp3", then "song(3).mp3" or "song3.mp3", and
            // so on.
            while (FileUtils.fileExists(dirCanonical + nameNew)) {
                // The extension is looked up once, and only when the proposal is already taken.
                if (ext == null)
                    ext = FileUtils.getExtension(nameProposal);
                String base = FileUtils.getBaseName(nameProposal);
                // Parentheses go in only for photos and videos. Otherwise the number follows the
                // base directly.
                if (photosVideos) {
                    nameNew = base + "(" + n + ")." + ext;
                } else {
                    nameNew = base + n + "." + ext;
                }
                n++;
            }
            return nameNew;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameNew;
    }

    /**
     * Returns an element of the object array wrapped into the argument object.
     * If anything goes wrong, returns null.
     *
     * @param arrayWrap object that wraps an object array
     * @param index index of the array element
     * @return array element with the given index; <code>null</code> if anything
     * goes wrong (including <code>null</code> argument)
     */
    Object getElement(FileUtils.Event<Object> arrayWrap, int index) {
        Object result = null;
        if (arrayWrap != null) {
            try {
                // An out-of-range index, or any other failure inside get, leaves the result null
                // instead of throwing.
                result = arrayWrap.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Strips the base path from the argument path and returns it.
     * If anything goes wrong, the argument string is returned intact.
     *
     * @param sArg absolute path of a file
     */
    String stripBasePath(String sArg) {
        String sResult = sArg;
        if (sResult == null)
            return sResult;
        try {
            AppHelper app = AppHelper.getInstance();
            int lenOuter = sResult.length();
            if (lenOuter < 1)
                return sResult;
            int lenInner = app.externalPath.length();
            // The first externalPath.length() characters are cut whatever they are. For example,
            // with an 8-character base path, "/sdcard/a.txt" becomes "a.txt". A path no longer
            // than the base path comes back unchanged.
            if (lenOuter > lenInner) {
                sResult = sResult.substring(lenInner, lenOuter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sResult;
    }

    /**
     * Removes the base path from the paths contained in the <code>StringList</code>
     * given as the argument.
     *
     * @param strlist list of strings
     */
    void stripBasePaths(FileUtils.StringList strlist) {
        if (strlist != null) {
            try {
                // The size is read once, and each entry is replaced in place. An entry that cannot
                // be stripped keeps its original value.
                int size = strlist.size();
                for (int i = 0; i < size; i++) {
                    strlist.set(i, stripBasePath(strlist.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the last (rightmost) segment of the path given as the argument.
     * If the path denotes a directory, that is, ends with a '/', that one ending
     * character is removed. Note that if the path does not end with '/',
     * whatever follows the previous '/' is returned, even if the path
     * does not denote an existing file or directory in the system (which it cannot,
     * since this implementation is based solely on the string representation
     * of a path, instead of using a <code>File</code> object).
     * It is legal to pass names of files or even words
     * (whose paths are equivalent to names) as the arguments.
     *
     * @param path path of a file; if <code>null</code>, <code>null</code> is returned
     * @return the last segment of the path, or <code>null</code> if the given
     * path is <code>null</code> or empty
     * @throws Exception
     */
    private String getLastSegment(String path) throws Exception {
        String result = null;
        if (path == null)
            return result;
        int lastIndex;
        int lastPlusOne;
        int i;
        char c;
        int len = path.length();
        if (len < 1)
            return result;
        lastIndex = len - 1;
        // Only one trailing '/' is dropped. "a/b/" gives "b", but "a/b//" gives an empty string,
        // and so does "/" alone.
        if (path.charAt(lastIndex) == '/')
            lastIndex -= 1;
        i = lastIndex;
        // With no '/' before the segment, the whole string up to lastIndex is the segment. For
        // example, "word" gives "word".
        lastPlusOne = 0;
        while (i >= 0) {
            if (path.charAt(i) == '/') {
                lastPlusOne = i + 1;
                break;
            }
            i--;
        }
        StringBuilder sb = new StringBuilder();
        for (i = lastPlusOne; i <= lastIndex; i++) {
            c = path.charAt(i);
            if (c == '/')
                break;
            sb.append(c);
        }
        result = sb.toString();
        return result;
    }

    /**
     * Separates the name part from the rest of the path. Returns the result
     * as an array of two <code>String</code> objects. If the argument path
     * denotes a directory, its ending '/' is not part of the name. Note that
     * the name part may not exist on the disk. It is still returned as the last
     * segment of the string given as the argument. If the argument
     * does not end with '/', whatever follows the previous '/' is returned.
     *
     * @param path path of a file or directory, ending with '/' in the latter case
     * @return two strings: the eventual path (ending with '/') in the first entry
     * and the name in the second
     * @throws Exception
     */
    private String[] splitParentAndName(String path) throws Exception {
        String[] result = null;
        if (path == null)
            return result;
        int lastIndex;
        int lastPlusOne;
        int i;
        char c;
        int len = path.length();
        if (len < 1)
            return result;
        lastIndex = len - 1;
        if (path.charAt(lastIndex) == '/')
            lastIndex -= 1;
        i = lastIndex;
        lastPlusOne = 0;
        while (i >= 0) {
            if (path.charAt(i) == '/') {
                lastPlusOne = i + 1;
                break;
            }
            i--;
        }
        StringBuilder sb = new StringBuilder();
        for (i = lastPlusOne; i <= lastIndex; i++) {
            c = path.charAt(i);
            if (c == '/')
                break;
            sb.append(c);
        }
        result = new String[2];
        // The parent keeps its trailing '/', or is empty when the path has no earlier '/'. For
        // example, "name" gives "" and "name".
        result[0] = path.substring(0, lastPlusOne);
        result[1] = sb.toString();
        return result;
    }

    /**
     * Creates a new empty folder. Expects the path of a folder as the argument.
     * Determines the name of the folder to be created by appending a suffix
     * to the name of the given argument folder, and then appends an ordinal
     * in parentheses, if necessary, to ensure that there is no file or
     * directory with that name yet. The parent of the new folder is the same
     * as the parent of the argument folder itself.
     *
     * @param path path of the argument folder
     * @return name of the new folder, or <code>null</code> if none was created
     */
    private String createCopyFolder(String path) {
        String result;
        try {
            if (!FileUtils.fileExists(path))
                return null;
            File f = new File(path);
            if (!f.isDirectory())
                return null;
            // The name part never includes the trailing '/', so the suffix is appended to the bare
            // folder name. For example, "/a/b/" splits into "/a/" and "b".
            String[] parentAndName = splitParentAndName(path);
            parentAndName[0] = withTrailingSlash(parentAndName[0]);
            String candidate;
            // The first candidate has no number. After that n jumps to 2, so the sequence is "X -
            // Copy", "X - Copy(2)", "X - Copy(3)", and "(1)" is never produced.
            int n = 0;
            String suffix = " - Copy";
            while (true) {
                candidate = parentAndName[1] + suffix;
                if (n > 0) {
                    candidate += "(" + n + ")";
                } else
                    n = 1;
                path = parentAndName[0] + candidate;
                f = new File(path);
                if (!f.exists())
                    break;
                n++;
            }
            // The folder is made only after a free name has been found. The returned name is the
            // bare candidate, not a full path.
            f.mkdirs();
            result = candidate;
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    String getParentPath(String path) {
        if (path == null)
            return null;
        try {
            int len = path.length();
            // Single-character paths, including "/", have no parent and give null.
            if (len < 2)
                return null;
            int segmentStart = len - 1;
            // A trailing '/' is skipped so that "/a/b/" and "/a/b" both give "/a/".
            if (path.charAt(segmentStart) == '/')
                segmentStart -= 1;
            while (segmentStart >= 0) {
                if (path.charAt(segmentStart) == '/') {
                    return path.substring(0, segmentStart + 1);
                }
                segmentStart--;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Also reached when the path contains no '/' before its last segment. For example, "abc"
        // gives null.
        return null;
    }

    /**
     * Loads the items of the directory with the given path,
     * using the current selection mode.
     *
     * @throws Exception
     */
    public void loadDirectory(String path) throws Exception {
        // The last flag is always false here, and the fourth argument is always null.
        loadDirectory(path, multiSelect, false, null, false);
    }

    /**
     * Loads the items of the directory with the given path,
     * using the current selection mode.
     *
     * @param onlyExtensions passed on as the last flag
     * @throws Exception
     */
    public void loadDirectory(String path, boolean onlyExtensions) throws Exception {
        loadDirectory(path, multiSelect, false, null, onlyExtensions);
    }

    /**
     * Loads the items of the directory with the given path.
     *
     * @param onlyExtensions passed on as the first flag
     * @param includeHidden passed on as the second flag
     * @throws Exception
     */
    public void loadDirectory(
            String path, boolean onlyExtensions, boolean includeHidden) throws Exception {
        // The flags reach the five-argument form by position only. Here the second position gets
        // onlyExtensions, which is the position where the other overloads pass multiSelect.
        loadDirectory(
                path,
                onlyExtensions,
                includeHidden,
                null,
                false);
    }
}
