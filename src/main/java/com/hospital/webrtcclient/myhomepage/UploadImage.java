/*
 * Wraps a bitmap with the multipart field name and file name it is uploaded under, and turns it
 * into JPEG bytes when asked. Each constructor fixes the file name once: two build it from "head."
 * plus bitmapId, one from a timestamp, and the file-path variant decodes the bitmap itself.
 */
package com.hospital.webrtcclient.myhomepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hospital.whiteboard.drawview.types.ImageSource;
import com.hospital.whiteboard.drawview.utils.BitmapUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class UploadImage {

    private Bitmap bitmap ;

    // 文件名称
    private String fileName ;

    // 字段名称
    private String fieldName ;

    private String tag = "" ;

    private String type;

    public UploadImage(){

    }


    /**
     * With bitmapId "png" the file name becomes "head.png".
     */
    public UploadImage(String fieldName , String bitmapId , Bitmap bitmap){
        this.fileName =  "head."+ bitmapId;
        this.fieldName = fieldName ;
        this.bitmap = bitmap ;
    }

    /**
     * The int argument is not read; it only selects this overload, which names the file "Image-"
     * plus a compact timestamp, then "." and bitmapId.
     */
    public UploadImage(String fieldName , String bitmapId , Bitmap bitmap, int i){
        this.fileName = "Image-"+ DateTimeUtils.formatDateTimeCompact(System.currentTimeMillis())+"." + bitmapId;
        this.fieldName = fieldName ;
        this.bitmap = bitmap ;
    }

    public UploadImage(String fieldName, String mType , String bitmapId , String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        String path = filePath;
        this.type = mType;
        this.fileName =  "head."+ bitmapId;
        this.fieldName = fieldName ;
        this.bitmap = BitmapUtils.toBitmap(new File(path), ImageSource.FILE, 100);
    }

    /**
     * Needs a bitmap set by one of the argument constructors, because the no-argument constructor
     * leaves it null; output is JPEG at quality 80, built in memory.
     */
    public byte[] toJpegBytes() {
        ByteArrayOutputStream baus = new ByteArrayOutputStream();
        this.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baus);

        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the full buffer.
            baus.flush();
            baus.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baus.toByteArray();
    }

    public String getType(){
        return "file" ;
    }

    public String getFileName(){
        return this.fileName ;
    }

    public String getFieldName(){
        return this.fieldName ;
    }

}
