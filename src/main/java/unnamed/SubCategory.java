package unnamed;

/**
 * A movie genre. Equal by id, so a genre shared by several categories is listed once.
 */
public class SubCategory {
    private int id;
    private String name;
    private transient int categoryId;

    public SubCategory(int id, String name, int categoryId) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubCategory && ((SubCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
