package ps.intro.Avatar.content.model;

import java.util.List;

/**
 * A series category. series caches its fetched list and stays as given, null included.
 */
public class SeriesCategory
{
    public int id;
    public String name;
    public String image;
    public int parentId;
    public int type;
    public List<Catalog> series;

    public SeriesCategory()
    {

    }

    public SeriesCategory(int id, String name, String image, int parentId, int type, List<Catalog> series)
    {
        this.id = id;
        this.name = name;
        this.image = image;
        this.parentId = parentId;
        this.type = type;
        this.series = series;
    }
}
