/*
 * Serializable base for data objects, with four jobs: JSON text via fastjson, Java serialization
 * to and from a private app file, formatting of second-based timestamps, and building image
 * addresses. toJSON parses the text that toString produces, so both follow fastjson's view of the
 * subclass. saveToFile and loadFromFile only print I/O failures, so callers learn of a failure
 * only from a null load result.
 */
package com.dalderen.shortsight.disciplinetool.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Calendar;

public abstract class BasePo implements Serializable {
    /**
     * Fixed, so files written by saveToFile stay readable by loadFromFile while this class's
     * serial form is unchanged.
     */
    private static final long serialVersionUID = 213873820892540888L;


    @Override
    public String toString() {
        // fastjson serializes the runtime subclass, so its bean properties appear in the text.
        return JSONObject.toJSONString(this);
    }

    public JSONObject toJSON() {
        // Round-trips through toString, so a subclass overriding toString also changes this
        // result.
        return JSONObject.parseObject(this.toString());
    }

    /**
     * 删除本地文件
     */
    public void deleteFile(Context context, String fileName) {
        // Resolves the name in the app's private files directory, the same place openFileOutput
        // writes to.
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 保存到本地文件
     */
    public void saveToFile(Context context, String fileName) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);

            oos.close();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 从本地文件中读取 Serializable
     */
    public static Object loadFromFile(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object data = null;
        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            data = ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (ois != null)
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return data;
    }

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public String getTimeShow(String time) {
        long t = 0;
        try {
            // The input is in seconds: "90" becomes 90000 ms. Non-numeric input leaves t at 0.
            t = Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) {
        }
        String date = "";
        // A zero or negative time gives an empty string, so "abc" and "0" both return "".
        if (t > 0) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(t);
            date = CommonUtil.getTimeString(ca, TIME_FORMAT);
        }
        return date;
    }


    private static final String IMG_URL_PREFIX = "http://www.app.example/";

    protected String getFullImgUrl(String img) {
        // img is appended unchanged, so a value starting with '/' gives a double slash, and a null
        // img appends the text "null".
        return IMG_URL_PREFIX + img;
    }
}
