package com.lib.stock.model;

/**
 * A row of any table with the comdata columns, such as cpdata.
 */
public class AFcpData extends AFcomData {
}
