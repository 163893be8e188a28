/*
 * Plain record of integer settings, a texture byte buffer and a nested TState, with no behaviour
 * of its own.
 */
package com.obletia.mobile.model;

public class ToSaveSt
{
    public int color;
    public int hcolor;
    public int textureLength;
    public int textureAddr;
    /**
     * Allocated at 32 bytes on construction, so texture is non-null for a new object.
     */
    public byte[] texture = new byte[32];
    public int paperAddr;
    public int paperLength;
    public int frameId;
    public int borderAddr;
    public int borderLength;
    public TState state;
    public int version;
    public int frameGroup;
    public int artframeX;
    public int artframeY;
}
