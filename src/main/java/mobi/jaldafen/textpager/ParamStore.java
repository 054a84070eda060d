package mobi.jaldafen.textpager;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Style settings as strings by key. A missing or unreadable value leaves the view as it is.
 */
final class ParamStore {

    /**
     * Values are read through toString, so any value type works.
     */
    final Map params;

    ParamStore(Map params) {
        this.params = params;
    }

    /**
     * Null when the key is missing or its value is not a number.
     */
    final BigDecimal getDecimal(String key) {
        Object value = params.get(key);
        if (value == null) {
            return null;
        }
        try {
            // Trimmed so that padded values still parse; e.g. " 1.5 " gives 1.5.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * key + ".size" is in sp, key + ".color" is any form Color.parseColor reads.
     */
    final void applyTextStyle(String key, TextView view) {
        BigDecimal size = getDecimal(key + ".size");
        if (size != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.floatValue());
        }
        Object color = params.get(key + ".color");
        if (color != null) {
            try {
                // An unknown form makes parseColor throw; that is ignored like a missing key.
                view.setTextColor(Color.parseColor(color.toString().trim()));
            } catch (IllegalArgumentException e) {
            }
        }
    }

    final void applySize(ActivationActivity activity, String key, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params is left alone.
        if (lp != null) {
            // The current height is passed as the fallback, so the params are replaced only when
            // the setting changes the height.
            int height = activity.readDpParam(this, key, lp.height);
            if (height != lp.height) {
                lp.height = height;
                // setLayoutParams is what makes the view lay out again with the new height.
                view.setLayoutParams(lp);
            }
        }
    }

    final void applyColor(String key, View view) {
        Object color = params.get(key);
        if (color != null) {
            try {
                view.setBackgroundColor(Color.parseColor(color.toString().trim()));
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
