/*
 * Holds at most one no-argument listener, one payload listener and a payload, and fires one of the
 * listeners on dispatch. Callers set a listener, plus the payload for the payload form, before
 * calling dispatch; clear drops all three.
 */
package com.jalbevex.texttospeech;

public class EventDispatcher {
    
    public static interface VoidListener {
        
        public void onEvent();
        
    }
    
    public static interface ValueListener {
        
        public void onEvent(FileUtils.Event<Object> payload);
        
    }
    
    
    VoidListener voidListener;
    
    ValueListener valueListener;
    
    FileUtils.Event<Object> payload;
    
    
    public void clear() {
        
        this.voidListener = null;
        this.valueListener = null;
        
        this.payload = null;
        
    }
    
    
    public void setListener(VoidListener listener) {
        
        this.voidListener = listener;
        
    }
    
    public void setListener(ValueListener listener) {
        
        this.valueListener = listener;
        
    }
    
    public void setPayload(FileUtils.Event<Object> payload) {
        
        this.payload = payload;
        
    }
    
    
    /**
     * The no-argument listener wins whenever it is set, so with both set the payload listener
     * never runs. With neither set nothing happens, and a payload listener receives null if
     * setPayload was never called.
     */
    public void dispatch() {
        
        if(this.voidListener != null) {
            
            this.voidListener.onEvent();
            
        } else {
            
            if(this.valueListener != null) {
                
                this.valueListener.onEvent(this.payload);
                
            }
            
        }
        
    }
    
}
