/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.bratetix.iuandroid.star258.entity.event;

import java.io.Serializable;

public class CalculationUnreadEvent implements Serializable {

    public CalculationUnreadEvent() {
    }

}
