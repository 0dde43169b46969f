/*
 * Immutable pairing of a time in milliseconds with an int color, compared and hashed on both
 * fields so that duplicate events collapse in hash-based collections.
 */
package com.garderio.wxjz.views.self;

/**
 * 日历事件
 */
public class CalendarDayEvent {

    /**
     * Compared exactly, so two events an hour apart on the same day are not equal.
     */
    private final long timeInMillis;
    private final int color;

    public CalendarDayEvent(long timeInMillis, int color) {
        this.timeInMillis = timeInMillis;
        this.color = color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDayEvent that = (CalendarDayEvent) o;

        if (color != that.color) return false;
        if (timeInMillis != that.timeInMillis) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 before mixing in color; for example timeInMillis
        // 1 and color 2 give 1, then 31 * 1 + 2 = 33.
        int result = (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + color;
        return result;
    }

    @Override
    public String toString() {
        return "CalendarDayEvent{" +
                "timeInMillis=" + timeInMillis +
                ", color=" + color +
                '}';
    }
}
