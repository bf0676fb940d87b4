/*
 * Runs the sign-in screen, which offers three ways in: an activation code, a username and
 * password, or a host with username and password. onCreate chooses the panel to show from the
 * ACTIVATION_MODE extra, reads the three remember-me flags from preferences and, depending on
 * those flags and Application.mode, may start one sign-in straight away. The code and credential
 * paths post a JSON body through ApiClient and pass the reply to handleActivationResponse, which
 * stores the server fields and opens NMasterActivity on success. The host path sets
 * Application.serverUrl, calls player_api.php and opens NChannelsActivity when user_info.auth is
 * 1.
 */
package ps.intro.Avatar.ui.activity;

import com.androidnetworking.error.ANError;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.Avatar.ApiClient;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button skipButton, activateButton, loginButton,loginM3uButton;
    private LinearLayout codeActivationLayout, loginActivationLayout, loginM3uLayout;
    private RelativeLayout introLayout;
    private EditText codeEditText, usernameEditText, passwordEditText,hostEditText,usernameM3uEditText,passwordM3uEditText;
    private VideoView introVideo;
    private ImageView introImage;
    private Switch rememberMeSwitch, rememberMeLoginSwitch,rememberMeM3uSwitch;
    private ProgressBar codeProgressBar, loginProgressBar,m3uProgressBar;
    /**
     * The three remember flags are read from preferences once, in onCreate. Toggling a switch
     * later writes only the preference, so these fields keep their start-up value, except
     * rememberM3u, which the host path clears itself.
     */
    private Boolean rememberMe = false,rememberUserPass = false,rememberM3u = false,active = true;

    private void showError(String msg) {
        ApplicationUtil.showAlert(this, getResources().getString(R.string.txt_error), msg);
    }

    /**
     * Shared reply handler for the code and credential paths. Every field is written to
     * preferences before status is checked, so a failed reply still overwrites them. If any key is
     * missing, getString throws, and the catch ends the method with no message and no navigation.
     */
    private void handleActivationResponse(JSONObject obj) {
        try {
            int status = obj.getInt("status");
            String msg = "" + obj.getString("message");
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", obj.getString("username")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", obj.getString("password")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", obj.getString("expire")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE_ID", obj.getString("code_id")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_APP_UPDATE_URL", obj.getString("update_url")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_APP_APK_URL", obj.getString("apk_page")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_FORCE_UPDATE_CONTENT", obj.getString("force_update")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_VIDEO_HOST", obj.getString("host")).apply();
            ApplicationUtil.getPreferences(this).edit().putString("SP_USER_AGENT", obj.getString("user_agent")).apply();

            // Example: status 100 with message "Activated" shows "Activated." then a new line, the
            // expiry text and the stored expire value, then opens the master screen. Status 101
            // opens it without the alert.
            if (status == 100) {
                String subTxt = getResources().getString(R.string.txt_your_account_expires_on);
                ApplicationUtil.showAlert(this, getResources().getString(R.string.txt_congratulations), msg + ".\n" + subTxt + ApplicationUtil.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
                openMasterActivity();
            } else if (status == 101) {
                openMasterActivity();
            } else {
                // For any other status, the stored code, username and password are blanked, so a
                // later remembered sign-in finds nothing to reuse and asks for input.
                ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", "").apply();
                ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", "").apply();
                ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", "").apply();
                showError(msg);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the code, shows the progress bar in place of the button, saves the code, then posts a
     * request and lets handleActivationResponse decide what happens next.
     */
    private void activateWithCode() {
        String code = codeEditText.getText().toString().trim();
        // A typed code always wins. The stored code is used only when the field is empty and the
        // remember flag was on at start-up, which lets onCreate and the skip action activate with
        // no typing.
        if (code.length() == 0 && rememberMe) {
            code = ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        }

        if (code.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_code_please));
            return;
        }

        activateButton.setVisibility(View.GONE);
        codeProgressBar.setVisibility(View.VISIBLE);
        // The code is saved before the request, so the failure branch of handleActivationResponse
        // can blank it again.
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", code).apply();

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "active");
            // The flag is sent as the string "true" or "false", built by string concatenation.
            obj.put("remember_me", "" + ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", false));
        } catch (JSONException e) {
            e.printStackTrace();
            codeProgressBar.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().postForObject(obj, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Both callbacks restore the button and hide the progress bar first, so the panel
                // can be used again whatever the outcome.
                codeProgressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                handleActivationResponse(jsonObject);
            }

            @Override
            public void onError(ANError anError) {
                codeProgressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                Log.e("ERROR", anError.getErrorCode() + " - " + anError.getErrorBody() + " - " + anError.getErrorDetail());
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as activateWithCode, for the username and password panel, with the values sent as
     * user and pass.
     */
    private void loginWithCredentials() {
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // Only an empty username triggers the fallback, and then the stored password replaces the
        // typed one as well. The stored pair may come from an earlier sign-in here or from the
        // username and password fields of a server reply.
        if (username.length() == 0 && rememberUserPass){
            username =  ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_USERNAME", "");
            password =  ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        }

        if (username.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }

        if (password.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        loginButton.setVisibility(View.GONE);
        loginProgressBar.setVisibility(View.VISIBLE);
        // Saved before the request so a rejected reply can blank them in handleActivationResponse.
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", username).apply();
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", password).apply();

        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", "login");
            obj.put("user", username);
            obj.put("pass", password);
            obj.put("remember_me", "" + ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false));
        } catch (JSONException e) {
            e.printStackTrace();
            loginProgressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().postForObject(obj, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loginProgressBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                handleActivationResponse(jsonObject);
            }

            @Override
            public void onError(ANError anError) {
                loginProgressBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                Log.e("ERROR", anError.getErrorCode() + " - " + anError.getErrorBody() + " - " + anError.getErrorDetail());
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Host sign-in. It validates host, username and password, saves them, then asks the host's
     * player_api.php whether the account is authorised.
     */
    private void loginWithM3uHost() {
        String host = hostEditText.getText().toString().trim();
        String username = usernameM3uEditText.getText().toString().trim();
        String password = passwordM3uEditText.getText().toString().trim();
        // When remembered, the stored triple replaces whatever was typed. If any stored part is
        // blank, the flag is cleared in memory and in preferences and the method returns with no
        // message, so the next tap uses the typed fields.
        if (rememberM3u) {
            username =  ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_USERNAME_M3U", "");
            password =  ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_PASSWORD_M3U", "");
            host =  ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_HOST", "");
            if (username.trim().length() == 0 || password.trim().length() == 0 || host.trim().length() == 0){
                rememberM3u = false;
                ApplicationUtil.getPreferences(this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", false).apply();
                return;
            }
        }
        Log.e("Data",host+" - "+username);
        if (host.length() == 0) {
            showError("Enter the host address");
            return;
        }

        // The server URL is set before the username and password are checked, so it changes even
        // when validation then stops the sign-in.
        Application.serverUrl = host;

        if (username.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }

        if (password.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        loginM3uButton.setVisibility(View.GONE);
        m3uProgressBar.setVisibility(View.VISIBLE);
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME_M3U", username).apply();
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD_M3U", password).apply();
        ApplicationUtil.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_HOST", host).apply();

        // username is reassigned above, so the anonymous callback needs this final copy for its
        // error log.
        final String fusername = username;

        // Uri.encode percent-encodes the query values. For example, the username "a b" is sent as
        // "a%20b", so spaces or ampersands cannot break the query.
        ApiClient.getInstance().requestObject("/player_api.php?username=" + Uri.encode(username) + "&password="+ Uri.encode(password), new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                m3uProgressBar.setVisibility(View.GONE);
                loginM3uButton.setVisibility(View.VISIBLE);
                try {
                    JSONObject en = jsonObject.getJSONObject("user_info");
                    int auth = en.getInt("auth");
                    // Only auth equal to 1 counts as success. The remember flag is then set only
                    // if the switch is on, and the host screen is told it was opened by a host
                    // sign-in.
                    if(auth == 1) {
                        if (rememberMeM3uSwitch.isChecked()) {
                            ApplicationUtil.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", true).apply();
                        }
                        Intent intent = new Intent(LoginActivity.this, NChannelsActivity.class);
                        intent.putExtra("IS_HOST_LOGIN",true);
                        startActivity(intent);
                        finish();
                    }else{
                        // A reply with any other auth value clears the remember flag, so the next
                        // start does not retry the same stored host.
                        ApplicationUtil.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", false).apply();
                        rememberM3u = false;
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onError(ANError anError) {
                m3uProgressBar.setVisibility(View.GONE);
                loginM3uButton.setVisibility(View.VISIBLE);
                Log.e("ERROR", anError.getErrorDetail()+" - "+"Data: "+Application.serverUrl+" - "+fusername);
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
                rememberM3u = false;
            }
        });
    }


    /**
     * Finishing here removes the sign-in screen, so back from the master screen does not return to
     * it.
     */
    private void openMasterActivity() {
        Intent i = new Intent(this, NMasterActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent i = new Intent(this, M3UListActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the intro or the skip button hides the intro, stops its video and shows the
            // code field. With the remember flag on, activation starts at once using the stored
            // code.
            case R.id.intro:
            case R.id.btn_skip:
                codeEditText.setVisibility(View.VISIBLE);
                introVideo.stopPlayback();
                introLayout.setVisibility(View.GONE);
                if (rememberMe)
                    activateWithCode();
                break;
            case R.id.btn_activate:
                activateWithCode();
                break;
            case R.id.btn_login:
                loginWithCredentials();
                break;
            case R.id.btn_login_m3u:
                loginWithM3uHost();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        codeActivationLayout = findViewById(R.id.code_activation_layout);
        loginActivationLayout = findViewById(R.id.login_activation_layout);
        loginM3uLayout = findViewById(R.id.login_m3u_layout);

        // 0 is the default, so with no extra the code panel is shown. Values other than 0, 1 and 2
        // make no panel visible here.
        int activationMode = getIntent().getIntExtra("ACTIVATION_MODE",0);

        if (activationMode == 1){
            loginActivationLayout.setVisibility(View.VISIBLE);
        }else if (activationMode == 0){
            codeActivationLayout.setVisibility(View.VISIBLE);
        }else if (activationMode == 2){
            loginM3uLayout.setVisibility(View.VISIBLE);
        }

        codeEditText = findViewById(R.id.txt_code);
        usernameEditText = findViewById(R.id.txt_username);
        passwordEditText = findViewById(R.id.txt_password);
        hostEditText = findViewById(R.id.txt_host);
        usernameM3uEditText =findViewById(R.id.txt_username_m3u);
        passwordM3uEditText = findViewById(R.id.txt_password_m3u);
        rememberMeSwitch = findViewById(R.id.switch_remember_me);
        rememberMeLoginSwitch = findViewById(R.id.switch_remember_me_login);
        rememberMeM3uSwitch = findViewById(R.id.switch_remember_me_login_m3u);
        codeProgressBar = findViewById(R.id.pbar_login);
        loginProgressBar = findViewById(R.id.pbar_login_login);
        m3uProgressBar = findViewById(R.id.pbar_login_login_m3u);
        skipButton = findViewById(R.id.btn_skip);
        activateButton = findViewById(R.id.btn_activate);
        loginButton = findViewById(R.id.btn_login);
        loginM3uButton = findViewById(R.id.btn_login_m3u);
        introLayout = findViewById(R.id.intro);
        introVideo = findViewById(R.id.vid_intro);
        introImage = findViewById(R.id.img_intro);
        // MULTIPLY with white keeps the drawable's own colours, since each channel is multiplied
        // by full intensity.
        codeProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        rememberMe = ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", false);
        rememberUserPass = ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false);
        rememberM3u = ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME_M3U", false);
        // The switches are set before their listeners are attached, so this start-up sync does not
        // write the preferences back.
        rememberMeSwitch.setChecked(rememberMe);
        rememberMeLoginSwitch.setChecked(rememberUserPass);
        rememberMeM3uSwitch.setChecked(rememberM3u);
        activateButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginM3uButton.setOnClickListener(this);


        // Each switch writes its own flag as soon as it is toggled, whether or not a sign-in
        // follows.
        rememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ApplicationUtil.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME", b).apply();
            }
        });
        rememberMeLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ApplicationUtil.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_USER_PASS", b).apply();
            }
        });


        rememberMeM3uSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ApplicationUtil.getPreferences(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", b).apply();
            }
        });


        // Hides any soft keyboard at start, since onCreate may go straight into a sign-in.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);


        // Only one sign-in starts. Credentials need Application.mode 0, and the host path needs
        // mode 2. The code path is the fallback for any mode, so a remembered code also runs when
        // another remembered path did not match the mode.
        if (rememberUserPass && Application.mode == 0){
            loginWithCredentials();
        }else if (rememberM3u && Application.mode == 2){
            loginWithM3uHost();
        }else if (rememberMe)
            activateWithCode();

        // Handler() binds to the main looper, since onCreate runs on the UI thread. The code field
        // is enabled 1000 ms after creation, whatever the sign-in above did.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                codeEditText.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
