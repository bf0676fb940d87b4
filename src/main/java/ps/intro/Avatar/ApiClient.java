/*
 * Singleton HTTP client that sends POST requests through AndroidNetworking and returns parsed JSON
 * through ArrayCallback or ObjectCallback. getInstance builds the one instance on first use,
 * reading the device serial, MAC address, stored activation values and the server address, so
 * Application.onCreate must have run first. requestArray and requestObject post to
 * Application.serverUrl plus a path and parse the plain reply. postForArray and postForObject add
 * device and activation fields to the caller's JSONObject, XOR it with config.getId() into a
 * "json" form field, and XOR the reply back before parsing. Network and parsing failures both
 * reach the callback's onError.
 */
package ps.intro.Avatar;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * The single shared instance; getInstance creates it lazily and never replaces it.
     */
    private static ApiClient instance;
    /**
     * Filled by the constructor. The three activation values are re-read from preferences on each
     * postForArray/postForObject call, while serialNumber, macAddress and baseUrl keep their first
     * values for the life of the process.
     */
    private static String serialNumber;
    private static String macAddress;
    private static AvatarConfig config;
    private static String activationCode;
    private static String activationUsername;
    private static String activationPassword;
    private static String baseUrl;

    private ApiClient() {
        // Lifts StrictMode thread-policy checks on the calling thread, so network or disk work
        // there is no longer flagged; this applies only above API level ICE_CREAM_SANDWICH.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        serialNumber = ApplicationUtil.getDeviceSerial(Application.getContext());
        macAddress = ApplicationUtil.getMac(Application.getContext());
        config =  new AvatarConfig();
        activationCode=  ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "");
        activationUsername = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", "");
        activationPassword = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        // baseUrl is fixed here: mode 2 uses the runtime Application.serverUrl, and any other mode
        // uses the address from AvatarConfig. Later changes to mode or serverUrl do not reach
        // postForArray or postForObject.
        if (Application.mode == 2) {
            baseUrl = Application.serverUrl;
        } else {
            baseUrl = config.getServerUrl();
        }
        // AndroidNetworking must be initialized before any request method below builds a request.
        AndroidNetworking.initialize(Application.getContext());


    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ApiClient getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ApiClient();
        return instance;
    }

    /**
     * XORs each character with the key character at i % keyLength, so key "abc" on a 5-character
     * input uses a,b,c,a,b. Applying it twice with the same key restores the input, which is why
     * one method both encodes request bodies and decodes replies. Returns null for a null
     * argument, or for an empty key because i % 0 throws and is caught; an empty s gives an empty
     * string.
     */
    public String decodeXor(String s, String key) {
        if(s == null || key == null) return null;

        try {
            char[] keyArray = key.toCharArray();
            char[] sArray = s.toCharArray();
            int sLength = sArray.length;
            int keyLength = keyArray.length;
            char[] result = new char[sLength];
            for(int i=0; i < sLength; i++) {
                result[i] = (char) (sArray[i] ^ keyArray[i%keyLength]);
            }
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts with no body to Application.serverUrl + url rather than baseUrl and expects a plain
     * JSON array; the user agent is appName, device model and OS release joined by spaces.
     */
    public void requestArray(String url, ArrayCallback callback) {
        AndroidNetworking.post(Application.serverUrl + url)
                .setPriority(Priority.HIGH)
                .setUserAgent(config.appName+" "+android.os.Build.MODEL+" "+android.os.Build.VERSION.RELEASE)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response okHttpResponse) {
                        // A failed read or a non-array body becomes a new ANError whose detail and
                        // body are the exception message. An exception thrown inside
                        // callback.onSuccess is caught here too and is also reported to onError.
                        try {
                            String res = okHttpResponse.body().string();
                            Log.i("Encoded RESPONSE: ", res + " end");
                            JSONArray array = new JSONArray(res);
                            callback.onSuccess(array);
                        } catch(Exception e) {
                            e.printStackTrace();
                            ANError anError = new ANError();
                            anError.setErrorDetail(e.getMessage());
                            anError.setErrorBody(e.getMessage());
                            callback.onError(anError);
                        }
                    }
                    // Network and HTTP failures from AndroidNetworking are passed on unchanged.
                    @Override
                    public void onError(ANError error) {Log.e("ERROR: ", error.getErrorDetail());
                        callback.onError(error);
                    }
                });
    }

    /**
     * Same flow as requestArray, but the reply must parse as a JSON object.
     */
    public void requestObject(String url, ObjectCallback callback) {
        AndroidNetworking.post(Application.serverUrl + url)
                .setPriority(Priority.HIGH)
                .setUserAgent(config.appName+" "+android.os.Build.MODEL+" "+android.os.Build.VERSION.RELEASE)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response okHttpResponse) {
                        try {
                            String res = okHttpResponse.body().string();
                            Log.i("Encoded RESPONSE: ", res + " end");
                            JSONObject obj = new JSONObject(res);
                            callback.onSuccess(obj);
                        } catch(Exception e) {
                            e.printStackTrace();
                            ANError anError = new ANError();
                            anError.setErrorDetail(e.getMessage());
                            anError.setErrorBody(e.getMessage());
                            callback.onError(anError);
                        }
                    }
                    @Override
                    public void onError(ANError error) {Log.e("ERROR: ", error.getErrorDetail());
                        callback.onError(error);
                    }
                });
    }

    /**
     * Mutates the caller's JSONObject, adding sn, model, group, code, user, pass and mac and
     * overwriting any keys of those names. When no code is stored it defaults to "0000000000"
     * here, not the "" used by the constructor.
     */
    public void postForArray(JSONObject o,final ArrayCallback callback) {
        activationCode = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "0000000000");
        activationUsername = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", "");
        activationPassword = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        try {
            o.put("sn", serialNumber);
            o.put("model", android.os.Build.MODEL);
            o.put("group", config.getVersion());
            o.put("code", activationCode);
            o.put("user", activationUsername);
            o.put("pass", activationPassword);
            o.put("mac", macAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is XOR-encoded with config.getId() and sent as the single form field
        // "json" to baseUrl.
        AndroidNetworking.post(baseUrl)
                .addBodyParameter("json", decodeXor(o.toString(), config.getId()))
                .setPriority(Priority.HIGH)
                .setUserAgent(config.appName+" "+android.os.Build.MODEL+" "+android.os.Build.VERSION.RELEASE)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response okHttpResponse) {
                        try {
                            String res = okHttpResponse.body().string();
                            Log.i("Encoded RESPONSE: ", res+" end");
                            // The reply is XOR-decoded with the same key and trimmed before
                            // parsing; if decoding returns null, trim throws and the catch below
                            // reports it through onError.
                            String decodeResp = decodeXor(res, config.getId()).trim();
                            Log.i("Decoded RESPONSE: ", decodeResp + " end");
                            JSONArray array = new JSONArray(decodeResp);
                            callback.onSuccess(array);
                        } catch(Exception e) {
                            e.printStackTrace();
                            ANError anError = new ANError();
                            anError.setErrorDetail(e.getMessage());
                            anError.setErrorBody(e.getMessage());
                            callback.onError(anError);
                        }
                    }
                    @Override
                    public void onError(ANError error) {Log.e("ERROR: ", error.getErrorDetail());
                        callback.onError(error);
                    }
                });
    }

    /**
     * Same request flow as postForArray, but the decoded reply must be a JSON object.
     */
    public void postForObject(JSONObject obj,final ObjectCallback callback) {
        activationCode = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_CODE", "0000000000");
        activationUsername = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", "");
        activationPassword = ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        try {
            obj.put("sn", serialNumber);
            obj.put("model",android.os.Build.MODEL);
            obj.put("group", config.getVersion());
            obj.put("code", activationCode);
            obj.put("user", activationUsername);
            obj.put("pass", activationPassword);
            obj.put("mac",macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(baseUrl)
                .addBodyParameter("json", decodeXor(obj.toString(), config.getId()))
                .setPriority(Priority.HIGH)
                .setUserAgent(config.appName+" "+android.os.Build.MODEL+" "+android.os.Build.VERSION.RELEASE)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response okHttpResponse) {
                        try {
                            String res = okHttpResponse.body().string();
                            Log.i("Encoded RESPONSE: ", res+" end");
                            String decodeResp = decodeXor(res, config.getId()).trim();
                            Log.i("Decoded RESPONSE: ", decodeResp + " end");
                            Log.i("RESPONSE: ", decodeResp);
                            JSONObject json = new JSONObject(decodeResp);
                            callback.onSuccess(json);
                        } catch(Exception e) {
                            e.printStackTrace();
                            ANError anError = new ANError();
                            anError.setErrorDetail(e.getMessage());
                            anError.setErrorBody(e.getMessage());
                            callback.onError(anError);
                        }
                    }
                    @Override
                    public void onError(ANError error) {Log.e("ERROR: ", error.getErrorDetail());
                        callback.onError(error);
                    }
                });
    }

    /**
     * Result handler for requestArray and postForArray; onError receives both library errors and
     * parse failures wrapped in a new ANError.
     */
    public interface ArrayCallback {
        void onSuccess(JSONArray array);
        void onError(ANError error);
    }

    /**
     * Result handler for requestObject and postForObject, with the same error handling.
     */
    public interface ObjectCallback {
        void onSuccess(JSONObject obj);
        void onError(ANError error);
    }
}
