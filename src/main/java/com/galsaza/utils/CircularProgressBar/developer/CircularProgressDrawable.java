/*
 * Builds a support-library circular progress drawable from a Builder whose angles are in degrees.
 * build() turns the angles into fractions of a turn for the drawable's trim and rotation. The
 * Builder's field values are the defaults used when a setter is not called.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import com.galsaza.app.WAApplication;

/**
 * The spinner drawn by SimpleProgressBar: the support library's circular progress drawable, set
 * up from a Builder.
 */
public class CircularProgressDrawable extends android.support.v4.widget.CircularProgressDrawable {

    /**
     * Needs WAApplication.instance to be set first; being package-private, drawables come only
     * from Builder.build().
     */
    CircularProgressDrawable() {
        super(WAApplication.instance);
    }

    public static class Builder {
        private int color = 0xFF03B18C;
        private float startAngle;
        private int sweepAngle = 270;
        private int rotation;
        private int strokeWidth = 8;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** The support drawable turns at its own speed. */
        public Builder setSpeed(float speed) {
            return this;
        }

        public Builder setStartAngle(float startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setSweepAngle(int sweepAngle) {
            this.sweepAngle = sweepAngle;
            return this;
        }

        public CircularProgressDrawable build() {
            CircularProgressDrawable d = new CircularProgressDrawable();
            d.setColorSchemeColors(color);
            d.setStrokeWidth(strokeWidth);
            // Degrees become fractions of a turn: start 0 and sweep 270 give a trim from 0 to
            // 0.75, a three-quarter arc.
            d.setStartEndTrim(startAngle / 360f, (startAngle + sweepAngle) / 360f);
            // A rotation of 90 degrees becomes 0.25 of a turn.
            d.setProgressRotation(rotation / 360f);
            return d;
        }
    }
}
