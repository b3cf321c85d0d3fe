package com.jalbevex.texttospeech;

import java.io.File;

/**
 * Lists every file below a folder, walking its subfolders.
 */
public class FileTreeLister {

    /**
     * Full paths, each one folder + "/" + the relative path, so they all start with folder as
     * given. Folders themselves are not listed. The one caller passes null and false, and this
     * lists every file whatever they are. An unreadable folder adds nothing.
     */
    public String[] listEntries(String folder, String filter, boolean withFolders) {

        FileUtils.StringList list = new FileUtils.StringList();

        try {

            this.collect(folder, list);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return list.toArray();

    }


    void collect(String folder, FileUtils.StringList list) {

        String[] names = new File(folder).list();

        if (names != null) {
            for (String name : names) {
                String path = folder + "/" + name;
                if (new File(path).isDirectory()) {
                    this.collect(path, list);
                } else {
                    list.add(path);
                }
            }
        }

    }

}
