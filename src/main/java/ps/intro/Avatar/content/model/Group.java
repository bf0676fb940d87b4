/*
 * Holder for a titled group of Banner items, used as a Catalog section.
 */
package ps.intro.Avatar.content.model;

import java.util.List;

public class Group
{
    public int id;
    public String title;
    public List<Banner> items;
}
