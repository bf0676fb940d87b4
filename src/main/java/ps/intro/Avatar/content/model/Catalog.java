/*
 * Data holder for a catalog entry: display fields plus a list of Group sections. The no-argument
 * constructor starts sections as an empty list, while the full constructor stores whatever list
 * reference it is given, null included.
 */
package ps.intro.Avatar.content.model;

import java.util.ArrayList;
import java.util.List;

public class Catalog
{
    public int id;
    public String name;
    public int order;
    public String image;
    public String description;
    public String url;
    public double rating;
    public String subtitle;


    public List<Group> sections;

    public Catalog()
    {
        sections = new ArrayList<Group>();
    }

    public Catalog(int id, String name, int order, String image, String description, String url, double rating, String subtitle, List<Group> sections)
    {
        this.id = id;
        this.name = name;
        this.order = order;
        this.image = image;
        this.description = description;
        this.url = url;
        this.rating = rating;
        this.subtitle = subtitle;
        this.sections = sections;
    }


}
