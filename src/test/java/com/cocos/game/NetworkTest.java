/*
 * Drives the SDK's ApiService calls against the server in Device.server, then checks both what the
 * callbacks got and the records the server kept. Most tests enqueue calls with a Got recorder each
 * and call Device.settle before reading result or body. A random id per test instance keeps
 * account names, emails and event names apart from those other tests make. Some tests go around
 * ApiService: notify waits on raw OkHttp callbacks, answer feeds ApiCallback a built Response with
 * no network, and the interceptor tests use synchronous execute calls.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.ApiInterface;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.client.logging.Level;
import com.dorvafen.mfsdk.client.logging.LoggingInterceptor;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.Register;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit2.Response;

/**
 * The SDK's HTTP calls against the server stand-in, the request signature, the callback's
 * branches and the client's interceptors.
 */
@RunWith(PhoneRunner.class)
public class NetworkTest {

    /** What an ApiCallback was given: "ok" with the body, or the failure's message. */
    private static class Got<T extends BaseResponse> extends ApiCallback<T> {
        /**
         * Set to "ok" on success or to the throwable's message on failure; it stays null if
         * neither ran, which an assert shows as a mismatch.
         */
        String result;
        /**
         * Filled only on success, so reading body.getData() after a failed call throws
         * NullPointerException instead of giving an assertion message.
         */
        T body;

        @Override
        public void onSuccess(Response<T> response) {
            result = "ok";
            body = response.body();
        }

        @Override
        public void onFailed(retrofit2.Call<T> call, Throwable t) {
            result = t.getMessage();
        }
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own 8-character UUID
     * prefix. Mixing it into names makes answers such as "account already taken" depend only on
     * what this test did.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void bootThePhone() {
        // the application has run appInit: the app id, ANDROID_ID and the client's context are set
        Device.boot();
    }

    @Test
    public void googleAndFacebookAccountsAreMadeOnFirstUseAndKeptAfter() {
        Got<BaseResponse<Register>> first = new Got<>();
        Got<BaseResponse<Register>> again = new Got<>();
        Got<BaseResponse<Register>> facebook = new Got<>();
        // The first login is settled on its own so that the second call finds the account already
        // made.
        ApiService.googleLogin("g" + id, id + "@mail.test", "Ann", first);
        Device.settle();
        // again and facebook send the same id and email. facebook still gets new_ 1 and another
        // username, so the two providers keep separate accounts.
        ApiService.googleLogin("g" + id, id + "@mail.test", "Ann", again);
        ApiService.facebookLogin("g" + id, id + "@mail.test", "Ann", facebook);
        Device.settle();

        // new_ is 1 only on the call that made the account; the username stays and the token
        // changes on each login.
        assertEquals(1, first.body.getData().new_);
        assertEquals(0, again.body.getData().new_);
        assertEquals(first.body.getData().username, again.body.getData().username);
        assertNotEquals(first.body.getData().token, again.body.getData().token);
        assertEquals(1, facebook.body.getData().new_);
        assertNotEquals(first.body.getData().username, facebook.body.getData().username);
    }

    @Test
    public void signUpRefusesBadFormsAndResetKnowsOnlyTheEmailsOfAccounts() {
        String email = id + "@mail.test";
        List<Got<BaseResponse<Register>>> signUps = new ArrayList<>();
        // Each form is account, password, confirm_password: a good form, the same account again, a
        // confirm that differs, and an empty account, all with one email.
        for (String[] form : new String[][]{{id, "pw1", "pw1"}, {id, "pw1", "pw1"}, {id + "b", "pw1", "pw2"},
                {"", "pw1", "pw1"}}) {
            signUps.add(new Got<>());
            ApiService.signUp(form[0], form[1], form[2], email, signUps.get(signUps.size() - 1));
            // Settling after each sign-up keeps them in order, so the second form surely finds the
            // first account.
            Device.settle();
        }
        Got<BaseResponse<Register>> login = new Got<>();
        Got<BaseResponse<Register>> wrongPassword = new Got<>();
        Got<BaseResponse> known = new Got<>();
        Got<BaseResponse> unknown = new Got<>();
        // These four calls have their own recorders, so they can be settled together whatever
        // order they finish in.
        ApiService.dorvaFenLogin(id, "pw1", login);
        ApiService.dorvaFenLogin(id, "pw2", wrongPassword);
        ApiService.resetPassword(email, known);
        // The x prefix gives an email that no account was made with.
        ApiService.resetPassword("x" + email, unknown);
        Device.settle();

        assertEquals("ok", signUps.get(0).result);
        assertEquals("account already taken", signUps.get(1).result);
        assertEquals("password and confirm_password differ", signUps.get(2).result);
        assertEquals("account is empty", signUps.get(3).result);
        assertEquals(id, login.body.getData().username);
        assertEquals("wrong account or password", wrongPassword.result);
        assertEquals("ok", known.result);
        assertEquals("no account has this email", unknown.result);
    }

    @Test
    public void paymentLogsAndEventsAreKeptByTheServer() {
        Got<BaseResponse> log = new Got<>();
        // The order id and error text must come back in the server's newest log entry as order_id
        // and error_detail.
        ApiService.uploadLog("{\"orderId\":\"GPA.1\"}", "sig", "o" + id, 0L, "consume failed", log);
        Map<String, Object> data = new HashMap<>();
        data.put("level", 3);
        // eventLog and simpleEventLog take no callback, so only the server's events list shows
        // that they arrived.
        ApiService.eventLog("level_up" + id, data);
        ApiService.simpleEventLog("open" + id);
        Device.settle();

        assertEquals(10770, log.body.getMessageCode());
        Map<String, String> kept = Device.server.logs().get(Device.server.logs().size() - 1);
        assertEquals("o" + id, kept.get("order_id"));
        assertEquals("consume failed", kept.get("error_detail"));
        // The map given to eventLog arrives as JSON text under data. events() holds each event as
        // a map of field to string, which is compared with one built by event().
        assertTrue(Device.server.events().contains(event("event", "level_up" + id, "data", "{\"level\":3}")));
        // simpleEventLog's record carries the app id set at boot along with the event name.
        assertTrue(Device.server.events().contains(event("app_id", "YOUR_MF_APP_ID", "event", "open" + id)));
    }

    @Test
    public void notifyGp2PaysOnlyAnOpenOrderOfThatProduct() throws Exception {
        Got<BaseResponse<Register>> account = new Got<>();
        // An empty email and name still give an account, whose token getGpOrder needs.
        ApiService.googleLogin("p" + id, "", "", account);
        Device.settle();
        Got<BaseResponse<GPOrder>> order = new Got<>();
        ApiService.getGpOrder("com.iclocken.doomsimulator.20z", account.body.getData().token, "tag", order);
        Device.settle();
        String orderId = order.body.getData().order_id;

        // A purchase naming another product is refused and leaves the order open, which the next
        // call shows by paying it.
        assertEquals("fail: productId does not match the order",
                notify("{\"productId\":\"com.iclocken.doomsimulator.noad\"}", orderId));
        assertEquals("ok", notify("{\"productId\":\"com.iclocken.doomsimulator.20z\"}", orderId));
        // Paying the same order a second time is refused.
        assertEquals("fail: order already paid", notify("{\"productId\":\"com.iclocken.doomsimulator.20z\"}", orderId));
        assertEquals("fail: no such order", notify("{\"productId\":\"com.iclocken.doomsimulator.20z\"}", "0"));
    }

    @Test
    public void aRequestWithAWrongSignatureIsRefused() {
        Got<BaseResponse> reset = new Got<>();
        // Calls the Retrofit interface directly with a fixed signature argument, so the server
        // refuses it and the message reaches Got.result through onFailed.
        RetrofitClient.getInstance().create(ApiInterface.class).resetPassword(id + "@mail.test", "0123456789abcdef")
                .enqueue(reset);
        Device.settle();
        assertEquals("bad signature", reset.result);
    }

    @Test
    public void apiCallbackPassesOnlyASuccessfulAnswer() {
        // answer drives ApiCallback.onResponse with no network: a null body, code 201, an error
        // status and a signature that fails the local check each give their own text.
        assertEquals("ResponseBody is null", answer(Response.success(null)));
        assertEquals("Network error", answer(Response.success(201, body("success", null))));
        assertEquals("no such thing", answer(Response.success(body("error", null))));
        assertEquals("Local VerifyValid Signature Error", answer(Response.success(body("success", "0f"))));
        // With a null signature the same success body gives ok, while "0f" above fails.
        assertEquals("ok", answer(Response.success(body("success", null))));
    }

    @Test
    public void tokenInterceptorPutsItsParametersAndHeadersOnTheRequest() throws IOException {
        RetrofitClient sdk = RetrofitClient.getInstance();
        // This second getInstance builds a client for the given base URL with lang=en as a query
        // parameter; the header then goes straight into its token interceptor's map.
        RetrofitClient client = RetrofitClient.getInstance(Device.server.url(), Collections.singletonMap("lang", "en"));
        client.getTokenInterceptor().getHeaders().put("X-Game", "doom");
        // execute runs synchronously, and raw().request() is the request as it left the
        // interceptors, so the added parameter and header can be read from it.
        Request sent = client.create(ApiInterface.class).resetPassword("a@mail.test", "x").execute().raw().request();
        assertEquals("en", sent.url().queryParameter("lang"));
        assertEquals("doom", sent.header("X-Game"));

        // the SDK's own client keeps its own
        sent = sdk.create(ApiInterface.class).resetPassword("a@mail.test", "x").execute().raw().request();
        assertNull(sent.url().queryParameter("lang"));
        assertNull(sent.header("X-Game"));
    }

    @Test
    public void loggingInterceptorLogsBodiesOnlyWhenLoggable() throws IOException {
        List<String> logged = new ArrayList<>();
        // Keeps each record as logger name, level and message so the asserts can match whole
        // lines.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getLoggerName() + " " + record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("Req").addHandler(handler);
        Logger.getLogger("Resp").addHandler(handler);
        try {
            // With loggable(false) nothing may be logged, even at Level.BODY.
            post(new LoggingInterceptor.Builder().loggable(false).setLevel(Level.BODY).request("Req").response("Resp"));
            assertEquals(Collections.emptyList(), logged);

            post(new LoggingInterceptor.Builder().loggable(true).setLevel(Level.BODY).request("Req").response("Resp"));
            // With logging on there is one record for the request and one for the response: the
            // request line ends with the form body, the response line with the server's JSON.
            assertEquals(2, logged.size());
            assertTrue(logged.get(0), logged.get(0).startsWith("Req INFO --> POST " + Device.server.url() + "/rest/v2/passport/reset"));
            // The @ in the email is form-encoded as %40.
            assertTrue(logged.get(0), logged.get(0).endsWith("email=a%40mail.test&signature=x"));
            assertTrue(logged.get(1), logged.get(1).startsWith("Resp INFO <-- 200 OK "));
            // x is not a valid signature, so the reset endpoint answers 200 OK with "bad
            // signature" in the body.
            assertTrue(logged.get(1), logged.get(1).endsWith("\"message\":\"bad signature\",\"messageCode\":1,\"data\":null}"));
        } finally {
            // java.util.logging loggers live for the whole process, so the handler is removed even
            // when an assert fails; otherwise later tests' records would land in this list.
            Logger.getLogger("Req").removeHandler(handler);
            Logger.getLogger("Resp").removeHandler(handler);
        }
    }

    private static void post(LoggingInterceptor.Builder logging) throws IOException {
        // A plain OkHttpClient with only the logging interceptor, so no other interceptor touches
        // the request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging.build()).build();
        FormBody form = new FormBody.Builder().add("email", "a@mail.test").add("signature", "x").build();
        client.newCall(new Request.Builder().url(Device.server.url() + "/rest/v2/passport/reset").post(form).build())
                .execute().close();
    }

    private static String notify(String purchase, String orderId) throws Exception {
        // notifyGp2 takes a raw OkHttp Callback, so the answer is handed back through a future.
        CompletableFuture<String> answer = new CompletableFuture<>();
        ApiService.notifyGp2(purchase, "sig", orderId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                answer.complete(response.body().string());
            }
        });
        // Waits up to 20 seconds. A failure surfaces as ExecutionException and no answer as
        // TimeoutException, and either one fails the test through throws Exception.
        return answer.get(20, TimeUnit.SECONDS);
    }

    private static BaseResponse<Object> body(String status, String signature) {
        BaseResponse<Object> body = new BaseResponse<>();
        body.setStatus(status);
        // The message is fixed, so the error-status case is known by the text "no such thing".
        body.setMessage("no such thing");
        body.setSignature(signature);
        return body;
    }

    private static String answer(Response<BaseResponse<Object>> response) {
        Got<BaseResponse<Object>> got = new Got<>();
        got.onResponse(null, response);
        return got.result;
    }

    /**
     * Pairs names and values in order: ("app_id", a, "event", b) gives {app_id=a, event=b}. An odd
     * count throws on the last index.
     */
    private static Map<String, String> event(String... namesAndValues) {
        Map<String, String> event = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            event.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return event;
    }
}
