/*
 * Works out whether an image file is PNG or JPEG and whether it can carry transparency, by reading
 * its first bytes. The constructor does all the work once: it records the path, checks that the
 * file exists, detects the type, then parses the PNG header or marks a JPEG opaque. Results live
 * in package-visible fields and are read afterwards through hasAlpha. Paths starting with "/" are
 * read from the file system and all others from the app's assets through FileTool's AssetManager;
 * fileExists and openStream both split paths this way. Each probe reopens the file from its start,
 * so the signature checks and the header parsing never share a stream position.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHeaderReader {
    String filePath;
    int width;
    int height;
    int bitDepth;
    int colorType;
    boolean exists;
    boolean alpha;
    /**
     * Starts at 0 and is set to 1 only for JPEGs and for palette PNGs without a tRNS chunk; every
     * other outcome, including a missing file or an unknown type, leaves it at 0.
     */
    int alphaState = 0;

    /**
     * Stays 0 until detectType finds a match, then holds 1 for PNG or 2 for JPEG; once it is
     * non-zero, isPng and isJpeg return the cached answer without reopening the file.
     */
    private int imageType = 0;
    public ImageHeaderReader(String filePath){
        load(filePath);
    }
    /**
     * Expects the stream just past the signature, at the IHDR chunk, which PNG places first. It
     * reads and discards the length, skips the 4-byte type, reads 4-byte width and height and one
     * byte each of bit depth and colour type, then skips the last three header bytes and the CRC,
     * leaving the stream at the next chunk.
     */
    private void readHeader(DataInputStream stream) throws IOException {
        readChunkLength(stream);
        stream.skip(4); // IHDR
        width = stream.readInt();
        height = stream.readInt();
        bitDepth = stream.readByte();
        colorType = stream.readByte();
        stream.skip(3);
        stream.skip(4); // CRC
    }
    private void load(String filePath){
        this.filePath = filePath;
        exists = fileExists();
        readInfo();
    }
    private boolean isPng(){
        boolean result = false;
        if (imageType != 0){
            result = (imageType == 1);
        } else {
            try {
                DataInputStream stream = openStream();
                if (stream != null){
                    byte[] magic = new byte[9];
                    int readLength = stream.read(magic);
                    stream.close();
                    // Nine bytes are requested but only the first eight are compared, so a file
                    // shorter than nine bytes is reported as not PNG.
                    if (readLength >= 9){
                        byte[] pngHeader = new byte[]{(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
                        for (int index = 0; index < 8; ++index){
                            if (magic[index] != pngHeader[index]){
                                // Returns false at the first byte that differs from the signature
                                // array.
                                return result;
                            }
                        }
                        result = true;
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Walks the chunks by recursion: each call reads one chunk's length and type, skips its data
     * and CRC, and then either returns true for tRNS or recurses to the next chunk. It returns
     * false once the length or type read reaches the end of the stream.
     */
    private boolean hasTransparencyChunk(DataInputStream stream) throws IOException{
        long chunkLength = readChunkLength(stream);
        if (chunkLength != -1){
            byte[] chunkTypeBytes = new byte[4];
            if (stream.read(chunkTypeBytes) != -1){
                String chunkType = new String(chunkTypeBytes);
                if (chunkType.equals("tRNS")){
                    stream.skip(chunkLength);
                    stream.skip(4); // CRC
                    return true;
                } else {
                    stream.skip(chunkLength);
                    stream.skip(4); // CRC
                    return hasTransparencyChunk(stream);
                }
            }
        }
        return false;
    }
    private long readChunkLength(DataInputStream stream) throws IOException{
        long length = -1;
        try {
            // readInt gives a signed value, so the mask makes it unsigned: a stored length of
            // 0xFFFFFFFF becomes 4294967295, not -1, which leaves -1 meaning only end of stream.
            length = (long)(stream.readInt()) & 0x00000000FFFFFFFF;
        } catch (EOFException e){
        }
        return length;
    }
    private boolean isJpeg(){
        boolean result = false;
        if (imageType != 0){
            result = (imageType == 2);
        } else {
            try {
                DataInputStream stream = openStream();
                if (stream != null){
                    byte[] magic = new byte[5];
                    int readLength = stream.read(magic);
                    stream.close();
                    // JPEG is recognised by its first two bytes alone, but at least five bytes
                    // must be readable.
                    if (readLength >= 5){
                        byte[] jpgHeader = new byte[]{(byte)0xFF, (byte)0xD8};
                        for (int index = 0; index < 2; ++index){
                            if (magic[index] != jpgHeader[index]){
                                return result;
                            }
                        }
                        result = true;
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
    private boolean fileExists(){
        boolean exist = true;
        // A leading "/" means an absolute file-system path; any other path is opened as an asset,
        // and a failure to open it counts as missing.
        if (filePath.startsWith("/")){
            File imageFile = new File(filePath);
            if (!imageFile.isFile() || !imageFile.exists()){
                exist = false;
            }
        } else {
            AssetManager assetMgr = FileTool.getAssetManager();
            try {
                InputStream stream = assetMgr.open(filePath);
                if (stream != null){
                    stream.close();
                } else {
                    exist = false;
                }
            } catch (Exception e){
                exist = false;
            }
        }
        return exist;
    }
    private DataInputStream openStream() throws IOException{
        DataInputStream stream = null;
        InputStream pureStream = null;
        if (filePath.startsWith("/")){
            pureStream = new FileInputStream(new File(filePath));
        } else {
            pureStream = FileTool.getAssetManager().open(filePath);
        }
        if (pureStream != null){
            stream = new DataInputStream(pureStream);
        }
        return stream;
    }
    private void detectType(){
        // Without an existing file, imageType stays 0, so readInfo does nothing and hasAlpha
        // returns false.
        if (exists){
            // PNG is probed first, and the file is reopened for the JPEG check only when the PNG
            // signature does not match.
            if (isPng()){
                imageType = 1;
            } else if (isJpeg()){
                imageType = 2;
            }
        }
    }
    private void readInfo(){
        detectType();
        switch(imageType){
            case 1:
                readPng();
                break;
            case 2:
                markOpaque();
                break;
        }
    }
    private void readPng(){
        try (DataInputStream stream = openStream()) {
            if (stream != null){
                // Skips the signature so that readHeader starts at the IHDR chunk.
                stream.skip(8); // HEADER
                readHeader(stream);
                // In PNG, colour type 3 is palette-based and gets transparency only from a tRNS
                // chunk, while types 4 and 6 always carry an alpha channel; any other type leaves
                // alpha false and alphaState 0.
                if (colorType == 3){
                    if (hasTransparencyChunk(stream)){
                        alpha = true;
                        alphaState = 0;
                    } else {
                        alphaState = 1;
                    }
                } else if (colorType == 4 || colorType == 6){
                    alpha = true;
                    alphaState = 0;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    private void markOpaque(){
        alphaState = 1;
        alpha = false;
    }
    public boolean hasAlpha(){
        return alpha;
    }
}
