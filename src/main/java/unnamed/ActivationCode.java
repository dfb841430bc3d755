package unnamed;

/**
 * The code the activation service hands a device that has paid.
 */
public class ActivationCode {
    private String code;

    public String getCode() {
        return code;
    }
}
