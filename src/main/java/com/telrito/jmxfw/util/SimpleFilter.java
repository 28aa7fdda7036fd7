package com.telrito.jmxfw.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * A Simple Filter class implementation, using a simple string
 * of the message type to implement the filter
 *
 */
public class SimpleFilter implements Filter {

    public String strCurrentFilter = null;

    /**
     * Entries are either String message types or nested Filters. null entries are skipped; any
     * other type makes isInFilter throw when reached.
     */
    private ArrayList<Object> types = new ArrayList<Object>();

    /**
     * method setCurrentFilterString
     *
     * @param filter String
     */
    public void setCurrentFilterString(String filter) {
        strCurrentFilter = filter;
    }

    /**
     * method getCurrentFilterString
     *
     * @return String
     */
    public String getCurrentFilterString() {
        return strCurrentFilter;
    }

    /**
     * method isInFilter
     *
     * @param message ApplicationMessage
     * @return boolean
     */
    public boolean isInFilter(ApplicationMessage message) throws Exception {
        boolean result = false;
        
        // Only the contained message is matched, so a message with no contained message never
        // passes.
        ApplicationMessage containMsg = message.getContainedMessage();
        if (containMsg == null) {
            return false;
        } else {
            for (Iterator<Object> i = types.iterator(); i.hasNext();) {
                Object entry = i.next();
                if (entry == null) {
                    continue;
                } else if (entry instanceof Filter) {
                    Filter filter = (Filter) entry;
                    String filterType = filter.getCurrentFilterString();
                    // A nested Filter is consulted only when its filter string equals the
                    // contained type, and it receives the contained message. The first true result
                    // ends the search.
                    if (containMsg.getMetaData().getType().equals(filterType)) {
                        result = filter.isInFilter(containMsg);
                        if (result)
                            break;
                    } else {
                        continue;
                    }

                } else if (entry instanceof String) {
                    String filterType = (String) entry;
                    // A String entry passes on an exact type match.
                    if (containMsg.getMetaData().getType().equals(filterType)) {
                        result = true;
                        break;
                    } else {
                        continue;
                    }

                } else
                    throw new Exception(
                            "isInFilter call failed for filter type wrong");
            }
        }
        return result;
    }

    /**
     * method add
     *
     * @param o Object
     */
    public void add(Object o) {
        // Any object is accepted here; the entry type is checked only while matching.
        types.add(o);
    }

    /**
     * method publish
     * Walks the registered filter types without publishing anything
     * @param notification ApplicationMessage
     */

    public void publish(ApplicationMessage notification) {
        for (Iterator<Object> i = types.iterator(); i.hasNext();) {
            i.next();
        }
    }

}
