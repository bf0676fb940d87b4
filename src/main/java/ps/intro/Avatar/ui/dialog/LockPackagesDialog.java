/*
 * Lets the user choose which packages are locked. A dialog lists the packages from ContentManager
 * with a checkbox for each, and every tick or untick is written straight to a string set in the
 * app's shared preferences. Locked packages are kept as their ids in decimal text, which isLocked
 * reads back when a row is bound. The OK button only tells the listener that the user confirmed.
 * The choices are already saved by then, so closing the dialog any other way keeps them too.
 */
package ps.intro.Avatar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Category;

public class LockPackagesDialog extends DialogFragment {

    private RecyclerView packageList;
    private List<Category> packages;
    private PackageAdapter adapter;
    private LockConfirmListener listener;

    public void setListener(LockConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_lock_packages, null);
        packageList = view.findViewById(R.id.rv_categories);
        // Starts empty so the list shows no rows until the packages arrive.
        packages = new ArrayList<>();
        packageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PackageAdapter();
        packageList.setAdapter(adapter);

        ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
            @Override
            public void onPackagesLoaded(List<Category> categories) {
                // The callback's list replaces the field, and the adapter sees it because it reads
                // the field on every call.
                packages = categories;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // On failure the list stays empty, and the toast is the only feedback.
                Toast.makeText(packageList.getContext(), "Failed to load the packages", Toast.LENGTH_SHORT).show();
            }
        }, false);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(view).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A dialog that the system recreated, after a rotation say, has no listener.
                if (listener != null) listener.onConfirmed();
            }
        });
        b.setTitle(R.string.txt_lock_packages);
        return b.create();
    }

    class PackageAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return packages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPackage((PackageViewHolder) holder, position);
        }

        public void bindPackage(PackageViewHolder holder, int position) {
            holder.bind(position);
        }

        public PackageViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.lock_packages_list_item, parent, false);
            return new PackageViewHolder(view);

        }
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private TextView nameText;
        private CheckBox checkBox;
        private int position;

        public PackageViewHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            nameText = itemView.findViewById(R.id.txt_package_name);
            checkBox = itemView.findViewById(R.id.cbx_locked);

            // Set once per holder, this listener also fires when bind calls setChecked with a
            // value different from the box's current one. Because bind records the new position
            // first and sets the stored state, such a write leaves the set unchanged.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // copy the stored set, the preferences' own instance must not be modified
                    Set<String> lockedSet = new HashSet<String>(ApplicationUtil.getPreferences(getContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>()));
                    if (isChecked) {
                        // Ids are stored as text, so id 7 becomes "7"; adding an id already
                        // present or removing an absent one changes nothing.
                        lockedSet.add("" + packages.get(position).id);
                    } else {
                        lockedSet.remove("" + packages.get(position).id);
                    }
                    // apply updates the in-memory preferences at once, so isLocked on the next
                    // bind already sees the change.
                    ApplicationUtil.getPreferences(getContext()).edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", lockedSet).apply();
                }
            });

            holder.setOnClickListener(this);
        }

        private boolean isLocked(int categoryId) {
            // A missing set counts as empty, so no package is locked until one is ticked.
            Set<String> lockedSet = ApplicationUtil.getPreferences(getContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
            for (String s : lockedSet) {
                // Compares text with text, so id 7 is locked only if "7" is in the set.
                if (s.equals("" + categoryId)) {
                    return true;
                }
            }
            return false;
        }

        public void bind(int position) {
            // The position must be stored before setChecked, because the checked-change listener
            // uses it to pick the package id.
            this.position = position;
            if (isLocked(packages.get(position).id)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            nameText.setText(packages.get(position).title);
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the row flips the box, which runs the checked-change listener and
            // saves the new state.
            if (v == holder) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    /**
     * Called only from the OK button, after every change is already stored.
     */
    public interface LockConfirmListener {
        void onConfirmed();
    }
}
