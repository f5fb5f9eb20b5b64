/*
 * Collects file helpers that work independently: detecting scoped storage, building directory
 * paths under external storage, copying, naming and reading files, and asking the media scanner to
 * index a file. closeQuietly backs copyFile's cleanup, and sanitizeFileName relies on the
 * INVALID_FILE_CHARS table. Paths come from the callers, except that externalDir starts at the
 * external storage root and scanMediaFile sends through the application context.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import kotlin.Triple;
import log.Logger;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public final class FileUtils {

    /**
     * Characters that sanitizeFileName replaces with an underscore; for example a:b?.txt becomes
     * a_b_.txt.
     */
    public static final char[] INVALID_FILE_CHARS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };
    public static boolean isScopedStorage()
    {
        // Scoped storage applies from Android 10 (API Q) unless the app still runs with legacy
        // external storage.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy());
    }

    public static void closeQuietly(Closeable c)
    {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored3) {
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        // Copying a file onto itself is skipped because opening the FileOutputStream would
        // truncate the source before it is read.
        if (src.getAbsolutePath().equals(dst.getAbsolutePath()))
            return;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel zIn = null;
        FileChannel zOut = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            zIn = fis.getChannel();
            zOut = fos.getChannel();
            zIn.transferTo(0, zIn.size(), zOut);

        } finally {
            // Channels are closed before their streams, and each close ignores errors so every
            // resource still gets a close attempt.
            closeQuietly(zOut);
            closeQuietly(zIn);
            closeQuietly(fos);
            closeQuietly(fis);
        }
    }

    public static File childDir(File parent, String child)
    {
        // Only the parent directory is created; the returned child File is just a path that is not
        // created here, and a null child returns the parent itself.
        if (!parent.exists()) {
            try {
                parent.mkdirs();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (child != null) {
            return new File(parent.getAbsolutePath() + File.separator + child);
        }
        return parent;
    }

    public static File externalDir(String subDir, String topDir)
    {
        File parent = Environment.getExternalStorageDirectory();
        // The result is the external storage root, then subDir, then topDir; the subDir level is
        // created by childDir if missing.
        parent = new File(parent.getAbsolutePath() + File.separator + subDir);
        return childDir(parent, topDir);
    }

    /**
     * 같은 폴더에 없는 파일 이름을 찾아 (새 이름, 확장자, 확장자를 뺀 원래 이름)을 돌려준다.
     * 새 이름은 "이름~번호" 형태이며, 99 번까지 모두 중복되면 원래 이름을 돌려준다.
     */
    public static Triple<String, String, String> uniqueFileName(File file)
    {
        String parent = file.getParent();
        String fileNameWithoutExt = file.getName();
        String extension = "";

        final int DOT_POSITION = fileNameWithoutExt.lastIndexOf('.');
        if (DOT_POSITION >= 0) {
            extension = fileNameWithoutExt.substring(DOT_POSITION);
            fileNameWithoutExt = fileNameWithoutExt.substring(0, DOT_POSITION);
        }

        // A trailing ~suffix is removed, so for photo~3.jpg the loop tries photo.jpg first, then
        // photo~2.jpg, photo~3.jpg and so on up to ~99.
        String baseName = fileNameWithoutExt;
        if (fileNameWithoutExt.contains("~")) {
            // 이미 붙어 있는 ~번호는 떼어낸다.
            baseName = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('~'));
        }

        String newFileName = baseName;
        int i = 1;
        // check file name collision
        while (i < 100) {
            if (i > 1) {
                newFileName = String.format("%s~%d", baseName, i);
            }
            if (!new File(parent, newFileName + extension).exists()) {
                break;
            }
            i += 1;
        }
        // When all 99 candidates exist, the new name falls back to the original stem with any
        // ~suffix kept.
        if (i >= 100) {
            newFileName = fileNameWithoutExt;
        }
        return new Triple<>(newFileName, extension, fileNameWithoutExt);
    }

    public static void scanMediaFile(File file)
    {
        Context context = AppUtils.getAppContext();
        String path = file.getAbsolutePath();
        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        // Builds a file scheme URI from the absolute path and broadcasts it through the
        // application context.
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScan.setData(contentUri);
        context.sendBroadcast(mediaScan);
    }

    public static String sanitizeFileName(String filename)
    {
        final char[] chars = INVALID_FILE_CHARS;
        for (char ch : chars) {
            if (filename.indexOf(ch) >= 0) {
                filename = filename.replace(ch, '_');
            }
        }
        return filename;
    }

    public static String readTextFile(String path)
    {
        // Returns null when the file is missing, cannot be opened or fails while reading; lines
        // are joined without any separator, so lines x and y read as xy.
        if (!new File(path).exists()) {
            return null;
        }

        String result = null;
        File file = new File(path);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            result = text.toString();
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
            Logger.logException(e);
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (Exception ignore) {
            }
        }
        return result;
    }




}
