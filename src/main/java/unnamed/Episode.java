package unnamed;

/**
 * An episode of a season.
 */
public class Episode {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
