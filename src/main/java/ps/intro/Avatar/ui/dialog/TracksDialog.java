/*
 * Shows a list of track options, marks the enabled ones with a check and reports the one the user
 * taps. Before the dialog is shown, the caller hands over the list through setTracks and the title
 * through the "TITLE" argument. A tap calls the listener with the row's position and option and
 * then closes the dialog. Cancel just closes it.
 */
package ps.intro.Avatar.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.R;
import ps.intro.Avatar.content.model.Option;

public class TracksDialog extends DialogFragment {

    private RecyclerView trackList;
    private TrackAdapter adapter;
    private List<Option> tracks;
    private OnTrackSelectedListener listener;

    public void setTracks(List<Option> tracks) {
        // Keeps the caller's list itself rather than a copy, so rows show its contents as they
        // stand when each row is bound.
        this.tracks = tracks;
    }

    public void setListener(OnTrackSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With a null root nothing is attached here; the view goes into the AlertDialog through
        // setView.
        View view = inflater.inflate(R.layout.fragment_tracks, null, false);
        trackList = view.findViewById(R.id.rv_tracks);
        trackList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A dialog that the system recreated, after a rotation say, was given no tracks.
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        adapter = new TrackAdapter();
        trackList.setAdapter(adapter);
        // The title comes from the fragment arguments, which are kept when the system recreates
        // the dialog, unlike the tracks and the listener.
        AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setView(view).setTitle(getArguments().getString("TITLE")).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return b.create();
    }

    class TrackAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTrack((TrackViewHolder) holder, position);
        }

        public void bindTrack(TrackViewHolder holder, int position) {
            holder.bind(position);
        }

        public TrackViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_tracks, parent, false);
            return new TrackViewHolder(view);

        }
    }

    public interface OnTrackSelectedListener {
        void onTrackSelected(int pos, Option track);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private TextView nameText;
        private ImageView icon;
        private int position;

        public TrackViewHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            nameText = itemView.findViewById(R.id.txt_name);
            icon = itemView.findViewById(R.id.img_checked);
            holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Option track = tracks.get(position);
            // Concatenating with "" turns the title into text, so a null title shows as "null".
            nameText.setText("" + track.title);
            if (track.enabled) {
                icon.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                // Clearing the icon matters for a recycled row that last showed an enabled track.
                icon.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener, a tap still closes the dialog but reports nothing.
            if (listener != null) {
                listener.onTrackSelected(position, tracks.get(position));
            }
            dismiss();
        }
    }
}
