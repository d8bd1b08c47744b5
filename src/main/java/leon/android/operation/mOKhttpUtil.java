/*
 * Registers the phone's information with the backend. The post is asynchronous, so the caller
 * never waits, and a failure is only logged. The backend address is the system property
 * "dsp.backend.url", by default a server on this machine.
 */
package leon.android.operation;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class mOKhttpUtil {
    private static final String TAG = "mOKhttpUtil";
    private static final OkHttpClient client = new OkHttpClient();

    public static void registerMobilePhoneInformation() {
        String url = System.getProperty("dsp.backend.url", "http://localhost:8080/register");
        FormBody body = new FormBody.Builder()
                .add("brand", String.valueOf(Build.BRAND))
                .add("model", String.valueOf(Build.MODEL))
                .add("release", String.valueOf(Build.VERSION.RELEASE))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "registration failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "registration answered " + response.code() + ": " + response.body().string());
                response.close();
            }
        });
    }
}
