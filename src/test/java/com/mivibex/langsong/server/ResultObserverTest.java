/*
 * Starts a throwaway HttpServer on a free local port that answers 200 with a non-protobuf body for
 * register.php and 503 for any other path. It sends UserService calls through ResultObserver's
 * response transformer into an ApiCallback and checks the code and message each reply becomes.
 */
package com.mivibex.langsong.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.config.AppContext;

import com.mivibex.langsong.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import media.feed.proto.ApiResponse;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** How ResultObserver and ApiCallback turn HTTP errors and bad replies into codes and messages (3001 is StandInServerTest's). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultObserverTest {
    private final List<ApiResponse> answers = new ArrayList<>();

    /**
     * Each send clears the answers, then idles the main looper up to 400 times with 10 ms sleeps,
     * about four seconds, so work the transformer posts there can deliver the reply; get(0) throws
     * if no reply arrived.
     */
    private ApiResponse send(Observable<Response<ResponseBody>> call) throws InterruptedException {
        answers.clear();
        call.compose(ResultObserver.companion.createResponseTransformer(null)).subscribe(new ApiCallback() {
            @Override
            public void onApiResponse(ApiResponse response) {
                answers.add(response);
            }
        });
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.get(0);
    }

    private static UserService service(int port) {
        // No converter factory is needed because the calls take a RequestBody and return a raw
        // ResponseBody, so the bytes reach ResultObserver unparsed.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(UserService.class);
    }

    private static RequestBody body() {
        return RequestBody.create(MediaType.parse("application/x-protobuf"), new byte[0]);
    }

    @Test
    public void httpErrorsKeepTheirStatusAndUnreadableRepliesAre4002() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean broken = ex.getRequestURI().getPath().endsWith("register.php");
            byte[] out = "not a reply".getBytes(StandardCharsets.UTF_8);
            // Only the status differs between the two paths; the body is the same unreadable text.
            ex.sendResponseHeaders(broken ? 200 : 503, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        try {
            UserService service = service(server.getAddress().getPort());

            ApiResponse unavailable = send(service.login(body()));
            assertEquals(503, unavailable.getCode());

            ApiResponse unreadable = send(service.register(body()));
            // A 200 whose body cannot be parsed becomes 4002, while the 503 above keeps its status
            // as the code.
            assertEquals(4002, unreadable.getCode());
            assertEquals(app.getString(R.string.resp_code_4002), unreadable.getMessage());

            ApiResponse.Builder unknown = ApiResponse.newBuilder();
            // 4999 has no string of its own, so setErrorCode falls back to resp_code_unknown.
            ResultObserver.companion.setErrorCode(unknown, 4999);
            assertEquals(app.getString(R.string.resp_code_unknown), unknown.build().getMessage());
        } finally {
            server.stop(0);
        }
    }
}
