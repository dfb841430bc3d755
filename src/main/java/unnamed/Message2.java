package unnamed;

/**
 * The operator's message to a user.
 */
public class Message2 {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
