package ps.intro.Avatar.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;

/**
 * Same start screen as M3UListActivity, but only the link field and two sign-in choices, code and
 * username/password, are wired up. It inflates the same layout.
 */
public class M3UListActivityTV extends AppCompatActivity implements View.OnClickListener {

    private EditText m3uLinkEditText;
    private Button activateButton;
    LinearLayout activationCodeLoginLayout,userPasswordLoginLayout;



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_activate:
                // The trim only guards against blank input. The untrimmed link is what
                // NChannelsActivity receives.
                if (m3uLinkEditText.getText().toString().trim().length()>0) {
                    Intent intent = new Intent(M3UListActivityTV.this, NChannelsActivity.class);
                    intent.putExtra("M3U_LIST", true);
                    intent.putExtra("M3U_LIST_LINK", m3uLinkEditText.getText().toString());
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"Enter the m3u list link",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_user_password_login:
                // Unlike the redirects in onCreate, these choices do not set Application.mode, so
                // LoginActivity's auto-login check uses whatever mode was set before. Extra 1
                // still selects the credentials panel.
                Intent i = new Intent(this, LoginActivity.class);
                SharedPreferences sp = getSharedPreferences("SP", Context.MODE_APPEND);
                sp.edit().putInt("ACTIVATION_MODE", 0).apply();
                i.putExtra("ACTIVATION_MODE",1);
                startActivity(i);
                finish();
                break;
            case R.id.btn_activation_code_login:
                // Stores 1 in preferences but passes extra 0, which selects the code panel in
                // LoginActivity.
                Intent i2 = new Intent(this, LoginActivity.class);
                SharedPreferences sp2 = getSharedPreferences("SP", Context.MODE_APPEND);
                sp2.edit().putInt("ACTIVATION_MODE", 1).apply();
                i2.putExtra("ACTIVATION_MODE",0);
                startActivity(i2);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same redirect as the non-TV screen: a remembered code sets mode 1, a remembered
        // credential sets mode 0, and both blocks can run because neither returns.
        if (ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", false)){
            Application.mode = 1;
            Intent i = new Intent(this, LoginActivity.class);
            SharedPreferences sp = getSharedPreferences("SP", Context.MODE_APPEND);
            sp.edit().putInt("ACTIVATION_MODE", 1).apply();
            i.putExtra("ACTIVATION_MODE",0);
            startActivity(i);
            finish();
        }

        if (ApplicationUtil.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false)){
            Application.mode = 0;
            Intent i = new Intent(this, LoginActivity.class);
            SharedPreferences sp = getSharedPreferences("SP", Context.MODE_APPEND);
            sp.edit().putInt("ACTIVATION_MODE", 0).apply();
            i.putExtra("ACTIVATION_MODE",1);
            startActivity(i);
            finish();
        }
        setContentView(R.layout.activity_m3_ulist);

        m3uLinkEditText      = findViewById(R.id.txt_m3u_list);
        activateButton       = findViewById(R.id.btn_activate);
        // The host sign-in view in the shared layout is not given a listener here, so tapping it
        // does nothing.
        activationCodeLoginLayout = findViewById(R.id.btn_activation_code_login);
        userPasswordLoginLayout = findViewById(R.id.btn_user_password_login);

        activateButton.setOnClickListener(this);
        activationCodeLoginLayout.setOnClickListener(this);
        userPasswordLoginLayout.setOnClickListener(this);


    }

}
