package jp.co.vellato.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * [概要] このクラスはファイル操作を行う際に必要なAPIを提供する
 * [詳細] コピー、書き込みなど
 * 
 */
public class FileEx {

    private static final int BUFFER_SIZE = 1024;
    
    /**
     * データベースファイルをコピーする
     * 
     * @param context context
     * @param dbName データベース名
     * @param dst コピー先ファイルのパス
     * @return 正しく実行された場合はtrue
     * @throws IOException undeveloped exception
     */
    public static boolean copyDBFile(Context context, String dbName, String dst)
            throws IOException {
        String src = context.getDatabasePath(dbName).getPath();
        FileChannel channelSource = new FileInputStream(src).getChannel();
        FileChannel channelTarget = new FileOutputStream(dst).getChannel();
        // One transferTo call is made, and it may copy fewer bytes than the size on some channels;
        // the return value is not checked.
        channelSource.transferTo(0, channelSource.size(), channelTarget);
        channelSource.close();
        channelTarget.close();
        return true;
    }
    
    /**
     * 指定ディレクトリ直下のファイルのアーカイブを作成する
     * 
     * @param path アーカイブ対象ディレクトリのパス
     * @param out アーカイブ出力先
     * @return アーカイブ作成結果
     * @throws FileNotFoundException path指定が不正 又はoutパスにファイルを作成できなかった
     * @throws IOException ファイル読み込み／出力時例外
     */
    public static boolean createZipArchive(String path, String out) 
        throws FileNotFoundException, IOException {
        
        final int LEN = 1024;
        byte[]buf = new byte[LEN];
        
        File dir = new File(path);
        String dirName = dir.getName();
        ZipOutputStream zos = new ZipOutputStream(
                new FileOutputStream(out));
        
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] fileList = new File(path).listFiles();
        if (fileList == null) {
            zos.close();
            throw new FileNotFoundException(path);
        }
        int i;
        int len;
        for(i = 0; i < fileList.length; i++) {
            // Only the files directly under the directory are archived; subdirectories are skipped.
            if (fileList[i].isDirectory()) {
                continue;
            }
            InputStream is = new FileInputStream(fileList[i]);
            // Entry names are the directory name, the platform separator and the file name.
            ZipEntry ze = new ZipEntry(dirName
                    + File.separator + fileList[i].getName());
            zos.putNextEntry(ze);
            while((len = is.read(buf)) != -1) {
                zos.write(buf, 0 , len);
            }
            is.close();
            zos.closeEntry();
        }
        zos.close();
        
        return true;
    }
    
    /**
     * ファイルをチャネルを使ってコピーする
     * 
     * @param src コピー元ファイルのパス
     * @param dst コピー先ファイルのパス
     * @return 正しく実行された場合はtrue
     * @throws FileNotFoundException file not found
     * @throws IOException undeveloped exception
     */
    public static boolean copyFile(String src, String dst) 
            throws FileNotFoundException, IOException {
        
        return copyFile(new File(src), dst);
    }
    
    /**
     * @param src コピー元ファイル
     * @param dst コピー先ファイルのパス
     * @return 正しく実行された場合はtrue
     * @throws FileNotFoundException file not found 
     * @throws IOException undeveloped exception
     */
    public static boolean copyFile(File src, String dst)
            throws FileNotFoundException, IOException {
        FileChannel channelSource = null;
        FileChannel channelTarget = null;
        try {
            channelSource = new FileInputStream(src).getChannel();
            channelTarget = new FileOutputStream(dst).getChannel();
            channelSource.transferTo(0, channelSource.size(), channelTarget);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // Other IO failures during the copy are logged and passed on, so a partial copy never
            // returns true.
            Logger.e("IOException" + e.getMessage());
            throw e;
        } finally {
            // The target is closed only if closing the source did not throw first.
            try {
                if (channelSource != null) {
                    channelSource.close();
                }
                if (channelTarget != null) {
                    channelTarget.close();
                }
            } catch (IOException ex) {
                throw ex;
            }
             
        }
        return true;
    }
    
    
    /**
     * テキストファイルに書き込むメソッド。
     * 
     * @param fileName 書き込み先ファイル
     * @param text 書き込むテキスト
     * @return boolean ファイルへの書き込み結果
     * @throws FileNotFoundException 書き込み先ファイルが作成できない場合
     * @throws IOException テキストデータの書き込みに失敗(ファイルクローズ)
     */
    public static boolean writeText(String fileName, String text) 
            throws FileNotFoundException, IOException {
        OutputStreamWriter ows = null;
        try { 
            ows = new OutputStreamWriter(new FileOutputStream(fileName)); 
            // The platform default charset is used, so the file bytes depend on the device
            // setting.
            ows.write(text, 0, text.length());
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (ows != null) {
                try {
                    ows.close();
                } catch (IOException ex) {
                    throw ex;
                }
            }
        }
        return true;
    }
    
    /**
     * テキストファイルを読み込むメソッド。
     * 
     * @param fileName 読み込み先ファイル
     * @return 戻り値。テキストファイルに記載されたテキストを抜き出す。
     */
    public static String readText(String fileName) {
        BufferedReader br = null;
        
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(fileName));
            char[] buff = new char[2048];
            for (int len = br.read(buff); len != -1; len = br.read(buff)) {
                sb.append(buff, 0, len);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
           if (br != null) {
               try {
                   br.close();
                   
               } catch (IOException ex) {
                   ex.printStackTrace();
               }
           }
        }
        // On any read failure this returns whatever was read so far, which may be empty; no
        // exception reaches the caller.
        return sb.toString();
    }
    
    /**
     * バイナリファイルを読み込み、バイト配列に格納して返す。
     * 
     * @param file 読み込み対象ファイル
     * @return 戻り値。バイト配列として返す。
     * @throws IOException ファイルを読み込めない場合
     */
    public static byte[] readByteArray(File file) throws IOException {
        // A file longer than Integer.MAX_VALUE overflows this cast.
        int length = (int)file.length();
        byte[] retArray = new byte[length];
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // A single read call may fill less than the whole array; its count is not checked.
            fis.read(retArray);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        
        return retArray;
    }
    
    /**
     * @param byteArray 書き込み対象バイナリ
     * @param filePath 書き込み先ファイル
     * @throws FileNotFoundException ファイルが作成できない場合
     * @throws IOException バイナリファイルに書き込めない(ストリームクローズ)
     */
    public static void writeByteArray(byte[] byteArray, String filePath)
            throws FileNotFoundException, IOException {
        final int HEAD = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(byteArray, HEAD, byteArray.length);
            fos.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
    
    /**
     * Bitmapをjpg画像形式で画像保存する。
     * 
     * @param bitmap  書き込み対象画像
     * @param filePath 書き込み先ファイル
     * @param quality 画像品質の指定(0から100の間で指定)
     * @throws IOException Bitmapの書き込みに失敗(ストリームクローズ)
     */
    public static void writeBitmapAsJpeg(Bitmap bitmap, String filePath, int quality) throws IOException {
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            
        } catch (IOException ex) {
          throw ex;
       } finally {
           if (out != null) {
               out.close();
           }
       }
    }
    
    /**
     * [メソッド概要] Bitmapをpng画像で保存する。
     * [メソッド詳細] PNGのquality引数(第二引数)は意味を成さないので、無視しても良い。 (jpegと違いロスレスの形式のため)
     * 
     * @param bitmap 書き込み対象画像
     * @param filePath 書き込み先ファイル
     * @throws IOException Bitmapの書き込みに失敗(ストリームクローズ)
     */
    public static void writeBitmapAsPng(Bitmap bitmap, String filePath) throws IOException {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality of 1 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 1, out);

        } catch (IOException ex) {
            throw ex;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    /**
     * [メソッド概要] コンテントUriを元にファイルのフルパスを取得する
     * [メソッド詳細] 引数のcontextからContentResolverを取得して問い合わせを行う
     * 
     * @param uri データURI
     * @param context アプリケーションコンテキスト
     * @return コンテントUriを元にファイルのフルパス
     */
    public static String getLocalPathFromURI(Uri uri, Context context) {
        String retValue = null;
        ContentResolver resolver = context.getContentResolver();
        String[] colmns = {MediaStore.MediaColumns.DATA};
        Cursor cursor = resolver.query(uri, colmns, null, null, null);
        if (cursor != null) {
            // An empty result returns null.
            if (cursor.moveToFirst()) {
                retValue = cursor.getString(0);
            }
            cursor.close();
        }
        return retValue;
    }
    
    /**
     * 任意のディレクトリを削除する。
     * 
     * @param dir 削除対象ディレクトリ
     * @return ファイル 削除の成否 
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null for a directory that cannot be read.
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A null dir gets past the check above and throws here; a plain file is deleted directly.
        return dir.delete();
    }
    
    /**
     * [メソッド概要] 引数で受け取ったファイル名から拡張子を取得する。
     * 
     * @param fileName ファイル名
     * @return ファイルの拡張子。引数でnullを受け取った場合やfileNameで得られる文字が'.'を含まなかった場合は、nullを返す。
     */
    public static String getSuffix(String fileName) {
        String suffix = null;
        if(fileName != null) {
            int point = fileName.lastIndexOf(".");
            if (point != -1) {
                // Only the text after the last dot is returned, so "a.tar.gz" gives "gz" and
                // "name." gives an empty string.
                suffix = fileName.substring(point + 1);
            }
        }
        return suffix;
    }

}
