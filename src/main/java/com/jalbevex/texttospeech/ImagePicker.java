/*
 * Launches the system content picker for images and turns its result into a list of entries, each
 * an Object array holding size, display name and decoded Bitmap. startPick remembers the caller's
 * requestTarget and multi-select choice, then starts the picker on the held Activity. That
 * Activity's result handler must pass the returned Intent to parseResult. parseResult reads
 * through the Activity's ContentResolver, so after clear it catches the resulting exception and
 * returns null; clear belongs after parsing.
 */
package com.jalbevex.texttospeech;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.InputStream;

public class ImagePicker {
    
    private Activity activity;
    
    private boolean allowMultiple;
    
    /**
     * Request code passed to startActivityForResult; the result handler must compare against this
     * same value to recognise the picker's reply.
     */
    public final int pickRequestCode = 34873;
    
    /**
     * Kept only so the caller can read back, when the result arrives, which target the pick was
     * started for; this class never reads it.
     */
    public int requestTarget;
    
    public ImagePicker(Activity activity) {
        
        this.activity = activity;
        
    }
    
    public void clear() {
        
        this.activity = null;
        
    }
    
    public void startPick(boolean allowMultiple, int requestTarget) {
        
        try {
            
            this.allowMultiple = allowMultiple;
            this.requestTarget = requestTarget;
            
            Intent intent = new Intent();
            
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            
            // EXTRA_ALLOW_MULTIPLE lets the picker return several items, which then arrive as
            // ClipData instead of a single data Uri.
            if(this.allowMultiple)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            
            this.activity.startActivityForResult(intent, this.pickRequestCode);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    public FileUtils.Event<Object[]> parseResult(Intent data) {
        
        // A null Intent, as a cancelled pick may deliver, yields null rather than an empty list.
        if(data == null) {
            
            return null;
            
        }
        
        FileUtils.Event<Object[]> result = null;
        
        try {
            
            ContentResolver resolver = this.activity.getContentResolver();
            
            
            ClipData clipData = data.getClipData();
            
            // With no ClipData a single item was chosen, so its Uri comes from getData.
            if(clipData == null) {
                
                Uri source = data.getData();
                
                
                // The display name and byte size come from the first row of the provider's
                // metadata for this Uri.
                Cursor dataC = resolver.query(source, null, null, null, null);
                
                int nameIndex = dataC.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = dataC.getColumnIndex(OpenableColumns.SIZE);
                
                dataC.moveToFirst();
                
                String fileName = dataC.getString(nameIndex);
                long size = dataC.getLong(sizeIndex);
                dataC.close();
                
                
                InputStream dataStream = resolver.openInputStream(source);
                
                // decodeStream returns null for data it cannot decode, so the Bitmap slot of an
                // entry may be null.
                Bitmap image = BitmapFactory.decodeStream(dataStream);
                dataStream.close();
                
                
                result = new FileUtils.Event<>();
                
                try {
                    
                    // Entry order is fixed: index 0 holds the size as a Long, 1 the file name and
                    // 2 the Bitmap, and consumers read them by position.
                    result.add(new Object[] { size, fileName, image });
                    
                } catch (Exception e) {
                    
                    e.printStackTrace();
                    
                }
                
            }
            else {
                
                result = new FileUtils.Event<>();
                
                int clipItemCount = clipData.getItemCount();
                
                // An exception on any item jumps to the outer catch, so the returned list holds
                // only the items parsed before it.
                for(int i = 0; i < clipItemCount; i++) {
                    
                    Uri source = clipData.getItemAt(i).getUri();
                    
                    
                    Cursor dataC = resolver.query(source, null, null, null, null);
                    
                    int nameIndex = dataC.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = dataC.getColumnIndex(OpenableColumns.SIZE);
                    
                    dataC.moveToFirst();
                    
                    String fileName = dataC.getString(nameIndex);
                    long size = dataC.getLong(sizeIndex);
                    dataC.close();
                    
                    
                    InputStream dataStream = resolver.openInputStream(source);
                    
                    Bitmap image = BitmapFactory.decodeStream(dataStream);
                    dataStream.close();
                    
                    
                    result.add(new Object[] { size, fileName, image });
                    
                }
                
            }
            
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
        return result;
        
    }
    
}
