/*
 * Shows one series and plays its seasons. onCreate wires the views and reads the two ids from the
 * intent. onStart re-reads the favourite state and asks ContentManager for the series, and the
 * callback fills the texts, the poster and the season list. The series field stays null until that
 * callback runs, so until then the season adapter reports no rows and adding a favourite does
 * nothing. Tapping a season row calls openSeason, which builds the player intent from the loaded
 * series.
 */
package ps.intro.Avatar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Banner;
import ps.intro.Avatar.content.model.Catalog;
import ps.intro.Avatar.content.model.Favorite;

/**
 * Details for one series, chosen by the SERIES_ID and SERIES_CATEGORY_ID extras. A season opens
 * VlcVideoActivity on its first episode; favorites calls here use type 3.
 */
public class SeriesDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Button favoriteButton;
    private ImageView posterView;
    private TextView titleText, dateText, overviewText, castText, ratingText;
    private RecyclerView seasonsView;

    private int seriesId, categoryId;
    /**
     * Set only in the getSeriesDetails callback; getItemCount and onClick both test it for null.
     */
    private Catalog series;
    private boolean isFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_details);
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        posterView = (ImageView) findViewById(R.id.img_poster);
        titleText = (TextView) findViewById(R.id.txt_title);
        dateText = (TextView) findViewById(R.id.txt_date);
        overviewText = (TextView) findViewById(R.id.txt_overview);
        castText = (TextView) findViewById(R.id.txt_cast);
        ratingText = (TextView) findViewById(R.id.txt_rating);
        seasonsView = (RecyclerView) findViewById(R.id.rv_seasons);
        seasonsView.setAdapter(new SeasonAdapter());

        // Both ids fall back to -1 when the extra is absent and are passed on to ContentManager
        // unchecked.
        seriesId = getIntent().getIntExtra("SERIES_ID", -1);
        categoryId = getIntent().getIntExtra("SERIES_CATEGORY_ID", -1);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so a favourite changed on another screen while this one was
        // stopped shows correctly on return.
        isFavorite = ContentManager.getInstance().isFavorite(seriesId, 3);
        favoriteButton.setText((isFavorite ? R.string.txt_remove_from_favorites : R.string.txt_add_favorite));

        // The series is fetched again on each start; onError does nothing, so a failed load leaves
        // the views as they were and the season list empty.
        ContentManager.getInstance().getSeriesDetails(categoryId, seriesId, new ContentManager.SeriesCallback() {
            @Override
            public void onSeriesLoaded(Catalog s) {
                series = s;
                titleText.setText(s.name);
                dateText.setText(s.subtitle);
                overviewText.setText(s.description);
                castText.setText(s.url);
                // Concatenating with an empty string makes a String, so setText never treats the
                // rating as a resource id.
                ratingText.setText("" + s.rating);
                if (s.image != null && s.image.length() > 0) {
                    Picasso.get().load(s.image).into(posterView);
                }
                // The adapter reads the series field directly, so this refresh is what makes the
                // seasons appear once it is set.
                seasonsView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * Opens the player in series mode on the first episode of the season at this position.
     */
    private void openSeason(int position) {
        // Only the season's first episode is opened, which requires the season's items list to
        // hold at least one entry.
        Banner episode = series.sections.get(position).items.get(0);
        Intent videoIntent = new Intent(this, VlcVideoActivity.class);
        videoIntent.putExtra("MODE", 1);
        videoIntent.putExtra("SERIES_ID", series.id);
        videoIntent.putExtra("SERIES_CATEGORY_ID", categoryId);
        // The row position is also the index into series.sections; for series "Dark Harbor",
        // season title "1" and episode id 5, the title built next is "Dark Harbor S1 E5".
        videoIntent.putExtra("CURRENT_SEASON_POS", position);
        // The player swaps the title's last character for the episode number it plays.
        videoIntent.putExtra("VIDEO_TITLE", series.name + " S" + series.sections.get(position).title + " E" + episode.id);
        videoIntent.putExtra("POSTER_URL", series.image);
        videoIntent.putExtra("MOVIE_ID", series.id);
        // The episode's stream address is taken from its image field, and MOVIE_ID repeats the
        // series id.
        videoIntent.putExtra("MOVIE_URL", episode.image);
        startActivity(videoIntent);
    }

    @Override
    public void onClick(View view) {
        // Removal needs only the id, so it works before the series loads; adding needs the loaded
        // name and image, so it is skipped until then.
        if (isFavorite) {
            ContentManager.getInstance().removeFavorite(seriesId, 3);
            favoriteButton.setText(R.string.txt_add_favorite);
            isFavorite = false;
        } else if (series != null) {
            // The first argument is 0 and the fifth is empty; type 3 matches the isFavorite and
            // removeFavorite calls, so the same record is found again.
            ContentManager.getInstance().addFavorite(new Favorite(0, series.id, series.name, series.image, "", 3));
            favoriteButton.setText(R.string.txt_remove_from_favorites);
            isFavorite = true;
        }
    }

    class SeasonAdapter extends RecyclerView.Adapter<SeasonHolder> {

        @Override
        public int getItemCount() {
            // Zero rows until the series has loaded, so binding never reads a null series.
            return series == null ? 0 : series.sections.size();
        }

        @Override
        public SeasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SeasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_seasons, parent, false));
        }

        @Override
        public void onBindViewHolder(SeasonHolder holder, int position) {
            // Each row shows the txt_season string, a space and the section's own title.
            holder.titleView.setText(getString(R.string.txt_season) + " " + series.sections.get(position).title);
        }
    }

    class SeasonHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        SeasonHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            // The position is read at click time, so a recycled holder opens the season it
            // currently shows.
            itemView.setOnClickListener(v -> openSeason(getAdapterPosition()));
        }
    }
}
