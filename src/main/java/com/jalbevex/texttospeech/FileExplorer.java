package com.jalbevex.texttospeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class FileExplorer {
	private MainActivity activity;
	private String currentPath;
	private String[] fileNames;
	private boolean[] checkedItems;
	private boolean dirty, enabled, checkable, multiSelect, loading;
	private MessageDialog browserDialog;
	private String[] clipboardFiles;
	private boolean sortByName;
	private FileUtils.ActionButton itemHolder;
	private FileUtils.FileListPanel fileListPanel;
	public FileUtils.SliderListenerHolder previewView, dismissCallback, filePickCallback, footerView;
	private FileUtils.SliderListenerHolder pathView;
	private int pageIndex;
	private String clipboardSourceDir;
	public FileExplorer explorer = this;
	public FileExplorer(MainActivity activity) {
		this.activity = activity;
	}
	/**
	 * Any exception ends the release early, leaving the remaining fields set.
	 */
	public void release() {
		try {
			explorer = null;
			activity = null;
			currentPath = null;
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
			dirty = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds the 'a'-'A' offset, so the result depends on isAlphaChar being true only for characters
	 * where that shift applies.
	 */
	private char toLowerChar(char c) throws Exception {
		if (FileUtils.isAlphaChar(c)) {
			return (char) (c + ('a' - 'A'));
		}
		return c;
	}
	private boolean bothDigits(char a, char b) throws Exception {
		return FileUtils.isDigit(a) && FileUtils.isDigit(b);
	}
	// Returns '<', '>' or '=' for the order of the two names, 'X' when it cannot be decided.
	private char compareNames(String a, String b) {
		if (a == null || b == null) {
			return 'X';
		}
		boolean useFallback = false;
		try {
			int lenA = a.length(), lenB = b.length();
			if (lenA > 0 && lenB > 0) {
				int max = lenA >= lenB ? lenB : lenA;
				for (int i = 0; i < max; i++) {
					char c1 = a.charAt(i);
					char c2 = b.charAt(i);
					if (c1 != c2) {
						if (bothDigits(c1, c2)) {
							char l1 = toLowerChar(c1);
							char l2 = toLowerChar(c2);
							if (l1 > l2) {
								return '>';
							}
							if (l1 < l2) {
								return '<';
							}
						} else {
							// A character in isBracketRange sorts before any letter, whatever
							// their code values.
							if (isBracketRange(c1)) {
								if (FileUtils.isAlphaChar(c2)) {
									return '<';
								}
							} else {
								if (isBracketRange(c2) && FileUtils.isAlphaChar(c1)) {
									return '>';
								}
							}
							if (c1 > c2) {
								return '>';
							}
							if (c1 < c2) {
								return '<';
							}
						}
					}
				}
				// When one name is a prefix of the other, the shorter name sorts first, e.g. "ab"
				// before "abc".
				if (lenA > lenB) {
					return '>';
				}
				if (lenA < lenB) {
					return '<';
				}
				return '=';
			}
			// Reached only when either name is empty; String.compareTo then puts "" first.
			useFallback = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (useFallback) {
			int z = a.compareTo(b);
			if (z == 0) {
				return '=';
			}
			return z > 0 ? '>' : '<';
		}
		// 'X' is returned only after an exception.
		return 'X';
	}
	/**
	 * Bubble sort, O(n²) comparisons. With asc true a pair swaps when the first is smaller, so
	 * larger names end up first; false gives smallest first. Pairs compared as 'X' never swap.
	 */
	private void sortStrings(String[] arr, boolean asc) {
		if (arr == null) {
			return;
		}
		try {
			if (arr.length < 2) {
				return;
			}
			for (int i = 0; i < arr.length - 1; i++) {
				for (int j = 0; j < arr.length - 1; j++) {
					boolean swap = false;
					if (asc) {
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
	 * Parses both values again on every comparison. With asc false the smallest value ends up
	 * first. An exception stops the sort and leaves the array partly ordered.
	 */
	private void sortByNumericValue(String base, String[] arr, boolean asc) {
		if (arr == null) {
			return;
		}
		try {
			if (arr.length < 2) {
				return;
			}
			for (int i = 0; i < arr.length - 1; i++) {
				for (int j = 0; j < arr.length - 1; j++) {
					// The value comes from the full path, base plus name, so base must end with a
					// separator.
					long v1 = FileUtils.parseNumericValue(base + arr[j]);
					long v2 = FileUtils.parseNumericValue(base + arr[j + 1]);
					boolean swap = asc ? v1 < v2 : v1 > v2;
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
	// Reorders the entries in place: directories first, then files, each group sorted.
	private void sortEntries(String baseDir, String[] entries) {
		if (entries == null) {
			return;
		}
		try {
			// Each File is kept so the second pass tests the same objects that were counted.
			File[] files = new File[entries.length];
			int dirCount = 0, fileCount = 0;
			for (int i = 0; i < entries.length; i++) {
				File f = new File(baseDir + "/" + entries[i]);
				files[i] = f;
				if (f.isDirectory()) {
					dirCount++;
				} else if (f.isFile()) {
					fileCount++;
				}
			}
			// Entries that are neither a directory nor a file are not counted and get no slot in
			// either group.
			String[] dirs = dirCount > 0 ? new String[dirCount] : null;
			String[] fls = fileCount > 0 ? new String[fileCount] : null;
			for (int i = 0, di = 0, fi = 0; i < entries.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					dirs[di] = entries[i];
					di++;
				} else if (f.isFile()) {
					fls[fi] = entries[i];
					fi++;
				}
			}
			int idx = 0;
			if (dirs != null) {
				sortStrings(dirs, false);
				for (int i = 0; i < dirs.length; i++) {
					entries[idx] = dirs[i];
					idx++;
				}
			}
			if (fls != null) {
				// With sortByName set, files are ordered by FileUtils.parseNumericValue of their
				// path, smallest first; otherwise by name.
				if (sortByName) {
					sortByNumericValue(withTrailingSlash(baseDir), fls, false);
				} else {
					sortStrings(fls, false);
				}
				for (int i = 0; i < fls.length; i++) {
					entries[idx] = fls[i];
					idx++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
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
	 * Uses decimal units and truncates to three significant digits, e.g. 1,234,567 gives "1.23MB".
	 * Sizes below 1000 return null. From 1000 TB upward BigDecimal prints an exponent, e.g.
	 * "1.50E+3TB".
	 */
	public static String formatSize(long size) throws Exception {
		long tb = 1000000000000L;
		long gb = 1000000000L;
		long mb = 1000000L;
		long kb = 1000L;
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
	 * The second element is null for sizes below 1000.
	 */
	public static String[] formatSizeParts(long size) throws Exception {
		return new String[] {
				FileUtils.toDisplayString(size + ""),
				formatSize(size)
			};
	}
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
	private void clearCheckState() {
		try {
			dirty = false;
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.length; i++) {
					checkedItems[i] = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void resetCheckBoxes(FileUtils.ActionButton ab) {
		try {
			if (fileListPanel.itemContainer == null) {
				return;
			}
			clearCheckState();
			if (ab != null) {
				Button button = ab.button;
				if (button != null) {
					button.setEnabled(false);
				}
			}
			ViewGroup list = fileListPanel.itemContainer;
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
				// INVISIBLE keeps the checkbox's space, so row layout does not shift.
				cb.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Names of the checked entries, leaving out the parent entry "..".
	private String[] getSelectedNames() {
		try {
			if (checkedItems == null || fileNames == null) {
				return null;
			}
			int size = 0;
			for (int i = 0; i < checkedItems.length; i++) {
				if (checkedItems[i] && !FileUtils.equalsText("..", fileNames[i])) {
					size++;
				}
			}
			if (size <= 0) {
				return null;
			}
			// The first pass sized the array exactly, so the second pass fills every slot.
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
}
