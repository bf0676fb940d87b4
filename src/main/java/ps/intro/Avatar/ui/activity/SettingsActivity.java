/*
 * Shows a settings screen with the activation code, device MAC and subscription expiry read from
 * stored preferences, above a three-column grid of actions. Each grid cell is backed by a
 * MenuEntry in the shared menuItems list, and tapping the cell runs that entry's execute.
 * MenuAdapter and MenuViewHolder only read the list, which initViews builds once, so initViews
 * must run after setContentView and before the grid can bind. The actions open a password-gated
 * package lock dialog, wipe preferences and stored data and return to login, toggle the
 * autorun-on-boot flag, or reload packages through ContentManager.
 */
package ps.intro.Avatar.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.ui.dialog.LockPackagesDialog;
import ps.intro.Avatar.ui.dialog.PasswordDialog;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView menuRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private MenuAdapter adapter;
    /**
     * Built once in initViews and never changed afterwards. Its order sets each cell's grid
     * position, and the adapter's count and every holder lookup index into it.
     */
    private List<MenuEntry> menuItems;
    private TextView macText, codeText, expireDateText;


    /**
     * One grid action. MenuViewHolder.bind draws title and iconRes, and execute runs when the cell
     * is tapped. Each entry is given an index, but the grid only uses its position in menuItems.
     */
    abstract class MenuEntry {
        public abstract void execute();

        public String title;
        public int index, iconRes;
    }

    private void initViews() {
        macText = (TextView) findViewById(R.id.txt_mac);
        codeText = (TextView) findViewById(R.id.txt_code);

        // Missing preference keys fall back to an empty string, so before activation the label
        // reads just "Code: " with no value after it.
        codeText.setText("Code: " + ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", ""));
        macText.setText("MAC: " + ApplicationUtil.getMac(this));

        expireDateText = (TextView) findViewById(R.id.txt_expire_date);
        expireDateText.setText("Expires on: " + ApplicationUtil.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        menuItems = new ArrayList<>();

        MenuEntry lockPackages = new MenuEntry() {
            @Override
            public void execute() {
                PasswordDialog passwordDialog;
                PasswordDialog.PasswordListener passwordListener;
                // Uses a length check, so a stored empty string and an absent key are both treated
                // as no lock password.
                if (ApplicationUtil.getPreferences(SettingsActivity.this).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "").length() == 0) {

                    // no lock password stored yet
                    passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    // The only differences from the other branch are this MODE value passed to
                    // PasswordDialog and the message shown when the result is not verified.
                    bundle.putInt("MODE", 3);
                    passwordDialog.setArguments(bundle);

                    passwordListener = new PasswordDialog.PasswordListener() {
                        @Override
                        public void onResult(boolean verified) {
                            if (verified) {
                                LockPackagesDialog lockPackagesDialog = new LockPackagesDialog();
                                lockPackagesDialog.setListener(new LockPackagesDialog.LockConfirmListener() {
                                    @Override
                                    public void onConfirmed() {
                                    }
                                });
                                lockPackagesDialog.show(getSupportFragmentManager(), "lock_packages");
                            } else {
                                Toast.makeText(getApplicationContext(), "Invalid password, add more than 4 characters", Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                } else {

                    passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("MODE", 0);
                    passwordDialog.setArguments(bundle);

                    passwordListener = new PasswordDialog.PasswordListener() {
                        @Override
                        public void onResult(boolean verified) {
                            if (verified) {
                                LockPackagesDialog lockPackagesDialog = new LockPackagesDialog();
                                lockPackagesDialog.setListener(new LockPackagesDialog.LockConfirmListener() {
                                    @Override
                                    public void onConfirmed() {
                                    }
                                });
                                lockPackagesDialog.show(getSupportFragmentManager(), "lock_packages");
                            } else {
                                Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                }

                // The listener is attached before show so that the dialog has a callback in place
                // by the time it reports a result.
                passwordDialog.setListener(passwordListener);
                passwordDialog.show(getSupportFragmentManager(), "password_fragment");
            }
        };
        lockPackages.index = 0;
        lockPackages.title = getResources().getString(R.string.txt_lock_packages);
        lockPackages.iconRes = R.drawable.ic_lock_outline_black_24dp;

        MenuEntry resetApp = new MenuEntry() {
            @Override
            public void execute() {
                ApplicationUtil.showConfirm(SettingsActivity.this, getResources().getString(R.string.txt_are_you_sure), getResources().getString(R.string.txt_reset_desc),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears every entry in the preferences returned by
                                // ApplicationUtil.getPreferences. That includes the activation
                                // code, expiry date, lock password and autorun flag. Stored
                                // categories and channels are deleted next.
                                ApplicationUtil.getPreferences(SettingsActivity.this).edit().clear().apply();

                                DatabaseHelper databaseHelper = new DatabaseHelper(SettingsActivity.this);
                                databaseHelper.deleteCategories();
                                databaseHelper.deleteChannels();

                                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // Finishing removes the settings screen, so going back from
                                // LoginActivity does not return to a screen that shows the wiped
                                // data.
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        };
        resetApp.index = 1;
        resetApp.title = getResources().getString(R.string.txt_reset);
        resetApp.iconRes = R.drawable.ic_autorenew_black_24dp;


        MenuEntry autorunApp = new MenuEntry() {
            @Override
            public void execute() {
                // The flag is read once, at tap time, and captured as final; confirming writes its
                // inverse. Example: stored false shows the enable text, and confirming writes
                // true. The next tap reads true and offers the disable text.
                final boolean autorunOn = ApplicationUtil.getPreferences(SettingsActivity.this).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false);
                String txt = !autorunOn ? getResources().getString(R.string.txt_enable_autorun_desc) : getResources().getString(R.string.txt_disable_autorun_desc);
                ApplicationUtil.showConfirm(SettingsActivity.this, getResources().getString(R.string.txt_are_you_sure), txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (autorunOn) {
                                    ApplicationUtil.getPreferences(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", false).apply();

                                } else {
                                    ApplicationUtil.getPreferences(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", true).apply();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        };
        autorunApp.index = 2;
        autorunApp.title = getResources().getString(R.string.txt_autorun_application);
        autorunApp.iconRes = R.drawable.ic_auto_flash;

        MenuEntry refreshPackages = new MenuEntry() {
            @Override
            public void execute() {
                ApplicationUtil.showConfirm(SettingsActivity.this, getResources().getString(R.string.txt_refresh_packages), getResources().getString(R.string.txt_refresh_packages_desc),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(SettingsActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();
                                DatabaseHelper databaseHelper = new DatabaseHelper(SettingsActivity.this);
                                // Local categories and channels are deleted before the fetch
                                // starts. Both callbacks below only show a toast and write nothing
                                // in this class.
                                databaseHelper.deleteCategories();
                                databaseHelper.deleteChannels();
                                ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {

                                    @Override
                                    public void onError(Exception e) {
                                        Toast.makeText(SettingsActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPackagesLoaded(List<Category> categories) {
                                        Toast.makeText(SettingsActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                                    }
                                }, true);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        };
        refreshPackages.index = 3;
        refreshPackages.title = getResources().getString(R.string.txt_refresh_packages);
        refreshPackages.iconRes = R.drawable.ic_autorenew_black_24dp;

        // The grid places entries in the order they are added, not by their index field. With
        // three columns, lock, reset and refresh fill the first row, and autorun sits alone on the
        // second.
        menuItems.add(lockPackages);
        menuItems.add(resetApp);
        menuItems.add(refreshPackages);
        menuItems.add(autorunApp);

        menuRecycler = (RecyclerView) findViewById(R.id.rv_menu);

        // Three columns per row. The four entries therefore take two rows.
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new MenuAdapter();

        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setAdapter(adapter);
    }


    /**
     * Has a single view type. Because it extends the raw Adapter, binding casts to MenuViewHolder;
     * the cast holds because onCreateViewHolder always returns one.
     */
    class MenuAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindMenuViewHolder((MenuViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            Log.i("Items Count: ", "" + menuItems.size());
            return menuItems.size();
        }

        public MenuViewHolder inflateViewHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = (LayoutInflater) SettingsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false lets the item layout's params apply while
            // leaving attachment to RecyclerView.
            View v = inflater.inflate(R.layout.main_menu_item, parent, false);
            return new MenuViewHolder(v);
        }

        public void bindMenuViewHolder(MenuViewHolder holder, int index) {
            holder.bind(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The action bar home button closes this screen instead of navigating elsewhere.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout holderLayout;
        private ImageView iconView;
        private TextView titleView;
        /**
         * Index of the entry most recently bound to this holder, read by onClick. It stays valid
         * because menuItems never changes after initViews. Rebinding a recycled holder overwrites
         * it.
         */
        private int position;

        public MenuViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            iconView = (ImageView) itemView.findViewById(R.id.img_item);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            // The click listener sits on the inner holder layout rather than itemView, so only
            // taps inside that layout run the entry.
            holderLayout.setOnClickListener(this);

        }

        public void bind(int index) {
            position = index;
            iconView.setImageResource(menuItems.get(index).iconRes);
            titleView.setText(menuItems.get(index).title);
        }

        @Override
        public void onClick(View view) {
            menuItems.get(position).execute();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must follow setContentView, because initViews looks up its views in that layout.
        initViews();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A released back key goes through onBackPressed and is consumed. Any other key returns
        // false without calling super, reporting it as unhandled here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

}
