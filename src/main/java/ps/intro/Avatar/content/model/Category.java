/*
 * Plain public-field holder for one live package; the empty constructor leaves every field at its
 * Java default, 0 for the ints and null for the strings and list.
 */
package ps.intro.Avatar.content.model;

import java.util.List;

/**
 * One row of CATEGORY: a live package. channels stays as given, null included.
 */
public class Category
{
    public int id;
    public String title;
    public String image;
    public int parent;
    public int status;
    public int viewOrder;
    public List<Channel> channels;

    public Category()
    {

    }

    /**
     * Assigns each argument to the field of the same name with no checks, so a null title or image
     * passes straight through.
     */
    public Category(int id, String title, String image, int parent, int status, int viewOrder, List<Channel> channels)
    {
        this.id = id;
        this.title = title;
        this.image = image;
        this.parent = parent;
        this.status = status;
        this.viewOrder = viewOrder;
        this.channels = channels;
    }
}
