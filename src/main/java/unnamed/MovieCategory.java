package unnamed;

import java.util.ArrayList;

/**
 * A movie category with its genres (the subcategories the list can be narrowed to). Equal by id.
 */
public class MovieCategory {
    private int id;
    private String name;
    private ArrayList<SubCategory> genres;

    public MovieCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return genres;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MovieCategory && ((MovieCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
