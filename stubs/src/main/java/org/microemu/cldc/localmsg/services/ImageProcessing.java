/*
 * Stand-in for the phone's image-processing service (localmsg://nokia.image-processing), version 1.0.0.
 * Scale reads the named image file, scales it down (keeping its aspect) to fit the asked max_hres x
 * max_vres, and/or until its JPEG fits max_kb kilobytes, writes it as a JPEG of the asked quality in the
 * folder the setting stub.scale.dir names (a phone path, default C:/Data/Temp) and answers "Complete"
 * with the new file's phone path. Unreadable input answers "InvalidParameters".
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.microemu.cldc.localmsg.PhoneFileSystem;

public final class ImageProcessing extends Service {

    protected String[] versions() {
        return new String[] {"1.0.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if (!"Scale".equals(name)) {
            return;
        }
        DataEncoder reply = event("Scale", fields);
        String filename = (String) fields.get("filename");
        BufferedImage source = null;
        try {
            source = ImageIO.read(PhoneFileSystem.toHost(filename));
        } catch (Exception e) {
            // a missing or unreadable file is answered below
        }
        if (source == null) {
            reply.put(10, "status", "InvalidParameters");
        } else {
            Hashtable limits = (Hashtable) fields.get("limits");
            int quality = (int) Math.max(1, Math.min(100, number(fields, "quality", 85)));
            try {
                File out = scale(source, filename, (int) number(limits, "max_hres", 0),
                        (int) number(limits, "max_vres", 0), (int) number(limits, "max_kb", 0), quality);
                reply.put(10, "status", "Complete");
                reply.put(11, "filename", PhoneFileSystem.toPhone(out));
            } catch (IOException e) {
                reply.put(10, "status", "Failed");
            }
        }
        send(reply);
    }

    private static File scale(BufferedImage source, String filename, int maxWidth, int maxHeight, int maxKb,
            int quality) throws IOException {
        double factor = 1;
        if (maxWidth > 0 && source.getWidth() > maxWidth) {
            factor = (double) maxWidth / source.getWidth();
        }
        if (maxHeight > 0 && source.getHeight() * factor > maxHeight) {
            factor = (double) maxHeight / source.getHeight();
        }
        BufferedImage image = resize(source, factor);
        byte[] jpeg = jpeg(image, quality);
        while (maxKb > 0 && jpeg.length > maxKb * 1024 && image.getWidth() > 8 && image.getHeight() > 8) {
            factor *= Math.min(0.9, Math.sqrt(maxKb * 1024.0 / jpeg.length));
            image = resize(source, factor);
            jpeg = jpeg(image, quality);
        }
        File dir = PhoneFileSystem.toHost(setting("stub.scale.dir", "C:/Data/Temp"));
        dir.mkdirs();
        String base = filename.replace('\\', '/');
        base = base.substring(base.lastIndexOf('/') + 1);
        if (base.lastIndexOf('.') > 0) {
            base = base.substring(0, base.lastIndexOf('.'));
        }
        File out = new File(dir, base + "_" + image.getWidth() + "x" + image.getHeight() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(jpeg);
        } finally {
            stream.close();
        }
        return out;
    }

    private static BufferedImage resize(BufferedImage source, double factor) {
        int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return image;
    }

    private static byte[] jpeg(BufferedImage image, int quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(image, null, null), param);
        stream.close();
        writer.dispose();
        return bytes.toByteArray();
    }
}
