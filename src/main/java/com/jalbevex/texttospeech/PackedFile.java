/*
 * Keeps a list of byte-array entries in the single file at path plus name, supporting append,
 * lookup by text, removal and reading back. Each operation rereads the count at offset 0 and walks
 * the records from offset 4, stepping 4 plus the record length each time, so the count must match
 * the records present. Appends write the new bytes first and the count last. Text comparisons go
 * through FileUtils.toText and equalsText. Outcomes come back as status strings checked with
 * FileUtils.isFailure and isSuccess, or as booleans and null.
 */
package com.jalbevex.texttospeech;

// File layout: a 4-byte entry count, followed by entries each prefixed with a 4-byte length.
public class PackedFile {
    
    private String path;
    private String name;
    
    public PackedFile(String path, String name) {
        this.path = path;
        this.name = name;
    }
    
    public void clear() {
        this.name = null;
        this.path = null;
    }
    
    /**
     * Checks only that the file exists, not that it holds any entry.
     */
    public boolean hasData() {
        
        return FileUtils.fileExists(path + name);
        
    }
    
    
    public String addEntry(String dataString) {
        return addEntry(dataString, false);
    }
    
    /**
     * With unique set and the file present, text that already matches an entry returns null and
     * nothing is written; a missing file skips the check because there is nothing to match.
     */
    public String addEntry(String dataString, boolean unique) {
        
        if(FileUtils.isEmpty(dataString)) {
            
            return "fail: empty input";
            
        }
        
        
        if(FileUtils.fileExists(path + name) && unique) {
            
            if(containsEntry(dataString)) {
                
                return null;
                
            }
            
        }
        
        
        // Stored through the byte overload after FileUtils.toBytes; containsEntry, removeEntry and
        // readStrings turn records back with FileUtils.toText.
        return addEntry(FileUtils.toBytes(dataString));
        
    }
    
    
    public String addEntry(byte[] data) {
        
        if(data == null) {
            
            return "fail: empty input";
            
        }
        
        try {
            
            
            if(FileUtils.fileExists(path + name)) {
                
                // For an existing file the new record goes at the current end: if the file holds
                // one 5-byte record, its length is 4 + 4 + 5 = 13, so the new length prefix goes
                // at 13, the bytes from 17, and the count at 0 becomes 2.
                int entriesCount = FileUtils.readInt(path + name, 0);
                
                // A negative count is treated as zero, so the stored count restarts at 1 after
                // this append.
                if(entriesCount < 0) {
                    
                    entriesCount = 0;
                    
                }
                
                
                int datalength = (int)FileUtils.fileLength(path + name);
                
                if(datalength < 0) {
                    
                    datalength = 1;
                    
                }

                
                // add new entry
                String errorMsg = "";
                errorMsg = FileUtils.writeHeader(data.length, path, name, datalength);
                
                if(FileUtils.isFailure(errorMsg)) {
                    
                    return errorMsg;
                    
                }
                
                
                errorMsg = FileUtils.writeFile(false, data, path, name, datalength + 4);
                
                if(FileUtils.isFailure(errorMsg)) {
                    
                    return errorMsg;
                    
                }
                
                
                // Because the count is written last, a failure in an earlier step leaves the old
                // count, and readers never reach the partial record at the tail.
                return FileUtils.writeHeader(entriesCount + 1, path, name, 0);
            }
            else {
                
                
                // For a new file the length prefix goes at 4 and the bytes from 8, then the count
                // 1 fills the leading slot at offset 0.
                String errorMsg = "";
                errorMsg = FileUtils.writeHeader(data.length, path, name, 4);
                
                if(FileUtils.isFailure(errorMsg)) {
                    
                    return errorMsg;
                    
                }
                
                
                errorMsg = FileUtils.writeFile(false, data, path, name, 8);
                
                if(FileUtils.isFailure(errorMsg)) {
                    
                    return errorMsg;
                    
                }
                
                
                return FileUtils.writeHeader(1, path, name, 0);
            }
            
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
            // On an exception the trace text is returned in place of a status string.
            return FileUtils.getExceptionTraceString(e);
            
        }
        
    }
    
    
    public boolean containsEntry(String target) {
        
        try {
            
            if(FileUtils.isEmpty(target)) {
                return false;
            }

            if(FileUtils.isMissing(path + name)) {
                return false;
            }


            // An unreadable or zero count means there are no records, so nothing can match.
            int entriesCount = FileUtils.readInt(path + name, 0L);

            if(entriesCount < 1) {
                return false;
            }


            // At the start of each pass pointer sits on a length prefix; it then moves to the
            // record bytes and finally past them.
            long pointer = 4;
            for(int i = 0; i < entriesCount; i++) {

                int dataLength = FileUtils.readInt(path + name, pointer);
                pointer += 4;

                byte[] data = FileUtils.readBytes(path + name, (int)pointer, dataLength);

                // A record whose read returns null is not compared, but pointer still advances by
                // its stored length, so later records stay aligned.
                if(data != null) {

                    String str = FileUtils.toText(data);

                    if(FileUtils.equalsText(str, target)) {

                        return true;

                    }

                }

                pointer += dataLength;
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
        return false;
        
    }
    
    
    /**
     * Removes every record whose text equals target, not only the first, and returns true only if
     * at least one was erased and the new count was written.
     */
    public boolean removeEntry(String target) {
        
        try {
            
            if(FileUtils.isEmpty(target)) {
                return false;
            }

            if(FileUtils.isMissing(path + name)) {
                return false;
            }


            int entriesCount = FileUtils.readInt(path + name, 0L);

            if(entriesCount < 1) {
                return false;
            }
            
            
            int matchCount = 0;
            long pointer = 4;
            for(int i = 0; i < entriesCount; i++) {

                int dataLength = FileUtils.readInt(path + name, pointer);
                pointer += 4;

                byte[] data = FileUtils.readBytes(path + name, (int)pointer, dataLength);

                if(data != null) {

                    String str = FileUtils.toText(data);

                    if(FileUtils.equalsText(str, target)) {

                        // The erased range starts at the length prefix and covers 4 + dataLength
                        // bytes.
                        if( FileUtils.isSuccess( FileUtils.eraseRange(path + name, (int)(pointer - 4), dataLength + 4) ) ) {
                            
                            matchCount++;
                            // After the erase the next record shifts down into this spot, so
                            // pointer goes back to the erased prefix instead of advancing; with
                            // records at 4 (length 3) and 11, a match on the first erases 7 bytes
                            // from 4, and the second record's prefix is then read at 4.
                            pointer -= 4;
                            
                            // Skips the advance at the bottom; i still counts original records,
                            // and each one is visited once.
                            continue;

                        }

                    }

                }

                pointer += dataLength;
            }
            
            
            if(matchCount > 0) {
                
                // Subtracting the matches keeps the count equal to the records left; a failed
                // erase is not counted, so that record and its share of the count stay.
                entriesCount = entriesCount - matchCount;
                
                if(entriesCount < 0) {
                    
                    entriesCount = 0;
                    
                }
                
                
                if(FileUtils.isSuccess(FileUtils.writeHeader(entriesCount, path, name, 0))) {
                    
                    return true;
                    
                }
                
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
        return false;
        
    }
    
    
    /**
     * Zero-based index; an index at or past the count walks every record and returns false.
     */
    public boolean removeEntryAt(int index) {
        
        if(index < 0) {
            return false;
        }
        
        
        try {
            
            if(FileUtils.isMissing(path + name)) {
                return false;
            }


            int entriesCount = FileUtils.readInt(path + name, 0L);

            if(entriesCount < 1) {
                return false;
            }
            
            
            long pointer = 4;
            for(int i = 0; i < entriesCount; i++) {

                int dataLength = FileUtils.readInt(path + name, pointer);
                
                if(i == index) {
                    
                    // pointer has not yet moved past the prefix here, so the range starts at the
                    // prefix itself; if the erase or the count write fails, the method returns
                    // false.
                    if( FileUtils.isSuccess( FileUtils.eraseRange(path + name, (int)pointer, dataLength + 4) ) ) {
                        
                        entriesCount--;
                        
                        if(entriesCount < 0) {
                            
                            entriesCount = 0;
                            
                        }
                        
                        
                        if(FileUtils.isSuccess(FileUtils.writeHeader(entriesCount, path, name, 0))) {
                            
                            return true;
                            
                        }
                        
                    }
                    
                    return false;
                    
                }

                pointer += 4;

                pointer += dataLength;
            }
            
        } catch (Exception e) {

            e.printStackTrace();

        }
        
        
        return false;
        
    }
    
    
    /**
     * Returns null, not an empty list, for a missing file or a count below 1, and also returns
     * null if any read throws, dropping the records already collected.
     */
    public FileUtils.Event<byte[]> readEntries() {
        
        try {
            
            if(FileUtils.isMissing(path + name)) {
                return null;
            }


            int entriesCount = FileUtils.readInt(path + name, 0L);

            if(entriesCount < 1) {
                return null;
            }


            FileUtils.Event<byte[]> data = new FileUtils.Event<>();
            long pointer = 4;
            for(int i = 0; i < entriesCount; i++) {

                int dataLength = FileUtils.readInt(path + name, pointer);
                pointer += 4;

                byte[] target = FileUtils.readBytes(path + name, (int)pointer, dataLength);

                // Records whose read returns null are left out, so list positions may not match
                // the record indexes removeEntryAt uses.
                if(target != null) {
                    
                    data.add(target);
                    
                }
                
                pointer += dataLength;
                
            }
            
            
            return data;
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
        return null;
        
    }
    
    
    /**
     * Works like readEntries but decodes each record as text and drops records that decode to
     * empty strings.
     */
    public FileUtils.StringList readStrings() {
        
        FileUtils.StringList data = null;
        
        try {
            
            if(FileUtils.isMissing(path + name)) {
                return null;
            }


            int entriesCount = FileUtils.readInt(path + name, 0L);

            if(entriesCount < 1) {
                return null;
            }


            data = new FileUtils.StringList();
            long pointer = 4;
            for(int i = 0; i < entriesCount; i++) {

                int dataLength = FileUtils.readInt(path + name, pointer);
                pointer += 4;

                byte[] target = FileUtils.readBytes(path + name, (int)pointer, dataLength);

                if(target != null) {
                    
                    String targetString = FileUtils.toText(target);
                    
                    if(FileUtils.isNotEmpty(targetString)) {
                    
                        data.add(targetString);
                        
                    }
                    
                }
                
                pointer += dataLength;
                
            }
            
            
            return data;
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
        // on a read error, the entries collected so far are returned
        return data;
        
    }
    
}
