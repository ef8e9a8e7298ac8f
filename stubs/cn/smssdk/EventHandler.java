package cn.smssdk;

/**
 * Stand-in for the SMS code service's event handler (see SMSSDK).
 */
public class EventHandler {

    /** data: Boolean after a code is sent, HashMap(country, phone) after a code is confirmed, else a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
