// A small stand-in for outside code that no registry serves: request parameters kept in
// insertion order, written out as "k=v&k=v".
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /** Adds a parameter; putting an existing key again replaces its value in its old place. */
    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The parameters as "k=v&k=v", in the order they were first put, not encoded. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
