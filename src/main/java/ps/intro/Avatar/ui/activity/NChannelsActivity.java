/*
 * Lists channels in a three-column grid from one of two sources, chosen by intent extras. With
 * M3U_LIST set, onCreate starts an M3uLoadTask that downloads and parses the playlist at
 * M3U_LIST_LINK in the background; onPostExecute then adds the entries and onLoadComplete
 * refreshes the grid. With IS_HOST_LOGIN set and the list empty, onStart asks the player API for
 * live streams using the stored M3U username and password and builds each stream URL from them.
 * Both paths append to the shared channels list, which ChannelAdapter sizes from and ChannelHolder
 * reads by position. Tapping a channel opens VideoActivity with that channel's stream URL.
 */
package ps.intro.Avatar.ui.activity;

import com.androidnetworking.error.ANError;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.Avatar.ApiClient;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.M3uParser;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.model.Channel;

public class NChannelsActivity extends AppCompatActivity {

    private RecyclerView channelsView;
    private List<Channel> channels;
    private GridLayoutManager layoutManager;
    private ChannelAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Both are read from intent extras in setupViews and default to false.
     */
    private boolean isM3uList, isHostLogin;

    /**
     * Uses a single view type and the same row layout as the category grid in MasterActivity.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createChannelHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder channel, int i) {
            bindChannel((ChannelHolder) channel, i);
        }

        public void bindChannel(ChannelHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelHolder createChannelHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.nchannels_activity_channels_list_item, parent, false);
            return new ChannelHolder((view));
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private RoundedImageView image;
        private TextView nameText;
        private int position;

        public ChannelHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            image = itemView.findViewById(R.id.img_item);
            nameText = itemView.findViewById(R.id.txt_item_name);
            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Channel i = channels.get(position);
            nameText.setText(i.title);

            if (i.image != null && i.image.length() > 0) {
                Picasso.get().load(i.image).into(image);
            } else {
                // Cancelling any pending Picasso load first stops an image requested for an
                // earlier channel in this recycled row from arriving after the row is cleared.
                Picasso.get().cancelRequest(image);
                image.setImageResource(0);
            }
        }

        /**
         * Always marks the request as an M3U channel and passes the stream URL at the bound
         * position, for playlist and host-login channels alike.
         */
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(),
                    VideoActivity.class);
            intent.putExtra("M3U_LIST", true);
            intent.putExtra("M3U_CHANNEL",
                    channels.get(position).streamUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nchannels);
        setupViews();
    }

    private void setupViews() {
        progressBar = (ProgressBar) findViewById(R.id.channels_pbar);
        channelsView = (RecyclerView) findViewById(R.id.rv_channels);
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new ChannelAdapter();
        channelsView.setLayoutManager(layoutManager);
        channelsView.setAdapter(adapter);

        isHostLogin = getIntent().getBooleanExtra("IS_HOST_LOGIN", false);
        isM3uList = getIntent().getBooleanExtra("M3U_LIST", false);
        channels = new ArrayList<>();
        // Handles wheel scrolling. Events from pointer-class sources move the grid 50 pixels: down
        // when the vertical axis value is negative, up otherwise. Every generic motion event is
        // consumed, including ones from other sources and with other actions.
        channelsView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_SCROLL:
                        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                            // Get the Vertical offset of the scroll.
                            float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                            if (vscroll < 0) {
                                channelsView.scrollBy(0, 50);
                            } else {
                                channelsView.scrollBy(0, -50);
                            }
                        }
                        return true;
                }
                return true;
            }
        });

        if (isM3uList) {
            (new M3uLoadTask()).execute(getIntent().getStringExtra("M3U_LIST_LINK"));
            // The progress bar stays visible until onLoadComplete hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class M3uLoadTask extends AsyncTask<String, Void, Integer> {

        private final List<Channel> parsed = new ArrayList<>();

        /**
         * Parses a remote m3u playlist and adds its entries to the channel list
         *
         * @param playlistUrl The playlist url
         * @return The number of found files, or -1 on failure
         */
        private int parsePlaylist(String playlistUrl) {

            // Entries are collected here, off the main thread. They join channels and the adapter
            // is told only in onPostExecute, which runs on the main thread.
            M3uParser parser = new M3uParser();

            // Try-with-resources closes the stream after parsing. An IOException from opening,
            // reading or closing returns -1, and if it comes from closing, the entries already
            // added to parsed remain.
            try (InputStream inputStream = new URL(playlistUrl).openStream()) {
                ArrayList<M3uParser.M3uEntry> m3uFiles = parser.parse(inputStream);
                for (M3uParser.M3uEntry file : m3uFiles) {
                    Channel channel = new Channel();
                    channel.streamUrl = file.getStreamUrl();
                    channel.title = file.getTitle();
                    channel.image = file.getImage();
                    parsed.add(channel);
                }

                return m3uFiles.size();
            } catch (IOException ex) {
                return -1;
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Only the first argument is used, as the playlist URL.
            return parsePlaylist(strings[0]);
        }

        @Override
        protected void onPostExecute(Integer m3uListSize) {
            // Adds whatever was parsed, whatever the result code, on the main thread before the
            // grid is refreshed.
            channels.addAll(parsed);
            NChannelsActivity.this.onLoadComplete(m3uListSize);
        }
    }

    /**
     * M3u list loading complete
     *
     * @param m3uListSize Size of the list, or -1 on failure
     */
    private void onLoadComplete(int m3uListSize) {
        // Failure and emptiness are checked separately, so a failed parse that leaves the list
        // empty shows both toasts.
        if (m3uListSize == -1) {
            Toast.makeText(this, "Failed to parse the m3u file", Toast.LENGTH_SHORT).show();
        }

        if (channels != null && channels.size() == 0) {
            Toast.makeText(this, "No channels", Toast.LENGTH_LONG).show();
        }

        // Refreshes the grid and hides the progress bar on both success and failure.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loads only while the list is empty, so coming back to this screen does not add the
        // streams twice. A failed request leaves the list empty, and the next start tries again.
        if (isHostLogin && channels.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            final String username = ApplicationUtil.getPreferences(this).getString(
                    "SP_VAR_ACTIVATION_USERNAME_M3U",
                    ""
            );
            final String password = ApplicationUtil.getPreferences(this).getString(
                    "SP_VAR_ACTIVATION_PASSWORD_M3U",
                    ""
            );
            // Both credentials are URI-encoded before going into the query. Missing preferences
            // become empty strings.
            ApiClient.getInstance().requestArray("/player_api.php?username=" + Uri.encode(username) + "&password="
                    + Uri.encode(password) + "&action=get_live_streams", new ApiClient.ArrayCallback() {
                @Override
                public void onSuccess(JSONArray result) {
                    // An object missing stream_id or name throws JSONException and is skipped,
                    // while the remaining objects are still added.
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject channelJson = result.getJSONObject(i);
                            Channel channel = new Channel();
                            channel.id = channelJson.getInt("stream_id");
                            channel.title = channelJson.getString("name");
                            // An empty image makes ChannelHolder.bind clear the picture for these
                            // channels.
                            channel.image = "";
                            // Built from the server URL, then the encoded username, password and
                            // stream id. For example, user "a b", password "pw" and id 42 give
                            // serverUrl + "/a%20b/pw/42".
                            channel.streamUrl = Application.serverUrl + "/" +
                                    Uri.encode(username) + "/" + Uri.encode(password) + "/" +
                                    channel.id;
                            channels.add(channel);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(ANError error) {
                    // On failure, the progress bar is hidden and a toast is shown, and channels
                    // stays empty.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(NChannelsActivity.this, "Failed to load the channels", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
