/*
 * Holds one label with its value, both plain public strings.
 */
package com.wellaren.data;

public class LabelValue {
	public String label;
	public String value;
}
