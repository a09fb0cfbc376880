package org.telvofen.dms.asset;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to help access assets on Android device.
 * 
 * Access to raw resources inside the APK is not possible by simply creating a 
 * File-object with an absolute path. The only way to access these resources is
 * to first copy them to the filesystem and then open them.
 * 
 *
 */
public class AssetCopier
{
    /**
     * Copy asset-file tree to SD card in current application data storage folder.
     * 
     * This code will copy a folder in assets (including subfolders) to the current
     * data
     * directory of your application. This is useful if accessing resources in your
     * APK by absolute path is not possible.
     * 
     * Deleting the destination before copying is not performed by this method.
     * 
     * The destination is built as
     * &lt;external storage&gt;/Android/data/&lt;package name&gt;/files/&lt;destPath&gt;.
     * 
     * @param sourcePath Source folder in asset-folder to be copied.
     * @param destPath Destination folder in SD card.
     * @return Path to destination folder for copied items. 
     * @throws IOException
     */
    public String copyToExternalStorage(Context context, String sourcePath, String destPath) throws IOException
    {
        // The File is turned into its path string here, so the result is always joined with "/"
        // and the folder is created if missing. The files are copied beneath it.
        String extStorage = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + destPath;
        new File(extStorage).mkdirs();

        copyAssetItems(context, sourcePath, extStorage);

        return extStorage;
    }

    /**
     * Copy asset-file tree to data folder in current application data storage folder.
     * 
     * This code will copy a folder in assets (including subfolders) to the current data
     * directory of your application. This is useful if accessing resources in your APK
     * by absolute path is not possible.
     * E.g. sqlite database file
     * 
     * Deleting the destination before copying is not performed by this method.
     * 
     * @param sourcePath
     *            Source folder in asset-folder to be copied.
     * @param destPath
     *            Name of the private application directory to copy into.
     * @return Path to destination folder for copied items.
     * @throws IOException
     */
    public String copyToInternalStorage(Context context, String sourcePath, String destPath) throws IOException
    {
        // getDir creates the private directory if it does not exist, and the framework prefixes
        // its name with "app_". The returned path is therefore not simply destPath.
        File f = context.getDir(destPath, Context.MODE_PRIVATE);
        copyAssetItems(context, sourcePath, f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    /**
     * Recursively copy all files and sub-folders of an asset folder into the destination folder.
     */
    public void copyAssetItems(Context context, String sourcePath, String dest) throws IOException {
        // list returns bare entry names, not full paths, so each name must be joined back onto
        // sourcePath below.
        String[] assetList = context.getAssets().list(sourcePath);

        for (String asset : assetList) {
            String assetPath = sourcePath + "/" + asset;

            if (isAssetFile(context, assetPath)) {
                String destFile = dest + "/" + asset;
                copyAssetFile(context, assetPath, destFile);
            } else {
                File destSubFolder = new File(dest, asset);
                // The folder must exist before recursing, because FileOutputStream does not create
                // missing parent directories.
                destSubFolder.mkdirs();
                copyAssetItems(context, assetPath, destSubFolder.getAbsolutePath());
            }

        }
    }

    /**
     * Check if the resource supplied is a file or a folder containing files and
     * sub-folders.
     * 
     * @param assetName
     * @return If resource is a file true, if not false.
     */
    private boolean isAssetFile(Context context, String assetName)
    {
        boolean isAsset = true;
        InputStream test = null;
        try
        {
            // Opening a folder as a stream throws, so a failed open is read as "not a file" and
            // the entry is treated as a folder. The stream is only a probe and is closed at once.
            test = context.getAssets().open(assetName);
        }
        catch (IOException e)
        {
            isAsset = false;
        }
        finally
        {
            try
            {
                if ( test != null )
                    test.close();
            }
            catch (IOException ex)
            {
                Log.v("DMS/AssetCopier", "stream.close sent io exception");
            }
        }

        return isAsset;
    }

    /**
     * Copy a single asset file to the destination path.
     * 
     * @param assetName Asset-file to be copied.
     * @param destPath Destination path in SD-card.
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void copyAssetFile(Context context, String assetName, String destPath) throws IOException, FileNotFoundException
    {
        File destFile = new File(destPath);
        // FileOutputStream truncates an existing file, so repeated copies overwrite rather than
        // append.
        OutputStream destStream = new FileOutputStream(destFile);
        try
        {
            InputStream stream = context.getAssets().open(assetName, AssetManager.ACCESS_BUFFER);
            try
            {
                int read = 0;
                int offeset = 0;
                byte[] buf = new byte[30 * 1024];
                // Only the bytes actually read are written, so a short final chunk (e.g. 100 bytes
                // of a 30720-byte buffer) is not padded.
                while ((read = stream.read(buf)) != -1)
                {
                    destStream.write(buf, offeset, read);
                }
            }
            finally
            {
                stream.close();
            }
        }
        finally
        {
            // The output stream is closed even when opening the asset fails, since it was opened
            // first.
            destStream.close();
        }
    }

}
