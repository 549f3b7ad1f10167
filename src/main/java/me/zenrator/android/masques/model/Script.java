/*
 * Holds a script entry parsed from JSON, keeping only its name; other keys are ignored.
 */
package me.zenrator.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Script {

    String name;

    public String getName() {
        return this.name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

	@Override
	public String toString() {
		return "Script{" +
				"mName='" + name + '\'' +
				'}';
	}
}
