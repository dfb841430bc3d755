package unnamed;

/**
 * A season of a series.
 */
public class Season {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
