/*
 * Runs a two-step face check against a web face service: a client-credentials GET fetches an
 * access token, then faceDetect POSTs the stored image as Base64 JSON with that token. The first
 * getAuth must be the entry point, because it saves the image, the target TextView and the
 * Activity in static fields that faceDetect later reads. The reply is parsed on the UI thread, and
 * the face count and the first face's head angles are written to the view.
 */
package com.dalderen.shortsight.baidu;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalderen.shortsight.bean.BdResBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BaiduUtils {
    /**
     * Shared with faceDetect; these three statics hold only the latest call's arguments, so a
     * second call overwrites what an earlier one stored.
     */
    static byte[] imgData;
    static TextView tv;
    static Activity activity;
    /**
     * The face service's host, written into the token and detect URLs; a run points it elsewhere.
     */
    public static String host = "https://aip.baidubce.com";

    public static String getAuth(Activity activity, byte[] data, TextView view) {
        BaiduUtils.imgData = data;
        BaiduUtils.tv = view;
        BaiduUtils.activity = activity;
        return getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
    }

    /**
     * Both requests run synchronously on the calling thread, so on Android this must be called off
     * the main thread. It returns the token, or null if the token request or its parsing throws; a
     * failed detection still returns the token, since faceDetect catches its own errors.
     */
    public static String getAuth(String ak, String sk) {
        String accessToken = "";
        String s = host + "/oauth/2.0/token?grant_type=client_credentials&client_id=" + ak + "&client_secret=" + sk;
        HttpURLConnection conn = null;
        try {
            URL http = new URL(s);
            conn = (HttpURLConnection)http.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            Map head = conn.getHeaderFields();
            for (String key : (Set<String>) head.keySet()) {
                System.err.println(key + "--->" + head.get(key));
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String res = "";
            String line;
            // Lines are joined without separators, which leaves the JSON body intact.
            while((line = in.readLine()) != null) {
                res = res + line;
            }
            in.close();
            JSONObject jsonObject = new JSONObject(res);
            // getString throws when access_token is missing, for example in an error reply, so
            // control goes to the catch and the method returns null.
            accessToken = jsonObject.getString("access_token");
            faceDetect(accessToken);
        } catch (Exception e) {
            System.err.printf("获取token失败！");
            Log.d("---", "获取token失败");
            e.printStackTrace(System.err);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return accessToken;
    }

    /**
     * 人脸检测
     */
    public static String faceDetect(String accessToken) {
        // Returns the raw JSON reply, or null if encoding or posting throws; the view update runs
        // later on the UI thread, after this method has returned.
        String result = "";
        try {
            // 请求url
            String url = host + "/rest/2.0/face/v3/detect";
            Map<String, String> map = new HashMap<>();
            map.put("image", Base64Util.encode(imgData));
            map.put("image_type", "BASE64");
            result = HttpUtil.post(url, accessToken, "application/json", new Gson().toJson(map));
            Log.d("---bdRes", result);
            // The anonymous Runnable can only capture an effectively final variable, so result is
            // copied here.
            String finalResult = result;
            // The view is only touched on the UI thread; only the first face's angles are shown,
            // and nothing changes for an error answer, which has no result, or when face_num is
            // zero.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BdResBean bdResBean = new Gson().fromJson(finalResult, BdResBean.class);
                    if (bdResBean.getResult() != null && bdResBean.getResult().getFace_num() > 0) {
                        BdResBean.ResultBean.FaceListBean faceListBean = bdResBean.getResult().getFace_list().get(0);
                        tv.setText("人脸数："+bdResBean.getResult().getFace_num()+
                                "竖直方向旋转角度："+faceListBean.getLocation().getRotation()+
                                "左右旋转角度："+ faceListBean.getAngle().getYaw()+
                                "俯仰角度"+ faceListBean.getAngle().getPitch()+
                                "平面旋转角度"+ faceListBean.getAngle().getRoll());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

}
