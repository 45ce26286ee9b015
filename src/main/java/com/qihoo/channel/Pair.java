/*
 * Immutable holder for two untyped values, used by ApkZipParser to return a buffer together with
 * an offset or a size.
 */
package com.qihoo.channel;

import java.util.Objects;

public class Pair {

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the element hashes, so Pair(a, b) and Pair(b, a) hash alike, while equals still
        // tells them apart.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }

    public static Pair of(Object first, Object second) {
        return new Pair(first, second);
    }

}
