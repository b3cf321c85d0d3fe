/*
 * Holds app-wide state in one eagerly created instance: the activity context, its resources, the
 * external files directory path, the screen size in pixels and several public flags, all as public
 * mutable fields. Callers set context and then call initialize, which fills the path, the
 * resources and the dimensions. Each dialog and toast method builds a new AlertDialogHelper on
 * context for every message. Most methods catch and print their own exceptions, so a missing
 * context leaves fields unset or shows no dialog instead of crashing. The two methods declared to
 * throw Exception pass failures on to the caller.
 */
package com.jalbevex.texttospeech;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.EditText;

public class AppHelper {
    
    /**
     * Created in the static initializer when the class loads, so getInstance never returns null,
     * and the private constructor keeps it the only instance made here.
     */
    private static AppHelper instance;
    
    public FileCopier fileCopier;
    
    /**
     * Must be assigned before initialize or any message method is called, because each of them
     * builds on it.
     */
    public Context context;
    public Resources resources;
    public String deviceModel;
    
    /**
     * Absolute external files directory ending in '/', so a file name can be appended directly;
     * stays null until initExternalPath succeeds with a context.
     */
    public String externalPath;
    
    public boolean flagA;
    public boolean advancedEnabled;
    public boolean flagC;
    public boolean flagD;
    
    /**
     * Set here only by initialize, from the display metrics' widthPixels and heightPixels.
     */
    public int screenWidth;
    public int screenHeight;
    
    static {
        
        instance = new AppHelper();
        
    }
    
    private AppHelper() { }
    
    public static AppHelper getInstance() {
        return AppHelper.instance;
    }
    
    
    /**
     * Called first in MainActivity.onCreate, once context is set: externalPath, resources, and
     * screenWidth/screenHeight, in pixels, that every layout call scales by.
     */
    public void initialize() {

        // With no context, initExternalPath skips its work and getResources then throws, so the
        // catch leaves resources and both dimensions unset.
        try {

            this.initExternalPath();

            this.resources = this.context.getResources();

            DisplayMetrics metrics = this.resources.getDisplayMetrics();
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;

        } catch(Exception e) {

            e.printStackTrace();

        }
    }
    
    
    public void initExternalPath() {

        try {

            if( this.context != null ) {

                // getExternalFilesDir can return null when shared storage is unavailable; the
                // resulting exception is caught and externalPath keeps its previous value.
                this.externalPath = this.context.getExternalFilesDir(null).getAbsolutePath() + "/";

            }

        } catch(Exception e) {

            e.printStackTrace();

        }
    }
    
    
    /**
     * Integer percentage with truncating division: percent(1080, 25) is 270, and percent(7, 50) is
     * 3 because 350 / 100 drops the fraction.
     */
    public int percent(int value, int rate) {
        
        return (value * rate) / 100;
        
    }
    
    
    /**
     * Shows a short toast through a new AlertDialogHelper; any failure, such as a null context, is
     * only printed.
     */
    public void showMessage(String msg) {
        
        try {
            
            new AlertDialogHelper(this.context).showToast(msg);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    /**
     * A null or empty title becomes a single space; closeBtn is passed through and also picks the
     * button label, in parentheses when true and in square brackets when false.
     */
    public void showInfo(boolean closeBtn, String title, String msg) {
        
        try {
            
            if(FileUtils.isEmpty(title)) {
                title = " ";
            }

            if(closeBtn) {
                new AlertDialogHelper(this.context).showDialog(closeBtn, title, msg, "( 닫 기 )");
            }
            else {
                new AlertDialogHelper(this.context).showDialog(closeBtn, title, msg, "[ 닫 기 ]");
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    /**
     * Delegates with a null title, which the three-argument overload turns into a blank one.
     */
    public void showInfo(boolean closeBtn, String msg) {
        
        try {
            
            this.showInfo(closeBtn, null, msg);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    public void showInfo(String msg) {
        
        try {
            
            this.showInfo(true, msg);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    public void showFailure(boolean closeBtn, String msg) {
        
        try {

            new AlertDialogHelper(this.context).showDialog(closeBtn, "실패", msg, "( 확 인 )");

        } catch (Exception e) {

            e.printStackTrace();

        }
        
    }
    
    
    public void showFailure(String msg) {
        
        try {
            
            this.showFailure(true, msg);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    /**
     * Unlike the other failure overloads this one does not catch, so a dialog error reaches the
     * caller; the code appears above the message, separated by a blank line.
     */
    public void showFailure(int errorCode, String msg) throws Exception {
        
        new AlertDialogHelper(this.context).showDialog(true, "실패", "오류 코드 : " + errorCode + "\n\n" +msg, "( 확 인 )");

    }
    
    
    /**
     * Throws to the caller on failure; showErrorCode(int, String) relies on this and catches the
     * exception itself.
     */
    public void showErrorCode(int errorCode) throws Exception {
        
        new AlertDialogHelper(this.context).showDialog(true, "오류", "오류 코드 : " + errorCode + " : 정의되지 않은 오류", "( 확 인 )");

    }
    
    
    public void showErrorCode(int errorCode, String msg) {
        
        try {
            
            // An empty message falls back to the one-argument form, so the dialog gets no trailing
            // blank lines.
            if(FileUtils.isNotEmpty(msg)) {

                new AlertDialogHelper(this.context).showDialog(true, "오류", "오류 코드 : " + errorCode + " : 정의되지 않은 오류\n\n" + msg, "( 확 인 )");
                
            }
            else {
                
                showErrorCode(errorCode);
                
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        }
        
    }
    
    
    public void setDecimalInput(EditText txt) {
        
        if (txt != null) {
            
            try {
                
                // Combining the number class with the decimal and signed flags lets the keyboard
                // accept values such as -3.5.
                txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                
            } catch (Exception e) {
                
                e.printStackTrace();
                
            }
            
        }
        
    }
    
    
    /**
     * Float counterpart of percent with no truncation: percentF(7, 50) is 3.5.
     */
    public float percentF(float value, float rate) {
        
        return (value * rate) / 100;
        
    }
    
}
