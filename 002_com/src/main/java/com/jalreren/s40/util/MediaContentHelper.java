package com.jalreren.s40.util;

import com.encoder.jpg.JPGEncoder;
import com.sun.lwuit.Image;
import com.jalreren.s40.serviceapi.ImageScalingServiceAPI;
import com.jalreren.s40.serviceapi.ServiceApiProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Class is responsible for working with files (open, create, delete, save)
 */
public final class MediaContentHelper {
    //constants of rotation angels
    public static final int ROTATION_ANGLE_0 = 0;
    public static final int ROTATION_ANGLE_90 = 90;
    public static final int ROTATION_ANGLE_180 = 180;
    public static final int ROTATION_ANGLE_270 = 270;
    public static final int ROTATION_ANGLE_360 = 360;
    //extension separator ("file.txt" -> "."...)
    private static final char EXTENSION_SEPARATOR = '.';
    //dash symbol for file name
    private static final char DASH = '-';
    //host directory name for all content of Viber
    private static final String VIBER_DIR_NAME = "Viber";
    //file separator
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    //absolute path of the directory
    private static final String VIBER_DIR =
            System.getProperty("fileconn.dir.photos") + "Viber" + FILE_SEPARATOR;
    //maximum number of the same file names during storing procedure (index (i) will be appended to end of file name)
    private static final int MAX_NAME_EXT_NUMBER = 100;
    //buffer length of input stream
    private static final int BUFFER_LENGTH = 4096;
    
    private static final int MAX_DIMENSION = 800;
    private static final int JPEG_QUALITY = 85;
    
    private static final String JPEG_EXTENSION = "jpg";
    
    /**
     * Method returns path to image prepared for sending for thumbnail
     *
     * @param imagePath path to original image
     * @return path to image prepared for sending
     */
    public static String prepareImageForSendingThumbnail(String imagePath) {
        String newTmpPath = resizeImage(imagePath, 110, JPEG_QUALITY);
        //copy resized image to Viber folder
        return copyToViberDir(newTmpPath);
    }

    /**
     * Method returns path to image prepared for sending (if image is big resizes)
     *
     * @param imagePath path to original image
     * @return path to image
     */
    public static String prepareImageForSending(String imagePath) {
        String newTmpPath = resizeImage(imagePath, MAX_DIMENSION, JPEG_QUALITY);
        //copy resized image to Viber folder
        return copyToViberDir(newTmpPath);
    }
    
    private static String copyToViberDir(String imgPath) {
        String imagePath = null;
        String fileName = getFileName(imgPath);
        // The extension is forced to jpg because the scaling service output is written as JPEG.
        // Only the base name is taken from the temporary path.
        String fileExtension = JPEG_EXTENSION;
        if (fileName != null && fileName.length() > 0 && fileExtension != null && fileExtension.length() > 0) {
            //try to create a folder for images
            String dir = createViberDirectory();
            if (dir != null) {
                FileConnection fc = null;
                OutputStream os = null;
                String path;
                try {
                    path = dir + fileName + EXTENSION_SEPARATOR + fileExtension;
                    // The plain name is tried first, then name(1) up to name(99). The first path
                    // that does not exist is created, and the loop stops there.
                    for (int i = 1; i < MAX_NAME_EXT_NUMBER; i++) {
                        fc = (FileConnection) Connector.open(path);
                        if (fc.exists()) {
                            //file with such name exist lets try to save file with suffix (i)
                            try {
                                fc.close();
                            } catch (Exception e) {
                                out("copyToViberDir(): image exist try to close file error: " + e);
                            }
                            path = dir + fileName + "(" + i + ")" + EXTENSION_SEPARATOR + fileExtension;
                        } else {
                            fc.create();
                            break;
                        }
                    }
                    // The path is recorded before copying. cpy catches its own errors, so this
                    // path is returned even if the copy wrote nothing.
                    imagePath = path;
                    //get output stream
                    os = fc.openOutputStream();
                    cpy(os, imgPath);
                } catch (Exception e) {
                    out("copyToViberDir: failed to save image: " + e);
                } finally {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    try {
                        fc.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return imagePath;
    }
    
    private static void cpy(OutputStream outStream, String source) {
        FileConnection fconn = null;
        InputStream is = null;
        out("cpy(): source: " + source);
        if (!source.startsWith("file:")) {
            source = "file:///" + source;
        }
        try {
            fconn = (FileConnection) Connector.open(source, Connector.READ);
            //check if file exist
            if (fconn.exists()) {
                is = fconn.openInputStream();
                long fsize = fconn.fileSize();
                byte[] buffer = new byte[BUFFER_LENGTH];
                int bytesRead = 0;
                int totalLenghtRead = 0;
                while ((bytesRead = is.read(buffer, 0, buffer.length))
                        != -1) {
                    outStream.write(buffer, 0, bytesRead);
                    totalLenghtRead += bytesRead;
                    // Reading stops once the reported file size has been copied, even if the
                    // stream has not signalled end of data yet.
                    if (totalLenghtRead >= fsize) {
                        break;
                    }
                }
                outStream.flush();
            } else {
                out("cpy(): file doesn't exist");
            }
        } catch (Exception exc) {
            out("cpy(): err whiel read file: " + exc);
        } finally {
            try {
                is.close();
            } catch (Exception exc1) {
            }
            try {
                fconn.close();
            } catch (Exception exc1) {
            }
        }
    }

    /**
     * Method returns bytes of the file
     *
     * @return file data
     */
    public static byte[] getFileData(String filePath) {
        FileConnection fconn = null;
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        byte[] data = null;
        try {
            fconn = (FileConnection) Connector.open(filePath, Connector.READ);
            //check if file exist
            if (fconn.exists()) {
                baos = new ByteArrayOutputStream();
                is = fconn.openInputStream();
                long fsize = fconn.fileSize();
                byte[] buffer = new byte[BUFFER_LENGTH];
                int bytesRead = 0;
                int totalLenghtRead = 0;
                while ((bytesRead = is.read(buffer, 0, buffer.length))
                        != -1) {
                    baos.write(buffer, 0, bytesRead);
                    totalLenghtRead += bytesRead;
                    if (totalLenghtRead >= fsize) {
                        break;
                    }
                }
                baos.flush();
                // An empty file yields null rather than a zero-length array.
                if (baos.size() > 0) {
                    data = baos.toByteArray();
                }
            } else {
                out("getFileData(): file doesn't exist");
                return null;
            }
        } catch (Exception exc) {
            out("getFileData(): err whiel read file: " + exc);
        } finally {
            try {
                baos.close();
            } catch (Exception exc1) {
            }
            try {
                is.close();
            } catch (Exception exc1) {
            }
            try {
                fconn.close();
            } catch (Exception exc1) {
            }
        }
        return data;
    }
    
    /**
     * Method creates an image from a file with a path specified as a parameter
     *
     * @param filePath path to the file
     * @return new image
     */
    public static Image getImageFromFile(String filePath) {
        Image image = null;
        if (filePath != null && filePath.length() != 0) {
            byte[] data = getFileData(filePath);
            if (data != null && data.length > 0) {
                try {
                    // The bytes are decoded by the platform image class first, and that image is
                    // then wrapped as an LWUIT Image. A decode failure is logged and null is
                    // returned.
                    image = Image.createImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
                }
                catch (Exception e) {
                    System.out.println("MediaContentHelper: failed to create image: " + e);
                }
            }
        } else {
            return null;
        }
        return image;
    }

    /**
     * Method saves image data to a local file in the file system
     *
     * @param data bytes of the image
     * @param fileName name of the file
     * @param fileExtension extension of the file
     * @return path to the stored file
     */
    public static String saveImage(byte[] data, String fileName, String fileExtension) {
        //by default we formats name attribute with index (numerical value of the same name attributes)
        return saveImage(data, fileName, fileExtension, false);
    }

    /**
     * Method saves image data to a local file in the file system
     *
     * @param data bytes of the image
     * @param fileName name of the file
     * @param fileExtension extension of the file
     * @param toReplace if true, then original image will be replaced with new
     * one
     * @return path to the stored file
     */
    public static String saveImage(byte[] data, String fileName, String fileExtension, boolean toReplace) {
        String imagePath = null;
        if (fileName != null && fileName.length() > 0 && fileExtension != null && fileExtension.length() > 0
                && data != null && data.length > 0) {
            //try to create a folder for images
            String dir = createViberDirectory();
            if (dir != null) {
                FileConnection fc = null;
                OutputStream os = null;
                String path;
                try {
                    path = dir + fileName + EXTENSION_SEPARATOR + fileExtension;
                    for (int i = 1; i < MAX_NAME_EXT_NUMBER; i++) {
                        fc = (FileConnection) Connector.open(path);
                        if (fc.exists()) {
                            //file with such name exist lets try to save file with suffix (i)
                            try {
                                fc.close();
                            } catch (Exception e) {
                                out("saveImage(): image exist try to close file error: " + e);
                            }
                            // In replace mode the existing file is deleted and the next iteration
                            // reopens the same path. That path no longer exists, so it is created
                            // there.
                            if (toReplace) {
                                MediaContentHelper.deleteFile(path);
                            } else {
                                // Without replace, the next candidate name gets the counter
                                // suffix, for example photo(1).jpg.
                                path = dir + fileName + "(" + i + ")" + EXTENSION_SEPARATOR + fileExtension;
                            }
                        } else {
                            fc.create();
                            break;
                        }
                    }
                    //get output stream
                    os = fc.openOutputStream();
                    // imagePath is set only after the data is written and flushed, so any failure
                    // returns null.
                    os.write(data);
                    os.flush();
                    imagePath = path;
                } catch (Exception e) {
                    System.out.println("MediaContentHelper: failed to save image: " + e);
                } finally {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    try {
                        fc.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return imagePath;
    }

    /**
     * This method creates Viber directory in the file system.
     */
    static String createViberDirectory() {
        String dir = null;
        FileConnection fc = null;
        try {
            // The folder is created if it is missing. Every caller relies on a non-null result
            // meaning the folder is usable.
            fc = (FileConnection) Connector.open(VIBER_DIR);
            if (!fc.exists()) {
                fc.mkdir();
            }
            dir = VIBER_DIR;
        } catch (Exception e) {
            System.out.println("MediaContentHelper: failed to create a directory: " + e);
        } finally {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }
        return dir;
    }

    private static boolean isFileInViberDirectory(String filePath) {
        // The comparison ignores case and requires the trailing separator, which getFileDirectory
        // keeps.
        return VIBER_DIR.equalsIgnoreCase(getFileDirectory(filePath));
    }

    /**
     * Scales image down
     *
     * @param image original image
     * @param width is new width
     * @param height is new height
     * @return new image
     */
    public static javax.microedition.lcdui.Image resizeImage(
            javax.microedition.lcdui.Image image, int width, int height, boolean isUpscale) {
        javax.microedition.lcdui.Image resizedImage = null;
        if (image != null && width > 0 && height > 0) {
            int curWidth = image.getWidth();
            int curHeight = image.getHeight();
            // The image is scaled when it exceeds the target box, or always when isUpscale is
            // true. Otherwise the same instance is returned unchanged.
            if (curWidth > width || curHeight > height || isUpscale) {
                float curRatio = (float) curWidth / (float) curHeight;
                float ratio = (float) width / (float) height;
                int scale = 1;
                // The integer scale follows the axis that overflows the target aspect ratio the
                // most. For example, 1000x500 into 400x300 has ratios 2.0 > 1.33, so scale = 1000
                // / 400 = 2, truncated. The output is always exactly width x height.
                if (curRatio > ratio) {
                    scale = curWidth / width;
                } else {
                    scale = curHeight / height;
                }
                javax.microedition.lcdui.Image newImage = javax.microedition.lcdui.Image.createImage(width, height);
                Graphics g = newImage.getGraphics();
                // Each target pixel is copied by clipping to that single pixel and drawing the
                // whole source shifted so that source pixel (x*scale, y*scale) lands on (x, y).
                // The cost is one full drawImage per output pixel.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // only partial graphic, limited to a 1x1 pixel region
                        g.setClip(x, y, 1, 1);
                        // compute position of the source pixel.
                        int dx = x * scale;
                        int dy = y * scale;
                        // draw the image with the offset position so that the selected
                        // pixel is at x,y location
                        g.drawImage(image, x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
                    }
                }
                resizedImage = javax.microedition.lcdui.Image.createImage(newImage);
            } else {
                resizedImage = image;
            }
        }
        return resizedImage;
    }
    
    private static byte[] resizeImage(byte[] data) {
        return resizeImage(data, MAX_DIMENSION, JPEG_QUALITY);
    }
    
    /**
     * Resizes the image by the scaling service and returns its path as a file URL
     */
    public static String resizeImage(String path, int width, int height, int quality) {
        ImageScalingServiceAPI scalingAPI = ServiceApiProvider.getImageScalingServiceAPI();
        String newPath = scalingAPI.resizeImage(path, width, height, quality);
        newPath = "file:///" + newPath;
        return newPath;
    }
    
    private static void out(String message) {
        Logger.print("MEDIA_CONTENT_HELPER: " + message);
        Logger.print("MEDIA_CONTENT_HELPER: " + message);
    }
    
    public static byte[] encode(javax.microedition.lcdui.Image img, int quality) {
        JPGEncoder encoder = new JPGEncoder();
        byte[] encodedImage = encoder.encode(img, quality);
        return encodedImage;
    }
    
    public static byte[] resizeImage(byte[] data, int maxDimension, int quality) {
        byte[] resizedData = null;
        if (data != null && data.length > 0 && maxDimension > 0 && quality > 0) {
            try {
                javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
                int width = image.getWidth();
                int height = image.getHeight();
                boolean resized = false;
                // Only images larger than maxDimension on either side are scaled. Smaller ones are
                // still re-encoded as JPEG at the given quality.
                if (width > maxDimension || height > maxDimension) {
                    float scaleDim = 0.0f;
                    if (width > height) {
                        // The longer side decides the factor. For example, 1600x1200 with a
                        // maximum of 800 gives scaleDim = 2.0.
                        scaleDim = (float) width / (float) maxDimension;
                    } else {
                        scaleDim = (float) height / (float) maxDimension;
                    }
                    // The work canvas keeps the original size. Only its top-left part receives
                    // sampled pixels and is kept by the crop below.
                    javax.microedition.lcdui.Image newImage = javax.microedition.lcdui.Image.createImage(width, height);
                    Graphics g = newImage.getGraphics();
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // only partial graphic, limited to a 1x1 pixel region
                            g.setClip(x, y, 1, 1);
                            // compute position of the source pixel.
                            int dx = (int) (((float) x) * scaleDim);
                            int dy = (int) (((float) y) * scaleDim);
                            // draw the image with the offset position so that the selected
                            // pixel is at x,y location
                            g.drawImage(image, x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // This crops the sampled region to width/scaleDim by height/scaleDim, for
                    // example 800x600 for 1600x1200. The result has the longer side equal to
                    // maxDimension.
                    image = javax.microedition.lcdui.Image.createImage(newImage, 0, 0,
                            (int) ((float) width / scaleDim), (int) ((float) height / scaleDim), 0);
                    resized = true;
                }
                // Any decode or encode exception is caught below, and the method then returns
                // null.
                resizedData = encode(image, quality);
            } catch (Exception e) {
                System.out.println("MediaContentHelper: failed to resize image: " + e);
            }
        }
        return resizedData;
    }
    
    public static String resizeImage(String path, int maxDimension, int quality) {
        ImageScalingServiceAPI scalingAPI = ServiceApiProvider.getImageScalingServiceAPI();
        // The same limit is passed for both width and height, so the image fits a maxDimension
        // square. The returned path has no URL scheme.
        return scalingAPI.resizeImage(path, maxDimension, maxDimension, quality);
    }

    /**
     * This method extracts extension from a name of the file.
     *
     * @param filePath path or name of the file
     * @return extension of the file
     */
    public static String getFileExtension(String filePath) {
        String extension = null;
        if (filePath != null) {
            int index = filePath.lastIndexOf(EXTENSION_SEPARATOR);
            if (index != -1) {
                extension = filePath.substring(index + 1);
            }
        }
        return extension;
    }

    /**
     * This method extracts name of the file without extension.
     *
     * @param filePath absolute path of the file with extension
     * @return name of the file without extension
     */
    public static String getFileName(String filePath) {
        String name = null;
        if (filePath != null) {
            int extIndex = filePath.lastIndexOf(EXTENSION_SEPARATOR);
            int fileIndex = getLastSeparatorIndex(filePath);
            // A name is returned only when a dot follows the last separator. For example,
            // "dir/photo.jpg" gives "photo", while "dir.x/photo" or a path without a dot gives
            // null.
            if (fileIndex < extIndex) {
                name = filePath.substring(fileIndex + 1, extIndex);
            }
        }
        return name;
    }

    /**
     * This method extracts name of the file with extension.
     *
     * @param filePath absolute path of the file with extension
     * @return name of the file with extension
     */
    public static String getFileNameWithExtension(String filePath) {
        String name = null;
        if (filePath != null) {
            // With no separator the index is -1, so the whole string is returned.
            name = filePath.substring(getLastSeparatorIndex(filePath) + 1);
        }
        return name;
    }

    /**
     * This method extracts directory of the file.
     *
     * @param filePath absolute path of the file with extension and file
     * separator
     * @return directory of the file
     */
    private static String getFileDirectory(String filePath) {
        String directory = null;
        if (filePath != null) {
            int index = getLastSeparatorIndex(filePath);
            if (index != -1) {
                // The trailing separator is kept, so "a/b/c.jpg" gives "a/b/".
                directory = filePath.substring(0, index + 1);
            }
        }
        return directory;
    }

    /**
     * This method searches last index of file separator symbol. This index is
     * used for directory extraction and file name extraction (with or without
     * extension) operations.
     *
     * @param filePath path of the file
     * @return index of the last separator (a trailing one is ignored), or -1
     */
    private static int getLastSeparatorIndex(String filePath) {
        int lastIndex = -1;
        if (filePath != null) {
            int index = filePath.indexOf(FILE_SEPARATOR);
            // A separator in the last position is skipped, so "a/b/" gives index 1 rather than 3.
            // A path without separators gives -1.
            while (index != -1 && index < (filePath.length() - 1)) {
                lastIndex = index;
                index = filePath.indexOf(FILE_SEPARATOR, lastIndex + 1);
            }
        }
        return lastIndex;
    }

    /**
     * This method is responsible for checking of file existence.
     *
     * @param filePath path to the file for which we have to check the
     * availability
     * @return true if the file exists
     */
    public static boolean isFileExists(String filePath) {
        boolean exists = false;
        if (filePath != null && filePath.length() > 0) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(filePath);
                exists = fc.exists();
            } catch (Exception e) {
                System.out.println("MediaContentHelper: failed to check a file: " + e);
            } finally {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }
        return exists;
    }

    /**
     * Method generates file name on the basis of phone number and current
     * system date.
     *
     * @param phoneNumber the phone number based on which the name of the file
     * is formed
     * @return name of the file without extension
     */
    public static String generateFileName(String phoneNumber) {
        String fileName = null;
        if (phoneNumber != null) {
            StringBuffer number = new StringBuffer();
            char c = 0;
            for (int i = 0; i < phoneNumber.length(); i++) {
                c = phoneNumber.charAt(i);
                // Only digits are kept. For example, "+12 34" becomes "1234" and then "1234-" plus
                // the current date. An input without digits returns null.
                if (c >= '0' && c <= '9') {
                    number.append(c);
                }
            }
            if (number.length() > 0) {
                fileName = number.toString() + DASH + DateHelper.getCurrentDate();
            }
        }
        return fileName;
    }

    /**
     * Method is responsible for deleting file from the storage
     *
     * @param filePath absolute path to the file
     */
    public static void deleteFile(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(filePath);
                if (fc.exists()) {
                    fc.delete();
                }
            } catch (Exception e) {
                System.out.println("MediaContentHelper: failed to delete a file: " + e);
            } finally {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Method appends logs to a file in the Viber directory.
     *
     * @param fileName name of the logs file
     * @param message text to append
     */
    protected static void saveLogsToFile(String fileName, String message) {
        if (fileName != null && fileName.length() > 0 && message != null && message.length() > 0) {
            //try to create the Viber folder
            String dir = createViberDirectory();
            if (dir != null) {
                FileConnection fc = null;
                OutputStream os = null;
                try {
                    fc = (FileConnection) Connector.open(dir + fileName);
                    if (!fc.exists()) {
                        fc.create();
                    }
                    //get output stream positioned at the end of the file
                    os = fc.openOutputStream(fc.fileSize());
                    os.write(message.getBytes());
                    os.flush();
                } catch (Exception e) {
                    System.out.println("MediaContentHelper: failed to save logs: " + e);
                } finally {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    try {
                        fc.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Method returns path to the logs file.
     *
     * @param fileName name of the file
     * @return path to file if success
     */
    protected static String getLogsFilePath(String fileName) {
        String filePath = null;
        if (fileName != null && fileName.length() > 0) {
            FileConnection fc = null;
            try {
                // Unlike saveLogsToFile, this does not create the folder. It returns a path only
                // when the file already exists.
                fc = (FileConnection) Connector.open(VIBER_DIR + fileName);
                if (fc.exists()) {
                    filePath = VIBER_DIR + fileName;
                }
            } catch (Exception e) {
                System.out.println("MediaContentHelper: failed to get logs path: " + e);
            } finally {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }
        return filePath;
    }
            
    /**
     * Rotates by whole quarter turns only. The angle is reduced modulo 360 first, so 450 acts as
     * 90. A negative remainder or any non-multiple of 90 matches no case, and the input image is
     * returned unchanged.
     */
    public static javax.microedition.lcdui.Image rotateBitmap(javax.microedition.lcdui.Image bitmap, int angle) {
        javax.microedition.lcdui.Image rotatedBitmap = bitmap;
        if (bitmap != null) {
            angle = angle % ROTATION_ANGLE_360;
            if (angle != ROTATION_ANGLE_0) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                // The pixels are read row by row, so the pixel at (x, y) sits at argb[y * width +
                // x].
                final int[] argb = new int[width * height];
                bitmap.getRGB(argb, 0, width, 0, 0, width, height);
                int tmp;
                switch (angle) {
                    case ROTATION_ANGLE_90:
                        // Each output row i is source column width-1-i read from top to bottom.
                        // The result is height pixels wide and width pixels tall. For example, a
                        // 3x2 source gives a 2x3 result whose row 0 is source column 2.
                        int[] argb90 = new int[argb.length];
                        for (int i = 0; i < width; ++i) {
                            int rowOffset = height * i;
                            int index = width - 1 - i;
                            for (int j = 0; j < height; ++j) {
                                argb90[rowOffset + j] = argb[index];
                                index += width;
                            }
                        }
                        rotatedBitmap =
                                javax.microedition.lcdui.Image.createRGBImage(argb90, height, width, false);
                        break;
                    case ROTATION_ANGLE_180:
                        // Reversing the whole row-major array flips both axes at once, which is a
                        // 180 degree turn. Swapping only the first half keeps the middle element
                        // of an odd-length array in place.
                        for (int i = 0; i < argb.length / 2; i++) {
                            tmp = argb[i];
                            argb[i] = argb[argb.length - 1 - i];
                            argb[argb.length - 1 - i] = tmp;
                        }
                        rotatedBitmap =
                                javax.microedition.lcdui.Image.createRGBImage(argb, width, height, false);
                        break;
                    case ROTATION_ANGLE_270:
                        int[] argb270 = new int[argb.length];
                        // Each output row i is source column i read from bottom to top, starting
                        // at the last row (argb.length - width + i). The result has the dimensions
                        // swapped, as in the 90 degree case.
                        for (int i = 0; i < width; ++i) {
                            int rowOffset = height * i;
                            int index = (argb.length - width) + i;
                            for (int j = 0; j < height; ++j) {
                                argb270[rowOffset + j] = argb[index];
                                index -= width;
                            }
                        }
                        rotatedBitmap =
                                javax.microedition.lcdui.Image.createRGBImage(argb270, height, width, false);
                        break;
                }
            }
        }
        return rotatedBitmap;
    }
    
    public static void removeFromViberDir(String path) {
        if (isFileExists(path)) {
            String dir = getFileDirectory(path);
            // createViberDirectory also creates the folder if it is missing. Only files whose
            // directory string equals the Viber folder exactly are deleted.
            if (dir.equals(createViberDirectory())) {
                deleteFile(path);
            } 
        }
    } 

    // ---- The 001 part's lcdui screens: plain images, and contact photos kept in the app's folder ----

    /** The app's folder for media, as a file URL ending in the separator. */
    public static final String viberDir = VIBER_DIR;

    /**
     * Reads an image file as a plain lcdui image (getImageFromFile gives the LWUIT one).
     *
     * @return the image, or null when the path is empty or the file can't be read or decoded
     */
    public static javax.microedition.lcdui.Image loadImage(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        byte[] data = getFileData(filePath);
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return javax.microedition.lcdui.Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("MediaContentHelper: failed to create image: " + e);
            return null;
        }
    }

    /** The file of a contact's photo: the contact's name without spaces and "Photo.jpg", in the app's folder. */
    public static String getPhotoPath(String name) {
        StringBuffer path = new StringBuffer(viberDir);
        String file = name + "Photo.jpg";
        for (int i = 0; i < file.length(); i++) {
            if (file.charAt(i) != ' ') {
                path.append(file.charAt(i));
            }
        }
        return path.toString();
    }

    /** The contact's photo (see getPhotoPath), or null when there is none. */
    public static javax.microedition.lcdui.Image getPhotoImage(String name) {
        return loadImage(getPhotoPath(name));
    }
}
