/*
 * Holds decoded GIF frames as Bitmaps in order, with a cursor that nextFrame advances and wraps
 * back to 0. CreateGifImage decodes a byte array with GifDecoder frame by frame. It stops at the
 * first decode exception and keeps the frames decoded so far. It returns null only when an
 * exception escapes outside the per-frame decode.
 */
package com.valvalio.youxin.tools;

import android.graphics.Bitmap;

import java.util.Vector;

public class GifFrame {

    private Vector frames = null;
    private int    index  = 0;

    public GifFrame(){
    	frames = new Vector(1);
    }
    public void addImage(Bitmap image) {
        frames.addElement(image);
    }
    public int size() {
        return frames.size();
    }
    public Bitmap getImage() {
        // An empty list gives null instead of throwing.
        return (size() == 0) ? null
                             : (Bitmap) frames.elementAt(index);
    }
    public void nextFrame() {
        // With 3 frames, index goes 0, 1, 2, then back to 0.
        if (index + 1 < size())
            index++;
        else
            index = 0;
    }
    public static GifFrame CreateGifImage(byte[] img){
    	try {
            GifFrame frame = new GifFrame();
            GifDecoder decoder = new GifDecoder(img);
            Bitmap image;
            while (decoder.moreFrames()) {
                try {
                    image = decoder.decodeImage();
                    // Null images are skipped, so size() can be smaller than the number of frames
                    // in the GIF.
                    if (frame != null && image != null)
                        frame.addImage(image);
                } catch (Exception e) {
                	e.printStackTrace();
                    break;
                }
                decoder.nextFrame();
               
            }
            decoder.clear();
            return frame;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
}
