/*
 * Pairs a name with an array of double values through plain accessors. The array reference is
 * stored and returned as given, and toString concatenates the array object itself.
 */
package me.zenrator.sdk.android.masques.model;

public class Offsets {

    private String name;
    private double[] data;

    @Override
    public String toString() {
        return "Offsets{" +
                "name='" + name + '\'' +
                ", data=" + data +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double[] getData() {
        return data;
    }

    public void setData(double[] data) {
        this.data = data;
    }

}
