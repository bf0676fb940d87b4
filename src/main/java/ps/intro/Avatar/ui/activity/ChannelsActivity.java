/*
 * Shows the channels of one category, or the stored items, as a three-column grid and opens the
 * player for the tapped channel. The category comes from the launching intent in onCreate, which
 * also sets up the adapter and an empty list. onStart loads the list each time the screen becomes
 * visible. The adapter and its view holders read the activity's channels field on every call, so a
 * load that swaps in a new list or refills the old one needs only notifyDataSetChanged to show it.
 */
package ps.intro.Avatar.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;

public class ChannelsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private List<Channel> channels;
    private int categoryId;

    private void openPlayer(int pos, int channelId) {
        // Hands the player the current category along with the tapped channel's id and its
        // position in the grid.
        Intent i = new Intent(ChannelsActivity.this, PlayerActivity.class);
        i.putExtra("CATEGORY_ID", categoryId);
        i.putExtra("CHANNEL_ID", channelId);
        i.putExtra("CHANNEL_POS", pos);
        startActivity(i);
    }

    private void loadChannels(int categoryId) {
        // -5 lists the stored items instead of a category's channels
        if (categoryId == -5) {
            // Clearing first matters because onStart runs again on every return to this screen;
            // without it each visit would append the stored items once more.
            channels.clear();
            ContentManager.getInstance().getStoredItems(1, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite item : items) {
                        // Each stored item becomes a channel built from its id, title, image and
                        // stream URL, so the same adapter and click path serve both kinds of list.
                        Channel c = new Channel(item.itemId, item.title, item.image, -1, item.streamUrl, 0, true);
                        channels.add(c);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            ContentManager.getInstance().getChannelsByCategory(categoryId, new ContentManager.ChannelsCallback() {
                @Override
                public void onChannelsLoaded(List<Channel> channels) {
                    // The loaded list replaces the field rather than being copied into it, and the
                    // adapter picks it up because it reads the field on each call; the qualified
                    // name is needed because the parameter shadows the field.
                    ChannelsActivity.this.channels = channels;
                    adapter.notifyDataSetChanged();
                }

                // A failed category load changes nothing, so the grid keeps whatever it showed
                // before.
                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);
        recyclerView = findViewById(R.id.rv_channels);
        adapter = new ChannelAdapter();
        channels = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // A missing extra gives 0, which goes through the category branch of loadChannels; the
        // value is read here, before onStart triggers the first load.
        categoryId = getIntent().getIntExtra("PARENT_CATEGORY", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadChannels(categoryId);
    }

    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        public void bindChannel(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false gives the item layout params
            // from the grid, while RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.nchannels_activity_channels_list_item, parent, false);
            return new ChannelViewHolder(view);

        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private RoundedImageView thumbnail;
        private TextView titleText;
        private int position;

        public ChannelViewHolder(View view) {
            super(view);
            holder = view.findViewById(R.id.holder);
            holder.setOnClickListener(this);
            thumbnail = view.findViewById(R.id.img_item);
            titleText = view.findViewById(R.id.txt_item_name);
        }

        public void bind(int position) {
            // The position is kept for onClick, which looks the channel up again at tap time.
            this.position = position;
            Channel channel = channels.get(position);
            titleText.setText(channel.title);
            if (channel.image != null && channel.image.length() > 0) {
                Picasso.get().load(channel.image).into(thumbnail);
            } else {
                // With no image, any pending Picasso load from the holder's previous channel is
                // cancelled and the picture cleared, so a recycled cell neither shows nor later
                // receives another channel's thumbnail.
                Picasso.get().cancelRequest(thumbnail);
                thumbnail.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            openPlayer(position, channels.get(position).id);
        }
    }
}
