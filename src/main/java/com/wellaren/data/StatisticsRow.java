/*
 * Plain holder with public fields; nothing here formats or checks them.
 */
package com.wellaren.data;

/**
 * One row of the statistics card: a label and its formatted value.
 */
public class StatisticsRow {
	public String label;
	public String value;
}
