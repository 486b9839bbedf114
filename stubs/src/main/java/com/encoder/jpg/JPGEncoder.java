/*
 * Stand-in for com.encoder.jpg.JPGEncoder, the third-party J2ME JPEG encoder the app calls (its source
 * is not in the tree): the pixels come from the lcdui Image's getRGB and the JDK's ImageIO writes
 * the JPEG.
 */
package com.encoder.jpg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public class JPGEncoder {

	/** quality 0..100; null when the image can't be written. */
	public byte[] encode(Image image, int quality) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, width, height, pixels, 0, width);

		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
			writer.setOutput(stream);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
			writer.write(null, new IIOImage(rgb, null, null), param);
			stream.close();
		} catch (IOException e) {
			return null;
		} finally {
			writer.dispose();
		}
		return out.toByteArray();
	}
}
