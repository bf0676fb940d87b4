/*
 * Shows the main menu screen: the device MAC, the stored activation code and expiry date, a set of
 * menu items that each open another screen, and a three-column grid of categories. On start, if
 * the category list is still empty, it asks ContentManager for the packages. It drops those whose
 * id is in the locked-packages preference set, pins Favorites and All Channels in front, and
 * refreshes the grid. The categories list is shared state: the adapter sizes itself from it, and
 * each holder reads its entry by position when bound and when clicked. Tapping a category opens
 * ChannelsActivity with that entry's id.
 */
package ps.intro.Avatar.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;

/**
 * Acts as the click listener for every menu item, and onClick tells them apart by view id.
 */
public class MasterActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout exitItem;
    private LinearLayout holyQuranItem, iptvItem, moviesItem, seriesItem, youtubeItem,
            netflixItem, musicItem, kidsItem, settingsItem;
    private TextView macText, expireText, codeText;

    private CategoryAdapter categoryAdapter;
    private RecyclerView categoriesView;
    /**
     * Filled only by loadCategories. onStart checks whether it is empty to decide whether to load,
     * and both CategoryAdapter and CategoryHolder index into it.
     */
    private List<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        macText = (TextView) findViewById(R.id.txt_mac);
        codeText = (TextView) findViewById(R.id.txt_code);
        // A missing preference gives an empty string, so the label then reads just "Code: ". The
        // expiry label below follows the same rule.
        codeText.setText("Code: " + ApplicationUtil.getPreferences(this)
                .getString("SP_VAR_ACTIVATION_CODE", ""));
        macText.setText("MAC: " + ApplicationUtil.getMac(this));
        expireText = (TextView) findViewById(R.id.txt_expire_date);

        expireText.setText("Expires on: " + ApplicationUtil.getPreferences(this)
                .getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        exitItem = (FrameLayout) findViewById(R.id.item_exit);
        holyQuranItem = (LinearLayout) findViewById(R.id.menu_item_holy_quran);
        iptvItem = (LinearLayout) findViewById(R.id.menu_item_iptv);
        moviesItem = (LinearLayout) findViewById(R.id.menu_item_movies);
        seriesItem = (LinearLayout) findViewById(R.id.menu_item_series);
        youtubeItem = (LinearLayout) findViewById(R.id.menu_item_youtube);
        netflixItem = (LinearLayout) findViewById(R.id.menu_item_netflix);
        musicItem = (LinearLayout) findViewById(R.id.menu_item_music);
        kidsItem = (LinearLayout) findViewById(R.id.menu_item_kids);
        settingsItem = (LinearLayout) findViewById(R.id.menu_item_settings);
        categoriesView = (RecyclerView) findViewById(R.id.rv_categories);
        exitItem.setOnClickListener(this);
        holyQuranItem.setOnClickListener(this);
        iptvItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        youtubeItem.setOnClickListener(this);
        netflixItem.setOnClickListener(this);
        musicItem.setOnClickListener(this);
        kidsItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);

        // Created here, before onStart first runs, because onStart reads its size. The grid uses
        // three columns.
        categories = new ArrayList<>();
        categoryAdapter = new CategoryAdapter();
        categoriesView.setLayoutManager(new GridLayoutManager(this, 3));
        categoriesView.setAdapter(categoryAdapter);
    }

    /**
     * Shows a confirm dialog whose positive button opens the Netflix store page
     */
    private void showInstallDialog(final String packageName) {
        // The packageName argument is shown as the dialog message. The positive listener first
        // tries the store app's market URI and, if no activity handles it, opens the same listing
        // as a Play Store web page. The negative listener does nothing.
        ApplicationUtil.showConfirm(
                this,
                getResources().getString(R.string.txt_install),
                packageName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.netflix.mediaclient")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            "https://play.google.com/store/apps/details?id=com.netflix" +
                                                    ".mediaclient")
                            ));
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
    }

    /**
     * Checks the locked set kept in preferences by comparing each stored string with the id's
     * decimal text, so id 12 matches "12" but not "012". A missing preference falls back to an
     * empty set and gives false.
     */
    private boolean isLocked(int categoryId) {
        Set<String> set = ApplicationUtil.getPreferences(this).getStringSet(
                "SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());

        for (String n : set) {
            if (n.equals(categoryId + "")) {
                return true;
            }
        }

        return false;
    }

    private void loadChannels(final int categoryId) {
        ContentManager.getInstance().getChannelsByCategory(categoryId, new ContentManager.ChannelsCallback() {
            @Override
            public void onChannelsLoaded(List<Channel> channels) {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * Unlocked packages are appended in the order the server returns them. Because the list then
     * holds at least the two pinned entries, later onStart calls skip reloading. If onError fires
     * instead, the list stays empty and the next onStart tries again.
     */
    private void loadCategories() {
        ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
            @Override
            public void onPackagesLoaded(List<Category> list) {
                Log.i("CATEGORIES SIZE", list.size() + "");
                for (Category c : list) {
                    if (!isLocked(c.id)) {
                        categories.add(c);
                    }
                }
                // Both pinned entries are inserted at index 0, so Favorites ends up first. For
                // packages A(3) and locked B(7), the list becomes Favorites(-5), All Channels(-1),
                // A(3).
                categories.add(0, new Category(-1, getResources().getString(R.string.txt_all_channels), "", 0, 0, 0, null));
                categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categoryAdapter.notifyDataSetChanged();

                // The channel request uses the first entry of the unfiltered server list, so an
                // empty response skips it.
                if (list.size() > 0) {
                    loadChannels(list.get(0).id);
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        }, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only while the list is empty, so returning to this screen does not append the same
        // packages a second time.
        if (categories.size() == 0) {
            loadCategories();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Intent launchIntent;
        Intent androidIntent;
        // Every item except exit, YouTube and settings opens LiveActivity and differs only in the
        // ACTIVITY_MODE number it passes. Each value from 1 to 7 is used by exactly one item, so a
        // new item needs its own value.
        switch (view.getId()) {
            case R.id.item_exit:
                finish();
                break;

            case R.id.menu_item_holy_quran:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 5);
                startActivity(intent);
                break;

            case R.id.menu_item_iptv:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 1);
                startActivity(intent);
                break;

            case R.id.menu_item_movies:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
                startActivity(intent);
                break;

            case R.id.menu_item_series:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
                startActivity(intent);
                break;

            case R.id.menu_item_youtube:
                // If starting the YouTube launch intent throws ActivityNotFoundException, the web
                // page is opened instead. Any other exception shows the install dialog with the
                // not-installed message.
                launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                androidIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/"));
                try {
                    startActivity(launchIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(androidIntent);
                } catch (Exception ex) {
                    showInstallDialog(getResources().getString(R.string.youtube_not_installed));
                }
                break;

            case R.id.menu_item_netflix:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 6);
                startActivity(intent);
                break;

            case R.id.menu_item_music:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 4);
                startActivity(intent);
                break;

            case R.id.menu_item_kids:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 7);
                startActivity(intent);
                break;

            case R.id.menu_item_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds categories into the grid, delegating view creation to createCategoryHolder and binding
     * to CategoryHolder.bind.
     */
    class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createCategoryHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder category, int i) {
            bindCategory((CategoryHolder) category, i);
        }

        public void bindCategory(CategoryHolder holder, int position) {
            holder.bind(position);
        }

        public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.nchannels_activity_channels_list_item, parent, false);
            return new CategoryHolder((view));
        }

        @Override
        public int getItemViewType(int position) {
            // Odd positions get type 0 and even ones type 1. createCategoryHolder ignores the type
            // and inflates one layout for both, so the split only keeps odd and even rows in
            // separate recycling pools.
            return ((position % 2) > 0) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private RoundedImageView image;
        private TextView nameText;
        private int position;

        public CategoryHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            image = itemView.findViewById(R.id.img_item);
            nameText = itemView.findViewById(R.id.txt_item_name);
            holder.setOnClickListener(this);
        }

        /**
         * Stores the position for onClick. When the category has no image URL, it clears the image
         * with resource 0 so the row drops the picture it showed before.
         */
        public void bind(int position) {
            this.position = position;
            Category i = categories.get(position);
            this.position = position;
            nameText.setText(i.title);

            if (i.image != null && i.image.length() > 0) {
                Picasso.get().load(i.image).into(image);
            } else {
                image.setImageResource(0);
            }
        }

        /**
         * Passes the entry's id as PARENT_CATEGORY, including the pinned ids -5 and -1.
         */
        public void onClick(View view) {
            Intent intent = new Intent(MasterActivity.this, ChannelsActivity.class);
            intent.putExtra("PARENT_CATEGORY", categories.get(position).id);
            startActivity(intent);
        }
    }
}
