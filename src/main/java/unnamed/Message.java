package unnamed;

/**
 * The operator's message to a user.
 */
public class Message {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
