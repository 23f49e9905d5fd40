/*
 * Stores Serializable objects as private files in the app's internal files directory, keyed by
 * file name, and reads them back, checks that they exist and deletes them. Each method is static
 * and takes the Context used to resolve the name. Failures never throw to the caller: saving
 * returns false, reading returns null and the stack trace is printed.
 */
package com.jalralin.libhttputil.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheManager {

    /**
     * 保存指定对象到文件
     * 该方法是将对象写入到file文件中,对象需实现Serializable接口
     *
     * @param context 上下文
     * @param ser     实现序列化的Java对象
     * @param file    文件名（储存的name）
     * @return true 成功 false 失败
     */
    public static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
            // this app.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each close sits in its own try, so a stream left null by a failed open, or a close
            // that fails, is skipped silently. The object stream is closed before the file stream.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读取对象
     * 传入文件 读取指定路径文件下的obj对象，并将该对象返回
     *
     * @param context 上下文
     * @param file    文件名
     * @return 读取到的对象，失败时为null
     */
    public static Serializable readObject(Context context, String file) {
        // An empty name or an absent file returns null without opening anything.
        if (TextUtils.isEmpty(file) || !CacheManager.isExistDataCache(context, file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            // Whatever object was stored is returned; a class that can no longer be loaded or a
            // corrupt file falls into the catch and yields null.
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    //判断缓存是否已经存在
    public static boolean isExistDataCache(Context context, String cachefile) {
        // A null context reports "not cached", so deleteCacheData then does nothing.
        if (null == context) {
            return false;
        }
        boolean exist = false;
        File data = null;
        // getFileStreamPath resolves the name inside the app's files directory and throws if the
        // name contains a path separator.
        data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    /**
     * 删除数据缓存
     *
     * @param context   上下文
     * @param cachefile 缓存文件名
     */
    public static void deleteCacheData(Context context, String cachefile) {
        if (CacheManager.isExistDataCache(context, cachefile)) {
            File data = context.getFileStreamPath(cachefile);
            // The result of delete is ignored, so a failed delete goes unreported.
            data.delete();
        }
    }
}
