/*
 * Holder for a titled option with an on/off flag.
 */
package ps.intro.Avatar.content.model;

public class Option
{
    public int id;
    public String title;
    public boolean enabled;

    public Option()
    {

    }

    /**
     * enabled is unboxed on assignment, so passing null throws NullPointerException.
     */
    public Option(int id, String title, Boolean enabled)
    {
        this.id = id;
        this.title = title;
        this.enabled = enabled;
    }
}
