/*
 * Robolectric tests of the network layer against a local StandInServer started on a free port
 * before each test and stopped after it. Setup points ApiClient at the server and sets BaseApp's
 * token and unionId by reflection. The tests check that the version check GET carries unionid and
 * token in its query, and that CommonInterceptor instead appends them to a POST form body. They
 * also check which errorCode values ResponseConverterFactory passes through and which message it
 * throws otherwise, and test BasePo's file round trip, JSON form and time text.
 */
package com.dalderen.shortsight.disciplinetool.net;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalderen.shortsight.disciplinetool.BaseApp;
import com.dalderen.shortsight.standin.StandInServer;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Converter;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, null, null);
        // Retrofit rejects a base URL that does not end in '/'.
        ApiClient.baseUrl = server.url() + "/";
        ReflectionHelpers.setField(BaseApp.getInstance(), "token", "t1");
        ReflectionHelpers.setField(BaseApp.getInstance(), "unionId", "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void versionCheckCarriesUnionIdAndToken() throws Exception {
        // The data comes from stubs/json/lightstart.json, which the server serves for this path.
        VersionPo v = ApiClient.create().versionCheck().blockingFirst().getData();
        assertEquals(1, v.getCode());
        assertEquals("1.0", v.getName());
        assertEquals("GET /json/lightstart.json?unionid=u1&token=t1", server.lastRequest);

        // An array slot lets the lambda record the request, because a lambda may only capture
        // effectively final locals.
        Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CommonInterceptor())
                .addInterceptor(chain -> chain.proceed(sent[0] = chain.request())).build();
        client.newCall(new Request.Builder().url(server.url() + "/json/lightstart.json")
                .post(new FormBody.Builder().add("a", "1").build()).build()).execute().close();
        Buffer body = new Buffer();
        sent[0].body().writeTo(body);
        // For a POST, the two fields come after the existing form field rather than in the query.
        assertEquals("a=1&unionid=u1&token=t1", body.readUtf8());
        assertNull(sent[0].url().query());
    }

    @Test
    public void errorCodes() throws Exception {
        Converter<ResponseBody, ?> c = new ResponseConverterFactory()
                .responseBodyConverter(ComResDataPo.class, new Annotation[0], null);
        // Each of these codes is returned as a result, not thrown.
        for (int code : new int[]{0, 1001, -1001}) {
            assertEquals(code, ((ComResDataPo<?>) c.convert(body("{\"errorCode\":" + code + "}"))).getErrorCode());
        }
        // With errorCode 5, an errorMessage containing '$' gives that text without the dollar
        // signs. Otherwise message is used, and with neither, "系统错误!". With errorCode 12, only
        // message is used, even when errorMessage is present.
        assertEquals("ab", fail(c, "{\"errorCode\":5,\"errorMessage\":\"$a$b\",\"message\":\"m\"}"));
        assertEquals("m", fail(c, "{\"errorCode\":5,\"errorMessage\":\"a\",\"message\":\"m\"}"));
        assertEquals("系统错误!", fail(c, "{\"errorCode\":5,\"errorMessage\":\"a\"}"));
        assertEquals("稍后再试", fail(c, "{\"errorCode\":12,\"errorMessage\":null,\"message\":\"稍后再试\"}"));
        assertEquals("系统错误!", fail(c, "{\"errorCode\":12,\"errorMessage\":\"a\",\"message\":null}"));
    }

    private static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.get("application/json"), json);
    }

    /**
     * Returns the thrown message. A conversion that succeeds fails the test with an
     * AssertionError, which the catch does not take.
     */
    private static String fail(Converter<ResponseBody, ?> c, String json) throws Exception {
        try {
            c.convert(body(json));
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        throw new AssertionError("no error for " + json);
    }

    @Test
    public void basePoFileJsonAndTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VersionPo v = ApiClient.create().versionCheck().blockingFirst().getData();
        v.saveToFile(context, "version");
        // The round trip is checked through toString, and loading after deleteFile gives null.
        assertEquals(v.toString(), BasePo.loadFromFile(context, "version").toString());
        v.deleteFile(context, "version");
        assertNull(BasePo.loadFromFile(context, "version"));
        assertEquals("1.0", v.toJSON().getString("name"));
        assertEquals(1, v.toJSON().getIntValue("code"));

        // The argument is read as seconds: "60" is 60000 ms, formatted in the default zone. A
        // non-number or "0" gives an empty string.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(60000)), v.getTimeShow("60"));
        assertEquals("", v.getTimeShow("x"));
        assertEquals("", v.getTimeShow("0"));
    }
}
