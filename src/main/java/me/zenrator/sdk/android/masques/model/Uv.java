/*
 * Pairs a name with an array of doubles through plain accessors. It has the same shape as Offsets,
 * and toString likewise concatenates the array object directly.
 */
package me.zenrator.sdk.android.masques.model;

public class Uv {

    private String name;
    private double[] data;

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

    @Override
    public String toString() {
        return "Uv{" +
                "name='" + name + '\'' +
                ", data=" + data +
                '}';
    }

}
