/*
 * Shows one movie's details and lets the user play it, watch its trailer or toggle it as a
 * favorite. The movie and category ids arrive as intent extras in onCreate. Each onStart sizes the
 * poster, reads the favorite state from ContentManager and requests the details. The details
 * callback fills the text views and sets movie and trailerKey, and the click handler depends on
 * it: play and adding a favorite do nothing while movie is still null.
 */
package ps.intro.Avatar.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Movie;

public class MovieDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Button playButton, trailerButton, favoriteButton;
    private ImageView posterView;
    private TextView titleText, dateText, overviewText, castText, genresText, ratingText;

    /**
     * Set only when the loaded trailer is non-blank. Otherwise the trailer button is hidden and
     * this stays null.
     */
    private String trailerKey;
    private int movieId, categoryId;

    private Movie movie;
    /**
     * Tracks whether the movie is stored as a favorite of kind 2. It sets the button label and
     * decides which branch the favorite click takes.
     */
    private boolean isFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        playButton = (Button) findViewById(R.id.btn_play);
        trailerButton = (Button) findViewById(R.id.btn_trailer);
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        posterView = (ImageView) findViewById(R.id.img_poster);
        titleText = (TextView) findViewById(R.id.txt_title);
        dateText = (TextView) findViewById(R.id.txt_date);
        overviewText = (TextView) findViewById(R.id.txt_overview);
        castText = (TextView) findViewById(R.id.txt_cast);
        genresText = (TextView) findViewById(R.id.txt_genres);
        ratingText = (TextView) findViewById(R.id.txt_rating);

        // Both default to -1 when the extra is absent.
        movieId = getIntent().getIntExtra("MOVIE_ID", -1);
        categoryId = getIntent().getIntExtra("MOVIE_CATEGORY_ID", -1);
        playButton.setOnClickListener(this);
        trailerButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back when the key is released and consumes it. Every other key returns false, so
        // it is not consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void showError(String message) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The poster takes 28% of the screen width, with height 1.4 times the width. On a
        // 1920-pixel-wide screen that gives 537 by 751 pixels, each value truncated by the int
        // cast.
        posterView.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.28);
        posterView.getLayoutParams().height = (int) (posterView.getLayoutParams().width * 1.4);

        // Rechecked on every start, so the label follows changes made while another screen was in
        // front. Kind 2 must match the value used in removeFavorite and addFavorite below.
        isFavorite = ContentManager.getInstance().isFavorite(movieId, 2);
        favoriteButton.setText((isFavorite ? R.string.txt_remove_from_favorites : R.string.txt_add_favorite));

        // Details are requested again on every start. The IS_NETFLIX extra is passed through,
        // defaulting to false when absent.
        ContentManager.getInstance().getMovieDetails(categoryId, movieId,
                getIntent().getBooleanExtra("IS_NETFLIX", false), new ContentManager.MovieCallback() {
                    @Override
                    public void onMovieLoaded(Movie m) {
                        movie = m;
                        titleText.setText(m.title);
                        dateText.setText(m.duration);
                        overviewText.setText(m.plot);
                        castText.setText(m.cast);
                        genresText.setText(m.genre);
                        // String concatenation passes the rating to setText as text rather than as
                        // a number.
                        ratingText.setText("" + m.rating);
                        // A null or whitespace-only trailer hides the button. A usable key is
                        // stored untrimmed.
                        if (m.trailer != null && m.trailer.trim().length() != 0) {
                            trailerKey = m.trailer;
                        } else {
                            trailerButton.setVisibility(View.GONE);
                        }

                        if (m.image != null && m.image.length() > 0) {
                            Picasso.get().load(m.image).into(posterView);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        showError(ex.getMessage() + "");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        Intent videoIntent;
        switch (view.getId()) {
            case R.id.btn_play:
                // Ignored until the details have loaded, because every extra comes from the loaded
                // movie.
                if (movie == null) {
                    return;
                }
                videoIntent = new Intent(MovieDetailsActivity.this, VlcVideoActivity.class);
                videoIntent.putExtra("MOVIE_ID", movie.id);
                videoIntent.putExtra("VIDEO_TITLE", movie.title);
                videoIntent.putExtra("POSTER_URL", movie.image);
                videoIntent.putExtra("MOVIE_URL", movie.streamUrl);
                startActivity(videoIntent);
                break;

            case R.id.btn_trailer:
                Log.e("TRAILER: ", "" + trailerKey);
                // First tries the vnd.youtube URI with the stored key. If no activity handles it,
                // the web watch page with the same key is tried, and a toast appears only when
                // that also fails.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" +
                        trailerKey));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www" +
                        ".youtube.com/watch?v=" + trailerKey));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        startActivity(intent2);
                    } catch (Exception e) {
                        Toast.makeText(this, "Can't open the trailer", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.btn_favorite:
                // Removal needs only the intent's movieId, so it works before the details load.
                // Adding needs the loaded movie to fill the Favorite and is ignored until then.
                if (isFavorite) { // remove from favorites
                    ContentManager.getInstance().removeFavorite(movieId, 2);
                    favoriteButton.setText(R.string.txt_add_favorite);
                    isFavorite = false;
                } else { // add to favorites
                    if (movie == null) {
                        return;
                    }
                    ContentManager.getInstance().addFavorite(new Favorite(
                            0, movie.id, movie.title, movie.image, movie.streamUrl, 2
                    ));
                    favoriteButton.setText(R.string.txt_remove_from_favorites);
                    isFavorite = true;
                }
                break;
        }
    }
}
