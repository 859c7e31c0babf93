/*
 * Stand-in for the mall module's answer bean (the mall module is not in this repository; see README):
 * a server answer {code, message, result} filled by Gson.
 */
package bean;

import java.util.List;

public class DataResult<T> {
    private int code;
    private String message;
    private List<T> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getResult() {
        return result;
    }
}
