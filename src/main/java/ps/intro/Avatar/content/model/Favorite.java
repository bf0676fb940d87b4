/*
 * Data holder for one FAVORITE row. id is the table's own auto-increment key, while itemId and
 * itemType identify the saved item and are the fields that lookups and deletes match on.
 */
package ps.intro.Avatar.content.model;

public class Favorite
{
    public int id;
    public int itemId;
    public String title;
    public String image;
    public String streamUrl;
    public int itemType;

    public Favorite()
    {

    }

    public Favorite(int id, int itemId, String title, String image, String streamUrl, int itemType)
    {
        this.id = id;
        this.itemId = itemId;
        this.title = title;
        this.image = image;
        this.streamUrl = streamUrl;
        this.itemType = itemType;
    }

}
