/*
 * Asks for the packages-lock password and either checks it against the stored one or saves it as
 * the new one, depending on the integer "MODE" argument. The caller must supply that argument
 * before the dialog is created. onCreateDialog picks the title and hint for the mode, and the OK
 * button runs confirm, which passes the outcome to the listener.
 */
package ps.intro.Avatar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;

public class PasswordDialog extends DialogFragment {

    private EditText passwordInput;
    private PasswordListener listener;
    private TextView hintView;
    private int mode;

    public interface PasswordListener {
        void onResult(boolean ok);
    }

    private boolean checkPassword() {
        String password = passwordInput.getText().toString().trim();
        // Input is trimmed first, so "  12 " counts as two characters; anything under four fails
        // with a toast and is never compared.
        if (password.length() < 4) {
            Toast.makeText(getContext(), R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        // When no password has been saved, the entry is compared against a built-in default. A
        // wrong password returns false with no message of its own.
        if (password.equals(ApplicationUtil.getPreferences(getContext()).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "2255"))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean savePassword() {
        String password = passwordInput.getText().toString().trim();
        // Unlike checkPassword, a too-short entry fails silently here. The trimmed text is what
        // gets stored, so " 4821 " is saved as "4821".
        if (password.length() < 4) {
            return false;
        }
        ApplicationUtil.getPreferences(getContext()).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", password).apply();
        return true;
    }

    // modes 0 and 1 check the stored password, modes 2 and 3 store a new one
    private boolean confirm() {
        switch (mode) {
            case 0: {
                return checkPassword();
            }

            case 1: {
                return checkPassword();
            }

            case 2: {
                return savePassword();
            }

            case 3: {
                return savePassword();
            }

            // Any other mode makes OK always report false.
            default:
                return false;
        }
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once, when the dialog is built; getArguments must not be null here.
        mode = getArguments().getInt("MODE");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_password, null);
        passwordInput = view.findViewById(R.id.txt_password);
        hintView = view.findViewById(R.id.txt_hint);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(view).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A dialog that the system recreated, after a rotation say, has no listener. false
                // covers a wrong password, a too-short one and a failed save alike.
                if (listener != null) listener.onResult(confirm());
            }
        });

        // A mode outside 0 to 3 leaves the dialog without a title and the hint as the layout
        // defines it.
        switch (mode) {
            case 0: {
                b.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_enter_lock_password);
                break;
            }
            case 1: {
                b.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_old_lock_password);
                break;
            }

            case 2: {
                b.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_new_lock_password);
                break;
            }

            case 3: {
                b.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_add_packages_lock_password);
                break;
            }

        }
        return b.create();
    }
}
