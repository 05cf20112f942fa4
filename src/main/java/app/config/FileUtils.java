/*
 * File helpers over assets and local storage: reading assets as text, listing and copying asset
 * trees, unzipping, and reading and writing files either plain or DES-encrypted. The encrypted
 * pair takes its key from the SHA-1 of DeviceInfo.deviceId, so a file can be read back only while
 * deviceId is unchanged. A read must also use the same hashFileName flag as the write. Most
 * methods print exceptions and return null, an empty result or false.
 */
package app.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * @description 文件操作
 */
public class FileUtils {

    /**
     * 读取assets文件，请在assets的子目录调用该方法，如file为/config/path.xml
     *
     * @param file assets 中的文件路径
     */
    public static String readAsset(String file) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = AppContext.context.getAssets().open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending, including \r, so the lines are joined with \n
                // only.
                sb.append(line).append("\n");
            }
            if (sb.length() > 0) {
                // Removes the \n added after the last line, so "a\nb\n" reads back as "a\nb".
                sb.deleteCharAt(sb.length() - 1);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 写加密文件，但注意，如果写入多个文件，每个文件不能同名。若文件同名，可把hashFileName设置为true。
     *
     * @param file         文件路径
     * @param byteArrayIn  写入的文件
     * @param hashFileName 文件名要做摘要
     */
    public static void writeEncryptedFile(String file, byte[] byteArrayIn, boolean hashFileName) {
        try {
            // "SHA" is SHA-1, a 20-byte digest; DES keeps its first 8 bytes as the key.
            byte[] sha1 = MessageDigest.getInstance("SHA").digest(DeviceInfo.deviceId.getBytes());
            byte[] byteArrayEn = DesUtils.desEncrypt(byteArrayIn, sha1);
            // Example: "/data/x/a.bin" gives dir "/data/x/" and fileName "a.bin"; with no
            // separator, dir is "".
            int pos = file.lastIndexOf(File.separator) + 1;
            String dir = file.substring(0, pos);
            String fileName = file.substring(pos);
            if (hashFileName) {
                fileName = hashFileName(fileName);
            }
            file = dir + fileName;
            File f = new File(file);
            if (!f.isFile()) {
                // Creates all parent folders by making the path itself a folder, then deletes that
                // last folder and creates the empty file in its place.
                f.mkdirs();
                f.delete();
                f.createNewFile();
            }
            try (FileOutputStream fout = new FileOutputStream(file)) {
                // With empty input desEncrypt returns null, this write throws, and the catch
                // leaves the created file empty.
                fout.write(byteArrayEn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写没有加密的文件
     */
    public static void writeFile(byte[] byteArrayIn, String file) {
        try {
            File f = new File(file);
            // Same parent-folder creation as in writeEncryptedFile.
            if (!f.exists()) {
                f.mkdirs();
                f.delete();
                f.createNewFile();
            }
            try (FileOutputStream fout = new FileOutputStream(file)) {
                fout.write(byteArrayIn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取加密文件，但注意，如果写入多个文件，每个文件不能同名。若文件同名，可把hashFileName设置为true。
     */
    public static byte[] readEncryptedFile(String file, boolean hashFileName) {
        try {
            int pos = file.lastIndexOf(File.separator) + 1;
            String dir = file.substring(0, pos);
            String fileName = file.substring(pos);
            if (hashFileName) {
                fileName = hashFileName(fileName);
            }
            file = dir + fileName;
            FileInputStream fin = new FileInputStream(file);
            // available() on a FileInputStream gives the bytes left in the file, used here as the
            // whole file length.
            int length = fin.available();
            byte[] byteArrayEn = new byte[length];
            fin.read(byteArrayEn);
            fin.close();
            byte[] sha1 = MessageDigest.getInstance("SHA").digest(DeviceInfo.deviceId.getBytes());
            // Decryption also strips trailing zero bytes, so the result may be shorter than the
            // bytes that were written.
            return DesUtils.desDecrypt(byteArrayEn, sha1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在加密和解密的时候，文件名也做消息摘要
     */
    private static String hashFileName(String fileName)
            throws NoSuchAlgorithmException {
        // Prefixing deviceId makes the same name hash differently per device; the result is 40 hex
        // characters, and callers keep the folder part unchanged.
        fileName = DeviceInfo.deviceId + fileName;
        byte[] byteArray = fileName.getBytes();
        byte[] hashSha = MessageDigest.getInstance("SHA").digest(byteArray);
        return StringUtils.toHex(hashSha);
    }

    public static ArrayList<String> listAssetFiles(String path) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] files = AppContext.context.getAssets().list(path);
            // AssetManager.list gives an empty array for a file, so such a path is added as a
            // leaf, and an empty folder is added the same way. Otherwise each child is listed
            // recursively, e.g. "config" gives "config/path.xml".
            if (files.length > 0) {
                for (String s : files) {
                    list.addAll(listAssetFiles(path + "/" + s));
                }
            } else {
                list.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static byte[] readFile(String fileName) {
        byte[] b = null;
        try {
            try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
                // The size comes from available(), so the whole file is read into one buffer.
                b = new byte[fileInputStream.available()];
                fileInputStream.read(b);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, gives null.
            b = null;
        }
        return b;
    }

    public interface ProgressListener {
        /** Called once per copied file with the percentage of files copied so far. */
        void onProgress(int progress);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteRecursively(File file) {
        // listFiles is null for a plain file, which is then just deleted. The result reflects only
        // the top-level delete, which fails if a child could not be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Copies the asset folder dir (all levels) into the folder dest. */
    public static void copyAssets(Context ctx, String dir, String dest) throws IOException {
        copyAssetsWithProgress(ctx, dir, dest, null);
    }

    public static void copyAssetsWithProgress(Context ctx, String dir, String dest, ProgressListener listener) throws IOException {
        ArrayList<String> files = listAssetFiles(dir);
        for (int i = 0; i < files.size(); i++) {
            // The asset path minus dir gives the relative path: dir "web" and "web/css/a.css" give
            // dest/css/a.css.
            File out = new File(dest, files.get(i).substring(dir.length()));
            out.getParentFile().mkdirs();
            try (InputStream in = ctx.getAssets().open(files.get(i))) {
                // copy closes the FileOutputStream, and the try closes the asset stream.
                copy(in, new FileOutputStream(out));
            }
            if (listener != null) {
                // Percentage of files, not bytes: 3 files report 33, 66 and 100, and with no files
                // the listener is never called.
                listener.onProgress((i + 1) * 100 / files.size());
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops at end of stream (-1); a read of 0 also ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only out is closed; in stays open for the caller, which unzip needs in order to move
            // to the next entry.
            out.close();
        }
    }

    /** The url's last path segment: ".../covers/12.png" gives "12.png". */
    public static String getFileName(String url) {
        // With no '/', the whole string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static File createTempFile() throws IOException {
        // Named with the prefix "tmp" and, because the suffix is null, ".tmp", inside the app
        // cache folder.
        return File.createTempFile("tmp", null, AppContext.context.getCacheDir());
    }

    /** Unpacks the zip file into the folder dir; false when it can't be read. */
    public static boolean unzip(String zip, String dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entry names are used as paths relative to dir, which keeps the zip's folder
                // layout.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // ZipInputStream reads end at the current entry's end, so copy writes just
                    // this entry.
                    copy(in, new FileOutputStream(out));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Entries written before the failure stay on disk.
            return false;
        }
    }
}
