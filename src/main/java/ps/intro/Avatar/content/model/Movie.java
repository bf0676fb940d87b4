/*
 * Plain public-field holder for one playable item; nothing here validates or derives a field, so
 * whoever fills it decides every value.
 */
package ps.intro.Avatar.content.model;

/**
 * One movie, or a Quran, music or kids item, as the lists and movies_info give it.
 */
public class Movie
{
    public int id;
    public int categoryId;
    public String title;
    public String plot;
    public String cast;
    public String duration;
    public double rating;
    public String genre;
    public String trailer;
    public String image;
    public String streamUrl;

    public Movie()
    {

    }

    /**
     * The argument order differs from the field order, with title before categoryId, and duration
     * has no parameter, so it stays null after this constructor.
     */
    public Movie(int id, String title, int categoryId, String image, String streamUrl, String plot, String cast, String genre, double rating, String trailer)
    {
        this.id = id;
        this.title = title;
        this.categoryId = categoryId;
        this.image = image;
        this.streamUrl = streamUrl;
        this.plot = plot;
        this.cast = cast;
        this.genre = genre;
        this.rating = rating;
        this.trailer = trailer;
    }
}
