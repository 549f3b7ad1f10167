/*
 * Holds a script name read from the JSON key "name", ignoring other keys. The field has package
 * access, so classes in this package can reach it without the getter.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Script {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Script{" +
                "mName='" + name + '\'' +
                '}';
    }

}
