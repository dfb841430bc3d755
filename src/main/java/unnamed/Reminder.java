package unnamed;

/**
 * A programme the user asked to be reminded of, stored per user (userHash) under the programme's id.
 */
public class Reminder {
    private int id;
    private String title;
    private DateTime time;
    private int userHash;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public int getUserHash() {
        return userHash;
    }

    public void setUserHash(int userHash) {
        this.userHash = userHash;
    }
}
