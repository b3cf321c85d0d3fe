/*
 * Builds and drives a file browser dialog over folders on disk. loadDirectory lists a folder on a
 * worker thread, sorts it with folders first, and rebuilds the browser dialog; its rows, menu and
 * per-file detail dialogs call back into the helper methods here. Selection lives in checkedItems,
 * index-aligned with fileNames and switched by selectionMode. Move and copy keep names in
 * clipboardFiles with clipboardSourceDir until a later paste copies them and, for a move, deletes
 * the sources. Actions that reload the folder leave a follow-up in pathView, which the rebuilt
 * dialog fires once it is shown.
 */
package com.jalbevex.texttospeech;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbevex.texttospeech.FileUtils.ActionButton;
import com.jalbevex.texttospeech.FileUtils.ActionDialog;
import com.jalbevex.texttospeech.FileUtils.BackgroundTask;
import com.jalbevex.texttospeech.FileUtils.DelayedCallback;
import com.jalbevex.texttospeech.FileUtils.DelayedTask;
import com.jalbevex.texttospeech.FileUtils.Event;
import com.jalbevex.texttospeech.FileUtils.FileListPanel;
import com.jalbevex.texttospeech.FileUtils.IconRenderer;
import com.jalbevex.texttospeech.FileUtils.RadioGroupHelper;
import com.jalbevex.texttospeech.FileUtils.SliderListener;
import com.jalbevex.texttospeech.FileUtils.SliderListenerHolder;
import com.jalbevex.texttospeech.FileUtils.StringList;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * File explorer dialog.
 */
public class FileExplorer {
    /**
     * Cancel button of the selection bar. It is rebuilt with every folder shown, handed to
     * resetCheckBoxes so that ending selection mode also disables it, and released by release().
     */
    private ActionButton itemHolder;
    /**
     * One flag per list row, index-aligned with fileNames, so the '..' rows have slots too. It is
     * reallocated all false each time a folder is shown, so a selection never outlives a reload.
     * Row checkboxes flip their own slot on click, and the select-all and clear-all menu items
     * rewrite every slot.
     */
    private boolean[] checkedItems;
    /**
     * Optional. Fired when the browser dialog is dismissed and when a load finds nothing to show,
     * in both cases just before release() clears this explorer.
     */
    public SliderListenerHolder dismissCallback;
    /**
     * Names exactly as listed: the sorted entries of the folder, wrapped in '..' rows at both ends
     * below the root. Positions in this array are the positions used by checkedItems and by the
     * click and bind callbacks of the list.
     */
    private String[] fileNames;
    /**
     * Whether image rows get thumbnails; the menu checkbox sets it.
     */
    private boolean showThumbnails;
    /**
     * Dialog for the folder now on screen. Each load releases the previous one before creating a
     * new one, and the click handlers release it before reloading.
     */
    private MessageDialog browserDialog;
    /**
     * Set when the user goes up with '..'. The next dialog's positive callback scrolls to
     * lastFolderIndex and then clears it, so the restore happens once.
     */
    private boolean restoreScroll;
    /**
     * Decides what the next paste does with its sources: true deletes them after copying, false
     * leaves them. The paste sets it back to false as soon as it enters its move branch.
     */
    private boolean clipboardIsMove;
    /**
     * List position of the folder last entered. Only one value is kept, so going up several levels
     * scrolls each parent to that same position.
     */
    private int lastFolderIndex;
    /**
     * Holds the list view and the row container. Replaced on every load; its container field is
     * set by row binding, so it is null until a row has been bound.
     */
    private FileListPanel fileListPanel;
    /**
     * True while the row checkboxes are shown. Row binding, the menu and resetCheckBoxes all
     * branch on it, and clearCheckState sets it back to false.
     */
    private boolean selectionMode;
    /**
     * Set by the thumbnail checkbox in the menu so that closing the menu reloads the folder once;
     * the menu's dismiss handler clears it.
     */
    private boolean thumbnailOptionChanged;
    /**
     * Optional. Fired as soon as the thumbnail checkbox changes, with the new boolean put in slot
     * 0 of its args first.
     */
    public SliderListenerHolder thumbnailOptionCallback;
    /**
     * Root folder, set only through assignPath. While it is set, that folder gets no '..' rows,
     * the browser and detail dialogs show no path in their titles, the menu shows no location
     * line, and the file delete confirmation shows just the name.
     */
    private String currentPath;
    /**
     * One-shot follow-up. An action that reloads the folder stores a listener and message here;
     * the next browser dialog fires it from its positive callback, and the listener releases it
     * and sets it to null, so it runs once.
     */
    private SliderListenerHolder pathView;
    /**
     * Folder the clipboard names are relative to. Set by move or copy, and set to null after a
     * paste that runs to its end.
     */
    private String clipboardSourceDir;
    /**
     * Names picked for move or copy. They come from getSelectedNames, so '..' is already left out.
     */
    private String[] clipboardFiles;
    /**
     * Chosen with the sort radio buttons in the menu. It affects only files, since folders always
     * sort by name, and it takes effect on the next load rather than at once.
     */
    private boolean sortBySize;
    /**
     * When set, tapping a file fires it with the file's full path in slot 0 instead of opening the
     * detail dialog.
     */
    public SliderListenerHolder filePickCallback;
    /**
     * When set, the menu outside selection mode with an empty clipboard offers a button that fires
     * it with the current folder path in slot 0.
     */
    public SliderListenerHolder folderPickCallback;
    /**
     * Reference to this explorer, passed to the activity by the subtitle action; release() sets it
     * to null.
     */
    public FileExplorer explorer = this;
    /**
     * Owning activity, used for every dialog, for UI-thread posts, the keyboard and file actions.
     * release() sets it to null, so this explorer cannot build dialogs afterwards.
     */
    private MainActivity activity;
	/**
	 * Released and cleared by release(), like the other holders.
	 */
	public FileUtils.SliderListenerHolder footerView;
	/**
	 * Only stores the activity; nothing is listed or shown until loadDirectory is called.
	 */
	public FileExplorer(MainActivity activity) {
		this.activity = activity;
	}
	/**
	 * Tears the explorer down: clears references, flags and checked slots, and releases each
	 * dialog, panel and holder it owns. It runs when the browser dialog is dismissed and when a
	 * load has nothing to show. thumbnailOptionCallback, folderPickCallback, pathView, sortBySize
	 * and the clipboard fields are left as they are. An exception stops the teardown at that point
	 * and is only printed, so later steps are skipped.
	 */
	public void release() {
		try {
			explorer = null;
			activity = null;
			currentPath = null;
			// The array is cleared in place rather than dropped, so any code still holding the
			// same array sees all false.
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.length; i++) {
					checkedItems[i] = false;
				}
			}
			if (itemHolder != null) {
				itemHolder.release();
				itemHolder = null;
			}
			if (fileListPanel != null) {
				fileListPanel.release();
				fileListPanel = null;
			}
			if (browserDialog != null) {
				browserDialog.release();
				browserDialog = null;
			}
			if (dismissCallback != null) {
				dismissCallback.release();
				dismissCallback = null;
			}
			if (filePickCallback != null) {
				filePickCallback.release();
				filePickCallback = null;
			}
			if (footerView != null) {
				footerView.release();
				footerView = null;
			}
			// Set last, after the holders; an exception above leaves it unchanged.
			selectionMode = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lower-cases by adding 'a' - 'A', which is 32, to any char FileUtils.isAlphaChar accepts; if
	 * it accepts 'B' (66), the result is 'b' (98). Any other char, digits included, is returned
	 * unchanged.
	 */
	private char toLowerChar(char c) throws Exception {
		if (FileUtils.isAlphaChar(c)) {
			return (char) (c + ('a' - 'A'));
		}
		return c;
	}
	/**
	 * True only when FileUtils.isDigit accepts both chars; compareNames uses it to send digit
	 * pairs through the lower-casing branch, where they stay as they are.
	 */
	private boolean bothDigits(char a, char b) throws Exception {
		return FileUtils.isDigit(a) && FileUtils.isDigit(b);
	}
	// Returns '<', '>' or '=' for the order of the two names, 'X' when it cannot be decided.
	private char compareNames(String a, String b) {
		// A null on either side gives 'X', which both sorting loops treat as "do not swap", so
		// nulls stay where they are.
		if (a == null || b == null) {
			return 'X';
		}
		boolean useFallback = false;
		try {
			// Walks the common prefix only; the first differing pair decides, so characters after
			// it never matter.
			int lenA = a.length(), lenB = b.length();
			if (lenA > 0 && lenB > 0) {
				int minLen = lenA >= lenB ? lenB : lenA;
				for (int i = 0; i < minLen; i++) {
					char c1 = a.charAt(i);
					char c2 = b.charAt(i);
					if (c1 != c2) {
						// Two digits or two letters compare after lower-casing, so case alone
						// never orders names: "Abc" and "abc" differ only at index 0, lower to
						// equal chars, and fall through to the length check, giving '='. Digits
						// compare as characters, not numbers, so "file10" sorts before "file9"
						// because '1' is below '9'.
						if (bothDigits(c1, c2) || (Character.isLetter(c1) && Character.isLetter(c2))) {
							char l1 = toLowerChar(c1);
							char l2 = toLowerChar(c2);
							if (l1 > l2) {
								return '>';
							}
							if (l1 < l2) {
								return '<';
							}
						} else {
							// Mixed pairs: a char from '[' to '`' sorts before any char
							// FileUtils.isAlphaChar accepts, in either position, so "_a" goes
							// before "b" when 'b' is accepted. When c1 is in that range but c2 is
							// not accepted, the raw char values below decide instead.
							if (isBracketRange(c1)) {
								if (FileUtils.isAlphaChar(c2)) {
									return '<';
								}
							} else {
								if (isBracketRange(c2) && FileUtils.isAlphaChar(c1)) {
									return '>';
								}
							}
							// Raw char order for every other mixed pair, such as a digit against a
							// letter: '1' (49) is below 'a' (97), so "1x" sorts before "ax".
							if (c1 > c2) {
								return '>';
							}
							if (c1 < c2) {
								return '<';
							}
						}
					}
				}
				// Equal prefixes: the longer name sorts after, so "ab" comes after "a", and equal
				// lengths give '='.
				if (lenA > lenB) {
					return '>';
				}
				if (lenA < lenB) {
					return '<';
				}
				return '=';
			}
			// Reached only when one name is empty; String.compareTo then puts the empty name
			// first, and two empty names give '='.
			useFallback = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception useFallback is still false, so the result is 'X', which no sort
		// treats as a reason to swap.
		if (useFallback) {
			int z = a.compareTo(b);
			if (z == 0) {
				return '=';
			}
			return z > 0 ? '>' : '<';
		}
		return 'X';
	}
	/**
	 * Bubble sort, O(n²) comparisons. With descending true a pair swaps when the first is smaller,
	 * so larger names end up first; false gives smallest first. Pairs compared as 'X' never swap.
	 */
	private void sortStrings(String[] arr, boolean descending) {
		// A null array or one with fewer than two entries is left untouched.
		if (arr == null) {
			return;
		}
		try {
			if (arr.length < 2) {
				return;
			}
			// Runs arr.length - 1 full passes over every adjacent pair with no early exit: three
			// names take two passes of two comparisons each.
			for (int i = 0; i < arr.length - 1; i++) {
				for (int j = 0; j < arr.length - 1; j++) {
					boolean swap = false;
					if (descending) {
						// Pairs reported as '=' never swap, so names that differ only in case keep
						// the order they arrived in.
						swap = compareNames(arr[j], arr[j + 1]) == '<';
					} else {
						swap = compareNames(arr[j], arr[j + 1]) == '>';
					}
					if (swap) {
						String t = arr[j];
						arr[j] = arr[j + 1];
						arr[j + 1] = t;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads both sizes again on every comparison. With descending false the smallest file ends up
	 * first. An exception stops the sort and leaves the array partly ordered.
	 */
	private void sortByFileSize(String base, String[] arr, boolean descending) {
		// A null array or one with fewer than two entries is left untouched, with no file access
		// at all.
		if (arr == null) {
			return;
		}
		try {
			if (arr.length < 2) {
				return;
			}
			for (int i = 0; i < arr.length - 1; i++) {
				for (int j = 0; j < arr.length - 1; j++) {
					// base is joined straight to each name, so callers pass it with a trailing
					// slash, as sortEntries does through withTrailingSlash.
					long v1 = FileUtils.fileLength(base + arr[j]);
					long v2 = FileUtils.fileLength(base + arr[j + 1]);
					// Traced with descending false: sizes 30, 10, 20 become 10, 30, 20 after the
					// first two comparisons, then 10, 20, 30; equal sizes never swap.
					boolean swap = descending ? v1 < v2 : v1 > v2;
					if (swap) {
						String t = arr[j];
						arr[j] = arr[j + 1];
						arr[j + 1] = t;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Reorders the entries in place: directories first, then files, each group sorted, then the rest.
	private void sortEntries(String baseDir, String[] entries) {
		// A null array is left alone; any other array is rewritten in place, so the caller's own
		// array ends up in the new order.
		if (entries == null) {
			return;
		}
		try {
			File[] files = new File[entries.length];
			int dirCount = 0, fileCount = 0;
			// Counting pass: sizes the folder and file arrays before any name is placed.
			for (int i = 0; i < entries.length; i++) {
				File f = new File(baseDir + "/" + entries[i]);
				files[i] = f;
				if (f.isDirectory()) {
					dirCount++;
				} else if (f.isFile()) {
					fileCount++;
				}
			}
			// Entries that are neither a directory nor a file get no slot in either group; they
			// keep their order after the files.
			String[] dirs = dirCount > 0 ? new String[dirCount] : null;
			String[] fls = fileCount > 0 ? new String[fileCount] : null;
			String[] others = new String[entries.length - dirCount - fileCount];
			// Split pass: di, fi and oi advance independently, so each group keeps the listing
			// order until it is sorted below.
			for (int i = 0, di = 0, fi = 0, oi = 0; i < entries.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					dirs[di] = entries[i];
					di++;
				} else if (f.isFile()) {
					fls[fi] = entries[i];
					fi++;
				} else {
					others[oi] = entries[i];
					oi++;
				}
			}
			// idx writes back into entries from the front; folders, files and others add up to
			// entries.length, so every slot is overwritten exactly once.
			int idx = 0;
			if (dirs != null) {
				// Folders always sort by name, smallest first, whatever sortBySize says.
				sortStrings(dirs, false);
				for (int i = 0; i < dirs.length; i++) {
					entries[idx] = dirs[i];
					idx++;
				}
			}
			if (fls != null) {
				// With sortBySize set, files are ordered by size, smallest first; otherwise by
				// name.
				if (sortBySize) {
					// sortByFileSize joins its base directly to each name, so the slash is added
					// here; baseDir without one would join "/x" and "a.txt" into "/xa.txt".
					sortByFileSize(withTrailingSlash(baseDir), fls, false);
				} else {
					sortStrings(fls, false);
				}
				for (int i = 0; i < fls.length; i++) {
					entries[idx] = fls[i];
					idx++;
				}
			}
			// Entries that are neither folder nor file keep their listing order, unsorted.
			for (int i = 0; i < others.length; i++) {
				entries[idx] = others[i];
				idx++;
			}
		} catch (Exception e) {
			// An exception leaves entries holding whatever was written back before it, so the
			// order can be partial.
			e.printStackTrace();
		}
	}
	/**
	 * True when FileUtils.hasExtension matches png, jpg, webp, gif or jpeg. Every caller in this
	 * class passes an extension already taken from the name, not the full name.
	 */
	public boolean isImageFile(String name) throws Exception {
		if (FileUtils.hasExtension(name, "png")) {
			return true;
		}
		if (FileUtils.hasExtension(name, "jpg")) {
			return true;
		}
		if (FileUtils.hasExtension(name, "webp")) {
			return true;
		}
		if (FileUtils.hasExtension(name, "gif")) {
			return true;
		}
		boolean jpeg = FileUtils.hasExtension(name, "jpeg");
		if (jpeg) {
			return true;
		}
		return false;
	}
	/**
	 * True for ogg or wav by FileUtils.hasExtension; called with an extension here, as isImageFile
	 * is.
	 */
	public static boolean isAudioFile(String name) throws Exception {
		if (FileUtils.hasExtension(name, "ogg")) {
			return true;
		}
		if (FileUtils.hasExtension(name, "wav")) {
			return true;
		}
		return false;
	}
	/**
	 * Decimal units, 1000 per step. The quotient keeps three significant digits: 1,234,567 bytes
	 * is 1.234567 MB and becomes "1.23MB", and 999,999 bytes becomes "999KB". Below 1000 bytes the
	 * result is null, which callers treat as "show raw bytes only".
	 */
	public static String formatSize(long size) throws Exception {
		long tb = 1000000000000L;
		long gb = 1000000000L;
		long mb = 1000000L;
		long kb = 1000L;
		// RoundingMode.DOWN drops digits past the third rather than rounding, so 1,999,999 bytes
		// shows "1.99MB", not "2.00MB".
		MathContext mc = new MathContext(3, RoundingMode.DOWN);
		if (size >= tb) {
			return new BigDecimal(size).divide(new BigDecimal(tb), mc).toString() + "TB";
		}
		if (size >= gb) {
			return new BigDecimal(size).divide(new BigDecimal(gb), mc).toString() + "GB";
		}
		if (size >= mb) {
			return new BigDecimal(size).divide(new BigDecimal(mb), mc).toString() + "MB";
		}
		if (size >= kb) {
			return new BigDecimal(size).divide(new BigDecimal(kb), mc).toString() + "KB";
		}
		return null;
	}
	/**
	 * Two display strings: [0] is FileUtils.toDisplayString of the byte count as text, [1] is
	 * formatSize, which is null below 1000 bytes, so callers check [1] before using it.
	 */
	public static String[] formatSizeParts(long size) throws Exception {
		return new String[] {
				FileUtils.toDisplayString(size + ""),
				formatSize(size)
			};
	}
	/**
	 * Null for a null view or a null text, otherwise the view's text as a String.
	 */
	public String readText(TextView tv) throws Exception {
		if (tv == null) {
			return null;
		}
		CharSequence t = tv.getText();
		if (t == null) {
			return null;
		}
		return t.toString();
	}
	/**
	 * Leaves selection mode and clears every checked slot. The checkboxes on screen are left as
	 * they are; resetCheckBoxes calls this and then resets them too.
	 */
	private void clearCheckState() {
		try {
			selectionMode = false;
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.length; i++) {
					checkedItems[i] = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends selection mode on screen: clears the state, disables the given cancel button, and
	 * unchecks and hides the box of each row now in the container. Rows bound later hide their box
	 * themselves because selectionMode is false. Returns at once when no row has been bound yet,
	 * since only row binding sets the container.
	 */
	private void resetCheckBoxes(FileUtils.ActionButton ab) {
		try {
			if (fileListPanel.container == null) {
				return;
			}
			clearCheckState();
			if (ab != null) {
				Button button = ab.view;
				if (button != null) {
					button.setEnabled(false);
				}
			}
			ViewGroup list = fileListPanel.container;
			int count = list.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = list.getChildAt(i);
				if (child == null) {
					continue;
				}
				CheckBox cb = (CheckBox) child.findViewById(R.id.selector);
				if (cb == null) {
					continue;
				}
				cb.setChecked(false);
				cb.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Names of the checked entries, leaving out the parent entry "..".
	private String[] getSelectedNames() {
		try {
			// Both arrays are needed: checkedItems gives the picks and fileNames the names at the
			// same positions, so they have to come from the same load.
			if (checkedItems == null || fileNames == null) {
				return null;
			}
			// Two passes, count then copy, so the result has no null gaps. No pick, or only '..'
			// picked, gives null rather than an empty array. Example: fileNames
			// {"..","a","b",".."} with slots 0, 2 and 3 checked gives {"b"}.
			int size = 0;
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i] && !FileUtils.equalsText("..", fileNames[i])) {
					size++;
				}
			}
			if (size <= 0) {
				return null;
			}
			String[] temp = new String[size];
			int si = 0;
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i] && !FileUtils.equalsText("..", fileNames[i])) {
					temp[si] = fileNames[i];
					si++;
				}
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Returns the same array when it is null or has no '..' entry, and a shorter new array
     * otherwise: {"..","x",".."} gives {"x"}. An exception returns the input unchanged.
     */
    public String[] removeParentEntries(String[] selection) {
        if (selection == null)
            return selection;
        try {
            int removeCount = 0;
            int keepCount = 0;
            for (int i = 0; i < selection.length; i++) {
                if (FileUtils.equalsText("..", selection[i])) {
                    removeCount++;
                } else
                    keepCount++;
            }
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
            // Only the last char counts: "/a/b/" is a directory path and "/a/b" is not, whatever
            // is on disk.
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
     * @param useParentheses true to put the number in parentheses
     * @return name proposal that is unique in the directory
     */
    String makeUniqueName(
            String dirCanonical, String nameProposal, boolean useParentheses) {
        String nameNew = nameProposal;
        try {
            if (FileUtils.isEmpty(dirCanonical))
                return nameProposal;
            if (FileUtils.isEmpty(nameProposal))
                return nameProposal;
            String ext = null;
            // Numbering starts at 2. With "a.txt" and "a(2).txt" taken and useParentheses true,
            // the loop tries "a(2).txt" and returns "a(3).txt"; without parentheses the tries are
            // "a2.txt" and then "a3.txt".
            int n = 2;
            // dirCanonical is joined straight to the name, so it must end with '/' for the
            // existence check to look in the right folder.
            while (FileUtils.fileExists(dirCanonical + nameNew)) {
                if (ext == null)
                    ext = FileUtils.getExtension(nameProposal);
                // The base always comes from the original proposal, so each try replaces the
                // previous number instead of adding another.
                String base = FileUtils.getBaseName(nameProposal);
                if (useParentheses) {
                    nameNew = base + "(" + n + ")" + (ext == null ? "" : "." + ext);
                } else {
                    nameNew = base + n + (ext == null ? "" : "." + ext);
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
                // Event.get is inside the try, so a bad index or a missing slot gives null instead
                // of throwing to the many listeners that read their arguments through this.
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
        // A null path comes back as null, and the empty string comes back as is.
        String sResult = sArg;
        if (sResult == null)
            return sResult;
        try {
            AppHelper app = AppHelper.getInstance();
            int lenOuter = sResult.length();
            if (lenOuter < 1)
                return sResult;
            // Cuts by length only: the first externalPath.length() chars are dropped without
            // comparing them. With an externalPath of "/e/", the path "/e/a.txt" becomes "a.txt".
            // A path no longer than externalPath is returned whole.
            int lenInner = app.externalPath.length();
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
        // Replaces each entry in place through set, so the list keeps its size and order; a null
        // list does nothing.
        if (strlist != null) {
            try {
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
        // One trailing '/' is skipped, so "/a/b/" and "/a/b" both give "b". A lone "/" gives an
        // empty string, and a name without any '/' comes back whole.
        if (path.charAt(lastIndex) == '/')
            lastIndex -= 1;
        i = lastIndex;
        lastPlusOne = 0;
        // Scans back for the previous '/'; lastPlusOne stays 0 when there is none, so the segment
        // then starts at the beginning.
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
        // The parent keeps its trailing '/': "/s/d" and "/s/d/" both give {"/s/", "d"}, and "d"
        // gives {"", "d"}.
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
            // Null unless the path exists and is a folder; files are never copied here.
            if (!FileUtils.fileExists(path))
                return null;
            File f = new File(path);
            if (!f.isDirectory())
                return null;
            String[] parentAndName = splitParentAndName(path);
            // Guards the parent so the candidate path below is always parent plus '/' plus name.
            parentAndName[0] = withTrailingSlash(parentAndName[0]);
            String candidate;
            // n doubles as a first-try flag. The first candidate is "d - Copy" with no number and
            // sets n to 1; when that exists n becomes 2, so the next try is "d - Copy(2)", then
            // "(3)", and so on.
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
            // The new folder sits beside the original, under the same parent, and the returned
            // value is only the name, not a path.
            f.mkdirs();
            result = candidate;
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the trailing '/': "/a/b" and "/a/b/" both give "/a/", and "/a" gives "/". Paths
     * shorter than two chars, or with no '/' before the last segment, give null.
     */
    String getParentPath(String path) {
        if (path == null)
            return null;
        try {
            int len = path.length();
            if (len < 2)
                return null;
            int segmentStart = len - 1;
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
        return null;
    }

    /**
     * Loads the items of the directory with the given path,
     * using the current thumbnail option.
     *
     * @throws Exception
     */
    public void loadDirectory(String path) throws Exception {
        // Keeps the current thumbnail option and root, shows no follow-up info and reports an
        // empty root with the "no data" message.
        loadDirectory(path, showThumbnails, false, null, false);
    }

    /**
     * Loads the items of the directory with the given path,
     * using the current thumbnail option.
     *
     * @param silent passed on as the last flag
     * @throws Exception
     */
    public void loadDirectory(String path, boolean silent) throws Exception {
        // Like the one-argument form, but silent can suppress the "no data" message.
        loadDirectory(path, showThumbnails, false, null, silent);
    }

    /**
     * Loads the items of the directory with the given path.
     *
     * @param silent passed on as the last flag
     * @param assignPath passed on as the third flag
     * @throws Exception
     */
    public void loadDirectory(
            String path, boolean silent, boolean assignPath) throws Exception {
        // The thumbnail option stays as in the other overloads.
        loadDirectory(
                path,
                showThumbnails,
                assignPath,
                null,
                silent);
    }

	FileUtils.Event<String[]> classifyNames(String path, String[] names) {
		// Null names give null before any file is touched.
		if (names == null)
			return null;
		// Returns an Event with slot 0 for folders, 1 for files and 2 for the rest; a group with
		// no members is null. '..' is dropped from the folder group only. Nothing to report, as
		// for an empty array or only '..', gives null, and so does an exception.
		FileUtils.Event<String[]> sorted = null;
		try {
			File[] files;
			int dirs = 0;
			int files_Count = 0;
			int others = 0;
			String sep = "/";
			files = new File[names.length];
			for (int i = 0; i < names.length; i++) {
				// Each name is tested against the disk in both passes, through the same File
				// objects.
				files[i] = new File(path + sep + names[i]);
				if (files[i].isFile())
					files_Count++;
				else if (files[i].isDirectory()) {
					if (!FileUtils.equalsText(names[i], ".."))
						dirs++;
				} else
					others++;
			}
			if ((dirs > 0) || (files_Count > 0) || (others > 0)) {
				String[] dirName;
				String[] fileName;
				String[] otherName;

				if (dirs > 0) {
					dirName = new String[dirs];
				} else {
					dirName = null;
				}
				if (files_Count > 0) {
					fileName = new String[files_Count];
				} else {
					fileName = null;
				}
				if (others > 0) {
					otherName = new String[others];
				} else {
					otherName = null;
				}
				// The counters are reset and reused as fill positions for the second pass.
				dirs = 0;
				files_Count = 0;
				others = 0;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						if (fileName != null) {
							fileName[files_Count] = names[i];
							files_Count++;
						}
					} else if (files[i].isDirectory()) {
						if (dirName != null) {
							if (!FileUtils.equalsText(names[i], "..")) {
								dirName[dirs] = names[i];
								dirs++;
							}
						}
					} else if (otherName != null) {
						otherName[others] = names[i];
						others++;
					}
				}
				sorted = new FileUtils.Event<>(3);
				sorted.put(0, dirName);
				sorted.put(1, fileName);
				sorted.put(2, otherName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sorted;
	}

	private int deleteRecursively(String path) {
		// Deletes path and everything below it, depth first, and returns how many files and
		// folders went, the folder itself included: a folder with two files and an empty subfolder
		// gives 4. For a plain file, File.list gives null, so only the final delete runs and the
		// result is 1. Entries that are neither file nor folder are not deleted, and their folder
		// then stays.
		int deleted = 0;
		File dir;

		try {
			// Null, empty or missing paths return 0 without deleting anything.
			if (!FileUtils.isNotEmpty(path))
				return deleted;
			dir = new File(path);
			if (!dir.exists())
				return deleted;
			String[] names = dir.list();
			if (FileUtils.hasItems(names)) {
				for (int i = 0; i < names.length; i++) {
					String childPath = path + "/" + names[i];
					File child = new File(childPath);
					if (child.exists()) {
						if (child.isFile()) {
							if (child.delete())
								deleted++;
						} else if (child.isDirectory()) {
							deleted += deleteRecursively(childPath);
						}
					}
				}
			}
			// The folder is deleted last, after its children, since File.delete removes only empty
			// folders.
			if (dir.delete())
				deleted++;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deleted;
	}

	int lastCharIndex(String path) throws Exception {
		// -1 for anything FileUtils.isEmpty accepts, otherwise the index of the last char.
		int len = -1;
		if (!FileUtils.isEmpty(path)) {
			len = path.length() - 1;
		}
		return len;
	}

	String withTrailingSlash(String path) throws Exception {
		// Adds '/' only when it is missing: "/a" gives "/a/" and "/a/" stays. Null or empty input
		// comes back unchanged.
		String applyDir = path;
		if (!FileUtils.isEmpty(applyDir)) {
			int len = lastCharIndex(applyDir);
			if (len >= 0) {
				char endChar = path.charAt(len);
				if (endChar != '/')
					applyDir = path + "/";
			}
		}
		return applyDir;
	}

	String copyOrMoveRenamed(String sourceDir, String fileName, boolean moveFile) {
		// When fileName already exists in sourceDir, moves it aside: moveFile true renames it,
		// false copies it, to the base name plus " - 원본" and the extension. Returns that new name,
		// or null when nothing existed, the move failed or an argument is empty. Example: with
		// "sample.jpg" and "sample - 원본.jpg" both present, the target becomes "sample -
		// 원본(2).jpg".
		String result;
		String targetName = null;
		try {
			if (FileUtils.isEmpty(sourceDir))
				return null;
			if (FileUtils.isEmpty(fileName))
				return null;
			String dirPath = withTrailingSlash(sourceDir);
			// No existing file means no conflict: targetName stays null and nothing is touched.
			if (FileUtils.fileExists(dirPath + fileName)) {
				String extStr, nameAttach, newName;

				extStr = FileUtils.getExtension(fileName);
				nameAttach = FileUtils.getBaseName(fileName) + " - 원본";

				// The plain suffixed name is tried first; numbers start at 2 only when it is
				// taken.
				if (FileUtils.fileExists(dirPath + nameAttach + "." + extStr)) {
					int sno = 2;
					boolean searchEnd = false;
					while (!searchEnd) {
						if (sno > 0) {
							newName = nameAttach + "(" + sno + ")";
							if (FileUtils.fileExists(dirPath + newName + "." + extStr))
								sno++;
							else {
								if (moveFile) {
									result = FileUtils.renameFile(dirPath + fileName, dirPath,
											newName + "." + extStr);
								} else {
									result = FileUtils.copyOrMove(dirPath + fileName, dirPath + newName + "." + extStr, false);
								}
								// A failed rename or copy is shown to the user and targetName
								// stays null, so the paste lists no set-aside file for it.
								if (FileUtils.isSuccess(result))
									targetName = newName + "." + extStr;
								else
									AppHelper.getInstance().showFailure(result);
								searchEnd = true;
							}
						} else
							break;
					}
				} else {
					if (moveFile) {
						result = FileUtils.renameFile(dirPath + fileName, dirPath,
								nameAttach + "." + extStr);
					} else {
						result = FileUtils.copyOrMove(dirPath + fileName, dirPath + nameAttach + "." + extStr, false);
					}
					if (FileUtils.isSuccess(result))
						targetName = nameAttach + "." + extStr;
					else {
						AppHelper.getInstance().showFailure(result);
						targetName = null;
					}
				}
			}
			return targetName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private DeleteResult collectDeleteResults(String path, FileUtils.StringList protectedFiles,
			DeleteResult result) {
		// Deletes path depth first and files each path under deleted, failed or excluded, creating
		// each list on its first use. The same result object is threaded through every call and
		// returned; a null one is created here.
		try {
			if (FileUtils.isEmpty(path))
				return result;
			if (result == null)
				result = new DeleteResult();

			File target = new File(path);
			// A folder is tried only after all its children, so if any child stays, its delete
			// fails and the folder goes to failed too.
			if (target.isDirectory()) {
				String[] names = target.list();
				if (names != null) {
					// Folder paths are recorded with a trailing '/', because the reassignment here
					// happens before they are added.
					path = withTrailingSlash(path);
					for (int i = 0; i < names.length; i++) {
						String childPath = path + names[i];
						result = collectDeleteResults(childPath, protectedFiles, result);
					}
				}
				if (target.delete()) {
					if (result.deleted == null)
						result.deleted = new FileUtils.StringList();
					result.deleted.add(path);
				} else {
					if (result.failed == null)
						result.failed = new FileUtils.StringList();
					result.failed.add(path);
				}
			} else if (target.isFile()) {
				// A file whose exact path string is in protectedFiles is kept and listed as
				// excluded; the match is by string, so the list must hold paths in the same form.
				if (protectedFiles != null) {
					if (protectedFiles.contains(path)) {
						if (result.excluded == null)
							result.excluded = new FileUtils.StringList();
						result.excluded.add(path);
					} else if (FileUtils.deleteFile(path)) {
						if (result.deleted == null)
							result.deleted = new FileUtils.StringList();
						result.deleted.add(path);
					} else {
						if (result.failed == null)
							result.failed = new FileUtils.StringList();
						result.failed.add(path);
					}
				} else if (FileUtils.deleteFile(path)) {
					if (result.deleted == null)
						result.deleted = new FileUtils.StringList();
					result.deleted.add(path);
				} else {
					if (result.failed == null)
						result.failed = new FileUtils.StringList();
					result.failed.add(path);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	CheckBox[] getSelectableBoxes(String rootPath, ListView listView) {
		// Collects the boxes of rows now attached to listView whose name is a file, or a folder
		// other than '..', under rootPath. Counting first and filling second makes the array
		// exactly that long. Null when the view or root is missing, nothing qualifies, or anything
		// throws. Rows the ListView does not hold right now are not reached.
		if (listView == null)
			return null;
		LinearLayout tableLayout;
		CheckBox[] checkedBoxes = null;
		try {
			if (FileUtils.isEmpty(rootPath)) {
				return null;
			}
			String dirPath = withTrailingSlash(rootPath);
			int selCount = 0;
			int childCount = listView.getChildCount();

			// 선택가능한 항목 개수 세기
			for (int i = 0; i < childCount; i++) {
				// Each child is cast to LinearLayout and its name read from the filetext view
				// inside the upline layout; a row built differently throws, and the result is
				// null.
				tableLayout = (LinearLayout) listView.getChildAt(i);
				if (tableLayout != null) {
					TextView textView;
					LinearLayout lineLayout = (LinearLayout) tableLayout.findViewById(R.id.upline);
					if (lineLayout != null) {
						textView = (TextView) lineLayout.findViewById(R.id.filetext);
						if (textView != null) {
							String fileName = readText(textView);
							if (FileUtils.isNotEmpty(fileName)) {
								File file = new File(dirPath + fileName);
								if (file.isFile()) {
									selCount++;
								} else if (file.isDirectory()) {
									if (!FileUtils.equalsText(fileName, "..")) {
										selCount++;
									}
								}
							}
						}
					}
				}
			}

			// No qualifying row gives null rather than an empty array; callers check for null
			// before ticking boxes.
			if (selCount < 1)
				return null;

			int selIndicator = 0;
			checkedBoxes = new CheckBox[selCount];

			for (int i = 0; i < childCount; i++) {
				tableLayout = (LinearLayout) listView.getChildAt(i);
				if (tableLayout != null) {
					TextView textView;
					LinearLayout lineLayout = (LinearLayout) tableLayout.findViewById(R.id.upline);
					if (lineLayout != null) {
						textView = (TextView) lineLayout.findViewById(R.id.filetext);
						if (textView != null) {
							String fileName = readText(textView);
							if (FileUtils.isNotEmpty(fileName)) {
								File file = new File(dirPath + fileName);
								if (file.isFile()) {
									checkedBoxes[selIndicator] = (CheckBox) lineLayout.findViewById(R.id.selector);
									selIndicator++;
								} else if (file.isDirectory()) {
									if (!FileUtils.equalsText(fileName, "..")) {
										checkedBoxes[selIndicator] = (CheckBox) lineLayout.findViewById(R.id.selector);
										selIndicator++;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			checkedBoxes = null;
		}
		return checkedBoxes;
	}

	/**
	 * The same info object is passed down and updated through every level, so it must be non-null
	 * whenever the folder has entries. folderCount counts nested folders as well.
	 */
	FolderStats scanFolder(String targetPath, FolderStats info) {
		// Example: a folder holding a.txt of 10 bytes and sub/ with b.txt of 5 bytes adds 2 to
		// fileCount, 1 to folderCount and 15 to totalBytes. The starting folder is never counted,
		// which is why the delete summary adds one per picked folder.
		FolderStats statInfo = info;
		try {
			if (FileUtils.isNotEmpty(targetPath)) {
				String[] names = (new File(targetPath)).list();
				if (FileUtils.hasItems(names)) {
					String strDir = withTrailingSlash(targetPath);
					for (int i = 0; i < names.length; i++) {
						if (names[i] != null) {
							File file = new File(strDir + names[i]);
							if (file.isFile()) {
								// Only files add bytes; folders count 0 themselves and add the
								// sizes of what they hold through the recursive call.
								statInfo.totalBytes += file.length();
								statInfo.fileCount++;
							} else if (file.isDirectory()) {
								statInfo.folderCount++;
								statInfo = scanFolder(strDir + names[i], statInfo);
							} else {
								statInfo.otherCount++;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return statInfo;
	}

	private String firstPathSegment(String path) {
		// Returns the first path segment with its slashes: "/storage/emulated/0" gives
		// "/storage/", "abc/def" gives "abc/", and "/abc" gives "/abc". Empty input gives null.
		String segment = null;
		try {
			if (FileUtils.isEmpty(path))
				return null;
			StringBuilder sb = new StringBuilder();
			int length = path.length();
			int i = 0;
			char value = path.charAt(i);
			if(value == '/') {
				sb.append(value);
				i++;
			}
			while(i < length) {
				value = path.charAt(i);
				if(value == '/') {
					sb.append(value);
					break;
				}
				else
					sb.append(value);
				i++;
			}
			segment = sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return segment;
	}

	private String[] listStorageEntries(String rawPath) {
		// Lists rawPath, or "/storage/" when rawPath is empty. File.list gives null for a path
		// that is not a readable folder, and that null is returned.
		try {
			File f;
			if (FileUtils.isEmpty(rawPath)) {
				f = new File("/storage/");
			} else {
				f = new File(rawPath);
			}
			return f.list();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private boolean isVolumeId(String name) {
		// True only for nine chars: four that FileUtils.isUpperAlphaNum or isLowAlphaNum accepts,
		// a '-', then four more. A name shaped like "AB12-CD34" passes when those checks accept
		// its chars.
		char value;
		try {
			if (FileUtils.isEmpty(name))
				return false;
			int length = name.length();
			if(length != 9)
				return false;
			for(int i = 0; i < 4; i++) {
				value = name.charAt(i);
				if((FileUtils.isUpperAlphaNum(value)) || FileUtils.isLowAlphaNum(value))
					continue;
				return false;
			}
			if(name.charAt(4) != '-')
				return false;
			for(int i = 5; i < length; i++) {
				value = name.charAt(i);
				if((FileUtils.isUpperAlphaNum(value)) || FileUtils.isLowAlphaNum(value))
					continue;
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private String[] collectVolumeIds(String[] rawVolumeIds) {
		// Keeps the names isVolumeId accepts, in input order. Null input, no match or an exception
		// gives null; the list is sized for the whole input at the first match.
		if (rawVolumeIds != null) {
			try {
				FileUtils.StringList collected = null;
				for (int i = 0; i < rawVolumeIds.length; i++) {
					String fileName = rawVolumeIds[i];
					if (fileName != null) {
						if (isVolumeId(fileName)) {
							if (collected == null) {
								collected = new FileUtils.StringList(rawVolumeIds.length);
							}
							collected.add(rawVolumeIds[i]);
						}
					}
				}
				if (collected != null)
					return collected.toArray();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/** 텍스트 파일 내용을 읽어 들이고, 선택한 문자셋으로 디코딩하여 보여 주고 편집하게 하는 팝업 */
    private void showTextEditor(String dir, String filePath, MessageDialog information, String encoding, MessageDialog loadingPopup) {
		// A failure in reading or decoding skips all of the UI below: loadingPopup is closed and a
		// failure message shown, while information stays open.
		try {

			// Reading and decoding come first, with readBytes(filePath, 0, 0) and the given
			// encoding, so the text exists before any view is built and the dialogs below all
			// share it.
			final String temp = FileUtils.decode(FileUtils.readBytes(filePath, 0, 0), encoding);

			final AppHelper config = AppHelper.getInstance();

			// pop is the editor dialog itself. It is stored in the charset and edit buttons so
			// that either can close it when it opens what comes next.
			final MessageDialog pop = new MessageDialog(activity);

			final ViewFactory factory = new ViewFactory(activity);
			// Four of the five slots get views: charset button, edit button, font size row and
			// scroll view; the fifth stays null.
			View[] views = new View[5];

			// 문자셋 레이블+버튼
			ActionDialog textView = new ActionDialog(filePath, encoding + " → 문자셋 변경", activity);
			// The listener reads slot 0 as the path given to the constructor; slot 1 carries this
			// editor so the charset list can replace it later.
			textView.holder.args.put(1, pop);
			textView.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {

						// The progress popup is shown before the sample decoding starts and is
						// closed by the task listener's finally block, whether or not the list was
						// built.
						final MessageDialog progress = new MessageDialog(activity);

						progress.show(false, 0, null, null, null, null,new View[]{
								factory.createTextView("텍스트가 잘 보이는 문자셋을 선택하세요.\n로딩 중...\n")
						});

						String path = (String) getElement(args, 0);
						final MessageDialog information = (MessageDialog) getElement(args, 1);

						// The task listener reads slot 0 as the path given to BackgroundTask;
						// slots 1 and 2 carry the editor and the progress popup.
						BackgroundTask task = new BackgroundTask(path);
						task.holder.args.put(1, information);
						task.holder.args.put(2, progress);

						task.holder.listener = new SliderListener() {
							@Override
							public void onTouchEvent(Event<Object> ev) {

								MessageDialog progress = null;
								try {

									String path = (String) getElement(ev, 0);
									MessageDialog info = (MessageDialog) getElement(ev, 1);
									progress = (MessageDialog) getElement(ev, 2);

									// Slot 0 of the encoding list is overwritten with UTF-8, so
									// the first choice is always UTF-8 and gets the default label
									// below.
									StringList name = FileUtils.encodingList();
									name.set(0, "UTF-8");

									int nums = name.size();
									StringList text = new StringList(nums);
									
									String encoding = "UTF-8";
									String temp;

									// Previews are decoded from the bytes returned by
									// readBytes(path, 0, 100), not from the full text the editor
									// shows.
									byte[] m = FileUtils.readBytes(path, 0, 100);

									int i;
									// One preview per encoding: index 0 gets the UTF-8 default
									// label, the others "i:name:" before the text, and every
									// preview ends in "...".
									for (i = 0; i < nums; i++) {
										if (i == 0) {
											encoding = "UTF-8";
										} else {
											encoding = name.get(i);
										}
										temp = FileUtils.decode(m, encoding);
										if (i == 0) {
											text.add("[기본값: UTF-8 적용]\n" + temp + "...");
										} else {
											text.add("" + i + ":" + encoding + ":\n" + temp + "...");
										}
									}

									MessageDialog information = new MessageDialog(activity);

									// Two views per encoding, preview then button, so nums
									// encodings fill exactly nums * 2 slots.
									View[] view = new View[nums * 2];

									int ii = 0;
									for (i = 0; i < nums; i++) {
										view[ii++] = factory.createTextView(text.get(i));
										// The listener reads slot 0 as this charset dialog; slots
										// 1 to 4 carry the path, the current editor, the encoding
										// list and the button itself, whose label is read back as
										// the chosen encoding.
										ActionDialog textView = new ActionDialog(information, name.get(i), activity);
										textView.holder.args.put(1, path);
										textView.holder.args.put(2, info);
										textView.holder.args.put(3, name);
										textView.holder.args.put(4, textView);
										textView.holder.listener = new SliderListener() {
											@Override
											public void onTouchEvent(Event<Object> ev) {
												try {

													MessageDialog info = (MessageDialog) getElement(ev, 0);
													String path = (String) getElement(ev, 1);
													MessageDialog p = (MessageDialog) getElement(ev, 2);
													StringList name = (StringList) getElement(ev, 3);
													ActionDialog self = (ActionDialog) getElement(ev, 4);

													ViewFactory factory = new ViewFactory(activity);

													final MessageDialog pop = new MessageDialog(activity);
													pop.show(false, 0, null, null, null, null, new View[]{
															factory.createTextView("파일을 읽는 중입니다...\n")
													});

													// The chosen encoding is read from the button's own
													// text, so that label must stay exactly the charset
													// name.
													final String temp = readText(self.view);

													// The charset dialog closes as soon as a choice is
													// made, before the file is read again.
													if (info != null) {
														info.release();
													}

													// The new editor comes from a fresh read.
													// showTextEditor receives the current editor as the
													// dialog to close after the new one shows, and the
													// reading popup as the one to close once the scroll
													// view is sized.
													BackgroundTask task = new BackgroundTask(path);
													task.holder.args.put(1, p);
													task.holder.args.put(2, temp);
													task.holder.args.put(3, pop);

													task.holder.listener = new SliderListener() {
														@Override
														public void onTouchEvent(Event<Object> ev) {
															try {

																String dest = (String) getElement(ev, 0);
																MessageDialog progress = (MessageDialog) getElement(ev, 1);
																String temp = (String) getElement(ev, 2);
																MessageDialog pop = (MessageDialog) getElement(ev, 3);

																// dir is captured from the outer call, so the new
																// editor saves and reloads into the same folder as
																// the first.
																showTextEditor(dir, dest, progress, temp, pop);

															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													task.run();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										view[ii++] = textView.view;
									}

									// The list shows previews above their buttons, so the user
									// picks by eye which charset reads correctly.
									information.show(false, 0, "문자셋 선택", "[ 닫 기 ]", null, null, view);

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// 로딩 팝업은 성공 여부와 관계없이 닫는다
									if (progress != null) {
										progress.release();
									}
								}
							}
						};

						task.run();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			views[0] = textView.view;

			// 수정+저장 버튼
			ActionDialog edit = new ActionDialog(temp, "텍스트 편집", activity);
			edit.holder.args.put(1, pop);
			edit.holder.args.put(2, filePath);
			edit.holder.args.put(3, information);
			edit.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> ev) {

					try {

						String text = (String) getElement(ev, 0);
						
						MessageDialog info = (MessageDialog) getElement(ev, 1);
						String filePath = (String) getElement(ev, 2);
						MessageDialog information = (MessageDialog) getElement(ev, 3);

						// The viewer closes before the edit dialog opens.
						if (info != null) {
							info.release();
						}

						final MessageDialog pop = new MessageDialog(activity);

						ViewFactory factory = new ViewFactory(activity);

						View[] view = new View[1];

						// The edit field starts with the full decoded text, not the preview
						// sample.
						EditText editText = factory.createEditText(null);
						editText.setText(text);
						view[0] = editText;

						// Slot 0 is not set here; the save listener reads it as the edited text.
						// Slots 1 and 2 hold the file path and the dialog showTextEditor was
						// given.
						pop.confirmHolder = new SliderListenerHolder();
						pop.confirmHolder.args = new Event<Object>();
						pop.confirmHolder.args.put(1, filePath);
						pop.confirmHolder.args.put(2, information);
						pop.confirmHolder.listener = new SliderListener() {
							@Override
							public void onTouchEvent(Event<Object> ev) {

								try {

									String text = (String) getElement(ev, 0);
									String filePath = (String) getElement(ev, 1);
									MessageDialog information = (MessageDialog) getElement(ev, 2);

									// path[0] and path[1] are used as folder and name both for
									// setting the original aside and for writing the new content.
									String[] path = FileUtils.splitPath(filePath);

									// 복사본 이름 반환
									String tempName = copyOrMoveRenamed(path[0], path[1], false);

									// The original is set aside before this write, so the file is
									// overwritten only after a copy of it exists. The write result
									// is checked with FileUtils.isSuccess; any other value is
									// shown with code 2942.
									String newFileName = FileUtils.writeFile(true, FileUtils.toBytes(text), path[0], path[1], 0L);
									
									if (FileUtils.isSuccess(newFileName)) {

										if (information != null) {
											information.release();
										}

										if (pathView != null) {
											pathView.release();
										}

										// The success message waits in pathView until
										// loadDirectory(dir) shows the refreshed folder, whose
										// positive callback fires it once.
										pathView = new SliderListenerHolder();
										pathView.args = new Event<Object>();
										pathView.args.put(0, tempName);
										pathView.listener = new SliderListener() {
											@Override
											public void onTouchEvent(Event<Object> ev) {
												try {

													String tempName = (String) getElement(ev, 0);

													final MessageDialog pop = new MessageDialog(activity);

													ViewFactory factory = new ViewFactory(activity);

													View[] view = new View[1];

													view[0] = factory.createTextView("저장했습니다 !!\n\n* 기존에 있던 원본 파일은\n"+ tempName + "\n파일에 보관했습니다.");

													pop.show(true, 0, "성공", "[ 닫 기 ]", null, null, view);

												} catch (Exception e) {
													e.printStackTrace();
												}

												// pathView is released and set to null after the
												// message is shown, so later reloads do not repeat
												// it.
												try {
													if (pathView != null) {
														pathView.release();
														pathView = null;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										// dir is the folder the editor was opened from, so the
										// browser returns there and shows the new set-aside copy.
										loadDirectory(dir);
									} else {
										AppHelper.getInstance().showFailure(2942, newFileName);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// An exception is printed and shown as code 2943 with its
									// message; the edit dialog stays open.
									AppHelper.getInstance().showErrorCode(2943, e.getMessage());
								}
							}
						};
						pop.show(true, 0, null, "[ 닫 기 ]", "[ 저 장 ]", null, view);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			views[1] = edit.view;

			// body is shared by the three size checkboxes and the scroll view; its size may be set
			// again below from the saved choice.
			final TextView body = factory.createTextView(temp);

			// 글자 크기 변경
			LinearLayout layout = new LinearLayout(activity);
			layout.addView(factory.createTextView("글자 크기"));

			// Three checkboxes act as a radio group: each listener unchecks the other two, or
			// re-checks its own box when a click turned it off, so once one is picked exactly one
			// stays checked.
			CheckBox textBox3 = factory.createCheckBox("대");
			CheckBox textBox2 = factory.createCheckBox("중");
			CheckBox textBox1 = factory.createCheckBox("소");

			// CheckBoxBinder puts the clicked view in slot 0 before firing; slots 1 to 4 are set
			// here to this box, the two others and the body.
			CheckBoxBinder itemStatus3 = new CheckBoxBinder(textBox3);
			itemStatus3.state = new SliderListenerHolder();
			itemStatus3.state.args = new Event<Object>();
			itemStatus3.state.args.put(1, textBox3);
			itemStatus3.state.args.put(2, textBox2);
			itemStatus3.state.args.put(3, textBox1);
			itemStatus3.state.args.put(4, body);
			itemStatus3.state.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus3 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus2 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus1 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						// isChecked already shows the new state when the listener runs, so an
						// uncheck is undone and the large size stays chosen.
						if (itemStatus3.isChecked()) {
							itemStatus2.setChecked(false);
							itemStatus1.setChecked(false);
						} else {
							itemStatus3.setChecked(true);
						}
						// Large size is percentF(screenHeight, 3.0F); medium and small use 2.0F
						// and 1.0F. The choice is saved as byte 3 in tfs.dat under externalPath,
						// and the next editor reads it back.
						float fontSize = config.percentF(config.screenHeight, 3.0F);
						body.setTextSize(fontSize);

						FileUtils.saveByte((byte) 3, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox3);

			CheckBoxBinder itemStatus2 = new CheckBoxBinder(textBox2);
			itemStatus2.state = new SliderListenerHolder();
			itemStatus2.state.args = new Event<Object>();
			itemStatus2.state.args.put(1, textBox2);
			itemStatus2.state.args.put(2, textBox3);
			itemStatus2.state.args.put(3, textBox1);
			itemStatus2.state.args.put(4, body);
			itemStatus2.state.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus2 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus3 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus1 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						// Same pattern as the large box: a click that unchecks is undone and the
						// other two are cleared when this one is checked.
						if (itemStatus2.isChecked()) {
							itemStatus3.setChecked(false);
							itemStatus1.setChecked(false);
						} else {
							itemStatus2.setChecked(true);
						}
						// Medium size, saved as byte 2, which the reader below maps back to this
						// box.
						float fontSize = config.percentF(config.screenHeight, 2.0F);
						body.setTextSize(fontSize);

						FileUtils.saveByte((byte) 2, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox2);

			CheckBoxBinder itemStatus1 = new CheckBoxBinder(textBox1);
			itemStatus1.state = new SliderListenerHolder();
			itemStatus1.state.args = new Event<Object>();
			itemStatus1.state.args.put(1, textBox1);
			itemStatus1.state.args.put(2, textBox3);
			itemStatus1.state.args.put(3, textBox2);
			itemStatus1.state.args.put(4, body);
			itemStatus1.state.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus1 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus3 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus2 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						// Same pattern for the small box, whose state is saved as byte 1.
						if (itemStatus1.isChecked()) {
							itemStatus3.setChecked(false);
							itemStatus2.setChecked(false);
						} else {
							itemStatus1.setChecked(true);
						}
						// Small size, percentF(screenHeight, 1.0F), saved as byte 1.
						float fontSize = config.percentF(config.screenHeight, 1.0F);
						body.setTextSize(fontSize);

						FileUtils.saveByte((byte) 1, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox1);

			// With no saved file no box is checked and body keeps the size ViewFactory gave it; a
			// stored byte other than 1, 2 or 3 is treated the same way.
			if (FileUtils.fileExists(config.externalPath + "tfs.dat")) {
				byte fontType = FileUtils.readByte(config.externalPath + "tfs.dat", 0);
				if (fontType == 1) {
					float fontSize = config.percentF(config.screenHeight, 1.0F);
					body.setTextSize(fontSize);
					textBox1.setChecked(true);
				} else if (fontType == 2) {
					float fontSize = config.percentF(config.screenHeight, 2.0F);
					body.setTextSize(fontSize);
					textBox2.setChecked(true);
				} else if (fontType == 3) {
					float fontSize = config.percentF(config.screenHeight, 3.0F);
					body.setTextSize(fontSize);
					textBox3.setChecked(true);
				}
			}

			views[2] = layout;

			// Selecting text lets the user copy from the viewer; changes go only through the edit
			// button.
			body.setTextIsSelectable(true);

			ScrollView scrollView = new ScrollView(activity);
			scrollView.addView(body);
			views[3] = scrollView;

			// The positive callback reads slot 0 as the scroll view to size and slot 1 as the
			// reading popup to close.
			pop.positiveHolder = new SliderListenerHolder();
			pop.positiveHolder.args = new Event<Object>();
			pop.positiveHolder.args.put(0, scrollView);
			pop.positiveHolder.args.put(1, loadingPopup);
			pop.positiveHolder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> ev) {
					try {
						final ScrollView scrollView = (ScrollView) getElement(ev, 0);
						final MessageDialog information = (MessageDialog) getElement(ev, 1);

						// The height is set on the UI thread, at 50 percent of config.screenHeight. A
						// ScrollView has no layout params until it has a parent, so this is done
						// in the content callback rather than where the view is built.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {

									AppHelper config = AppHelper.getInstance();

									ViewGroup.LayoutParams params = scrollView.getLayoutParams();
									params.height = config.percent(config.screenHeight, 50);
									scrollView.setLayoutParams(params);

									if (information != null) {
										information.release();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The title is the file's name, taken from filePath with FileUtils.getFileName.
			pop.show(false, 0, FileUtils.getFileName(filePath), "[ 닫 기 ]", null, null, views);

			// The caller's dialog closes only after this editor's show call: the file's detail
			// dialog on first open, or the previous editor after a charset change.
			if (information != null) {
				information.release();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (loadingPopup != null) {
				// On failure the reading popup is closed here, since the positive callback that
				// would close it never exists.
				loadingPopup.release();
			}
			AppHelper.getInstance().showFailure("파일을 읽을 수 없습니다: " + FileUtils.getFileName(filePath));
		}

    }

    // result of moving entries
    private class DeleteResult {
        /**
         * Paths whose delete returned false; folders appear with a trailing '/'.
         */
        StringList failed;
        /**
         * Files kept because their path was in the protected list.
         */
        StringList excluded;
        /**
         * Paths removed, files and folders alike; its size is the move's success count.
         */
        StringList deleted;
    }

    // result of a paste operation
    private class PasteReport {
        /**
         * Copy failures as stripBasePath made them; during a move this list goes to
         * collectDeleteResults as the protected list.
         */
        StringList failedCopies;
        int depth;
        int copyCount;
        int renameCount;
        int skipCount;
        /**
         * Full paths of files set aside by copyOrMoveRenamed during this paste; they drive the
         * "delete existing files" button in the report.
         */
        StringList conflictNames;
    }

    /**
     * Reads path on a new thread and rebuilds the browser dialog for it. The method returns before
     * the listing is done. assignPath true makes path the root kept in currentPath, and that root
     * hides ".." and the title path. showThumbnails is kept for the rows and later loads.
     * backupName, if not blank, is shown as info each time the new dialog's positiveHolder runs. silent suppresses only the "no data" message.
     */
    public void loadDirectory(final String path, final boolean showThumbnails, final boolean assignPath, final String backupName, final boolean silent) throws Exception {
        // Stored before the thread starts, so later reloads and row binds keep the latest
        // thumbnail choice.
        this.showThumbnails = showThumbnails;

        if (assignPath) {
            // currentPath changes only when assignPath is true; other loads keep the root set
            // earlier, or null.
            this.currentPath = path;
        }

        // Listing, sorting and dialog building run on this new thread; the UI thread is used only
        // for the calls posted through runOnUiThread below.
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // A path that is not a folder only shows a cancel message at the end; nothing
                    // is released and no callback fires.
                    if (file.isDirectory()) {

                        final AppHelper hl = AppHelper.getInstance();
                        String[] data = file.list();

                        // File.list gives null when the folder cannot be read; that ends the
                        // explorer just like an empty root: dismissCallback fires, then release().
                        if (data == null) {
                            if (dismissCallback != null) {
                                dismissCallback.fire();
                            }

                            release();

                            if (!silent) {
                                hl.showMessage("저장 데이터가 없습니다.\n탐색을 종료합니다.");
                            }
                        } else {
                            // Sorting happens before the '..' rows are added, so they stay at both
                            // ends.
                            sortEntries(path, data);

                            // The '..' rows are left out for the root kept in currentPath and for
                            // any folder directly under externalPath.
                            boolean nonTopFolder = true;
                            if (currentPath != null && FileUtils.equalsText(path, currentPath)) {
                                nonTopFolder = false;
                            }

                            String parentPath = getParentPath(path);
                            // Example: with externalPath "/e", the folder "/e/docs" has the parent
                            // "/e/", which equals withTrailingSlash("/e"), so it gets no '..'.
                            if (FileUtils.equalsText(parentPath, withTrailingSlash(hl.externalPath))) {
                                nonTopFolder = false;
                            }

                            if (nonTopFolder) {
                                // Below the root the list is '..', the sorted names, then '..'
                                // again: {"a","b"} becomes {"..","a","b",".."}, and an empty
                                // folder becomes just {".."}, so it still offers a way back.
                                StringList nameList = new StringList(data.length + 2);
                                nameList.add("..");
                                if (FileUtils.hasItems(data)) {
                                    nameList.addAll(data);
                                    nameList.add("..");
                                }
                                fileNames = nameList.toArray();
                            } else {
                                fileNames = data;
                            }

                            // At the root an empty folder leaves nothing to show and goes to the
                            // branch below that ends the explorer.
                            if (FileUtils.hasItems(fileNames)) {
                                // The previous folder's dialog is released before the new one is
                                // created, so only one browser dialog is open at a time.
                                if (browserDialog != null) {
                                    browserDialog.release();
                                }

                                browserDialog = new MessageDialog(activity);

                                // Slot 0 holds the button bar, slot 1 the list.
                                View[] views = new View[2];

                                LinearLayout rootContainer = new LinearLayout(activity);
                                // The menu button builds a fresh menu dialog on every tap, reading
                                // selectionMode, clipboardFiles and sortBySize as they are at that
                                // moment.
                                ActionButton menuListener = new ActionButton(activity, "메뉴");
                                menuListener.init();
                                menuListener.holder = new SliderListenerHolder();
                                menuListener.holder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            final AppHelper hl = AppHelper.getInstance();

                                            final MessageDialog menusDialog = new MessageDialog(activity);
                                            final ViewFactory adapter = new ViewFactory(activity);

                                            // Ten slots fit the longest menu: the selection menu
                                            // with both folder buttons fills nine; unused slots
                                            // stay null.
                                            View[] items = new View[10];
                                            int count;

                                            // The location line appears only when no root is set,
                                            // like the path in the browser title.
                                            if (currentPath == null) {
                                                items[0] = adapter.createTextView("* 현재 위치:" + path);
                                                count = 1;
                                            } else {
                                                count = 0;
                                            }

                                            if (selectionMode) {
                                                // The selection is read once here; folder info and
                                                // rename are offered only when exactly one entry is
                                                // picked and it is a folder.
                                                final String[] selList = getSelectedNames();
                                                if (FileUtils.hasItems(selList) && selList.length == 1) {
                                                    // This local currentPath, which ends in '/', hides
                                                    // the field of the same name inside this block and
                                                    // in the rename listeners below.
                                                    String currentPath = withTrailingSlash(path);
                                                    if (new File(currentPath + selList[0]).isDirectory()) {
                                                        ActionButton btn6 = new ActionButton(activity, "폴더 정보 보기");
                                                        btn6.init();
                                                        btn6.holder = new SliderListenerHolder();
                                                        btn6.holder.args = new Event<Object>();
                                                        // The folder's full path rides in slot 0, so the
                                                        // info listener never reads the selection again.
                                                        btn6.holder.args.put(0, path + "/" + selList[0]);
                                                        btn6.holder.listener = new SliderListener() {
                                                            @Override
                                                            public void onTouchEvent(Event<Object> args) {
                                                                try {
                                                                    String folderPath = (String) getElement(args, 0);
                                                                    FolderStats stats = new FolderStats();
                                                                    // scanFolder fills stats in place and returns it;
                                                                    // the picked folder itself is not in folderCount.
                                                                    FolderStats info = scanFolder(folderPath, stats);

                                                                    MessageDialog dialog = new MessageDialog(activity);
                                                                    ViewFactory adapter = new ViewFactory(activity);
                                                                    View[] views = new View[1];

                                                                    StringBuilder bld = new StringBuilder();
                                                                    // The folder line is skipped when there are no
                                                                    // subfolders, so the text then starts with the
                                                                    // newline before the file count.
                                                                    if (info.folderCount > 0) {
                                                                        bld.append("총 폴더 수: " + info.folderCount + "개");
                                                                    }
                                                                    bld.append("\n총 파일 수: " + info.fileCount + "개");
                                                                    if (info.otherCount > 0) {
                                                                        bld.append("\n불분명 항목 수: " + info.otherCount + "개");
                                                                    }
                                                                    // total adds folders, files and other entries found
                                                                    // below the picked folder.
                                                                    bld.append("\n\n* 전체 항목 수: " + info.total() + "개");

                                                                    // sizeString[1] is null below 1000 bytes, so only
                                                                    // the raw byte count is shown then.
                                                                    String[] sizeString = FileExplorer.formatSizeParts(info.totalBytes);
                                                                    if (sizeString != null) {
                                                                        bld.append("\n\n* 전체 사이즈: " + sizeString[0] + " bytes");
                                                                        if (sizeString[1] != null) {
                                                                            bld.append(" (" + sizeString[1] + ")");
                                                                        }
                                                                    }

                                                                    views[0] = adapter.createTextView(bld.toString());
                                                                    dialog.show(false, 0, null, "[ 닫 기 ]", null, null, views);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };

                                                        items[count] = btn6.view;
                                                        count += 1;

                                                        // The listener reads slot 0 as the menu dialog;
                                                        // slots 1 and 2 carry the parent path with its slash
                                                        // and the folder name.
                                                        ActionDialog btn5 = new ActionDialog(menusDialog, "폴더 이름 변경", activity);
                                                        btn5.holder.args.put(1, currentPath);
                                                        btn5.holder.args.put(2, selList[0]);
                                                        btn5.holder.listener = new SliderListener() {
                                                            @Override
                                                            public void onTouchEvent(Event<Object> args1) {
                                                                try {
                                                                    final MessageDialog creationDialog = (MessageDialog) getElement(args1, 0);
                                                                    final String currentPath = (String) getElement(args1, 1);
                                                                    final String srcFileName = (String) getElement(args1, 2);

                                                                    final MessageDialog renameDialog = new MessageDialog(activity);
                                                                    final View[] items = new View[3];

                                                                    // The old name stays visible above the field, so the
                                                                    // user sees what is being renamed.
                                                                    items[0] = adapter.createTextView(srcFileName + " →");

                                                                    EditText editText = adapter.createEditText(" [ 새로운 폴더 이름 입력 ]");
                                                                    FileUtils.presetName(editText, srcFileName);
                                                                    items[1] = editText;

                                                                    // The confirm button carries the rename dialog in
                                                                    // slot 0 plus parent path, old name, input field and
                                                                    // menu dialog, so both dialogs can be closed on
                                                                    // success.
                                                                    final ActionDialog creationDialog1 = new ActionDialog(renameDialog, "변경하기", activity);
                                                                    creationDialog1.holder.args.put(1, currentPath);
                                                                    creationDialog1.holder.args.put(2, srcFileName);
                                                                    creationDialog1.holder.args.put(3, editText);
                                                                    creationDialog1.holder.args.put(4, creationDialog);
                                                                    creationDialog1.holder.listener = new SliderListener() {
                                                                        @Override
                                                                        public void onTouchEvent(Event<Object> args) {
                                                                            try {
                                                                                final MessageDialog renameDialog = (MessageDialog) getElement(args, 0);
                                                                                final String currentPath = (String) getElement(args, 1);
                                                                                final String srcFileName = (String) getElement(args, 2);
                                                                                final EditText textfield = (EditText) getElement(args, 3);
                                                                                final MessageDialog creationDialog = (MessageDialog) getElement(args, 4);

                                                                                // Each check throws with a message the catch below
                                                                                // shows as a failure, so the first broken rule stops
                                                                                // the rename. The order is: blank, unchanged, too
                                                                                // long, invalid chars, already taken.
                                                                                String inputName = FileUtils.readTrimmed(textfield);

                                                                                if (FileUtils.isBlank(inputName)) {
                                                                                    throw new Exception("새로운 이름을 입력해 주십시오");
                                                                                }

                                                                                if (FileUtils.equalsText(inputName, srcFileName)) {
                                                                                    throw new Exception("이름이 동일합니다.\n다른 이름을 입력해 주십시오.");
                                                                                }

                                                                                // Names are limited to 128 characters. The count is
                                                                                // taken after FileUtils.readTrimmed, so surrounding
                                                                                // spaces do not count.
                                                                                int textLength = inputName.length();
                                                                                if (textLength > 128) {
                                                                                    throw new Exception(textLength + "자\n이름이 너무 깁니다.\n128자 이하로 입력해 주십시오.");
                                                                                }

                                                                                if (!FileUtils.isValidName(inputName)) {
                                                                                    throw new Exception("특수 문자는 입력할 수 없습니다");
                                                                                }

                                                                                // Both paths end with '/', which java.io.File drops
                                                                                // when it normalizes, so renameTo moves the folder
                                                                                // itself.
                                                                                String srcPath = currentPath + srcFileName + "/";
                                                                                String destPath = currentPath + inputName + "/";
                                                                                File destFile = new File(destPath);
                                                                                if (destFile.exists()) {
                                                                                    throw new Exception("동일한 이름의 폴더가 이미 존재합니다.\n다른 이름을 입력해 주십시오.");
                                                                                }

                                                                                // renameTo returning false is reported as code 3948,
                                                                                // with both dialogs left open for another try.
                                                                                if (new File(srcPath).renameTo(destFile)) {
                                                                                    if (renameDialog != null) {
                                                                                        renameDialog.release();
                                                                                    }

                                                                                    if (creationDialog != null) {
                                                                                        creationDialog.release();
                                                                                    }

                                                                                    // The selection is cleared because the renamed
                                                                                    // folder changes what the picked name points to.
                                                                                    clearCheckState();

                                                                                    // currentPath ends with '/', so cutting at the last
                                                                                    // '/' only drops that slash: "/x/y/" gives "/x/y",
                                                                                    // the folder that was shown.
                                                                                    String folderPath = currentPath.substring(0, currentPath.lastIndexOf("/"));

                                                                                    // The success text goes in as backupName, shown each
                                                                                    // time the reloaded dialog's positive callback runs.
                                                                                    loadDirectory(folderPath, FileExplorer.this.showThumbnails, false, "성공: 폴더 이름 변경\n\n" + srcFileName + "\n→\n" + inputName, false);
                                                                                } else {
                                                                                    hl.showErrorCode(3948);
                                                                                }
                                                                            } catch (Exception error) {
                                                                                hl.showFailure(error.getMessage());
                                                                            }
                                                                        }
                                                                    };

                                                                    items[2] = creationDialog1.view;

                                                                    // Showing the rename dialog raises the keyboard for
                                                                    // its name field.
                                                                    renameDialog.positiveHolder = new SliderListenerHolder();
                                                                    renameDialog.positiveHolder.args = new Event<Object>();
                                                                    renameDialog.positiveHolder.args.put(0, editText);
                                                                    renameDialog.positiveHolder.listener = new SliderListener() {
                                                                        @Override
                                                                        public void onTouchEvent(Event<Object> args) {
                                                                            try {
                                                                                EditText view = (EditText) getElement(args, 0);
                                                                                if (activity != null) {
                                                                                    activity.showKeyboard(view);
                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    };
                                                                    renameDialog.show(false, 0, "폴더 이름 변경", "[ 취 소 ]", null, null, items);
                                                                } catch (Exception e) {
                                                                    FileUtils.logException(e);
                                                                }
                                                            }
                                                        };
                                                        items[count] = btn5.view;
                                                        count += 1;
                                                    }
                                                }

                                                ActionButton btn2 = new ActionButton(activity, "모두 선택");
                                                btn2.init();
                                                btn2.holder = new SliderListenerHolder();
                                                btn2.holder.args = new Event<Object>();
                                                btn2.holder.args.put(0, menusDialog);
                                                btn2.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            MessageDialog dialog = (MessageDialog) getElement(args, 0);
                                                            // The menu closes before the selection is changed.
                                                            dialog.release();

                                                            // Select all marks every slot, including the ".."
                                                            // rows. Only the boxes returned by getSelectableBoxes
                                                            // are ticked on screen.
                                                            if (checkedItems != null) {
                                                                for (int k = 0; k < checkedItems.length; k++) {
                                                                    checkedItems[k] = true;
                                                                }
                                                            }

                                                            // Only rows attached to the list view are ticked
                                                            // here; rows bound later read checkedItems and
                                                            // match.
                                                            CheckBox[] boxes = getSelectableBoxes(path, fileListPanel.listView);
                                                            if (boxes != null) {
                                                                for (int k = 0; k < boxes.length; k++) {
                                                                    CheckBox box = boxes[k];
                                                                    if (box != null) {
                                                                        box.setChecked(true);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn2.view;
                                                count += 1;

                                                ActionButton btn3 = new ActionButton(activity, "모두 선택 해제");
                                                btn3.init();
                                                btn3.holder = new SliderListenerHolder();
                                                btn3.holder.args = new Event<Object>();
                                                btn3.holder.args.put(0, menusDialog);
                                                btn3.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            MessageDialog menusDialog = (MessageDialog) getElement(args, 0);
                                                            menusDialog.release();

                                                            // Every slot is cleared, then the attached rows are
                                                            // unticked; rows bound later pick up false from
                                                            // checkedItems.
                                                            if (checkedItems != null) {
                                                                for (int k = 0; k < checkedItems.length; k++) {
                                                                    checkedItems[k] = false;
                                                                }
                                                            }

                                                            CheckBox[] boxes = getSelectableBoxes(path, fileListPanel.listView);
                                                            if (boxes != null) {
                                                                for (int k = 0; k < boxes.length; k++) {
                                                                    CheckBox box = boxes[k];
                                                                    if (box != null) {
                                                                        box.setChecked(false);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                items[count] = btn3.view;
                                                count += 1;

                                                ActionButton btn4 = new ActionButton(activity, "선택 항목 삭제");
                                                btn4.init();
                                                btn4.holder = new SliderListenerHolder();
                                                btn4.holder.args = new Event<Object>();
                                                btn4.holder.args.put(0, menusDialog);
                                                // selList is the snapshot taken when the menu
                                                // opened; delete acts on it even if boxes change
                                                // while the menu is up.
                                                btn4.holder.args.put(1, selList);
                                                btn4.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            final AppHelper hl = AppHelper.getInstance();

                                                            MessageDialog menusDialog = (MessageDialog) getElement(args, 0);
                                                            menusDialog.release();

                                                            final String[] selList = (String[]) getElement(args, 1);

                                                            if (FileUtils.isEmptyArray(selList)) {
                                                                hl.showMessage("선택된 파일이나 폴더가 없습니다");
                                                            } else {
                                                                // classifyNames splits the picks into folders, files
                                                                // and others against the disk; a null result shows
                                                                // nothing and deletes nothing.
                                                                Event<?> details = classifyNames(path, selList);

                                                                if (details != null) {
                                                                    final String[] folderList = (String[]) details.get(0);
                                                                    final String[] fileList = (String[]) details.get(1);
                                                                    final String[] unknownList = (String[]) details.get(2);

                                                                    final MessageDialog dialog = new MessageDialog(activity);
                                                                    final ViewFactory builder = new ViewFactory(activity);
                                                                    View[] views2 = new View[1];

                                                                    StringBuilder bld = new StringBuilder();

                                                                    FolderStats stats = new FolderStats();

                                                                    if (FileUtils.hasItems(folderList)) {
                                                                        // Only one warning is used: the folder warning when
                                                                        // any folder is picked, the file warning otherwise.
                                                                        bld.append("* 주의!\n삭제하려는 항목에 폴더가 포함되어 있습니다.\n폴더를 삭제할 경우 해당 폴더 내부에 있는 폴더와 파일들이 모두 삭제됩니다.\n실수로 폴더나 파일을 삭제할 경우 다시 되돌릴 수 없습니다.\n삭제하려는 폴더나 파일이 맞는지 잘 확인하여 주십시오.");

                                                                        if (folderList.length == 1) {
                                                                            bld.append("\n\n* 삭제 대상 폴더: 1개");
                                                                        } else {
                                                                            bld.append("\n\n* 삭제 대상 폴더 목록: " + folderList.length + "개");
                                                                        }

                                                                        // One FolderStats is reset and refilled per folder
                                                                        // and then added into stats, so each line shows that
                                                                        // folder's own file count.
                                                                        FolderStats folderStats = new FolderStats();
                                                                        for (int k = 0; k < folderList.length; k++) {
                                                                            String name = folderList[k];
                                                                            if (name != null) {
                                                                                folderStats.reset();
                                                                                folderStats = scanFolder(path + "/" + name, folderStats);

                                                                                // count the folder itself
                                                                                folderStats.folderCount += 1;

                                                                                bld.append("\n/" + name + "/ 파일 수: " + folderStats.fileCount + "개");

                                                                                stats.add(folderStats);
                                                                            }
                                                                        }
                                                                    } else if (FileUtils.hasItems(fileList)) {
                                                                        bld.append("* 주의!\n실수로 파일을 삭제할 경우 다시 되돌릴 수 없습니다.\n삭제하려는 파일이 맞는지 잘 확인하여 주십시오.");
                                                                    }

                                                                    if (FileUtils.hasItems(fileList)) {
                                                                        String filesString = FileUtils.joinLines(fileList);

                                                                        if (fileList.length == 1) {
                                                                            bld.append("\n\n* 삭제 대상 파일: 1개\n" + filesString);
                                                                        } else {
                                                                            bld.append("\n\n* 삭제 대상 파일 목록: " + fileList.length + "개\n" + filesString);
                                                                        }

                                                                        // Picked files add to the total; the folder stats
                                                                        // already hold their nested files, so the closing
                                                                        // line is every file that will go.
                                                                        stats.fileCount += fileList.length;
                                                                    }

                                                                    if (FileUtils.hasItems(unknownList)) {
                                                                        String sf = FileUtils.joinLines(unknownList);

                                                                        bld.append("\n\n* 삭제 대상 항목: " + unknownList.length + "개\n" + sf);
                                                                        stats.otherCount += unknownList.length;
                                                                    }

                                                                    // The closing line reads stats.fileCount: one folder
                                                                    // holding 3 files plus 2 picked files shows 5.
                                                                    views2[0] = builder.createTextView(bld.append("\n\n* 삭제 예정 총 파일 수: " + stats.fileCount + "개").toString());

                                                                    // This first dialog only summarizes. Its confirm
                                                                    // opens a second dialog with a checkbox, and nothing
                                                                    // is deleted unless that box is ticked.
                                                                    dialog.confirmHolder = new SliderListenerHolder();
                                                                    dialog.confirmHolder.args = new Event<Object>();
                                                                    dialog.confirmHolder.args.put(0, folderList);
                                                                    dialog.confirmHolder.args.put(1, fileList);
                                                                    dialog.confirmHolder.args.put(2, unknownList);
                                                                    dialog.confirmHolder.listener = new SliderListener() {
                                                                        @Override
                                                                        public void onTouchEvent(Event<Object> args) {
                                                                            try {
                                                                                final String[] folderList = (String[]) getElement(args, 0);
                                                                                final String[] fileList = (String[]) getElement(args, 1);
                                                                                final String[] unknownList = (String[]) getElement(args, 2);

                                                                                MessageDialog creationDialog1 = new MessageDialog(activity);
                                                                                // The final dialog's only view is the checkbox. Its
                                                                                // listener reads slot 0 as that box, with the three
                                                                                // lists in slots 1 to 3.
                                                                                View[] items1 = {new ViewFactory(activity).createCheckBox("삭제 결정")};

                                                                                creationDialog1.confirmHolder = new SliderListenerHolder();
                                                                                creationDialog1.confirmHolder.args = new Event<Object>();
                                                                                creationDialog1.confirmHolder.args.put(1, folderList);
                                                                                creationDialog1.confirmHolder.args.put(2, fileList);
                                                                                creationDialog1.confirmHolder.args.put(3, unknownList);
                                                                                creationDialog1.confirmHolder.listener = new SliderListener() {
                                                                                    @Override
                                                                                    public void onTouchEvent(Event<Object> args) {
                                                                                        try {
                                                                                            final AppHelper hl = AppHelper.getInstance();
                                                                                            CheckBox view = (CheckBox) getElement(args, 0);
                                                                                            if (view != null) {
                                                                                                if (view.isChecked()) {
                                                                                                    final String[] folderList1 = (String[]) getElement(args, 1);
                                                                                                    final String[] fileList1 = (String[]) getElement(args, 2);
                                                                                                    final String[] unknownList1 = (String[]) getElement(args, 3);

                                                                                                    // delCount adds other entries and files deleted one
                                                                                                    // by one, plus everything deleteRecursively removes
                                                                                                    // per folder, the folder included: one file and one
                                                                                                    // folder holding two files give 4.
                                                                                                    int delCount = 0;

                                                                                                    if (unknownList1 != null) {
                                                                                                        for (int k = 0; k < unknownList1.length; k++) {
                                                                                                            File file = new File(path + "/" + unknownList1[k]);
                                                                                                            if (file.exists() && file.delete()) {
                                                                                                                delCount += 1;
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    if (fileList1 != null) {
                                                                                                        for (int k = 0; k < fileList1.length; k++) {
                                                                                                            File file = new File(path + "/" + fileList1[k]);
                                                                                                            if (file.exists() && file.delete()) {
                                                                                                                delCount += 1;
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    // folders are removed recursively
                                                                                                    if (folderList1 != null) {
                                                                                                        for (int k = 0; k < folderList1.length; k++) {
                                                                                                            String selFile = path + "/" + folderList1[k];
                                                                                                            if (new File(selFile).exists()) {
                                                                                                                delCount += deleteRecursively(selFile);
                                                                                                            }
                                                                                                        }
                                                                                                    }

                                                                                                    // Any nonzero count reloads with silent true, so if
                                                                                                    // the root is left empty the explorer closes without
                                                                                                    // the "no data" message.
                                                                                                    if (delCount > 0) {
                                                                                                        hl.showMessage("성공: " + delCount + "개의 항목을 삭제했습니다");

                                                                                                        clearCheckState();

                                                                                                        loadDirectory(path, true);
                                                                                                    } else {
                                                                                                        // Nothing deleted at all is reported as code 4326
                                                                                                        // and the list is not reloaded.
                                                                                                        hl.showErrorCode(4326, "삭제 실패");
                                                                                                    }
                                                                                                } else {
                                                                                                    hl.showInfo("삭제 취소\n\"삭제 결정\" 미체크");
                                                                                                }
                                                                                            }
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                };

                                                                                creationDialog1.show(false, 0, "최종 확인", "[ 취 소 ]", "* 삭 제 *", null, items1);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    };
                                                                    dialog.show(false, 0, null, "[ 취 소 ]", "[ 삭 제 ]", null, views2);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn4.view;
                                                count += 1;

                                                ActionButton btn5 = new ActionButton(activity, "이 동");
                                                btn5.init();
                                                btn5.holder = new SliderListenerHolder();
                                                btn5.holder.args = new Event<Object>();
                                                btn5.holder.args.put(0, menusDialog);
                                                btn5.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            final AppHelper hl = AppHelper.getInstance();

                                                            MessageDialog creationDialog1 = (MessageDialog) getElement(args, 0);
                                                            creationDialog1.release();

                                                            // Move reads the selection again at tap time instead
                                                            // of using the snapshot taken when the menu opened.
                                                            final String[] selList = getSelectedNames();
                                                            if (FileUtils.isEmptyArray(selList)) {
                                                                hl.showMessage("선택된 파일이나 폴더가 없습니다");
                                                            } else {
                                                                // The clipboard holds names relative to
                                                                // clipboardSourceDir. clipboardIsMove true marks the next
                                                                // paste as a move, and false marks it as a copy.
                                                                clipboardFiles = selList;
                                                                clipboardSourceDir = path;

                                                                // Selection mode ends on screen once the names are
                                                                // stored, disabling this dialog's cancel button.
                                                                resetCheckBoxes(itemHolder);
                                                                clipboardIsMove = true;
                                                                // Nothing moves yet; the user has to open another
                                                                // folder and choose paste from its menu.
                                                                hl.showMessage("이동할 폴더로 이동 후 붙여넣기 하십시오");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn5.view;
                                                count += 1;

                                                ActionButton btn6 = new ActionButton(activity, "복 사");
                                                btn6.init();
                                                btn6.holder = new SliderListenerHolder();
                                                btn6.holder.args = new Event<Object>();
                                                btn6.holder.args.put(0, menusDialog);
                                                btn6.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            final AppHelper hl = AppHelper.getInstance();

                                                            MessageDialog creationDialog1 = (MessageDialog) getElement(args, 0);
                                                            creationDialog1.release();

                                                            // Copy also reads the selection at tap time.
                                                            final String[] selList = getSelectedNames();
                                                            if (FileUtils.isEmptyArray(selList)) {
                                                                hl.showMessage("선택된 파일이나 폴더가 없습니다");
                                                            } else {
                                                                clipboardFiles = selList;
                                                                clipboardSourceDir = path;

                                                                // Same as for a move, except clipboardIsMove is false, so
                                                                // the next paste leaves the sources in place.
                                                                resetCheckBoxes(itemHolder);
                                                                clipboardIsMove = false;
                                                                hl.showMessage("복사할 폴더로 이동 후 붙여넣기 하십시오");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn6.view;
                                                count += 1;

                                                // The listener reads slot 0 as selList, the snapshot
                                                // from when the menu opened; a null snapshot reaches
                                                // the empty check below.
                                                ActionDialog btn7 = new ActionDialog(selList, "선택 파일 외부 저장소로 복사", activity);
                                                btn7.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        int k = 0;
                                                        try {
                                                            String[] selList;
                                                            if (args != null) {
                                                                selList = FileUtils.cloneStrings((String[]) getElement(args, 0));
                                                            } else {
                                                                selList = null;
                                                            }

                                                            if (FileUtils.isEmptyArray(selList)) {
                                                                hl.showMessage("선택된 파일이나 폴더가 없습니다");
                                                                return;
                                                            }

                                                            String destPath = withTrailingSlash(path);

                                                            // turn the names into full paths
                                                            for (; k < selList.length; k++) {
                                                                // The names are turned into full paths in a copy, so the shared selection keeps them. For
                                                                // example, "a.txt" under "/x" becomes "/x/a.txt".
                                                                selList[k] = destPath + selList[k];
                                                            }

                                                            // The activity receives the folder with its trailing
                                                            // slash together with the full source paths.
                                                            activity.requestFolderAccess(destPath, selList);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn7.view;
                                            } else {
                                                // Outside selection mode the menu offers the
                                                // thumbnail option, new folder, then either paste or
                                                // the sort choice and folder pick.
                                                CheckBox box = adapter.createCheckBox("파일 탐색 시 이미지 썸네일 표시\n(해제 시 탐색 속도 상승)");
                                                if (FileExplorer.this.showThumbnails) {
                                                    box.setChecked(true);
                                                }

                                                // The binder fills slot 0 with the clicked box
                                                // before firing, which this listener reads.
                                                CheckBoxBinder holder = new CheckBoxBinder(box);
                                                holder.state = new SliderListenerHolder();
                                                holder.state.args = new Event<Object>();
                                                holder.state.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            CheckBox view = (CheckBox) getElement(args, 0);
                                                            if (view != null) {
                                                                if (view.isChecked()) {
                                                                    FileExplorer.this.showThumbnails = true;
                                                                } else {
                                                                    FileExplorer.this.showThumbnails = false;
                                                                }

                                                                // The menu's dismiss handler reloads only when
                                                                // thumbnailOptionChanged is set.
                                                                thumbnailOptionChanged = true;

                                                                if (thumbnailOptionCallback != null) {
                                                                    if (thumbnailOptionCallback.args == null) {
                                                                        thumbnailOptionCallback.args = new Event<>();
                                                                    }
                                                                    // The new thumbnail setting is passed in slot 0 of
                                                                    // thumbnailOptionCallback.args before it fires.
                                                                    thumbnailOptionCallback.args.put(0, FileExplorer.this.showThumbnails);

                                                                    // thumbnailOptionCallback fires right after the flag changes,
                                                                    // not when the menu closes.
                                                                    thumbnailOptionCallback.fire();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = box;
                                                count += 1;

                                                ActionButton btn2 = new ActionButton(activity, "새로운 폴더 생성");
                                                btn2.init();
                                                btn2.holder = new SliderListenerHolder();
                                                btn2.holder.args = new Event<Object>();
                                                btn2.holder.args.put(0, menusDialog);
                                                btn2.holder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            MessageDialog dialog = (MessageDialog) getElement(args, 0);

                                                            // The name dialog uses positiveHolder to raise the
                                                            // keyboard and confirmHolder to create the folder.
                                                            MessageDialog creationDialog1 = new MessageDialog(activity);
                                                            ViewFactory adapter = new ViewFactory(activity);

                                                            View[] items1 = new View[2];
                                                            items1[0] = adapter.createTextView("새로 생성할 폴더의 이름을 입력하세요");

                                                            EditText editText = adapter.createEditText(" [ 생성할 폴더 이름 입력 ]");
                                                            items1[1] = editText;

                                                            creationDialog1.positiveHolder = new SliderListenerHolder();
                                                            creationDialog1.positiveHolder.args = new Event<Object>();
                                                            creationDialog1.positiveHolder.args.put(0, editText);
                                                            creationDialog1.positiveHolder.listener = new SliderListener() {
                                                                @Override
                                                                public void onTouchEvent(Event<Object> args) {
                                                                    try {
                                                                        final EditText textfield = (EditText) getElement(args, 0);

                                                                        // The keyboard call waits on DelayedTask.run(100L)
                                                                        // instead of running at once in the positive
                                                                        // callback.
                                                                        DelayedTask triggerEvent = new DelayedTask();
                                                                        triggerEvent.args = new Event<Object>();
                                                                        triggerEvent.args.put(0, textfield);
                                                                        triggerEvent.callback = new DelayedCallback() {
                                                                            @Override
                                                                            public void onDelay(Event<Object> args) {
                                                                                try {
                                                                                    final EditText textfield = (EditText) getElement(args, 0);

                                                                                    if (activity != null) {
                                                                                        activity.showKeyboard(textfield);
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        };

                                                                        triggerEvent.run(100L);
                                                                    } catch (Exception e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                }
                                                            };

                                                            creationDialog1.confirmHolder = new SliderListenerHolder();
                                                            creationDialog1.confirmHolder.args = new Event<Object>();
                                                            // Slot 0 is not set here and is read back as the
                                                            // typed name; slot 1 is the menu dialog to close on
                                                            // success, slot 2 the field whose keyboard is
                                                            // hidden.
                                                            creationDialog1.confirmHolder.args.put(1, dialog);
                                                            creationDialog1.confirmHolder.args.put(2, editText);
                                                            creationDialog1.confirmHolder.listener = new SliderListener() {
                                                                @Override
                                                                public void onTouchEvent(Event<Object> args) {
                                                                    try {
                                                                        final AppHelper hl = AppHelper.getInstance();
                                                                        boolean usedDefaultName = false;
                                                                        String temp = (String) getElement(args, 0);
                                                                        MessageDialog dialog = (MessageDialog) getElement(args, 1);
                                                                        final EditText nameField = (EditText) getElement(args, 2);

                                                                        // a blank name falls back to a default name
                                                                        if (FileUtils.isBlank(temp)) {
                                                                            temp = "직박구리";
                                                                            usedDefaultName = true;
                                                                        }

                                                                        File fx = new File(path + "/" + temp);

                                                                        // A typed name that already exists fails. Only the
                                                                        // default name is made unique: first with
                                                                        // FileUtils.randomSuffix, then, while that is taken
                                                                        // too, with the current time in milliseconds.
                                                                        if (fx.exists()) {
                                                                            if (!usedDefaultName) {
                                                                                hl.showMessage("실패: 이미 있는 폴더입니다(" + temp + ")");
                                                                                return;
                                                                            }

                                                                            String nm = temp + FileUtils.randomSuffix();
                                                                            fx = new File(path + "/" + nm);
                                                                            if (fx.exists()) {
                                                                                do {
                                                                                    nm = temp + System.currentTimeMillis();
                                                                                    fx = new File(path + "/" + nm);
                                                                                } while (fx.exists());
                                                                            }
                                                                            temp = nm;
                                                                        }

                                                                        // Success is judged by exists() after mkdirs rather
                                                                        // than by its return value.
                                                                        fx.mkdirs();

                                                                        if (fx.exists()) {
                                                                            hl.showMessage("성공: \"" + temp + "\" 폴더를 생성했습니다");

                                                                            if (dialog != null) {
                                                                                dialog.release();
                                                                            }

                                                                            if (nameField != null) {
                                                                                activity.hideKeyboard(nameField);
                                                                            }

                                                                            // Reloads with the default flags, so the new folder
                                                                            // shows up sorted among the others.
                                                                            loadDirectory(path);
                                                                        } else {
                                                                            // A folder that still does not exist is reported as
                                                                            // code 3492 and the dialogs stay open.
                                                                            hl.showErrorCode(3492, "실패");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            };

                                                            creationDialog1.show(false, 0, null, "[ 취 소 ]", "만들기", null, items1);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                items[count] = btn2.view;
                                                count += 1;

                                                // Paste appears only while the clipboard holds
                                                // names; otherwise these slots go to the sort choice
                                                // and folder pick.
                                                if (FileUtils.hasItems(clipboardFiles)) {
                                                    ActionButton btn3 = new ActionButton(activity, "붙여넣기");
                                                    btn3.init();
                                                    btn3.holder = new SliderListenerHolder();
                                                    btn3.holder.args = new Event<Object>();
                                                    btn3.holder.args.put(0, menusDialog);
                                                    btn3.holder.listener = new SliderListener() {
                                                        @Override
                                                        public void onTouchEvent(Event<Object> args) {
                                                            try {
                                                                // The waiting message runs on its own short thread,
                                                                // started before the menu closes and before the
                                                                // paste thread.
                                                                new Thread() {
                                                                    @Override
                                                                    public void run() {
                                                                        AppHelper.getInstance().showMessage("붙여넣기 중입니다.. 잠시 기다려 주십시오...");
                                                                    }
                                                                }.start();

                                                                MessageDialog menusDialog = (MessageDialog) getElement(args, 0);
                                                                menusDialog.release();

                                                                // All file work for the paste runs on this separate
                                                                // thread. It reads clipboardFiles,
                                                                // clipboardSourceDir, clipboardIsMove and path as they are
                                                                // when it runs.
                                                                new Thread() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            final AppHelper hl = AppHelper.getInstance();

                                                                            if (FileUtils.isBlank(clipboardSourceDir)) {
                                                                                hl.showMessage("실패: 붙여넣기 할 폴더가 정해지지 않았습니다");
                                                                            } else if (FileUtils.isEmptyArray(clipboardFiles)) {
                                                                                hl.showMessage("실패: 복사된 파일이나 폴더가 없습니다");
                                                                            } else {
                                                                                // classifyNames checks the clipboard names against
                                                                                // the source folder as it is now; a name no longer
                                                                                // present lands in the other group, which the paste
                                                                                // never copies.
                                                                                Event<?> details = classifyNames(clipboardSourceDir, clipboardFiles);
                                                                                if (details == null) {
                                                                                    hl.showErrorCode(3063, "복사 실패");
                                                                                } else {
                                                                                    int index = 0;
                                                                                    final String[] folderList = (String[]) details.get(0);
                                                                                    final String[] fileList = (String[]) details.get(1);
                                                                                    final String[] unknownList = (String[]) details.get(2);

                                                                                    // count the files to copy
                                                                                    FolderStats tempInfo = new FolderStats();

                                                                                    if (fileList != null) {
                                                                                        tempInfo.fileCount += fileList.length;
                                                                                    }

                                                                                    if (folderList != null) {
                                                                                        for (int k = 0; k < folderList.length; k++) {
                                                                                            if (folderList[k] != null) {
                                                                                                tempInfo = scanFolder(clipboardSourceDir + "/" + folderList[k], tempInfo);
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    CopyProgress progress = new CopyProgress(activity);
                                                                                    progress.start(null, null, tempInfo.fileCount);

                                                                                    final StringBuilder bld = new StringBuilder();
                                                                                    PasteReport result;

                                                                                    if (fileList != null) {
                                                                                        bld.append("* 복사할 파일 개수: " + fileList.length + "개");

                                                                                        progress.setSourceDir(clipboardSourceDir);

                                                                                        // Both folders get a trailing slash before
                                                                                        // comparing, so "/a" and "/a/" count as the same
                                                                                        // folder for files.
                                                                                        String srcPath = withTrailingSlash(clipboardSourceDir);
                                                                                        String destPath = withTrailingSlash(path);

                                                                                        // whether source and destination are the same folder
                                                                                        boolean sameFolder = FileUtils.equalsText(srcPath, destPath);
                                                                                        StringList errList = null;
                                                                                        result = null;
                                                                                        int success = 0;
                                                                                        boolean listed = false;

                                                                                        for (; index < fileList.length; index++) {
                                                                                            String name = fileList[index];

                                                                                            progress.setItemName(name);

                                                                                            // sameFolder goes in as moveFile: in the source
                                                                                            // folder an existing file of that name is renamed
                                                                                            // aside, elsewhere it is copied aside. A non-blank
                                                                                            // result means a file of that name was there; its
                                                                                            // new full path joins conflictNames.
                                                                                            String destName = copyOrMoveRenamed(destPath, name, sameFolder);
                                                                                            if (FileUtils.isNotBlank(destName)) {
                                                                                                if (listed) {
                                                                                                    bld.append("\n" + name + " → " + destName);
                                                                                                } else {
                                                                                                    bld.append("\n* 같은 이름의 파일 존재 및 이름 변경 목록:\n" + name + " → " + destName);
                                                                                                    listed = true;
                                                                                                }

                                                                                                if (result == null) {
                                                                                                    result = new PasteReport();
                                                                                                }

                                                                                                if (result.conflictNames == null) {
                                                                                                    result.conflictNames = new StringList();
                                                                                                }

                                                                                                result.conflictNames.add(destPath + destName);
                                                                                            }

                                                                                            // Each file is copied into destPath under its own
                                                                                            // name; a failure is listed by its source path
                                                                                            // shortened with stripBasePath.
                                                                                            if (FileUtils.isSuccess(FileUtils.copyFile(srcPath + name, destPath, name))) {
                                                                                                success += 1;
                                                                                            } else {
                                                                                                if (errList == null) {
                                                                                                    errList = new StringList();
                                                                                                }

                                                                                                errList.add(stripBasePath(srcPath + name));
                                                                                            }

                                                                                            progress.advance(1);
                                                                                        }

                                                                                        // The file success count covers top-level files
                                                                                        // only; folder children are counted separately
                                                                                        // below.
                                                                                        bld.append("\n복사 성공: " + success + "개");

                                                                                        if (errList != null) {
                                                                                            int len = errList.size();
                                                                                            bld.append("\n! 복사 실패: " + len + "개\n복사 실패 목록:");

                                                                                            for (int k = 0; k < len; k++) {
                                                                                                String path2 = errList.get(k);
                                                                                                if (path2 != null) {
                                                                                                    bld.append("\n" + path2);
                                                                                                }
                                                                                            }

                                                                                            if (result == null) {
                                                                                                result = new PasteReport();
                                                                                            }

                                                                                            // The failed-copy list is kept in failedCopies. During a
                                                                                            // move it is handed to collectDeleteResults with
                                                                                            // every source entry. This keeps the move report in
                                                                                            // step with what actually failed to copy.
                                                                                            result.failedCopies = errList;
                                                                                        }
                                                                                    } else {
                                                                                        result = null;
                                                                                    }

                                                                                    if (folderList != null) {
                                                                                        String destPath = withTrailingSlash(path);
                                                                                        FileTreeLister deepScanner = new FileTreeLister();

                                                                                        // sameFolder for folders compares the raw strings
                                                                                        // clipboardSourceDir and path.
                                                                                        boolean sameFolder = FileUtils.equalsText(clipboardSourceDir, path);
                                                                                        int success = 0;
                                                                                        int folderFail = 0;

                                                                                        for (int k = 0; k < folderList.length; k++) {
                                                                                            if (FileUtils.isNotBlank(folderList[k])) {
                                                                                                progress.setSourceDir(folderList[k]);

                                                                                                String srcPath = clipboardSourceDir + "/" + folderList[k];
                                                                                                // removeCount is the length of the source folder
                                                                                                // path, used to cut each listed child path down to
                                                                                                // its part inside that folder.
                                                                                                int removeCount = srcPath.length();

                                                                                                String destFolderName;
                                                                                                if (sameFolder) {
                                                                                                    // Pasting into the same folder creates a fresh "name
                                                                                                    // - Copy" folder and copies the tree into it; when
                                                                                                    // createCopyFolder gives null, children go under the
                                                                                                    // original folder name instead.
                                                                                                    destFolderName = createCopyFolder(srcPath);
                                                                                                } else {
                                                                                                    // a folder cannot be moved into itself or its subfolders
                                                                                                    if (clipboardIsMove && FileUtils.regionMatches(destPath, 0, srcPath + "/")) {
                                                                                                        try {
                                                                                                            progress.finish();
                                                                                                            hl.showFailure("원본의 하위 폴더로 이동할 수 없습니다");
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                        }
                                                                                                        // Returning here ends the whole paste thread.
                                                                                                        // clipboardFiles, clipboardSourceDir and clipboardIsMove
                                                                                                        // keep their values. pathView is not replaced and
                                                                                                        // the folder is not reloaded. Files already handled
                                                                                                        // earlier in this paste stay where they were put.
                                                                                                        return;
                                                                                                    }
                                                                                                    destFolderName = null;
                                                                                                }

                                                                                                // listEntries gets the source folder, null and
                                                                                                // false; its entries are full paths under srcPath,
                                                                                                // as the substring below relies on.
                                                                                                String[] nameList = deepScanner.listEntries(srcPath, null, false);

                                                                                                if (FileUtils.hasItems(nameList)) {
                                                                                                    for (int n = 0; n < nameList.length; n++) {
                                                                                                        if (FileUtils.isNotBlank(nameList[n])) {
                                                                                                            String childPath = nameList[n];
                                                                                                            // Example: srcPath "/s/d" and child "/s/d/x/y.txt"
                                                                                                            // give nm "/x/y.txt", and without a copy folder
                                                                                                            // destName is destPath + "d/x/y.txt".
                                                                                                            String nm = childPath.substring(removeCount, childPath.length());
                                                                                                            progress.setItemName(nm);
                                                                                                            // The '/' check decides whether a separator must be
                                                                                                            // inserted between folder name and child part.
                                                                                                            char lchar = nm.charAt(0);

                                                                                                            String destName;
                                                                                                            if (destFolderName != null) {
                                                                                                                if (lchar == '/') {
                                                                                                                    destName = destPath + destFolderName + nm;
                                                                                                                } else {
                                                                                                                    destName = destPath + destFolderName + "/" + nm;
                                                                                                                }
                                                                                                            } else if (lchar == '/') {
                                                                                                                destName = destPath + folderList[k] + nm;
                                                                                                            } else {
                                                                                                                destName = destPath + folderList[k] + "/" + nm;
                                                                                                            }

                                                                                                            String[] nm2 = FileUtils.splitPath(destName);
                                                                                                            // An existing destination gets a numbered name
                                                                                                            // through makeUniqueName with parentheses, such as
                                                                                                            // "y(2).txt", instead of the set-aside used for
                                                                                                            // top-level files.
                                                                                                            if (FileUtils.fileExists(destName)) {
                                                                                                                nm2[1] = makeUniqueName(nm2[0], nm2[1], true);
                                                                                                            }

                                                                                                            // Folder children add to success and folderFail,
                                                                                                            // shared across all pasted folders.
                                                                                                            if (FileUtils.isSuccess(FileUtils.copyFile(childPath, nm2[0], nm2[1]))) {
                                                                                                                success += 1;
                                                                                                            } else {
                                                                                                                folderFail += 1;
                                                                                                            }

                                                                                                            progress.advance(1);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        // Folder results start on a line of their own, counting
                                                                                        // children of all pasted folders together.
                                                                                        bld.append((fileList != null ? "\n" : "") + "복사 성공: " + success + "개\n복사 실패: " + folderFail + "개");
                                                                                    }

                                                                                    // a move deletes the sources after copying
                                                                                    if (clipboardIsMove) {
                                                                                        // The move flag is cleared as soon as the move
                                                                                        // branch starts.
                                                                                        clipboardIsMove = false;

                                                                                        if (clipboardFiles != null) {
                                                                                            // Any '..' is dropped before the sources are
                                                                                            // deleted.
                                                                                            clipboardFiles = removeParentEntries(clipboardFiles);

                                                                                            String srcDir = withTrailingSlash(clipboardSourceDir);

                                                                                            StringList errList1;
                                                                                            if (result != null) {
                                                                                                errList1 = result.failedCopies;
                                                                                            } else {
                                                                                                errList1 = null;
                                                                                            }

                                                                                            // Every clipboard entry is deleted depth first
                                                                                            // through collectDeleteResults with the copy
                                                                                            // failures as the protected list; the report lists
                                                                                            // failed and excluded paths under one heading and
                                                                                            // counts what was deleted.
                                                                                            DeleteResult deleteResult = new DeleteResult();

                                                                                            for (int k = 0; k < clipboardFiles.length; k++) {
                                                                                                deleteResult = collectDeleteResults(srcDir + clipboardFiles[k], errList1, deleteResult);
                                                                                            }

                                                                                            if (deleteResult != null) {
                                                                                                if (deleteResult.failed != null) {
                                                                                                    bld.append("\n* 옮기기 실패 항목:\n" + deleteResult.failed.toText());
                                                                                                }

                                                                                                // Excluded paths join the failure heading, adding
                                                                                                // that heading only when no failed list started it.
                                                                                                if (deleteResult.excluded != null) {
                                                                                                    if (deleteResult.failed != null) {
                                                                                                        bld.append("\n" + deleteResult.excluded.toText());
                                                                                                    } else {
                                                                                                        bld.append("\n* 옮기기 실패 항목:\n" + deleteResult.excluded.toText());
                                                                                                    }
                                                                                                }

                                                                                                if (deleteResult.deleted != null) {
                                                                                                    bld.append("\n * 옮기기 성공: " + deleteResult.deleted.size() + "개");
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    String text = bld.toString();

                                                                                    // The clipboard is cleared only when it still holds
                                                                                    // an array; both fields then go to null, so the next
                                                                                    // menu shows no paste.
                                                                                    if (clipboardFiles != null) {
                                                                                        for (int k = 0; k < clipboardFiles.length; k++) {
                                                                                            clipboardFiles[k] = null;
                                                                                        }

                                                                                        clipboardFiles = null;
                                                                                        clipboardSourceDir = null;
                                                                                    }

                                                                                    // Any pending follow-up is released and replaced;
                                                                                    // the report waits for the reload below.
                                                                                    if (pathView != null) {
                                                                                        pathView.release();
                                                                                    }

                                                                                    // shown once the reloaded folder dialog appears
                                                                                    pathView = new SliderListenerHolder();
                                                                                    pathView.args = new Event<Object>();
                                                                                    pathView.args.put(0, text);
                                                                                    pathView.args.put(1, result);
                                                                                    pathView.listener = new SliderListener() {
                                                                                        @Override
                                                                                        public void onTouchEvent(Event<Object> args) {
                                                                                            try {
                                                                                                final String text = (String) getElement(args, 0);
                                                                                                // count is the slot for the report text: 1 normally,
                                                                                                // 2 when the delete-existing button takes slot 1.
                                                                                                int count = 1;
                                                                                                final PasteReport info = (PasteReport) getElement(args, 1);

                                                                                                final MessageDialog copyDialog = new MessageDialog(activity);
                                                                                                final ViewFactory copyAdapter = new ViewFactory(activity);
                                                                                                final View[] copyItems = new View[3];

                                                                                                ActionButton helpBtn = new ActionButton(activity, "도움말");
                                                                                                helpBtn.init();
                                                                                                helpBtn.holder = new SliderListenerHolder();
                                                                                                helpBtn.holder.listener = new SliderListener() {
                                                                                                    @Override
                                                                                                    public void onTouchEvent(Event<Object> args) {
                                                                                                        try {
                                                                                                            new MessageDialog(activity).show(false, 0, null, "[ 닫 기 ]", null, null,
                                                                                                                    new View[]{new ViewFactory(activity).createTextView("* 파일 복사 및 이동\n" +
                                                                                                                            "-파일 복사 및 이동 시 복사하려는 곳에 똑같은 이름의 파일이 존재할 때:\n" +
                                                                                                                            "기존에 있던 파일 이름 끝에 \" - 원본\" 이라는 단어가 붙으면서 파일 이름이 변경됩니다.\n" +
                                                                                                                            "그리고 새로운 파일이 원래 파일 이름으로 복사됩니다.\n\n" +
                                                                                                                            "예시)\n" +
                                                                                                                            "/image/sample.jpg 파일을 /image2/ 라는 폴더에 복사할 경우\n\n" +
                                                                                                                            "1. /image2/ 폴더에 sample.jpg 라는 똑같은 이름의 파일이 없는 경우\n" +
                                                                                                                            "파일 이름 그대로 복사됩니다.\n" +
                                                                                                                            "/image/sample.jpg → /image2/sample.jpg\n\n" +
                                                                                                                            "2. /image2/ 폴더에 같은 이름의 sample.jpg 라는 파일이 이미 존재할 경우\n" +
                                                                                                                            "기존에 있던 /image2/sample.jpg 파일 이름이 → /image2/sample - 원본.jpg 로 변경됩니다.\n" +
                                                                                                                            "그리고 /image/sample.jpg 파일이 /image2/sample.jpg 파일로 복사됩니다.\n" +
                                                                                                                            "(기존의 같은 이름의 파일이 있더라도 기존 파일을 지우거나 덮어쓰지 않고 이름만 변경됩니다)\n\n" +
                                                                                                                            "복사나 이동 작업이 끝나면 기존에 있던 파일(sample - 원본.jpg)을 삭제 할 수 있는 옵션이 제공됩니다.")});
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                        }
                                                                                                    }
                                                                                                };

                                                                                                copyItems[0] = helpBtn.view;

                                                                                                // The delete-existing button appears only when at
                                                                                                // least one file was set aside during this paste.
                                                                                                if (info != null && info.conflictNames != null) {
                                                                                                    ActionButton btn1 = new ActionButton(activity, "기존 파일 삭제");
                                                                                                    btn1.init();
                                                                                                    btn1.holder = new SliderListenerHolder();
                                                                                                    btn1.holder.args = new Event<Object>();
                                                                                                    btn1.holder.args.put(0, info.conflictNames);
                                                                                                    btn1.holder.args.put(1, copyDialog);
                                                                                                    btn1.holder.listener = new SliderListener() {
                                                                                                        @Override
                                                                                                        public void onTouchEvent(Event<Object> args) {
                                                                                                            try {
                                                                                                                final StringList conflictPaths = (StringList) getElement(args, 0);
                                                                                                                final MessageDialog copyDialog = (MessageDialog) getElement(args, 1);

                                                                                                                if (conflictPaths != null) {
                                                                                                                    int len = conflictPaths.size();
                                                                                                                    if (len > 0) {
                                                                                                                        // displayItems can keep trailing null slots when a
                                                                                                                        // path yields a blank name; validCount counts the
                                                                                                                        // filled ones.
                                                                                                                        final String[] displayItems = new String[len];

                                                                                                                        int validCount = 0;
                                                                                                                        for (int k = 0; k < len; k++) {
                                                                                                                            String name = FileUtils.getFileName(conflictPaths.get(k));
                                                                                                                            if (FileUtils.isNotBlank(name)) {
                                                                                                                                displayItems[validCount] = name;
                                                                                                                                validCount += 1;
                                                                                                                            }
                                                                                                                        }

                                                                                                                        String text = FileUtils.joinLines(displayItems, true, '\0');

                                                                                                                        if (FileUtils.isNotBlank(text)) {
                                                                                                                            final MessageDialog dialog = new MessageDialog(activity);
                                                                                                                            final ViewFactory builder = new ViewFactory(activity);

                                                                                                                            // The checkbox must be ticked; the listener reads it
                                                                                                                            // from slot 0, with the paths in slot 1 and the
                                                                                                                            // report dialog in slot 2.
                                                                                                                            View[] items = {len == 1
                                                                                                                                    ? builder.createTextView("* 같은 이름의 기존 파일을 삭제하시겠습니까?")
                                                                                                                                    : builder.createTextView("* 같은 이름의 기존 파일들을 모두 삭제하시겠습니까?"),
                                                                                                                                    builder.createCheckBox("삭제 결정"),
                                                                                                                                    builder.createTextView("* 삭제 대상 파일 목록:\n" + text)};

                                                                                                                            dialog.confirmHolder = new SliderListenerHolder();
                                                                                                                            dialog.confirmHolder.args = new Event<Object>();
                                                                                                                            dialog.confirmHolder.args.put(1, conflictPaths);
                                                                                                                            dialog.confirmHolder.args.put(2, copyDialog);
                                                                                                                            dialog.confirmHolder.listener = new SliderListener() {
                                                                                                                                @Override
                                                                                                                                public void onTouchEvent(Event<Object> args) {
                                                                                                                                    try {
                                                                                                                                        CheckBox view = (CheckBox) getElement(args, 0);
                                                                                                                                        final StringList conflictPaths = (StringList) getElement(args, 1);
                                                                                                                                        final MessageDialog copyDialog = (MessageDialog) getElement(args, 2);

                                                                                                                                        final AppHelper hl = AppHelper.getInstance();

                                                                                                                                        if (view != null) {
                                                                                                                                            if (view.isChecked()) {
                                                                                                                                                if (conflictPaths != null) {
                                                                                                                                                    int len = conflictPaths.size();
                                                                                                                                                    int successCount = 0;

                                                                                                                                                    for (int k = 0; k < len; k++) {
                                                                                                                                                        if (FileUtils.deleteFile(conflictPaths.get(k))) {
                                                                                                                                                            successCount += 1;
                                                                                                                                                        }
                                                                                                                                                    }

                                                                                                                                                    // Paths that FileUtils.deleteFile did not remove count
                                                                                                                                                    // as failures. For example, 5 paths with 3 removed
                                                                                                                                                    // give "5개 중 3개 삭제 성공!" and a failure count of 2.
                                                                                                                                                    int errorCount = len - successCount;

                                                                                                                                                    StringBuilder bld = new StringBuilder();

                                                                                                                                                    if (successCount > 0) {
                                                                                                                                                        bld.append(len + "개 중 " + successCount + "개 삭제 성공!");
                                                                                                                                                    }

                                                                                                                                                    if (errorCount > 0) {
                                                                                                                                                        bld.append("\n\n* 삭제 실패: " + errorCount);
                                                                                                                                                    }

                                                                                                                                                    // The report closes and the delete summary moves to
                                                                                                                                                    // pathView, to be shown once the reloaded folder
                                                                                                                                                    // appears.
                                                                                                                                                    if (copyDialog != null) {
                                                                                                                                                        copyDialog.release();
                                                                                                                                                    }

                                                                                                                                                    if (pathView != null) {
                                                                                                                                                        pathView.release();
                                                                                                                                                    }
                                                                                                                                                    pathView = new SliderListenerHolder();
                                                                                                                                                    pathView.args = new Event<Object>();
                                                                                                                                                    pathView.args.put(0, bld.toString());
                                                                                                                                                    pathView.listener = new SliderListener() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onTouchEvent(Event<Object> args) {
                                                                                                                                                            try {
                                                                                                                                                                final String msg = (String) getElement(args, 0);

                                                                                                                                                                AppHelper.getInstance().showInfo(msg);

                                                                                                                                                                if (pathView != null) {
                                                                                                                                                                    pathView.release();
                                                                                                                                                                    pathView = null;
                                                                                                                                                                }
                                                                                                                                                            } catch (Exception e) {
                                                                                                                                                                e.printStackTrace();
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    };

                                                                                                                                                    // The reload fires the new pathView, so the delete
                                                                                                                                                    // summary appears on top of the refreshed list.
                                                                                                                                                    loadDirectory(path);
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                // An unticked box cancels with a message and leaves
                                                                                                                                                // the report open.
                                                                                                                                                hl.showMessage("파일 삭제 작업 취소");
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    } catch (Exception e) {
                                                                                                                                        e.printStackTrace();
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            };
                                                                                                                            dialog.show(false, 0, "최종 확인", "[ 닫 기 ]", "[ 삭 제 ]", null, items);
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            } catch (Exception e) {
                                                                                                                e.printStackTrace();
                                                                                                            }
                                                                                                        }
                                                                                                    };

                                                                                                    copyItems[1] = btn1.view;
                                                                                                    count = 2;
                                                                                                }

                                                                                                // The report text always takes the slot after the
                                                                                                // buttons, so the dialog never has a gap.
                                                                                                copyItems[count] = copyAdapter.createTextView("붙여넣기 끝\n" + text);

                                                                                                copyDialog.show(false, 0, null, "[ 닫 기 ]", null, null, copyItems);

                                                                                                // The listener clears pathView itself, so the report
                                                                                                // shows once even though later reloads fire pathView
                                                                                                // again.
                                                                                                if (pathView != null) {
                                                                                                    pathView.release();
                                                                                                    pathView = null;
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                        }
                                                                                    };

                                                                                    // progress.finish runs only when the paste reaches
                                                                                    // its end; the move-into-itself exit finishes it
                                                                                    // earlier.
                                                                                    progress.finish();

                                                                                    // The reload fires pathView once its dialog shows,
                                                                                    // which opens the report.
                                                                                    loadDirectory(path);
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }.start();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };

                                                    items[count] = btn3.view;
                                                } else {
                                                    items[count] = adapter.createTextView("* 파일 목록 순서");
                                                    count += 1;

                                                    // The radio change only sets sortBySize; the order
                                                    // changes on the next load.
                                                    RadioGroupHelper listener = new RadioGroupHelper(activity);

                                                    RadioButton radio1 = listener.addRadioButton("파일 이름순");
                                                    if (sortBySize) {
                                                        radio1.setChecked(false);
                                                    } else {
                                                        radio1.setChecked(true);
                                                    }

                                                    RadioButton radio2 = listener.addRadioButton("파일 용량순");
                                                    if (sortBySize) {
                                                        radio2.setChecked(true);
                                                    } else {
                                                        radio2.setChecked(false);
                                                    }

                                                    listener.changeHolder = new SliderListenerHolder();
                                                    listener.changeHolder.args = new Event<Object>();
                                                    listener.changeHolder.args.put(1, listener);
                                                    listener.changeHolder.listener = new SliderListener() {
                                                        @Override
                                                        public void onTouchEvent(Event<Object> args) {
                                                            try {
                                                                RadioGroupHelper listener = (RadioGroupHelper) getElement(args, 1);
                                                                if (listener != null) {
                                                                    // Selected text containing the size label turns size
                                                                    // order on; anything else turns it off.
                                                                    if (FileUtils.containsText(listener.selectedText(), "용량순")) {
                                                                        sortBySize = true;
                                                                    } else {
                                                                        sortBySize = false;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };

                                                    items[count] = listener.view;
                                                    count += 1;

                                                    // The folder pick button appears only when
                                                    // folderPickCallback is set and the clipboard is
                                                    // empty.
                                                    if (folderPickCallback != null) {
                                                        ActionButton btn5 = new ActionButton(activity, "현재 위치 선택");
                                                        btn5.init();
                                                        btn5.holder = new SliderListenerHolder();
                                                        btn5.holder.args = new Event<Object>();
                                                        btn5.holder.args.put(0, menusDialog);
                                                        btn5.holder.listener = new SliderListener() {
                                                            @Override
                                                            public void onTouchEvent(Event<Object> args) {
                                                                try {
                                                                    MessageDialog dialog = (MessageDialog) getElement(args, 0);
                                                                    if (dialog != null) {
                                                                        dialog.release();
                                                                    }

                                                                    if (folderPickCallback != null) {
                                                                        if (folderPickCallback.args == null) {
                                                                            folderPickCallback.args = new Event<Object>();
                                                                        }

                                                                        folderPickCallback.args.put(0, path);
                                                                        folderPickCallback.fire();
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        items[count] = btn5.view;
                                                    }
                                                }

                                                // reload when the thumbnail option changed
                                                menusDialog.dismissHolder = new SliderListenerHolder();
                                                menusDialog.dismissHolder.args = new Event<Object>();
                                                menusDialog.dismissHolder.args.put(0, menusDialog);
                                                menusDialog.dismissHolder.listener = new SliderListener() {
                                                    @Override
                                                    public void onTouchEvent(Event<Object> args) {
                                                        try {
                                                            // Closing the menu reloads only after a thumbnail
                                                            // change; the flag is cleared first, so one change
                                                            // gives one reload.
                                                            if (thumbnailOptionChanged) {
                                                                thumbnailOptionChanged = false;

                                                                MessageDialog menusDialog = (MessageDialog) getElement(args, 0);
                                                                menusDialog.release();

                                                                loadDirectory(path);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                            }

                                            // The menu's extra size argument is derived from
                                            // hl.screenHeight through hl.percentF with 1.4.
                                            menusDialog.show(false, 0, null, "[ 닫 기 ]", null, null, items, hl.percentF(hl.screenHeight, 1.4f));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                rootContainer.addView(menuListener.view);

                                // The bar holds menu, select and cancel; select enables cancel,
                                // and cancel ends selection mode and disables itself.
                                ActionButton itemsListener = new ActionButton(activity, "항목 선택");
                                itemHolder = new ActionButton(activity, "취소");

                                itemsListener.init();
                                itemsListener.holder = new SliderListenerHolder();
                                itemsListener.holder.args = new Event<Object>();
                                itemsListener.holder.args.put(0, itemHolder);
                                itemsListener.holder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            // No container means no row has been bound yet, and
                                            // the tap does nothing, not even entering selection
                                            // mode.
                                            if (fileListPanel.container != null) {
                                                selectionMode = true;

                                                ActionButton view = (ActionButton) getElement(args, 0);
                                                // The cancel button comes in slot 0 and is enabled
                                                // as selection starts.
                                                view.view.setEnabled(true);

                                                ViewGroup rootLayout = fileListPanel.container;

                                                // Only rows currently inside the container are
                                                // updated here. Rows bound later pick up selection
                                                // mode through selectionMode when they are bound.
                                                int len = rootLayout.getChildCount();
                                                for (int k = 0; k < len; k++) {
                                                    View view1 = rootLayout.getChildAt(k);
                                                    if (view1 != null && view1 instanceof LinearLayout) {
                                                        LinearLayout mainLayout1 = (LinearLayout) view1;

                                                        CheckBox view3 = (CheckBox) mainLayout1.findViewById(R.id.selector);
                                                        if (view3 != null) {
                                                            view3.setVisibility(View.VISIBLE);
                                                        }

                                                        TextView view2 = (TextView) mainLayout1.findViewById(R.id.filetext);
                                                        if (view2 != null) {
                                                            String name = readText(view2);
                                                            // the parent entry cannot be selected
                                                            if (FileUtils.isNotBlank(name)
                                                                    && !new File(path + "/" + name).isFile()
                                                                    && FileUtils.equalsText("..", name) && view3 != null) {
                                                                view3.setVisibility(View.INVISIBLE);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                rootContainer.addView(itemsListener.view);

                                itemHolder.init();
                                itemHolder.holder = new SliderListenerHolder();
                                itemHolder.holder.args = new Event<Object>();
                                itemHolder.holder.args.put(0, itemHolder);
                                itemHolder.holder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            ActionButton view = (ActionButton) getElement(args, 0);
                                            resetCheckBoxes(view);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                rootContainer.addView(itemHolder.view);

                                // The cancel button starts disabled, set through runOnUiThread
                                // because this code runs on the loading thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            itemHolder.setEnabledFlag(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                views[0] = rootContainer;

                                if (fileListPanel != null) {
                                    fileListPanel.release();
                                }

                                // The list panel is sized to 70 percent of screenWidth and 60
                                // percent of screenHeight.
                                fileListPanel = new FileListPanel(null, null, hl.percent(hl.screenWidth, 70), hl.percent(hl.screenHeight, 60));

                                fileListPanel.itemClickHolder = new SliderListenerHolder();
                                fileListPanel.itemClickHolder.args = new Event<Object>();
                                // Slot 1 holds this load's fileNames and slot 2 its path; the
                                // panel fills slot 0 with the tapped position.
                                fileListPanel.itemClickHolder.args.put(1, fileNames);
                                fileListPanel.itemClickHolder.args.put(2, path);
                                fileListPanel.itemClickHolder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            int index = (Integer) getElement(args, 0);
                                            String[] names = (String[]) getElement(args, 1);
                                            String source = (String) getElement(args, 2);

                                            if (FileUtils.equalsText(names[index], "..")) {
                                                // The parent is found by cutting at the last "/".
                                                // For example, "/a/b" gives "/a". restoreScroll is set so
                                                // that the reloaded dialog scrolls back to
                                                // lastFolderIndex.
                                                String folderPath = source.substring(0, source.lastIndexOf("/"));

                                                // The current dialog is released before the reload
                                                // builds the parent's.
                                                browserDialog.release();

                                                clearCheckState();

                                                // restore the scroll position after going to the parent
                                                restoreScroll = true;

                                                loadDirectory(folderPath);
                                            } else {
                                                String selFile;

                                                // A trailing slash on source is handled: "/a/" and
                                                // "/a" both give "/a/x".
                                                if (isDirectoryPath(source)) {
                                                    selFile = source + names[index];
                                                } else {
                                                    selFile = source + "/" + names[index];
                                                }

                                                if (new File(selFile).isDirectory()) {
                                                    browserDialog.release();

                                                    // The entered folder's position is kept for the
                                                    // scroll back on '..'.
                                                    lastFolderIndex = index;

                                                    loadDirectory(selFile);
                                                } else if (filePickCallback != null) {
                                                    if (filePickCallback.args == null) {
                                                        filePickCallback.args = new Event<Object>();
                                                    }

                                                    filePickCallback.args.put(0, selFile);
                                                    filePickCallback.fire();
                                                } else {
                                                    // The file's length feeds both strings; [1] is
                                                    // turned into "(1.23MB)" style text, or left empty
                                                    // below 1000 bytes.
                                                    String[] fsizeString = FileExplorer.formatSizeParts(FileUtils.fileLength(selFile));

                                                    if (fsizeString[1] == null) {
                                                        fsizeString[1] = "";
                                                    } else {
                                                        fsizeString[1] = "(" + fsizeString[1] + ")";
                                                    }

                                                    MessageDialog messageDialog = new MessageDialog(activity);
                                                    ViewFactory builder = new ViewFactory(activity);

                                                    // Nine slots are more than the detail dialog ever
                                                    // uses. At most seven are filled: text, name field,
                                                    // rename, delete, external copy, and an image's preview
                                                    // and button or a subtitle's two buttons.
                                                    View[] items = new View[9];
                                                    int count = 0;

                                                    // The extension, not the full name, goes to
                                                    // isImageFile and isAudioFile.
                                                    String ext = FileUtils.getExtension(names[index]);

                                                    Bitmap bmp = null;
                                                    int width = 0;
                                                    int height = 0;
                                                    boolean image = false;
                                                    boolean audio = false;

                                                    if (isImageFile(ext)) {
                                                        // The image is decoded once for its size and
                                                        // preview; a failed decode leaves it treated as a
                                                        // plain file, with no resolution line.
                                                        bmp = BitmapFactory.decodeFile(selFile);
                                                        if (bmp != null) {
                                                            width = bmp.getWidth();
                                                            height = bmp.getHeight();

                                                            AppHelper hl = AppHelper.getInstance();
                                                            // A preview is scaled down only when its width
                                                            // reaches hl.screenWidth or its height reaches hl.screenHeight.
                                                            // Smaller images are shown as decoded.
                                                            if (width >= hl.screenWidth) {
                                                                bmp = FileUtils.scaleBitmap(bmp, hl.percent(hl.screenWidth, 90), hl.percent(hl.screenHeight, 25));
                                                            } else if (height >= hl.screenHeight) {
                                                                bmp = FileUtils.scaleBitmap(bmp, hl.percent(hl.screenWidth, 90), hl.percent(hl.screenHeight, 25));
                                                            }
                                                            image = true;
                                                        }
                                                    } else if (FileExplorer.isAudioFile(ext)) {
                                                        audio = true;
                                                    }

                                                    TextView view;
                                                    if (image) {
                                                        view = builder.createTextView("선택한 파일:\n" + names[index] + "\n\n파일 크기:\n" + fsizeString[0] + " bytes" + fsizeString[1] + "\n이미지 해상도: " + width + "x" + height);
                                                    } else {
                                                        view = builder.createTextView("선택한 파일:\n" + names[index] + "\n\n파일 크기:\n" + fsizeString[0] + " bytes" + fsizeString[1]);
                                                    }

                                                    view.setTextIsSelectable(true);

                                                    items[count] = view;
                                                    count += 1;

                                                    if (bmp != null) {
                                                        items[count] = builder.createImageViewFromBitmap(bmp);
                                                        count += 1;
                                                    }

                                                    EditText editText1 = builder.createEditText(" [ 옵션: 새로운 파일 이름 입력 ]");
                                                    items[count] = editText1;
                                                    count += 1;

                                                    ActionButton btn3 = new ActionButton(activity, "파일 이름 변경");
                                                    btn3.init();
                                                    btn3.holder = new SliderListenerHolder();
                                                    btn3.holder.args = new Event<Object>();
                                                    btn3.holder.args.put(0, editText1);
                                                    btn3.holder.args.put(1, selFile);
                                                    btn3.holder.args.put(2, source);
                                                    // Slot 3 is not set; slot 4 is the detail dialog and
                                                    // slot 5 the original name.
                                                    btn3.holder.args.put(4, messageDialog);
                                                    btn3.holder.args.put(5, names[index]);
                                                    btn3.holder.listener = new SliderListener() {
                                                        @Override
                                                        public void onTouchEvent(Event<Object> args) {
                                                            try {
                                                                final AppHelper hl = AppHelper.getInstance();

                                                                String editTextValue = FileUtils.readTrimmed((EditText) getElement(args, 0));

                                                                if (FileUtils.isBlank(editTextValue)) {
                                                                    hl.showMessage("실패: 새로운 파일 이름을 입력해 주세요");
                                                                } else {
                                                                    String selFile = (String) getElement(args, 1);
                                                                    String source = (String) getElement(args, 2);
                                                                    MessageDialog messageDialog = (MessageDialog) getElement(args, 4);
                                                                    String origName = (String) getElement(args, 5);

                                                                    // The check is case-insensitive and uses the base
                                                                    // name, so typing "Photo" for "photo.jpg" is
                                                                    // refused.
                                                                    if (FileUtils.isSameIgnoreCase(FileUtils.getBaseName(origName), editTextValue)) {
                                                                        hl.showMessage("실패: 새로운 파일 이름이 원본 파일 이름과 같습니다.\n다른 파일 이름을 입력해 주세요");
                                                                    } else {
                                                                        // The original extension is kept, so renaming
                                                                        // "a.txt" to "b" gives "b.txt"; a result of "ALREADY
                                                                        // EXIST" gets its own message below.
                                                                        String result = FileUtils.copyOrMove(selFile, source + "/" + editTextValue + "." + FileUtils.getExtension(origName), true);
                                                                        if (FileUtils.isSuccess(result)) {
                                                                            hl.showMessage("성공: 파일 이름을 변경했습니다");

                                                                            // Detail and browser dialogs close before the reload
                                                                            // shows the renamed file.
                                                                            messageDialog.release();
                                                                            browserDialog.release();

                                                                            loadDirectory(source);
                                                                        } else if (FileUtils.equalsText(result, "ALREADY EXIST")) {
                                                                            hl.showFailure("이미 같은 이름의 파일이 존재합니다.\n다른 이름으로 변경해 주십시오.");
                                                                        } else {
                                                                            hl.showFailure(result);
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    items[count] = btn3.view;
                                                    count += 1;

                                                    ActionButton btn2 = new ActionButton(activity, "파일 삭제");
                                                    btn2.init();
                                                    btn2.holder = new SliderListenerHolder();
                                                    btn2.holder.args = new Event<Object>();
                                                    btn2.holder.args.put(0, selFile);
                                                    btn2.holder.args.put(1, messageDialog);
                                                    btn2.holder.args.put(2, source);
                                                    btn2.holder.listener = new SliderListener() {
                                                        @Override
                                                        public void onTouchEvent(Event<Object> args) {
                                                            try {
                                                                final String selFile = (String) getElement(args, 0);
                                                                final MessageDialog messageDialog = (MessageDialog) getElement(args, 1);
                                                                final String source = (String) getElement(args, 2);

                                                                ViewFactory builder = new ViewFactory(activity);
                                                                MessageDialog creationDialog1 = new MessageDialog(activity);

                                                                final View[] items = new View[2];

                                                                // The confirm shows the full path when no root is
                                                                // set, otherwise just the name.
                                                                String text = ((currentPath == null) ? selFile : FileUtils.getFileName(selFile));

                                                                items[0] = builder.createTextView("* 삭제 대상 파일:\n" + text + "\n\n* 이 파일을 정말로 삭제하시겠습니까?");
                                                                CheckBox box = builder.createCheckBox("삭제 결정");
                                                                items[1] = box;

                                                                creationDialog1.confirmHolder = new SliderListenerHolder();
                                                                creationDialog1.confirmHolder.args = new Event<Object>();
                                                                creationDialog1.confirmHolder.args.put(0, selFile);
                                                                creationDialog1.confirmHolder.args.put(1, messageDialog);
                                                                creationDialog1.confirmHolder.args.put(2, source);
                                                                creationDialog1.confirmHolder.args.put(3, box);
                                                                creationDialog1.confirmHolder.listener = new SliderListener() {
                                                                    @Override
                                                                    public void onTouchEvent(Event<Object> args) {
                                                                        try {
                                                                            final AppHelper hl = AppHelper.getInstance();

                                                                            String selFile = (String) getElement(args, 0);
                                                                            MessageDialog messageDialog = (MessageDialog) getElement(args, 1);
                                                                            String source = (String) getElement(args, 2);
                                                                            CheckBox view = (CheckBox) getElement(args, 3);

                                                                            // A missing or unticked box cancels with a message
                                                                            // and deletes nothing.
                                                                            if (view != null && view.isChecked()) {
                                                                                if (FileUtils.deleteFile(selFile)) {
                                                                                    hl.showMessage("삭제 성공: " + FileUtils.getFileName(selFile));

                                                                                    messageDialog.release();
                                                                                    browserDialog.release();

                                                                                    // The reload is silent, so deleting the last file of
                                                                                    // the root closes the explorer without the "no data"
                                                                                    // message.
                                                                                    loadDirectory(source, true);
                                                                                } else {
                                                                                    hl.showErrorCode(2332, "삭제 실패");
                                                                                }
                                                                            } else {
                                                                                hl.showFailure("\"삭제 결정\"에 체크 하지 않아 파일 삭제를 취소했습니다");
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                };
                                                                creationDialog1.show(false, 0, "최종 확인", "[ 취 소 ]", "파일삭제", null, items);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };

                                                    items[count] = btn2.view;
                                                    count += 1;

                                                    // Exactly one type group follows: image viewer,
                                                    // audio play, or for txt and SRT the text viewer,
                                                    // SRT also getting the subtitle button.
                                                    if (image) {
                                                        ActionButton btn5 = new ActionButton(activity, "이미지 크게 보기");
                                                        btn5.init();
                                                        btn5.holder = new SliderListenerHolder();
                                                        btn5.holder.args = new Event<Object>();
                                                        btn5.holder.args.put(0, names[index]);
                                                        btn5.holder.listener = new SliderListener() {
                                                            @Override
                                                            public void onTouchEvent(Event<Object> args) {
                                                                try {
                                                                    String src = (String) getElement(args, 0);
                                                                    // Opens path joined with the name, path being the
                                                                    // folder this dialog listed.
                                                                    activity.openImageFile(path + "/" + src);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };

                                                        items[count] = btn5.view;
                                                        count += 1;
                                                    } else if (audio) {
                                                        ActionButton btn6 = new ActionButton(activity, "음원 재생하기");
                                                        btn6.init();
                                                        btn6.holder = new SliderListenerHolder();
                                                        btn6.holder.args = new Event<Object>();
                                                        btn6.holder.args.put(0, selFile);
                                                        btn6.holder.listener = new SliderListener() {
                                                            @Override
                                                            public void onTouchEvent(Event<Object> args) {
                                                                try {
                                                                    final AppHelper hl = AppHelper.getInstance();
                                                                    String src = (String) getElement(args, 0);

                                                                    AudioController.getInstance().play(src);

                                                                    hl.showMessage("음원을 재생합니다");
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };

                                                        items[count] = btn6.view;
                                                        count += 1;
                                                    } else {
                                                        boolean textFile;
                                                        // Extensions match case-insensitively, so "TXT" and
                                                        // "srt" both count.
                                                        if (!FileUtils.isSameIgnoreCase(ext, "txt")) {
                                                            if (!FileUtils.isSameIgnoreCase(ext, "SRT")) {
                                                                textFile = false;
                                                            } else {
                                                                ActionButton btn1 = new ActionButton(activity, "자막 시간 변경");
                                                                btn1.init();
                                                                btn1.holder = new SliderListenerHolder();
                                                                btn1.holder.args = new Event<Object>();
                                                                btn1.holder.args.put(0, selFile);
                                                                btn1.holder.args.put(1, messageDialog);
                                                                btn1.holder.args.put(2, source);
                                                                btn1.holder.listener = new SliderListener() {
                                                                    @Override
                                                                    public void onTouchEvent(Event<Object> args) {
                                                                        try {
                                                                            String selFile = (String) getElement(args, 0);
                                                                            MessageDialog messageDialog = (MessageDialog) getElement(args, 1);
                                                                            String source = (String) getElement(args, 2);

                                                                            activity.shiftSubtitleFile(selFile, messageDialog, source, explorer);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                };

                                                                items[count] = btn1.view;
                                                                count += 1;
                                                                textFile = true;
                                                            }
                                                        } else {
                                                            textFile = true;
                                                        }

                                                        if (textFile) {
                                                            ActionButton btn0 = new ActionButton(activity, "파일 내용 보기");
                                                            btn0.init();
                                                            btn0.holder = new SliderListenerHolder();
                                                            btn0.holder.args = new Event<Object>();
                                                            btn0.holder.args.put(0, selFile);
                                                            btn0.holder.args.put(1, messageDialog);
                                                            btn0.holder.listener = new SliderListener() {
                                                                @Override
                                                                public void onTouchEvent(Event<Object> args) {
                                                                    try {
                                                                        String selFile = (String) getElement(args, 0);
                                                                        MessageDialog messageDialog = (MessageDialog) getElement(args, 1);

                                                                        final ViewFactory builder = new ViewFactory(activity);

                                                                        MessageDialog dialog = new MessageDialog(activity);
                                                                        dialog.show(false, 0, null, null, null, null, new View[]{builder.createTextView("파일을 읽는 중입니다...\n")});

                                                                        // The reading popup shows first; the task listener
                                                                        // then builds the editor, which closes the detail
                                                                        // dialog and this popup.
                                                                        BackgroundTask taskLauncher = new BackgroundTask(selFile);
                                                                        taskLauncher.holder.args.put(1, messageDialog);
                                                                        taskLauncher.holder.args.put(2, dialog);
                                                                        taskLauncher.holder.listener = new SliderListener() {
                                                                            @Override
                                                                            public void onTouchEvent(Event<Object> args) {
                                                                                try {
                                                                                    String selFile = (String) getElement(args, 0);
                                                                                    MessageDialog dialog1 = (MessageDialog) getElement(args, 1);
                                                                                    MessageDialog processDialog = (MessageDialog) getElement(args, 2);

                                                                                    // The first open always decodes as UTF-8; other
                                                                                    // charsets come from the editor's charset button.
                                                                                    showTextEditor(path, selFile, dialog1, "UTF-8", processDialog);
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        };
                                                                        taskLauncher.run();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            };

                                                            items[count] = btn0.view;
                                                            count += 1;
                                                        }
                                                    }

                                                    ActionButton btn6 = new ActionButton(activity, "외부 저장소로 복사");
                                                    btn6.init();
                                                    btn6.holder = new SliderListenerHolder();
                                                    btn6.holder.args = new Event<Object>();
                                                    btn6.holder.args.put(0, source);
                                                    btn6.holder.args.put(1, names[index]);
                                                    btn6.holder.listener = new SliderListener() {
                                                        @Override
                                                        public void onTouchEvent(Event<Object> args) {
                                                            try {
                                                                String path1 = (String) getElement(args, 0);
                                                                String file1 = (String) getElement(args, 1);

                                                                // The copier gets the folder with a trailing '/' and
                                                                // the name separately.
                                                                if (!isDirectoryPath(path1)) {
                                                                    path1 = path1 + "/";
                                                                }

                                                                // The FileCopier is created on first use and kept in
                                                                // hl.fileCopier for later copies.
                                                                if (hl.fileCopier == null) {
                                                                    hl.fileCopier = new FileCopier(activity);
                                                                }

                                                                hl.fileCopier.copyToExternal(path1, file1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };

                                                    items[count] = btn6.view;

                                                    // The title shows the location only when no root is
                                                    // set.
                                                    if (currentPath == null) {
                                                        messageDialog.show(false, 0, "위치:" + source + "/", "[ 닫 기 ]", null, null, items);
                                                    } else {
                                                        messageDialog.show(false, 0, null, "[ 닫 기 ]", null, null, items);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // binds each list row
                                fileListPanel.rowBindHolder = new SliderListenerHolder();
                                fileListPanel.rowBindHolder.args = new Event<Object>();
                                // The panel fills slots 0 to 2 with position, row view and
                                // container; slots 3 and 4 hold this load's names and path.
                                fileListPanel.rowBindHolder.args.put(3, fileNames);
                                fileListPanel.rowBindHolder.args.put(4, path);
                                fileListPanel.rowBindHolder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            final int position = (Integer) getElement(args, 0);
                                            View currentView = (View) getElement(args, 1);
                                            // The container is taken from each bind, which gives
                                            // the select and cancel buttons the row parent they
                                            // walk.
                                            fileListPanel.container = (ViewGroup) getElement(args, 2);
                                            String[] names = (String[]) getElement(args, 3);
                                            String source = (String) getElement(args, 4);

                                            ImageView view4 = (ImageView) currentView.findViewById(R.id.folderimg);
                                            TextView view2 = (TextView) currentView.findViewById(R.id.filetext);

                                            CheckBox mCheckBox = (CheckBox) currentView.findViewById(R.id.selector);
                                            // Each bind sets a new click listener, so a reused row
                                            // flips the slot of its current position.
                                            mCheckBox.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Flips the flag instead of reading isChecked, so
                                                        // the array matches the box only while the box was
                                                        // set from this slot at bind time.
                                                        checkedItems[position] = !checkedItems[position];
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            // Bound rows follow selectionMode: '..' rows hide
                                            // their box, other rows show it and take the stored
                                            // flag.
                                            if (selectionMode) {
                                                if (new File(source + "/" + names[position]).isFile()) {
                                                    mCheckBox.setVisibility(View.VISIBLE);
                                                } else if (FileUtils.equalsText("..", names[position])) {
                                                    mCheckBox.setVisibility(View.INVISIBLE);
                                                } else {
                                                    mCheckBox.setVisibility(View.VISIBLE);
                                                }

                                                if (mCheckBox.getVisibility() == View.VISIBLE) {
                                                    mCheckBox.setChecked(checkedItems[position]);
                                                }
                                            } else {
                                                mCheckBox.setVisibility(View.INVISIBLE);
                                            }

                                            AppHelper hl = AppHelper.getInstance();

                                            // The text size is derived from hl.screenHeight with 1.2 on
                                            // every bind.
                                            view2.setTextSize(hl.percentF(hl.screenHeight, 1.2f));
                                            view2.setText(names[position]);

                                            String selFile = source + "/" + names[position];

                                            TextView text3 = (TextView) currentView.findViewById(R.id.filetype);
                                            text3.setTextColor(Color.GRAY);

                                            TextView text2 = (TextView) currentView.findViewById(R.id.filesize);

                                            // Folders get the folder icon with no type or size;
                                            // files get type, size and an icon chosen by
                                            // extension.
                                            boolean directory = new File(selFile).isDirectory();
                                            String ext = "";

                                            if (directory) {
                                                text3.setText("");
                                                text2.setText("");
                                                view4.setImageResource(R.drawable.folder_small);
                                            } else {
                                                String extension = FileUtils.getExtension(names[position]);
                                                if (extension != null) {
                                                    ext = extension;
                                                }

                                                text3.setText("파일 타입: " + ext);

                                                long fileSize = FileUtils.fileLength(selFile);
                                                // Sizes under 1000 bytes fall back to the raw byte
                                                // count.
                                                String[] sizeParts = FileExplorer.formatSizeParts(fileSize);

                                                if (sizeParts != null) {
                                                    if (sizeParts[1] != null) {
                                                        text2.setText(" 파일 용량: " + sizeParts[1]);
                                                    } else {
                                                        text2.setText(" 파일 용량: " + fileSize + " bytes");
                                                    }
                                                } else {
                                                    text2.setText(" 파일 용량: " + fileSize + " bytes");
                                                }

                                                if (isImageFile(ext)) {
                                                    // Without thumbnails, image rows get no icon at all.
                                                    if (FileExplorer.this.showThumbnails) {
                                                        // large images only get an icon
                                                        if (FileUtils.fileLength(selFile) >= 1000000L) {
                                                            view4.setImageResource(R.drawable.icon_image);
                                                        } else {
                                                            // Images under 1,000,000 bytes are decoded in full
                                                            // and scaled for the row on every bind.
                                                            Bitmap bitmap = BitmapFactory.decodeFile(selFile);
                                                            if (bitmap != null) {
                                                                // Thumbnails are scaled to bounds derived from
                                                                // hl.screenWidth and hl.screenHeight with 7 and 6.
                                                                Bitmap bmx = FileUtils.scaleBitmap(bitmap, hl.percent(hl.screenWidth, 7), hl.percent(hl.screenHeight, 6));
                                                                if (bmx != null) {
                                                                    view4.setImageBitmap(bmx);
                                                                } else {
                                                                    view4.setImageBitmap(null);
                                                                }
                                                            } else {
                                                                view4.setImageBitmap(null);
                                                            }
                                                        }
                                                    } else {
                                                        view4.setImageBitmap(null);
                                                    }
                                                } else if (FileExplorer.isAudioFile(ext)) {
                                                    // Audio and txt rows get icons rendered at 9 percent
                                                    // of width and 6 percent of height.
                                                    view4.setImageBitmap(new IconRenderer().render(R.drawable.icon_music_cd, hl.percent(hl.screenWidth, 9), hl.percent(hl.screenHeight, 6)));
                                                } else if (FileUtils.isSameIgnoreCase(ext, "txt")) {
                                                    view4.setImageBitmap(new IconRenderer().render(R.drawable.docu_txt, hl.percent(hl.screenWidth, 9), hl.percent(hl.screenHeight, 6)));
                                                } else {
                                                    view4.setImageBitmap(null);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // The list is built over this load's fileNames with the multi
                                // layout; rows are bound through rowBindHolder above.
                                ListView mListView = fileListPanel.createListView(0.0f, 0.0f, fileNames, R.layout.simplefexpl_layout_multi, false);
                                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                // checkedItems gets one false slot per listed name, '..' rows
                                // included.
                                checkedItems = new boolean[fileNames.length];

                                views[1] = mListView;

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Fast scroll is turned off through runOnUiThread.
                                            fileListPanel.listView.setFastScrollEnabled(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // The positive callback runs when the dialog is shown: scroll
                                // back, fire any pending follow-up, then show backupName.
                                browserDialog.positiveHolder = new SliderListenerHolder();
                                browserDialog.positiveHolder.args = new Event<Object>();
                                browserDialog.positiveHolder.args.put(0, fileListPanel);
                                browserDialog.positiveHolder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            FileListPanel view = (FileListPanel) getElement(args, 0);

                                            // The scroll position is restored only once per ".."
                                            // navigation, because restoreScroll is cleared right after.
                                            if (restoreScroll) {
                                                if (view != null) {
                                                    view.scrollTo(lastFolderIndex);
                                                }

                                                restoreScroll = false;
                                            }

                                            if (pathView != null) {
                                                pathView.fire();
                                            }

                                            if (FileUtils.isNotBlank(backupName)) {
                                                hl.showInfo(true, backupName);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // Dismissing the browser ends the explorer: selection cleared,
                                // dismissCallback fired, everything released.
                                browserDialog.dismissHolder = new SliderListenerHolder();
                                browserDialog.dismissHolder.listener = new SliderListener() {
                                    @Override
                                    public void onTouchEvent(Event<Object> args) {
                                        try {
                                            clearCheckState();

                                            if (dismissCallback != null) {
                                                dismissCallback.fire();
                                            }

                                            release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // With a root set the title is left out; otherwise it shows the
                                // path with a trailing slash.
                                if (currentPath != null) {
                                    browserDialog.show(false, 0, null, "[ 닫 기 ]", null, null, views);
                                } else {
                                    browserDialog.show(false, 0, "파일탐색기:" + path + "/", "[ 닫 기 ]", null, null, views);
                                }
                            } else {
                                // Nothing to list: the same end as an unreadable folder, with the
                                // message unless silent.
                                if (dismissCallback != null) {
                                    dismissCallback.fire();
                                }

                                release();

                                if (!silent) {
                                    hl.showMessage("저장 데이터가 없습니다.\n탐색을 종료합니다.");
                                }
                            }
                        }
                    } else {
                        // The message names a folder without files, though any path that is not a
                        // folder lands here.
                        AppHelper.getInstance().showMessage("취소: 파일이 없는 폴더입니다");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // start returns at once, so callers cannot expect the new dialog to exist when
        // loadDirectory returns.
        th.start();
    }

	/**
	 * True for the six chars from '[' (91) to '`' (96): [ \ ] ^ _ `. compareNames uses it to put
	 * these before letters.
	 */
	private boolean isBracketRange(char ch) throws Exception
	{
		if ( '[' <= ch && ch <= '`'   ) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Running counters that scanFolder fills and add sums; all start at 0 and are public so
	 * callers bump them directly, as the delete summary does.
	 */
	class FolderStats
	{
		/**
		 * Entries that are neither file nor folder.
		 */
		public int otherCount ; 
		public int fileCount ; 
		/**
		 * Nested folders found below the start, not the start itself.
		 */
		public int folderCount ;
		/**
		 * Sum of file lengths in bytes.
		 */
		public long totalBytes; 
		/**
		 * Sets every count to 0.
		 */
		public void reset()
		{
			// reset lets one object be reused per folder, as the delete summary does.
			otherCount = 0 ; 
			fileCount = 0 ;
			folderCount = 0 ; 
			totalBytes = 0;  
		}
		/**
		 * Folders, files and other entries together.
		 */
		public int total()
		{
			return folderCount + fileCount + otherCount ;
		}
		
		/**
		 * Adds the given counts to these.
		 */
		public void add(FolderStats counter) throws Exception
		{
			// A null counter adds nothing.
			if ( counter != null ) {
				folderCount += counter.folderCount ; 
				fileCount += counter.fileCount ;
				otherCount += counter.otherCount ; 
				totalBytes += counter.totalBytes;
			}
		}
	}
	

	/**
	 * Forwards checkbox clicks to state with the clicked view in slot 0; state is read at click
	 * time, so it can be set after construction.
	 */
	class CheckBoxBinder
	{
		public FileUtils.SliderListenerHolder state ;
		public CheckBox  checkBox ; 
		
		public CheckBoxBinder( CheckBox checkBox)
		{
			try {
				this.checkBox = checkBox;
				// A null checkbox gets no listener, so clicks never fire.
				if ( checkBox != null ) {
					this.checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (state != null ) {
									if ( state.args == null ) {
										state.args = new FileUtils.Event<>();
									}
									// Slot 0 is overwritten on every click; other slots set by the
									// caller stay.
									state.args.put(0, v);
									state.fire();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps one ImageView made from the context; setImage returns that view for placing, and
	 * bindClick forwards taps to state, read at tap time.
	 */
	public class  ImageHolder
	{
		public FileUtils.SliderListenerHolder state;
		private ImageView imageView ; 
	
		/**
		 * Drops the view and releases state; setImage after this returns null.
		 */
		public void  release(){
			try {
				imageView = null;
				if ( state != null ) {
					state.release();
					state = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
		public ImageHolder( Context context)
		{
			try {
				// If creation throws, imageView stays null and setImage returns null.
				this.imageView = new ImageView( context );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public ImageView setImage( int resId) 
		{
			try {
				this.imageView.setImageResource(resId);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.imageView; 
		}
		
		public ImageView setImage( Bitmap bm)
		{
			try {
				this.imageView.setImageBitmap(bm);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.imageView; 
		}
		/**
		 * Needs the view from construction; state may be set before or after this call.
		 */
		public void bindClick()
		{
			try {
				this.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if ( state != null ){
								state.fire();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});					
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	
	}
	
}
