/*
 * Downsamples image files and caches them as JPEG files in an app-private directory. getImgPath
 * decodes a reduced bitmap with getSmallBitmap, then saveImg writes it at quality 50 under a file
 * name built from the source path and returns that path, or an empty string. calculateInSampleSize
 * picks the decode step, and getPictures splits a comma-separated picture list.
 */
package io.almezo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImgUtil {
    private static String DIR_CACHE = "Cache";
    private Activity mActivity;

    public ImgUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * 存储Bitmap到本地
     */
    public String saveImg(Bitmap bitmap, String name) {
        // The cache name joins the path segments, each prefixed with "_": "/a/b.jpg" splits into
        // "", "a" and "b.jpg", gives "__a_b.jpg", and is stored as "__a_b.jpg.bin".
        String[] str = name.split("/");
        name = "";
        for (int i = 0; i < str.length; i++) {
            name += "_";
            name += str[i];
            name.trim();

        }
        File dir = mActivity.getDir(DIR_CACHE, Context.MODE_PRIVATE);
        Log.i("dir path", dir.getPath());
        File img = new File(dir, name + ".bin");
        if (dir.exists()) {
            dir.mkdirs();
        }

        // An existing cache file is returned at once, so on this path the bitmap is neither
        // compressed nor recycled.
        if (img.exists()) {
            Log.i("ImgUtil-exists", "ture");
            return img.getPath();
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            Log.i("ImgUtil", "else");
            img.createNewFile();
            fos = new FileOutputStream(img);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);// 把数据写入文件
            fos.flush();
            fos.close();
            fos = null;
            // The bitmap passed in is recycled after a successful write and cannot be drawn
            // afterwards.
            bitmap.recycle();//回收bitmap空间
            System.gc();//通知系统回收
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A file that failed to write is deleted, so a later call does not return it as a
            // cache hit.
            if (!saved) {
                img.delete();
            }
        }
        return saved ? img.getPath() : "";
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example with targets 1080 × 1920: a 4000 × 3000 image gives heightRatio round(1.56) = 2
        // and widthRatio round(3.70) = 4, so the smaller ratio, 2, decodes it at 2000 × 1500.
        if (height > reqHeight || width > reqWidth) {//如果图片的宽或者高大于我们设置的压缩后图片的宽高
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最
            // 终图片的宽和高 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    public Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, which calculateInSampleSize then
        // reads.
        options.inJustDecodeBounds = true;//不为图片分配内存
        BitmapFactory.decodeFile(filePath, options);//获取图片属性,而不加载整个图片到内存中
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
        options.inJustDecodeBounds = false;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // If the file cannot be opened or read, the exception is caught and the method returns
            // null.
            return BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getImgPath(String url) {
        String path = "";
        // A null bitmap makes saveImg throw at compress unless a cached file already exists. The
        // catch below then leaves path as "".
        Bitmap bitmap = getSmallBitmap(url);
        try {
            path = saveImg(bitmap, url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();//回收bitmap空间
            }
            System.gc();//通知系统回收
        }
        return path;
    }


    /**
     * Returns null, not an empty list, for null or empty input. "a,b" gives [a, b], and split
     * drops trailing empty entries.
     */
    public static ArrayList<String> getPictures(String pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return null;
        } else {
            ArrayList<String> arrayList = new ArrayList<>();
            String imgs[] = pictures.split(",");
            for (String p : imgs) {
                arrayList.add(p);
            }
            return arrayList;
        }
    }
}
