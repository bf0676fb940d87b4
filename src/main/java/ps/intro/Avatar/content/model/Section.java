/*
 * Holder for a titled, typed section of Movie items with an image. count is stored separately and
 * is not derived from the size of items. The no-argument constructor starts items empty, while the
 * full one keeps the list it is passed.
 */
package ps.intro.Avatar.content.model;

import java.util.ArrayList;
import java.util.List;

public class Section
{
    public int id;
    public String title;
    public String image;
    public int count;
    public int type;
    public List<Movie> items;

    public Section()
    {
        items = new ArrayList<Movie>();
    }

    public Section(int id, String title, String image, int count, int type, List<Movie> items)
    {
        this.id = id;
        this.title = title;
        this.image = image;
        this.count = count;
        this.type = type;
        this.items = items;
    }
}
