package unnamed;

import java.util.Objects;

/**
 * A sort preset: its shown name, an icon code (0 to 6, see PresetAdapter) and the sort type that
 * NetworkUtils.getComparator and the portal's movie list understand.
 */
public class Category {
    private final String name;
    private final int icon;
    private final String type;

    public Category(String name, int icon, String type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && Objects.equals(type, ((Category) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }

    @Override
    public String toString() {
        return name;
    }
}
