package com.jalbevex.texttospeech;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class ItemInfo {

	private class DeleteResult {
		FileUtils.StringList deleted;
		FileUtils.StringList failed;
		FileUtils.StringList excluded;
	}

	/**
	 * Two passes over the same names: the first counts each kind so every array is sized exactly,
	 * and the second applies the same tests in the same order so its indexes stay within those
	 * sizes.
	 */
	FileUtils.Event<String[]> classifyNames(String path, String[] names) {
		if (names == null)
			return null;
		FileUtils.Event<String[]> sorted = null;
		try {
			File[] files;
			int dirs = 0;
			int files_Count = 0;
			int others = 0;
			String sep = "/";
			files = new File[names.length];
			for (int i = 0; i < names.length; i++) {
				files[i] = new File(path + sep + names[i]);
				if (files[i].isFile())
					files_Count++;
				else if (files[i].isDirectory()) {
					// ".." is left out of the directory count, and it is not counted as "other"
					// either, so it appears in no slot of the result.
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
				// Slot 0 holds directories, slot 1 files and slot 2 others; a slot is null when
				// that kind has no entries. The method returns null when names is null or nothing
				// matched.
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
		int deleted = 0;
		File dir;

		try {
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
							// Children are removed before the directory itself at the end, since a
							// directory that still has entries cannot be deleted. The count
							// includes directories: a folder with two files gives 3.
							deleted += deleteRecursively(childPath);
						}
					}
				}
			}
			if (dir.delete())
				deleted++;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deleted;
	}

	int lastCharIndex(String path) throws Exception {
		// Returns -1 for an empty path, so callers must check for a negative index before calling
		// charAt.
		int len = -1;
		if (!FileUtils.isEmpty(path)) {
			len = path.length() - 1;
		}
		return len;
	}

	String withTrailingSlash(String path) throws Exception {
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

	/**
	 * Returns the new name, not a path, and null when the source file does not exist. For "a.txt"
	 * the first target is "a - 원본.txt", then "a - 원본(2).txt", "a - 원본(3).txt" and so on.
	 */
	String copyOrMoveRenamed(String sourceDir, String fileName, boolean moveFile) {
		String result;
		String targetName = null;
		try {
			if (FileUtils.isEmpty(sourceDir))
				return null;
			if (FileUtils.isEmpty(fileName))
				return null;
			String dirPath = withTrailingSlash(sourceDir);
			if (FileUtils.fileExists(dirPath + fileName)) {
				String extStr, nameAttach, newName;

				extStr = FileUtils.getExtension(fileName);
				nameAttach = FileUtils.getBaseName(fileName) + " - 원본";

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
								targetName = newName + "." + extStr;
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
		try {
			if (FileUtils.isEmpty(path))
				return result;
			if (result == null)
				result = new DeleteResult();

			File target = new File(path);
			if (target.isDirectory()) {
				String[] names = target.list();
				if (names != null) {
					// Child paths are built on the slash-terminated form, and a directory whose
					// listing succeeded is recorded with that trailing slash.
					path = withTrailingSlash(path);
					for (int i = 0; i < names.length; i++) {
						String childPath = path + names[i];
						result = collectDeleteResults(childPath, protectedFiles, result);
					}
				}
				// Children are visited first so the directory is empty by the time it is deleted;
				// any child left behind makes it land in failed.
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

	/**
	 * Walks only the row views the ListView currently holds, counting first and then filling, so
	 * both loops must keep identical filters. Entries follow row order, and ".." rows are skipped.
	 */
	CheckBox[] getSelectedBoxes(String rootPath, ListView listView) {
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
	 * whenever the folder has entries. dirs counts nested folders as well.
	 */
	FolderStats scanFolder(String targetPath, FolderStats info) {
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
								statInfo.bytes += file.length();
								statInfo.files++;
							} else if (file.isDirectory()) {
								statInfo.dirs++;
								statInfo = scanFolder(strDir + names[i], statInfo);
							} else {
								statInfo.others++;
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

	/**
	 * Keeps the leading slash and stops after the next one: "/storage/emulated/0" gives
	 * "/storage/", and "abc" gives "abc".
	 */
	private String firstPathSegment(String path) {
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
		try {
			File f;
			if (FileUtils.isEmpty(rawPath)) {
				// An empty argument lists the entries of "/storage/".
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

	/**
	 * Accepts exactly nine characters: four characters passing isUpperAlphaNum or isLowAlphaNum, a
	 * '-', then four more of the same kind, as in "1A2B-3C4D".
	 */
	private boolean isVolumeId(String name) {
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

	/**
	 * Keeps input order. Returns null, not an empty array, when the input is null or no name
	 * matches.
	 */
	private String[] collectVolumeIds(String[] rawVolumeIds) {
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
}
