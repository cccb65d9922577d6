/*
 * Four search modes; ordinal() runs 0 to 3 in declared order.
 */
package com.dalvovan.llyz.constant;

public enum SearchType {
    All, OrderNumber, Wait, Get
}
