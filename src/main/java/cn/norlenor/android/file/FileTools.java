/*
 * Manages the app's folder tree under App.storageRootPath and loads images. One shared instance
 * builds root, then the cache and upload-cache folders beneath it, and creates any that are
 * missing. getUploadCache and clearCache delete the files in those folders. The bitmap methods
 * decode an image from a URL or from a cached file, and ShowImageWhthPicasso hands loading to
 * Picasso.
 */
package cn.norlenor.android.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import cn.norlenor.android.App;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileTools {
    public static final String TAG = "FileTools";
    public File _cacheDir;
    private File _uploadCache;
    private static FileTools fileTools = null;
    /**
     * Field initializers run before the constructor body, so root is already set when the
     * constructor checks it.
     */
    public File root = new File(App.storageRootPath, FileGather.FILE_ROOT_DIR);

    public static FileTools getInstance() {
        if (fileTools == null) {
            fileTools = new FileTools();
        }
        return fileTools;
    }

    public FileTools() {
        if (!root.exists()) {
            root.mkdirs();
        }
        _cacheDir = new File(root, FileGather._cache_);
        if (!_cacheDir.exists()) {
            _cacheDir.mkdirs();
        }

        _uploadCache = new File(root, FileGather._upload_);
        if (!_uploadCache.exists()) {
            _uploadCache.mkdirs();
        }
    }

    /**
     * Returns the upload folder. If it already exists, its files are deleted first, so each call
     * starts from an empty folder.
     */
    public File getUploadCache() {
        _uploadCache = new File(root, FileGather._upload_);
        if (!_uploadCache.exists()) {
            _uploadCache.mkdirs();
        } else {
            Log.e(TAG, "****** deleteDir *******");
            deleteDir(_uploadCache); // 删除文件夹
        }

        return _uploadCache;
    }

    /**
     * Recurses into subfolders and deletes only files; folders, including dir itself, are kept.
     */
    private void deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        } else {
            dir.delete();
        }
    }

    // 清除缓存
    public void clearCache() {
        // Afterwards both folders exist and hold no files: a missing folder is created and an
        // existing one is emptied.
        _uploadCache = new File(root, FileGather._upload_);
        if (!_uploadCache.exists()) {
            _uploadCache.mkdirs();
        } else {
            deleteDir(_uploadCache); // 删除文件夹
        }
        _cacheDir = new File(root, FileGather._cache_);
        if (!_cacheDir.exists()) {
            _cacheDir.mkdirs();
        } else {
            deleteDir(_cacheDir); // 删除文件夹
        }
    }

    /**
     * 根据url，显示图片
     * @param url
     * @return
     */
    public Bitmap getHttpBitmap(String url) {
        // The network read happens on the calling thread. Any failure, such as a malformed URL or
        // an unreachable host, is printed and null is returned.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            myFileUrl = new URL(url);
            in = myFileUrl.openStream();
            // 去取的数据
            bitmap = BitmapFactory.decodeStream(in);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据缓存图标名字，显示
     * @param path
     * @param filename
     * @return
     */
    public Bitmap _decodeFile(File path, String filename) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            // If the file is missing or cannot be decoded, the exception is swallowed and null is
            // returned.
            File f = new File(path, filename);
            BitmapFactory.Options o = new BitmapFactory.Options();
            fis = new FileInputStream(f);
            bmp = BitmapFactory.decodeStream(fis, null, o);
            bmp = Bitmap.createBitmap(bmp, 0, 0, o.outWidth, o.outHeight, null,
                    true);
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }


    /**
     * Returns without loading when path is null or empty, or when iv is null.
     */
    public void ShowImageWhthPicasso(Context ctx, String path, ImageView iv){
        if( path == null || "".equals(path)){
            return;
        }
        if( iv == null){
            return;
        }

        // RGB_565 stores 2 bytes per pixel instead of 4. fit with centerInside scales the image to
        // the view's size and keeps its aspect ratio.
        Picasso.with(ctx).load(path).config(Bitmap.Config.RGB_565).fit().centerInside().into(iv);
    }


}
