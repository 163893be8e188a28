/*
 * Mutable bag of integer state fields, mostly flags and indices; the constructor explicitly sets
 * eight of them to zero.
 */
package com.obletia.mobile.model;

public class TState
{
    public int borderEditing;
    public int paddingEditing;
    public int stripNum;
    public int textureSize;
    public int frameIndex;
    public int landscape;
    public int artframeCacheState;
    public int pagesize;
    public int frameEditing;
    public int showClip;
    public int showFrame;
    public int showText;
    public int stripmode;
    public int thinStrip;
    public int expandTexture;
    public int alarmOn;
    public int inPrintMode;
    public int copyTexture;
    public int frameRotation;
    public int changed;
    public int useH;

    /**
     * Java's defaults already start every int field at zero, including the fields not assigned
     * here.
     */
    public TState()
    {
        frameEditing = 0;
        borderEditing = 0;
        paddingEditing = 0;
        stripmode = 0;
        inPrintMode = 0;
        changed = 0;
        artframeCacheState = 0;
        alarmOn = 0;
    }
}
