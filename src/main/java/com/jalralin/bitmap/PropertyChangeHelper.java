package com.jalralin.bitmap;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * PropertyChangeSupport with change events for float and int[] values, fired only when the value
 * really changed.
 */
public class PropertyChangeHelper extends PropertyChangeSupport {

    public PropertyChangeHelper(Object source) {
        super(source);
    }

    public void fireFloatChange(String propertyName, float oldValue, float newValue) {
        if (Float.compare(oldValue, newValue) != 0) {
            firePropertyChange(propertyName, Float.valueOf(oldValue), Float.valueOf(newValue));
        }
    }

    public void fireArrayChange(String propertyName, int[] oldValue, int[] newValue) {
        if (!Arrays.equals(oldValue, newValue)) {
            firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}
