/*
 * Each test records every callback result, error or list alike, in answers in arrival order. It
 * then waits on that list's size, so reaching a count means that many callbacks of any kind have
 * run.
 */
package ps.intro.Avatar.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Movie;
import ps.intro.Avatar.content.model.Section;

/** ContentManager's caches and failures, against the stand-in server. */
public class ContentManagerTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so both lists start empty every time.
     */
    private final List<Object> answers = new ArrayList<>();
    private final List<List<Movie>> movieLists = new ArrayList<>();

    private ContentManager.CategoriesCallback categories() {
        return new ContentManager.CategoriesCallback() {
            public void onError(Exception error) {
                answers.add(error);
            }

            public void onCategoriesLoaded(List<Section> categories) {
                // Copied, so a later change to the manager's own list cannot alter what was
                // recorded.
                answers.add(new ArrayList<>(categories));
            }
        };
    }

    private ContentManager.MovieListCallback movies() {
        return new ContentManager.MovieListCallback() {
            public void onError(Exception error) {
                answers.add(error);
            }

            public void onMovieListLoaded(List<Movie> movies) {
                answers.add(movies);
                movieLists.add(movies);
            }
        };
    }

    @Test
    public void movieCategoryOpenedAgainWhileTheCategoriesReloadIsFetched() {
        ContentManager manager = ContentManager.getInstance();
        manager.getMovieCategories(categories());
        waitFor(() -> answers.size() == 1);
        manager.getMovieListByCategory(21, movies());
        waitFor(() -> answers.size() == 2);

        // The categories reload and the category request go out back to back without waiting, so
        // the list request runs while the reload is still pending. Both must answer, and the
        // second list must start with the same title as the first.
        manager.getMovieCategories(categories());
        manager.getMovieListByCategory(21, movies());
        waitFor(() -> answers.size() == 4);
        assertEquals(2, movieLists.size());
        assertEquals(movieLists.get(0).get(0).title, movieLists.get(1).get(0).title);
    }

    @Test
    public void channelsFailingOnAnEmptyTableReachTheCaller() throws Exception {
        // With the server stopped, the channel request for package 10 must reach the caller as an
        // Exception through onError, not as a list.
        withServerDown(() -> {
            ContentManager.getInstance().getChannelsByCategory(10, new ContentManager.ChannelsCallback() {
                public void onError(Exception error) {
                    answers.add(error);
                }

                public void onChannelsLoaded(List<Channel> channels) {
                    answers.add(channels);
                }
            });
            waitFor(() -> answers.size() == 1);
            assertTrue(answers.get(0) instanceof Exception);
        });
    }
}
