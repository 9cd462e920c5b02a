package net.evvotec.app.tvapp.tvleanback.utils;

import android.os.Handler;
import android.os.Looper;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DltvTimeShiftRequest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Holds the ApiService for time-shift requests. Each call passes a full URL, so the base URL is
 * only a formality. Only the reply's status counts: its body is closed unread.
 */
public class HttpManager {
    private static HttpManager instance;
    private final ApiService service;

    /**
     * The base URL comes from resources, so MainApplication must have a context before the first
     * getInstance.
     */
    private HttpManager() {
        service = new Retrofit.Builder()
                .baseUrl(MainApplication.getContext().getString(R.string.dltv_ws_server_url))
                .client(new OkHttpClient())
                // Answers on the main thread, as Retrofit gives them on a device (not on a plain JVM)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(new Converter.Factory() {
                    // Every reply body becomes an empty DltvTimeShiftRequest, whatever type an
                    // ApiService method declares. A method declaring another body type would still
                    // receive this class.
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return body -> {
                            // Closing the unread body releases the connection back to OkHttp's
                            // pool.
                            body.close();
                            return new DltvTimeShiftRequest();
                        };
                    }
                })
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so threads racing on the first call build only one instance.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }
}
