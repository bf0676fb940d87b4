/*
 * Plain holder for a banner's id, title and image.
 */
package ps.intro.Avatar.content.model;

public class Banner
{
    public int id;
    public String title;
    public String image;
}
