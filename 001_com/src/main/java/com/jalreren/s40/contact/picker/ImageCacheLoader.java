/*
 * Background worker that drains a picker's queue of pending image requests. Each pass takes the
 * head Record, resizes its image if a size is given, loads it, stores it in the shared
 * GraphicsUtils cache under a text-plus-size key, sets it as the background of the record's
 * container and repaints the picker. The head is removed only after it has been handled. The loop
 * runs until running is cleared or an exception escapes, and either one ends the thread.
 */
package com.jalreren.s40.contact.picker;

import com.b.a.textfield.Container;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.Record;
import com.ui.screen.ScaledImage;
import com.jalreren.s40.util.MediaContentHelper;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

final class ImageCacheLoader implements Runnable {

    private final ContactScreen picker;
    /**
     * Loop flag: setting it to false from outside stops the worker after its current pass.
     */
    boolean running;

    private ImageCacheLoader(ContactScreen picker) {
        this.picker = picker;
        this.running = true;
    }

    public final void run() {
        try {
            while (running) {
                // While GraphicsUtils.enabled is set, no work is done and the loader sleeps 100 ms
                // per pass.
                if (!GraphicsUtils.enabled) {
                    if (picker.pendingImages.size() > 0) {
                        Record record;
                        String imageKey = (record = (Record) picker.pendingImages.elementAt(0)).text;

                        Image image = null;
                        String url = record.text;
                        // Resizing happens only when both dimensions are positive, so a record
                        // with width 0 loads its text unchanged.
                        if (record.width > 0 && record.height > 0) {
                            url = MediaContentHelper.resizeImage(url, record.width, record.height, 85);
                        }
                        // A failed resize or load drops the request without a retry.
                        if (url == null) {
                            picker.pendingImages.removeElementAt(0);
                            continue;
                        }
                        if ((image = MediaContentHelper.loadImage(url)) == null) {
                            picker.pendingImages.removeElementAt(0);
                            continue;
                        }

                        // Example: text a.png with size 48 by 48 gives the key a.png4848.
                        String cacheKey = new StringBuffer().append(imageKey).append(record.width).append(record.height).toString();

                        // Evict the oldest entry once the cache holds more than 40 images
                        if (GraphicsUtils.cache.size() > 40) {
                            Enumeration images = GraphicsUtils.cache.elements();
                            Enumeration keys = GraphicsUtils.cache.keys();
                            // Starting from the current time makes any entry stamped earlier a
                            // candidate. The scan relies on keys() and elements() walking in the
                            // same order.
                            double oldest = System.currentTimeMillis();
                            String oldestKey = null;

                            while (images.hasMoreElements()) {
                                ScaledImage entry = (ScaledImage) images.nextElement();
                                String key = (String) keys.nextElement();
                                if (entry.scale < oldest) {
                                    oldest = entry.scale;
                                    oldestKey = key;
                                }
                            }

                            GraphicsUtils.cache.remove(oldestKey);
                        }

                        ScaledImage entry;
                        (entry = new ScaledImage()).scale = System.currentTimeMillis();
                        entry.image = image;
                        GraphicsUtils.cache.put(cacheKey, entry);
                        ((Container) record.data).getStyle().backgroundImage = image;
                        ((Canvas) picker).repaint();
                        picker.pendingImages.removeElementAt(0);
                    } else {
                        // With the queue empty, the worker yields and polls again after 20 ms.
                        Thread.yield();

                        try {
                            Thread.sleep(20);
                        } catch (Exception ignore) {
                        }
                    }
                } else {
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            System.out.println("Error in cache Runner, thread exited");
            e.printStackTrace();
        }
    }

    ImageCacheLoader(ContactScreen picker, byte unused) {
        this(picker);
    }
}
